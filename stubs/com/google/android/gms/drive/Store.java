// Part of the Drive stand-in (no counterpart in Play Services): the local drive of an account, kept in
// the app's files folder under drive_standin/<account>/, one subfolder per item named by its id with
// meta.properties (title, mimeType, trashed, parent) and the item's content.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.n;
import com.google.android.gms.drive.query.Filter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

final class Store {
	static final String ROOT = "root";
	static final String FOLDER = "application/vnd.google-apps.folder";
	static final Status OK = new Status(0);
	static final Status FAILED = new Status(8);

	static File drive(Context context, String account) {
		return new File(context.getFilesDir(), "drive_standin/" + account);
	}

	static File drive(n client) {
		return drive(client.context, client.account);
	}

	/** The item's properties, null if it does not exist; the root folder is made on first use. */
	static Properties read(File drive, String id) {
		File meta = new File(drive, id + "/meta.properties");
		if (!meta.exists() && ROOT.equals(id)) {
			save(drive, id, properties(null, "My Drive", FOLDER));
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(meta)) {
			p.load(in);
			return p;
		} catch (IOException e) {
			return null;
		}
	}

	static boolean save(File drive, String id, Properties p) {
		File dir = new File(drive, id);
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, "meta.properties"))) {
			p.store(out, null);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static Properties properties(String parent, String title, String mimeType) {
		Properties p = new Properties();
		if (parent != null) {
			p.setProperty("parent", parent);
		}
		p.setProperty("title", title == null ? "Untitled" : title);
		p.setProperty("mimeType", mimeType == null ? "application/octet-stream" : mimeType);
		p.setProperty("trashed", "false");
		return p;
	}

	static Metadata metadata(File drive, String id) {
		Properties p = read(drive, id);
		return p == null ? null : new Metadata(id, p);
	}

	/** The children of a folder that pass the filter (all with null); null if the folder does not exist. */
	static List<Metadata> children(File drive, String parent, Filter filter) {
		if (read(drive, parent) == null) {
			return null;
		}
		List<Metadata> found = new ArrayList<>();
		for (String id : drive.list()) {
			Properties p = read(drive, id);
			if (p != null && parent.equals(p.getProperty("parent"))) {
				Metadata md = new Metadata(id, p);
				if (filter == null || filter.matches(md)) {
					found.add(md);
				}
			}
		}
		return found;
	}

	/** Makes a new item in the folder parent; returns its id, null on failure. */
	static String create(File drive, String parent, String title, String mimeType, byte[] content) {
		if (read(drive, parent) == null) {
			return null;
		}
		String id = UUID.randomUUID().toString().replace("-", "");
		boolean made = save(drive, id, properties(parent, title, mimeType)) && (content == null || write(drive, id, content));
		return made ? id : null;
	}

	static boolean write(File drive, String id, byte[] content) {
		try (OutputStream out = new FileOutputStream(new File(drive, id + "/content"))) {
			out.write(content);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	static byte[] content(File drive, String id) {
		File file = new File(drive, id + "/content");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int read; (read = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, read);
				}
			} catch (IOException e) {
				return null;
			}
		}
		return bytes.toByteArray();
	}

	/** The item's path below the root, for the picker. */
	static String path(File drive, String id) {
		Properties p = read(drive, id);
		String parent = p.getProperty("parent");
		return ROOT.equals(parent) ? p.getProperty("title") : path(drive, parent) + "/" + p.getProperty("title");
	}
}
