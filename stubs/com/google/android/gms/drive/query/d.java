// Stand-in for Play Services' obfuscated SearchableField (drive.query.d): a title, b mime type, c trashed.
package com.google.android.gms.drive.query;

public class d {
	public static final String a = "title";
	public static final String b = "mimeType";
	public static final String c = "trashed";
}
