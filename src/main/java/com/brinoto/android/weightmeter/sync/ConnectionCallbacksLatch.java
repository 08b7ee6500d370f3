/*
 * Counts down a shared latch once the Google API client connects, letting a thread blocked on that
 * latch continue.
 */
package com.brinoto.android.weightmeter.sync;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.CountDownLatch;

class ConnectionCallbacksLatch implements GoogleApiClient.ConnectionCallbacks {

		final CloudBackupTask owner;
		private final CountDownLatch latch;

		ConnectionCallbacksLatch(CloudBackupTask owner, CountDownLatch latch) {
			this.owner = owner;
			this.latch = latch;
		}

		@Override
		public void onConnected(Bundle arg0) {
			latch.countDown();
		}

		/**
		 * A suspension leaves the latch count untouched.
		 */
		@Override
		public void onConnectionSuspended(int arg0) {
		}
		
	}
