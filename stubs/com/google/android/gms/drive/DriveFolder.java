// Stand-in for Play Services' DriveFolder: a folder of the local drive, its children and new items in it.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;

import java.io.File;

public class DriveFolder extends DriveResource implements l {

	DriveFolder(DriveId driveId) {
		super(driveId);
	}

	private PendingResult<DriveApi.MetadataBufferResult> children(n client, Filter filter) {
		return new PendingResult<>(new DriveApi.MetadataBufferResult(Store.children(Store.drive(client), driveId.id, filter)));
	}

	/**
	 * Only the query's filter is applied; its sort order is dropped, unlike Play services.
	 */
	public PendingResult<DriveApi.MetadataBufferResult> queryChildren(n client, Query query) {
		return children(client, query.getFilter());
	}

	public PendingResult<DriveApi.MetadataBufferResult> listChildren(n client) {
		return children(client, null);
	}

	/**
	 * The folder is made before this returns, unlike Play services, which creates it
	 * asynchronously.
	 */
	public PendingResult<DriveFolderResult> createFolder(n client, w changeSet) {
		String id = Store.create(Store.drive(client), driveId.id, changeSet.title, Store.FOLDER, null);
		return new PendingResult<>(new DriveFolderResult(id == null ? null : new DriveFolder(new DriveId(id))));
	}

	public PendingResult<DriveFileResult> createFile(n client, w changeSet, i contents) {
		File drive = Store.drive(client);
		String id = Store.create(drive, driveId.id, changeSet.title, changeSet.mimeType, ((DriveContents) contents).written());
		return new PendingResult<>(new DriveFileResult(id == null ? null : new DriveFile(new DriveId(id))));
	}

	@Override
	public PendingResult<DriveApi.MetadataBufferResult> a(n client, Query query) {
		return queryChildren(client, query);
	}

	@Override
	public PendingResult<DriveApi.MetadataBufferResult> a(n client) {
		return listChildren(client);
	}

	@Override
	public PendingResult<DriveFolderResult> a(n client, w changeSet) {
		return createFolder(client, changeSet);
	}

	@Override
	public PendingResult<DriveFileResult> a(n client, w changeSet, i contents) {
		return createFile(client, changeSet, contents);
	}

	public static class DriveFolderResult implements com.google.android.gms.drive.n {
		private final DriveFolder folder;

		DriveFolderResult(DriveFolder folder) {
			this.folder = folder;
		}

		public Status getStatus() {
			return folder != null ? Store.OK : Store.FAILED;
		}

		public DriveFolder getDriveFolder() {
			return folder;
		}

		@Override
		public Status a() {
			return getStatus();
		}

		@Override
		public DriveFolder b() {
			return folder;
		}
	}

	public static class DriveFileResult implements m {
		private final DriveFile file;

		DriveFileResult(DriveFile file) {
			this.file = file;
		}

		public Status getStatus() {
			return file != null ? Store.OK : Store.FAILED;
		}

		public DriveFile getDriveFile() {
			return file;
		}

		@Override
		public Status a() {
			return getStatus();
		}

		@Override
		public DriveFile b() {
			return file;
		}
	}
}
