/*
 * Builds a dialog listing the .wd files of the downloads weightmeter folder and starts a
 * BinaryBackupReader task on the file the user taps, passing it the activity and its application
 * context. The file array is kept in a field so that the click handler can map the tapped index
 * back to a File. The array is rebuilt on every onCreateDialog.
 */
package com.brinoto.android.weightmeter.sync;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;

/**
 * Offers the backup files (.wd) of the downloads "weightmeter" folder, newest name first; the
 * picked one is restored as a new user by BinaryBackupReader, which reports to the hosting
 * activity (a TaskMessageListener).
 */
public class RestoreBackupDialogFragment extends DialogFragment {

	File[] backupFiles;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		File folder = new File(WeightMeterUtils.getDownloadsDirectoryPath(), "weightmeter");
		backupFiles = folder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".wd");
			}
		});
		// listFiles returns null when the folder is missing or unreadable, and the resulting empty
		// array leads to the no-backup message instead of a list.
		if (backupFiles == null) {
			backupFiles = new File[0];
		}
		// The reversed File ordering compares path names in descending order, so b.wd is listed
		// before a.wd.
		Arrays.sort(backupFiles, Collections.reverseOrder());
		String[] names = new String[backupFiles.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = backupFiles[i].getName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_dialog_import_export_hl);
		builder.setTitle(R.string.restore_title);
		if (names.length == 0) {
			builder.setMessage(getString(R.string.restore_noBackupFiles, folder.getAbsolutePath()));
		} else {
			builder.setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new BinaryBackupReader(getActivity(), getActivity().getApplicationContext(), backupFiles[which]).execute();
				}
			});
		}
		builder.setNegativeButton(R.string.ui_general_textCancel, null);
		return builder.create();
	}
}
