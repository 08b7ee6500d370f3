// Stand-in for Play Services' DriveFile: a file of the local drive, opened for reading or writing.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.n;

import java.io.File;

public class DriveFile extends DriveResource implements j {
	public static final int MODE_READ_ONLY = 268435456;
	public static final int MODE_WRITE_ONLY = 536870912;

	DriveFile(DriveId driveId) {
		super(driveId);
	}

	/** The contents for the mode; a failed result for a folder or a missing item. */
	public PendingResult<DriveApi.DriveContentsResult> open(n client, int mode, Object listener) {
		File drive = Store.drive(client);
		Metadata metadata = Store.metadata(drive, driveId.id);
		byte[] content = metadata == null || metadata.isFolder() ? null : Store.content(drive, driveId.id);
		DriveContents contents = content == null ? null : new DriveContents(driveId, mode == MODE_READ_ONLY ? content : null);
		return new PendingResult<>(new DriveApi.DriveContentsResult(contents));
	}

	@Override
	public PendingResult<DriveApi.DriveContentsResult> a(n client, int mode, Object listener) {
		return open(client, mode, listener);
	}
}
