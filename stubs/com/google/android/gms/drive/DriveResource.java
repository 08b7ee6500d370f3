// Stand-in for Play Services' DriveResource: an item of the local drive, with its metadata.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;

public class DriveResource {
	final DriveId driveId;

	DriveResource(DriveId driveId) {
		this.driveId = driveId;
	}

	public DriveId getDriveId() {
		return driveId;
	}

	/** getDriveId */
	public DriveId a() {
		return driveId;
	}

	/**
	 * The metadata is read before this returns; Play services fetches it asynchronously.
	 */
	public PendingResult<MetadataResult> getMetadata(n client) {
		return new PendingResult<>(new MetadataResult(Store.metadata(Store.drive(client), driveId.id)));
	}

	/** getMetadata */
	public PendingResult<MetadataResult> b(n client) {
		return getMetadata(client);
	}

	public static class MetadataResult implements q {
		private final Metadata metadata;

		MetadataResult(Metadata metadata) {
			this.metadata = metadata;
		}

		public Status getStatus() {
			return metadata != null ? Store.OK : Store.FAILED;
		}

		public Metadata getMetadata() {
			return metadata;
		}

		@Override
		public Status a() {
			return getStatus();
		}

		@Override
		public Metadata b() {
			return metadata;
		}
	}
}
