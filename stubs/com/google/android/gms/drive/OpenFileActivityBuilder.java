// Stand-in for Play Services' OpenFileActivityBuilder: an IntentSender for OpenFileActivity.
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.n;

public class OpenFileActivityBuilder {
	private String[] mimeTypes;

	/** setMimeType */
	public OpenFileActivityBuilder a(String[] mimeTypes) {
		this.mimeTypes = mimeTypes;
		return this;
	}

	/** build */
	public IntentSender a(n client) {
		// The client's connection is not checked, unlike Play services, which needs a connected
		// client.
		Intent intent = new Intent(client.context, OpenFileActivity.class).putExtra("account", client.account)
				.putExtra("mimeTypes", mimeTypes);
		return PendingIntent.getActivity(client.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
	}
}
