// Stand-in for Play Services' obfuscated GoogleApiClient.Builder (common.api.o).
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class o {
	final Context context;
	String account;
	final List<q> callbacks = new ArrayList<>();
	final List<r> failedListeners = new ArrayList<>();

	public o(Context context) {
		this.context = context;
	}

	/**
	 * The api and scope are dropped, unlike Play services' builder.
	 */
	public o a(Api api) {
		return this;
	}

	public o a(Scope scope) {
		return this;
	}

	/** setAccountName */
	public o a(String accountName) {
		account = accountName;
		return this;
	}

	/** build */
	public GoogleApiClient b() {
		return new GoogleApiClient(this);
	}
}
