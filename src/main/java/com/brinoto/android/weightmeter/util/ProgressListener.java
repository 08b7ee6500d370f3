package com.brinoto.android.weightmeter.util;

/**
 * Receives the progress of a long running write, e.g. BackupWriter.writeBackup.
 */
public interface ProgressListener {

	/**
	 * Called on the writing thread.
	 *
	 * @param percent progress from 0 to 100
	 */
	void onProgress(int percent);
}
