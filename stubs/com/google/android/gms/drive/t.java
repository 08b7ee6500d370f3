// Stand-in for Play Services' obfuscated Metadata (drive.t).
package com.google.android.gms.drive;

public interface t {
	/** isFolder */
	boolean f();

	/** isTrashed */
	boolean g();

	/** isEditable */
	boolean e();

	/** getTitle */
	String d();

	/** getDriveId */
	DriveId b();
}
