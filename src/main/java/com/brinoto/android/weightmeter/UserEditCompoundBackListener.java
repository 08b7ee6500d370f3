/*
 * Recomputes the body height in UserEditActivity whenever the compound text field reports entered
 * text.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.widgets.EditTextCompoundBack;
import com.brinoto.android.weightmeter.widgets.TextEditListener;

class UserEditCompoundBackListener implements TextEditListener {

  final UserEditActivity activity;

  UserEditCompoundBackListener(final UserEditActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onTextEntered(EditTextCompoundBack view, String text) {
    activity.updateBodyHeight();
  }

}
