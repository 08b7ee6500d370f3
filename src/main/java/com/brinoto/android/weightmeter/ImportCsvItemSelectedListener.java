/*
 * Refreshes the activity's current row whenever any selection is made in the watched adapter view.
 */
package com.brinoto.android.weightmeter;

import android.view.View;
import android.widget.AdapterView;

class ImportCsvItemSelectedListener implements AdapterView.OnItemSelectedListener {

  final ImportCsvActivity activity;

  ImportCsvItemSelectedListener(final ImportCsvActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
    activity.updateCurrentRow();
  }

  /**
   * Clearing the selection leaves the current row as it was.
   */
  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // Do nothing
  }
}
