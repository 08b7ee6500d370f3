/*
 * Recomputes the body height in UserEditActivity each time the watched view loses focus.
 */
package com.brinoto.android.weightmeter;

import android.view.View;

class UserEditFocusListener implements View.OnFocusChangeListener {

  final UserEditActivity activity;

  UserEditFocusListener(final UserEditActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (!hasFocus) {
      activity.updateBodyHeight();
    }
  }

}
