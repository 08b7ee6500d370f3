/*
 * Recomputes the body height in UserEditActivity when the keyboard's Done action is pressed.
 */
package com.brinoto.android.weightmeter;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class UserEditEditorActionListener implements TextView.OnEditorActionListener {

  final UserEditActivity activity;

  UserEditEditorActionListener(final UserEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      activity.updateBodyHeight();
    }

    // Returns false so the default Done handling still runs after the update.
    return false;
  }
}
