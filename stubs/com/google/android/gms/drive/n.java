// Stand-in for Play Services' obfuscated DriveFolder.DriveFolderResult (drive.n).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;

public interface n {
	/** getStatus */
	Status a();

	/** getDriveFolder */
	l b();
}
