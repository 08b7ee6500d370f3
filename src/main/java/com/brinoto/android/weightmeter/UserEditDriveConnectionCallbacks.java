/*
 * Handles the Drive connection for syncing in UserEditActivity. Once connected, it marks the sync
 * button as busy and launches a picker that offers only folders, using request code 168. Any
 * failure resets the sync text and shows the full stack trace in an error dialog. A suspended
 * connection resets the text and disconnects.
 */
package com.brinoto.android.weightmeter;

import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.brinoto.android.weightmeter.dialogs.PositiveMessageDialog;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.drive.a;

import java.io.PrintWriter;
import java.io.StringWriter;

class UserEditDriveConnectionCallbacks implements ConnectionCallbacks {

  final UserEditActivity activity;

  UserEditDriveConnectionCallbacks(final UserEditActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onConnected(Bundle connectionHint) {
    // reached if the connection to Google succeeds.
    try {
      // Set before the picker launches; the catch block calls refreshSyncText to undo it if
      // anything fails.
      activity.syncButton.setText(R.string.userEdit_syncingDataSmall);
      // show folder picker intent
      final IntentSender intentSender = a.h.a().a(
          new String[]{"application/vnd.google-apps.folder"})
          .a(activity.googleApiClient);
      // The picked folder is delivered to the activity's onActivityResult under request code 168.
      activity.startIntentSenderForResult(intentSender, 168, null, 0, 0, 0);
    } catch (Throwable e) {
      // Catching Throwable means any error, runtime or not, ends here instead of crashing the
      // activity.
      activity.refreshSyncText();
      // The stack trace is written into a string so the whole trace can be shown as the dialog
      // message.
      final StringWriter stringWriter = new StringWriter();
      final PrintWriter pw = new PrintWriter(stringWriter);
      e.printStackTrace(pw);
      PositiveMessageDialog.newInstance(R.drawable.ic_dialog_error_hl, R.string.ui_general_textError, stringWriter.toString(), R.string.general_textOK).show(activity.getSupportFragmentManager(), "dialog_CONFIRM");
    }
  }

  @Override
  public void onConnectionSuspended(int cause) {
    Log.d(UserEditActivity.TAG, "GoogleApiClient connection suspended, cause=" + cause);
    activity.refreshSyncText();
    activity.disconnectGoogleApi(); // don't emit an error, just disconnect
  }
}
