/*
 * Re-parses the height in ImportCsvActivity when the keyboard's Done action is pressed.
 */
package com.brinoto.android.weightmeter;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ImportCsvEditorActionListener implements TextView.OnEditorActionListener {

  final ImportCsvActivity activity;

  ImportCsvEditorActionListener(final ImportCsvActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      activity.parseHeight();
    }

    // Reports the action as not consumed, so the default Done handling still runs.
    return false;
  }
}
