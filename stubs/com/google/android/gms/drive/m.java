// Stand-in for Play Services' obfuscated DriveFolder.DriveFileResult (drive.m).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;

public interface m {
	/** getStatus */
	Status a();

	/** getDriveFile */
	j b();
}
