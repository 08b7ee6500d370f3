/*
 * Caches the child views of one weight record row, so bindView can fill them without repeated view
 * lookups.
 */
package com.brinoto.android.weightmeter;

import android.view.View;
import android.widget.TextView;

class WeightRecordRowHolder {

  View monthColorView;

  TextView dayText;

  TextView monthText;

  TextView yearText;

  TextView timeMainText;

  TextView timeSubText;

  TextView weightMainText;

  TextView weightSubText;

  TextView weightUnitText;

  View dateDelimiterView;
}
