/*
 * Accepts only file names that begin with "sync_backup" and end with "wd", for filtering a
 * directory listing.
 */
package com.brinoto.android.weightmeter.sync;

import java.io.File;
import java.io.FilenameFilter;

class BackupFileFilter implements FilenameFilter {
	
	final CloudSyncTask owner;
	
	BackupFileFilter(CloudSyncTask task) {
		this.owner = task;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		return name.startsWith("sync_backup") && name.endsWith("wd");
	}
}
