package com.brinoto.android.weightmeter.sync;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;

/**
 * Connected Callback Class. 
 * lowers Count down latch when client is connected. 
 */
class ConnectedCallback implements com.google.android.gms.common.api.q {
	private final CountDownLatch latch;

	ConnectedCallback(DriveBackupTask task, CountDownLatch latch) {
		this.latch = latch;
	}

	/**
	 * Releases the single-count latch that connectClient waits on.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		latch.countDown();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}
}
