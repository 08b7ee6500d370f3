package com.brinoto.android.weightmeter.sync;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.CountDownLatch;

	class ConnectionFailedLatchListener implements com.google.android.gms.common.api.r {
		ConnectionFailedLatchListener(DriveImportTask owner, CountDownLatch latch) {
			this.owner = owner;
			this.latch = latch;
		}
		
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			// the latch is released in this case - we need to look at an additional parameter to see if it has really succeeded or not
			latch.countDown();
		}
		
		private final CountDownLatch  latch;

		final DriveImportTask owner;
	}
