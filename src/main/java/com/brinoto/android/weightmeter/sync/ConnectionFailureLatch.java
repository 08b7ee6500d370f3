/*
 * Counts down a latch when the Google API client reports a failed connection, so a thread waiting
 * on that latch is released, not left blocked.
 */
package com.brinoto.android.weightmeter.sync;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.CountDownLatch;

class ConnectionFailureLatch implements GoogleApiClient.OnConnectionFailedListener {

	final CloudBackupTask owner;
	private final CountDownLatch latch;

	ConnectionFailureLatch(CloudBackupTask owner, CountDownLatch latch) {
		this.owner = owner;
		this.latch = latch;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		latch.countDown();
	}
	
}
