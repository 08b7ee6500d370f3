/*
 * Callback through which the export dialog hands over the user id and four selected spinner
 * positions.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.support.v4.app.DialogFragment;

public interface CsvExportListener {
	public void onCsvExportRequested(DialogFragment dialog, long userId, int weightUnitIntFormat, int dateFormatIntFormat, int separatorIntFormat, int sortingIntFormat);
}
