// Stand-in for Play Services' obfuscated DriveResource.MetadataResult (drive.q).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;

public interface q {
	/** getStatus */
	Status a();

	/** getMetadata */
	t b();
}
