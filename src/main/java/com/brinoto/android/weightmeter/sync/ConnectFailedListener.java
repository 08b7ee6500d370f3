/*
 * Counts down the given latch when the Google API client fails to connect, so a thread waiting on
 * the latch is released on failure too, without reading the result.
 */
package com.brinoto.android.weightmeter.sync;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;

import java.util.concurrent.CountDownLatch;

class ConnectFailedListener implements OnConnectionFailedListener {
   
	final CloudSyncTask owner;
	private final CountDownLatch cdl;
	
	ConnectFailedListener(CloudSyncTask task, CountDownLatch latch) {
		this.owner = task;
		this.cdl = latch;
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		cdl.countDown();
	}
}
