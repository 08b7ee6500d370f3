// Stand-in for Play Services' obfuscated DriveFolder (drive.l).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.n;
import com.google.android.gms.drive.query.Query;

public interface l {
	/** queryChildren */
	PendingResult<? extends h> a(n client, Query query);

	/** listChildren */
	PendingResult<? extends h> a(n client);

	/** createFolder */
	PendingResult<? extends com.google.android.gms.drive.n> a(n client, w changeSet);

	/** createFile */
	PendingResult<? extends m> a(n client, w changeSet, i contents);

	/** getMetadata */
	PendingResult<? extends q> b(n client);

	/** getDriveId */
	DriveId a();
}
