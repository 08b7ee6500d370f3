/*
 * Releases whatever thread waits on the given latch by counting it down once the Google API client
 * connects; a suspended connection leaves the latch untouched.
 */
package com.brinoto.android.weightmeter.sync;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;

import java.util.concurrent.CountDownLatch;

class ConnectCallbacks implements ConnectionCallbacks {
    	
	final CloudSyncTask owner;
	private final CountDownLatch cdl;
	
	ConnectCallbacks(CloudSyncTask task, CountDownLatch latch) {
		this.owner = task;
		this.cdl = latch;
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		cdl.countDown();
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
	}
}
