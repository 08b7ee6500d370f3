package com.brinoto.android.weightmeter.sync;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.CountDownLatch;

/**
 * This class is called from drive API if connection failed. 
 * It lowers the count of the Count Down Latch. 
 */
class ConnectionFailedCallback implements com.google.android.gms.common.api.r {
	private final CountDownLatch latch;

	ConnectionFailedCallback(DriveBackupTask task, CountDownLatch latch) {
		this.latch = latch;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Counting down on failure too lets connectClient stop waiting. It then returns whatever
		// apiClient.d() reports.
		latch.countDown();
	}
}
