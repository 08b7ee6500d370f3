// Stand-in for Play Services' SearchableField: the fields a Filter can test.
package com.google.android.gms.drive.query;

public class SearchableField {
	public static final String TITLE = d.a;
	public static final String MIME_TYPE = d.b;
	public static final String TRASHED = d.c;
}
