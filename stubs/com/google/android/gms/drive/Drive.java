// Stand-in for Play Services' Drive: the API, its file scope and the DriveApi of the local drive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Drive {
	public static final Api API = a.f;
	public static final Api f = a.f;
	public static final Scope SCOPE_FILE = a.b;
	public static final Scope b = a.b;
	public static final DriveApi DriveApi = a.h;
}
