// Stand-in for Play Services' GoogleApiClient: the plain names over common.api.n.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient extends n {

	public interface ConnectionCallbacks extends q {
	}

	public interface OnConnectionFailedListener extends r {
	}

	GoogleApiClient(o builder) {
		super(builder);
	}

	/**
	 * Callbacks run before this returns; Play services connects asynchronously.
	 */
	public void connect() {
		b();
	}

	public void disconnect() {
		c();
	}

	public boolean isConnected() {
		return d();
	}

	public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
		a(callbacks);
	}

	public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
		a(listener);
	}

	public static class Builder extends o {

		public Builder(Context context) {
			super(context);
		}

		/**
		 * The api and scope are not recorded, unlike Play services' builder, which keeps them for
		 * the connection.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder setAccountName(String accountName) {
			a(accountName);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return b();
		}
	}
}
