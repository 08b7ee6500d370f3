// Stand-in for Play Services' MetadataChangeSet: the plain names over drive.w.
package com.google.android.gms.drive;

public class MetadataChangeSet extends w {

	MetadataChangeSet(String title, String mimeType) {
		super(title, mimeType);
	}

	public static class Builder extends x {

		public Builder setTitle(String title) {
			b(title);
			return this;
		}

		public Builder setMimeType(String mimeType) {
			a(mimeType);
			return this;
		}

		public MetadataChangeSet build() {
			return a();
		}
	}
}
