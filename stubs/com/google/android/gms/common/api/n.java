// Stand-in for Play Services' obfuscated GoogleApiClient (common.api.n): connects at once when
// Android's AccountManager holds the account, else reports a ConnectionResult.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class n {
	public final Context context;
	public final String account;
	private final List<q> callbacks = new ArrayList<>();
	private final List<r> failedListeners = new ArrayList<>();
	private boolean connected;

	n(o builder) {
		context = builder.context;
		account = builder.account;
		callbacks.addAll(builder.callbacks);
		failedListeners.addAll(builder.failedListeners);
	}

	public void a(q callback) {
		callbacks.add(callback);
	}

	public void a(r listener) {
		failedListeners.add(listener);
	}

	/** connect: no-op while connected. */
	public void b() {
		if (connected) {
			return;
		}
		// Connecting only checks that AccountManager holds an account of this name, of any type;
		// nothing is authorised as in Play services.
		for (Account held : AccountManager.get(context).getAccounts()) {
			connected |= held.name.equals(account);
		}
		if (connected) {
			for (q callback : new ArrayList<>(callbacks)) {
				callback.onConnected(null);
			}
		} else {
			for (r listener : new ArrayList<>(failedListeners)) {
				listener.onConnectionFailed(new ConnectionResult(ConnectionResult.INVALID_ACCOUNT));
			}
		}
	}

	/** disconnect */
	public void c() {
		connected = false;
	}

	/** isConnected */
	public boolean d() {
		return connected;
	}
}
