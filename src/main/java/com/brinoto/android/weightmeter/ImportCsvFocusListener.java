/*
 * Re-parses the height in ImportCsvActivity each time the watched view loses focus.
 */
package com.brinoto.android.weightmeter;

import android.view.View;

class ImportCsvFocusListener implements View.OnFocusChangeListener {

  final ImportCsvActivity activity;

  ImportCsvFocusListener(final ImportCsvActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (!hasFocus) {
      activity.parseHeight();
    }
  }
}
