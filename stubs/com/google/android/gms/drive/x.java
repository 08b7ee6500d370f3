// Stand-in for Play Services' obfuscated MetadataChangeSet.Builder (drive.x).
package com.google.android.gms.drive;

public class x {
	String title;
	String mimeType;

	/** setTitle */
	public x b(String title) {
		this.title = title;
		return this;
	}

	/** setMimeType */
	public x a(String mimeType) {
		this.mimeType = mimeType;
		return this;
	}

	/** build */
	public MetadataChangeSet a() {
		return new MetadataChangeSet(title, mimeType);
	}
}
