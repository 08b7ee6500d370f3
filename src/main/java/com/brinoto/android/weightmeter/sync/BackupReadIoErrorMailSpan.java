/*
 * Clickable span that sends, through a mail chooser, the report for a backup read that failed with
 * a general I/O error. BinaryBackupReader builds it only for I/O errors that are not the non-gzip
 * case.
 */
package com.brinoto.android.weightmeter.sync;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brinoto.android.weightmeterfree.R;

class BackupReadIoErrorMailSpan extends ClickableSpan {

	final BinaryBackupReader backupReader;
	private final String message;

	BackupReadIoErrorMailSpan(BinaryBackupReader backupReader, String message) {
		this.backupReader = backupReader;
		this.message = message;
	}

	@Override
	public void onClick(View widget) {
		// The listener is shared with BinaryBackupReader and read when tapped, not when built, so
		// it reflects whichever activity is attached at that moment.
		if (BinaryBackupReader.listener != null) {
			Intent email = new Intent(android.content.Intent.ACTION_SEND);  
			email.setType("plain/text");  
			// The recipient comes from a string resource and is passed as a one-element array, as
			// EXTRA_EMAIL expects.
			email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {backupReader.context.getString(R.string.constant_emailErrorReport)});
			email.putExtra(android.content.Intent.EXTRA_SUBJECT, backupReader.context.getString(R.string.app_name) + " " + backupReader.context.getString(R.string.app_version) + " " + backupReader.context.getString(R.string.constant_errorReportSubject, "reading binary backup"));
			email.putExtra(android.content.Intent.EXTRA_TEXT, message);
			((Activity) BinaryBackupReader.listener).startActivity(Intent.createChooser(email, backupReader.context.getString(R.string.general_textsendMail)));   				
		}
	}
}
