/*
 * Turns a backup error into a tappable link that opens a mail chooser, prefilled with the error
 * report as text. CloudBackupTask creates it with itself as owner, and the span reads strings from
 * the owner's context. The chooser is started through CloudBackupTask's static listener, cast to
 * an Activity.
 */
package com.brinoto.android.weightmeter.sync;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brinoto.android.weightmeterfree.R;

class CloudBackupErrorMailSpan extends ClickableSpan {

	/**
	 * Supplies the context used to resolve every string in the mail.
	 */
	final CloudBackupTask owner;

	private final String report;

	CloudBackupErrorMailSpan(CloudBackupTask owner, String report) {
		this.owner = owner;
		this.report = report;

	}

	@Override
	public void onClick(View v) {
		// A tap does nothing when no listener is registered, because the chooser can only be
		// started from the listener activity.
		if (CloudBackupTask.listener != null) {
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			final String address = owner.context
					.getString(R.string.constant_emailErrorReport);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
			intent.putExtra(Intent.EXTRA_SUBJECT,
					owner.context.getString(R.string.app_name) + " "
							+ owner.context.getString(R.string.app_version)
							+ " "
							+ owner.context.getString(
									R.string.constant_errorReportSubject,
									"writing binary backup"));
			intent.putExtra(Intent.EXTRA_TEXT, report);
			((Activity) CloudBackupTask.listener).startActivity(Intent
					.createChooser(intent, owner.context
							.getString(R.string.general_textsendMail)));
		}

	}

}
