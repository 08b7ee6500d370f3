// Stand-in for Play Services' obfuscated DriveApi.DriveContentsResult (drive.g).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;

public interface g {
	/** getStatus */
	Status a();

	/** getDriveContents */
	i c();
}
