package com.brinoto.android.weightmeter;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brinoto.android.weightmeterfree.R;

/**
 * A click span that creates an e-mail message and fills in the according
 * information about the error. The recipient is the error report e-mail
 * address; the message is sent through a chooser intent.
 * 
 */
class CsvErrorReportSpan extends ClickableSpan {

	/**
	 * Supplies the strings and starts the mail chooser.
	 */
	final UserStatisticActivity activity;
	private final String body;
	
	CsvErrorReportSpan(final UserStatisticActivity activity, String body) {
		this.activity = activity;
		this.body = body;
	}
	
	@Override
	public void onClick(View widget) {
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("plain/text");
		sendIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { activity.getString(R.string.constant_emailErrorReport) });
		// The subject is the app name, the version and the formatted error subject. "writing csv
		// report" tells this report apart from the mail-sending variant.
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " "
				+ activity.getString(R.string.app_version) + " " + 
				activity.getString(R.string.constant_errorReportSubject, "writing csv report"));
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		// The chooser lets the user pick which app sends the mail.
		activity.startActivity(Intent.createChooser(sendIntent,
				activity.getString(R.string.general_textsendMail)));
	}

}
