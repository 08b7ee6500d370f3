/*
 * Counts down the latch shared with connectApiClient once the client reports a connection, waking
 * the waiting thread. Suspension is ignored.
 */
package com.brinoto.android.weightmeter.sync;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;

	class ConnectedLatchListener implements com.google.android.gms.common.api.q {
		ConnectedLatchListener(DriveImportTask owner, CountDownLatch latch) {
			this.owner = owner;
			this.latch = latch;
		}
		
		@Override
		public void onConnected(Bundle connectionHint) {
			latch.countDown();
		}
		
		@Override 
		public void onConnectionSuspended(int nRet) {}
		
		private final CountDownLatch latch;		

		final DriveImportTask owner;
	}
