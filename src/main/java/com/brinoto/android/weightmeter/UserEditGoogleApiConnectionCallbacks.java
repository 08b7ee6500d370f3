/*
 * Handles the one-shot Google API connection used to choose a cloud account in UserEditActivity.
 * When connected, it commits the pending account in cloudAccountTmp to the user data, refreshes
 * both texts and disconnects. A suspended connection only refreshes the account text and
 * disconnects.
 */
package com.brinoto.android.weightmeter;

import android.os.Bundle;
import android.util.Log;

import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;

class UserEditGoogleApiConnectionCallbacks implements ConnectionCallbacks {

  final UserEditActivity activity;

  UserEditGoogleApiConnectionCallbacks(final UserEditActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onConnected(Bundle connectionHint) {
    // reached, if the connection to google succeeded.
    Log.d(UserEditActivity.TAG, "GoogleApiClient sucessfully connected");
    // A null-safe comparison allows either side to be null; the sync folder is reset only when the
    // account really changed, since it belonged to the previous account.
    if (!WeightMeterUtils.equalsNullSafe(activity.dataUser.getCloudAccount(), activity.cloudAccountTmp)) {
      activity.dataUser.setCloudAccount(activity.cloudAccountTmp);
      activity.dataUser.setSyncFolder(null);
    }
    activity.refreshCloudAccountText();
    activity.refreshSyncText();
    // The pending account is cleared after it has been applied, so a later connection cannot apply
    // it again.
    activity.cloudAccountTmp = null;
    Log.d(UserEditActivity.TAG, "GoogleApiClient account properly set");
    // The client is only needed to confirm the account, so it disconnects right after.
    activity.disconnectGoogleApi();
  }

  @Override
  public void onConnectionSuspended(int cause) {
    Log.d(UserEditActivity.TAG, "GoogleApiClient connection suspended, cause=" + cause);
    activity.refreshCloudAccountText();
    activity.disconnectGoogleApi(); // don't emit an error, just disconnect
  }
}
