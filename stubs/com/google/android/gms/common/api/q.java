// Stand-in for Play Services' obfuscated GoogleApiClient.ConnectionCallbacks (common.api.q).
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface q {
	void onConnected(Bundle connectionHint);

	void onConnectionSuspended(int cause);
}
