/*
 * Runs a started service that, on the "weightmeter_automatic_backup" action and only with writable
 * external storage, writes one ".wd" backup file per user into a "weightmeter" folder under the
 * downloads path. It then stores the current GMT timestamp under setting 20. Each user's data goes
 * through BackupWriter into a FileOutputStream, with this service passed as the ProgressListener,
 * whose callback does nothing. The service calls stopSelf after every start, whether or not a
 * backup ran.
 */
package com.brinoto.android.weightmeter.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.util.BackupWriter;
import com.brinoto.android.weightmeter.util.ProgressListener;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Writes an automatic backup file for every user found in the db.
 */
public class BackupServiceFree extends Service implements ProgressListener {

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the service only does work through onStartCommand.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("WM_BackupService", "backup service started");
		// do automatic backups only if MEDIA_MOUNTED (read/write access)

		if (intent != null && "weightmeter_automatic_backup".equalsIgnoreCase(intent.getAction())) {
			String externalStorageState = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
				//write access to sd or internal memory
				Log.d("WM_BackupService", "write access to sd or internal memory, starting backup of all users");

				Context context = getApplicationContext();
				WeightMeterDataAccess dbAccess = WeightMeterDataAccess.getInstance();
				ContentResolver resolver = context.getContentResolver();

				File wbDir = new File(WeightMeterUtils.getDownloadsDirectoryPath(), "weightmeter");

				// mkdirs also creates missing parent folders; if it fails, each user's
				// FileOutputStream throws FileNotFoundException, which is only logged.
				if (!wbDir.exists()) {
					wbDir.mkdirs();
				}

				// get all users from db
				List<Long> userIds = dbAccess.getAllUserIds(resolver);
				long userId = -1L;
				int numberOfUsers = userIds.size();
				for (int i = 0; i < numberOfUsers; i++) {
					userId = userIds.get(i);
					// Each id from getAllUserIds is checked with hasUser before getUser, so an id
					// without a user row gets no file.
					if (dbAccess.hasUser(resolver, userId)) {
						User currentUser = dbAccess.getUser(resolver, userId);
						String filename = currentUser.buildFileName("automatic_backup",
								".wd", true);

						File backupFile = new File(wbDir, filename);
						// The delete result is only logged; the FileOutputStream below creates or
						// truncates the file in either case.
						if (backupFile.exists() && backupFile.canWrite()) {
							Log.d("WM_BackupService", "existing automatic backup file deleted=" + backupFile.delete());
						}

						try {
							FileOutputStream fos = new FileOutputStream(backupFile);
							BackupWriter.writeBackup(currentUser, fos, dbAccess, resolver, this);
							try {
								fos.flush();
								fos.close();
							} catch (IOException e) {
								Log.e("WM_BackupService", e.toString());
							}
						} catch (FileNotFoundException e) {
							Log.e("WM_BackupService", "backup file=" + filename + " in path=" +
									wbDir + " not found, " + e.toString());
						}
					}
				}
				// save time of backup in db for future reference
				dbAccess.updateSettingValue(resolver, 20,
						WeightMeterUtils.getCurrentTimestampGmt());
			}
		}
		// stop the service
		stopSelf();
		// If the process is killed while started, START_STICKY restarts it with a null intent, and
		// the intent check above then stops it without a backup.
		return START_STICKY;
	}

	@Override
	public void onProgress(int percent) {
		// no progress display when starting automatic background backup
	}
}
