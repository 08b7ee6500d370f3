// Stand-in for Play Services' obfuscated Drive (drive.a): API f, scope b, DriveApi h.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class a {
	public static final Api f = new Api();
	public static final Scope b = new Scope();
	public static final DriveApi h = new DriveApi();
}
