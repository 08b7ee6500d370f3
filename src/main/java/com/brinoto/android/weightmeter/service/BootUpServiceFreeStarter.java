/*
 * Starts BootUpServiceFree on any broadcast it receives, without checking the action; that service
 * then reschedules every alarm stored in the db.
 */
package com.brinoto.android.weightmeter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootUpServiceFreeStarter extends BroadcastReceiver {

	// start the boot up service
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, BootUpServiceFree.class);
		context.startService(i);
	}
}
