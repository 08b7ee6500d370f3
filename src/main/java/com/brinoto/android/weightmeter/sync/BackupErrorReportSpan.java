/*
 * Clickable text span that, when tapped, opens a chooser for emailing an error report. The
 * recipient, subject and chooser title come from string resources through the task's context, and
 * the body is the errorText given at construction.
 */
package com.brinoto.android.weightmeter.sync;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brinoto.android.weightmeterfree.R;

class BackupErrorReportSpan extends ClickableSpan {
	private final BackupTask task;
	private final String errorText;

	BackupErrorReportSpan(BackupTask task, String errorReportText) {
		this.task = task;
		this.errorText = errorReportText;
	}

	@Override
	public void onClick(View widget) {
		// The chooser is started from the static BackupTask.listener cast to Activity, so while no
		// listener is set a tap does nothing.
		if (BackupTask.listener != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { task.context.getString(R.string.constant_emailErrorReport) });
			intent.putExtra(Intent.EXTRA_SUBJECT, task.context.getString(R.string.app_name) + " "
			        + task.context.getString(R.string.app_version) + " "
			        + task.context.getString(R.string.constant_errorReportSubject, "writing binary backup"));
			intent.putExtra(Intent.EXTRA_TEXT, errorText);

			((Activity) BackupTask.listener).startActivity(Intent.createChooser(intent,
			        task.context.getString(R.string.general_textsendMail)));
		}
	}
}
