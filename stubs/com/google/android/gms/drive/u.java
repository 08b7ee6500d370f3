// Stand-in for Play Services' obfuscated MetadataBuffer (drive.u).
package com.google.android.gms.drive;

public interface u {
	/** getCount */
	int a();

	/** get */
	t b(int index);

	/** release */
	void b();
}
