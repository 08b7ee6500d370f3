// Stand-in for Play Services' DriveApi (also drive.a.h): the local drive's root, folders, files, new
// contents and the picker.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;

import java.util.List;

public class DriveApi {

	public DriveFolder getRootFolder(n client) {
		return new DriveFolder(new DriveId(Store.ROOT));
	}

	public DriveFolder getFolder(n client, DriveId driveId) {
		return new DriveFolder(driveId);
	}

	public DriveFile getFile(n client, DriveId driveId) {
		return new DriveFile(driveId);
	}

	/**
	 * The result is ready at once and always succeeds, unlike Play services, which creates the
	 * contents asynchronously and may report a failure.
	 */
	public PendingResult<DriveContentsResult> newDriveContents(n client) {
		return new PendingResult<>(new DriveContentsResult(new DriveContents(null, null)));
	}

	/** getRootFolder */
	public DriveFolder b(n client) {
		return getRootFolder(client);
	}

	/** getFolder */
	public DriveFolder b(n client, DriveId driveId) {
		return getFolder(client, driveId);
	}

	/** getFile */
	public DriveFile a(n client, DriveId driveId) {
		return getFile(client, driveId);
	}

	/** newDriveContents */
	public PendingResult<DriveContentsResult> a(n client) {
		return newDriveContents(client);
	}

	/** newOpenFileActivityBuilder */
	public OpenFileActivityBuilder a() {
		return new OpenFileActivityBuilder();
	}

	public static class MetadataBufferResult implements h {
		private final MetadataBuffer buffer;

		MetadataBufferResult(List<Metadata> found) {
			buffer = found == null ? null : new MetadataBuffer(found);
		}

		public Status getStatus() {
			return buffer != null ? Store.OK : Store.FAILED;
		}

		public MetadataBuffer getMetadataBuffer() {
			return buffer;
		}

		@Override
		public Status a() {
			return getStatus();
		}

		@Override
		public MetadataBuffer c() {
			return buffer;
		}
	}

	public static class DriveContentsResult implements g {
		private final DriveContents contents;

		DriveContentsResult(DriveContents contents) {
			this.contents = contents;
		}

		public Status getStatus() {
			return contents != null ? Store.OK : Store.FAILED;
		}

		public DriveContents getDriveContents() {
			return contents;
		}

		@Override
		public Status a() {
			return getStatus();
		}

		@Override
		public DriveContents c() {
			return contents;
		}
	}
}
