/*
 * Re-parses the height in ImportCsvActivity whenever the compound text field reports that text was
 * entered.
 */
package com.brinoto.android.weightmeter;

import com.brinoto.android.weightmeter.widgets.EditTextCompoundBack;
import com.brinoto.android.weightmeter.widgets.TextEditListener;

class ImportCsvCompoundBackListener implements TextEditListener {

  final ImportCsvActivity activity;

  ImportCsvCompoundBackListener(final ImportCsvActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onTextEntered(EditTextCompoundBack view, String text) {
    activity.parseHeight();
  }
}
