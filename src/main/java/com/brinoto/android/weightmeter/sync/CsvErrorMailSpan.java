/*
 * Clickable span that opens a mail chooser with an error report for a failed CSV export. It takes
 * the recipient, subject and chooser strings from the export task's context and sends the given
 * details as the body.
 */
package com.brinoto.android.weightmeter.sync;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brinoto.android.weightmeterfree.R;

class CsvErrorMailSpan extends ClickableSpan {

	final CsvExportTask exporter;
	private final String message;

	CsvErrorMailSpan(CsvExportTask exporter, String message) {
		this.exporter = exporter;
		this.message = message;
	}

	@Override
	public void onClick(View widget) {
		// Uses CsvExportTask's static listener as the activity to start from, so nothing happens
		// once that listener is null.
		if (CsvExportTask.listener != null) {
			Intent email = new Intent(android.content.Intent.ACTION_SEND);  
			email.setType("plain/text");  
			email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {exporter.context.getString(R.string.constant_emailErrorReport)});
			// The operation named in the subject is "writing csv file", which marks the report as
			// coming from the export.
			email.putExtra(android.content.Intent.EXTRA_SUBJECT, exporter.context.getString(R.string.app_name) + " " + exporter.context.getString(R.string.app_version) + " " + exporter.context.getString(R.string.constant_errorReportSubject, "writing csv file"));
			email.putExtra(android.content.Intent.EXTRA_TEXT, message);
			((Activity) CsvExportTask.listener).startActivity(Intent.createChooser(email, exporter.context.getString(R.string.general_textsendMail)));   				
		}
	}
}
