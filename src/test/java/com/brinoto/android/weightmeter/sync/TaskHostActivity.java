package com.brinoto.android.weightmeter.sync;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.brinoto.android.weightmeter.dialogs.CsvExportListener;

/**
 * Stands where the user list will host BackupTask and CsvExportDialogFragment: keeps the final
 * task results and starts the CSV export as the dialog asks.
 */
public class TaskHostActivity extends AppCompatActivity implements TaskMessageListener, CsvExportListener {

	int code;
	CharSequence message;
	CharSequence info;

	@Override
	public void onStatusUpdate(int retCode, CharSequence message, CharSequence progressInfo) {
		if (retCode != 0) {
			this.code = retCode;
			this.message = message;
			this.info = progressInfo;
		}
	}

	@Override
	public void onCsvExportRequested(DialogFragment dialog, long userId, int weightUnit, int dateFormat, int separator, int sorting) {
		new CsvExportTask(this, getApplicationContext(), userId, weightUnit, dateFormat, separator, sorting).execute();
	}
}
