// Stand-in for Play Services' obfuscated DriveFile (drive.j).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.n;

public interface j {
	/** open */
	PendingResult<? extends g> a(n client, int mode, Object listener);

	/** getMetadata */
	PendingResult<? extends q> b(n client);
}
