// Stand-in for Play Services' Metadata: title, mime type and trash flag of an item of the local drive.
package com.google.android.gms.drive;

import java.util.Properties;

public class Metadata implements t {
	private final DriveId driveId;
	private final Properties properties;

	Metadata(String id, Properties properties) {
		driveId = new DriveId(id);
		this.properties = properties;
	}

	public boolean isFolder() {
		return Store.FOLDER.equals(getMimeType());
	}

	public boolean isTrashed() {
		return Boolean.parseBoolean(properties.getProperty("trashed"));
	}

	/**
	 * Always true here; Play services reports whether the user may edit the item.
	 */
	public boolean isEditable() {
		return true;
	}

	public String getTitle() {
		return properties.getProperty("title");
	}

	public String getMimeType() {
		return properties.getProperty("mimeType");
	}

	public DriveId getDriveId() {
		return driveId;
	}

	@Override
	public boolean f() {
		return isFolder();
	}

	@Override
	public boolean g() {
		return isTrashed();
	}

	@Override
	public boolean e() {
		return isEditable();
	}

	@Override
	public String d() {
		return getTitle();
	}

	@Override
	public DriveId b() {
		return driveId;
	}
}
