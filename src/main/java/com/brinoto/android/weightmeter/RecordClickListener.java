/*
 * Ends the record picker with RESULT_OK and the tapped row's id in the "_id" extra.
 */
package com.brinoto.android.weightmeter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Returns the tapped record's _id to the caller.
 */
class RecordClickListener implements AdapterView.OnItemClickListener {

  final PickWeightRecordActivity activity;

  RecordClickListener(final PickWeightRecordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    activity.setResult(PickWeightRecordActivity.RESULT_OK, new Intent().putExtra("_id", id));
    // Finishing right after setResult is what delivers the id to the activity that started the
    // picker.
    activity.finish();
  }
}
