// Stand-in for Play Services' obfuscated DriveApi.MetadataBufferResult (drive.h).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;

public interface h {
	/** getStatus */
	Status a();

	/** getMetadataBuffer */
	u c();
}
