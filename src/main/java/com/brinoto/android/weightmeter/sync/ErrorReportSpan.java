/*
 * Clickable span used in a failed CSV import's message; clicking it opens a mail chooser with the
 * captured stack trace, addressed to the app's error report address and started from the activity
 * registered as CsvImportTask's listener.
 */
package com.brinoto.android.weightmeter.sync;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brinoto.android.weightmeterfree.R;

class ErrorReportSpan extends ClickableSpan {
	
	final CsvImportTask owner;
	private final String message;
	
	ErrorReportSpan(CsvImportTask task, String message) {
		this.owner = task;
		this.message = message;
	}
	
	@Override
	public void onClick(View widget) {
		// start send mail activity if a listener is still registered
		if (CsvImportTask.listener != null) {
			// The listener is cast to Activity below, which holds because setListener only accepts
			// an Activity.
			Intent sendMail = new Intent(Intent.ACTION_SEND);
	        sendMail.setType("plain/text");
	        sendMail.putExtra(Intent.EXTRA_EMAIL, new String[] { owner.context.getString(R.string.constant_emailErrorReport) });
	        sendMail.putExtra(Intent.EXTRA_SUBJECT,
	        		owner.context.getString(R.string.app_name)
	        		+ " "
	        		+ owner.context.getString(R.string.app_version)
	        		+ " "
	        		+ owner.context.getString(R.string.constant_errorReportSubject, "parsing csv file"));
	        sendMail.putExtra(Intent.EXTRA_TEXT, message);
	        ((Activity) CsvImportTask.listener).startActivity(Intent.createChooser(sendMail, owner.context.getString(R.string.general_textsendMail)));
		}
	}
}
