// Stand-in for Play Services' obfuscated DriveContents (drive.i).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;

import java.io.InputStream;
import java.io.OutputStream;

public interface i {
	/** getOutputStream */
	OutputStream c();

	/** getInputStream */
	InputStream b();

	/** commit */
	PendingResult<Status> a(n client, w changeSet);

	/** discard */
	void a(n client);
}
