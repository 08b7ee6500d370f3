/*
 * Handles a failed Google API connection for UserEditActivity. If result.a() is false, it
 * refreshes the account text, shows the Play services error dialog for result.c() and disconnects.
 * Otherwise it starts the resolution flow, and if that cannot start it falls back to the same
 * refresh-and-disconnect path.
 */
package com.brinoto.android.weightmeter;

import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;

class UserEditConnectionFailedListener implements OnConnectionFailedListener {

  final UserEditActivity activity;

  UserEditConnectionFailedListener(final UserEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    // Called, if the connection to Google fails.
    Log.d(UserEditActivity.TAG, "GoogleApiClient connection failed: " + result.toString());
    // Each failure path refreshes the account text and disconnects, so no half-open client is left
    // behind.
    if (!result.a()) {
      activity.refreshCloudAccountText();
      GooglePlayServicesUtil.getErrorDialog(result.c(), activity, 0).show();
      activity.disconnectGoogleApi();
      return;
    }
    // There is a Google-specific resolution for the failed connection.
    try {
      // Request code 165 comes back to the activity's onActivityResult when the resolution
      // finishes.
      result.startResolutionForResult(activity, 165);
    } catch (IntentSender.SendIntentException e) {
      // start intent failed
      activity.refreshCloudAccountText();
      // The failure is only logged here; unlike the other branch, no dialog is shown to the user.
      Log.e(UserEditActivity.TAG, "Exception while starting resolution activity", e);
      activity.disconnectGoogleApi();
    }
  }
}
