package com.brinoto.android.weightmeter.util;

/**
 * Outcome of BackupWriter.writeBackup: success flag, the error details on failure (null on
 * success) and the number of weight records written.
 */
public class BackupResult {

	private final boolean success;
	private final String message;
	private final int recordCount;

	public BackupResult(boolean success, String message, int recordCount) {
		this.success = success;
		this.message = message;
		this.recordCount = recordCount;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public String getMessage() {
		return this.message;
	}

	public int getRecordCount() {
		return this.recordCount;
	}
}
