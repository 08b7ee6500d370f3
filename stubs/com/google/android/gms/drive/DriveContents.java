// Stand-in for Play Services' DriveContents: the bytes read from or to be written to a file of the
// local drive; written bytes land on commit or createFile.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class DriveContents implements i {
	private final DriveId driveId;
	private final byte[] read;
	private final ByteArrayOutputStream written = new ByteArrayOutputStream();

	/** driveId null for new contents; read null when opened for writing. */
	DriveContents(DriveId driveId, byte[] read) {
		this.driveId = driveId;
		this.read = read;
	}

	byte[] written() {
		return written.toByteArray();
	}

	public OutputStream getOutputStream() {
		return written;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(read);
	}

	public PendingResult<Status> commit(n client, w changeSet) {
		File drive = Store.drive(client);
		Properties p = driveId == null ? null : Store.read(drive, driveId.id);
		boolean done = p != null && Store.write(drive, driveId.id, written());
		if (done && changeSet != null) {
			p.setProperty("title", changeSet.title != null ? changeSet.title : p.getProperty("title"));
			p.setProperty("mimeType", changeSet.mimeType != null ? changeSet.mimeType : p.getProperty("mimeType"));
			done = Store.save(drive, driveId.id, p);
		}
		return new PendingResult<>(done ? Store.OK : Store.FAILED);
	}

	public void discard(n client) {
	}

	@Override
	public OutputStream c() {
		return getOutputStream();
	}

	@Override
	public InputStream b() {
		return getInputStream();
	}

	@Override
	public PendingResult<Status> a(n client, w changeSet) {
		return commit(client, changeSet);
	}

	@Override
	public void a(n client) {
		discard(client);
	}
}
