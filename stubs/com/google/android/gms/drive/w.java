// Stand-in for Play Services' obfuscated MetadataChangeSet (drive.w): a title and a mime type.
package com.google.android.gms.drive;

public class w {
	final String title;
	final String mimeType;

	w(String title, String mimeType) {
		this.title = title;
		this.mimeType = mimeType;
	}
}
