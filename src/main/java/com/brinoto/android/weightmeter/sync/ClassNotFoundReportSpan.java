/*
 * Makes a clickable span that, when tapped, opens a mail chooser to send the error report it was
 * given. It is used when the backup contains a class that cannot be found. If the static listener
 * has been cleared, tapping does nothing. The owning task supplies the context for the address,
 * subject and chooser strings.
 */
package com.brinoto.android.weightmeter.sync;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brinoto.android.weightmeterfree.R;

	class ClassNotFoundReportSpan extends ClickableSpan {
		ClassNotFoundReportSpan(DriveImportTask owner, String report) {
			this.owner = owner;
			this.report = report;
		}
		
		@Override
		public void onClick(View v) {
			if (DriveImportTask.listener != null) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("plain/text");
	            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { owner.context.getString(R.string.constant_emailErrorReport) } );
	            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
	            		owner.context.getString(R.string.app_name) + " " +
	            		owner.context.getString(R.string.app_version) + " " +
	            		owner.context.getString(R.string.constant_errorReportSubject, "reading binary backup"));
	            intent.putExtra(android.content.Intent.EXTRA_TEXT, report);
	            ((Activity)DriveImportTask.listener).startActivity(Intent.createChooser(intent, owner.context.getString(R.string.general_textsendMail)));	    		
			}
		}
		
		final DriveImportTask owner;

		private final String report;
    }
