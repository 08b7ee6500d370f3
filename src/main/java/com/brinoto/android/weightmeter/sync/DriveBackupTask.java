/*
 * Backs up every user that has a cloud account to Google Drive from an AsyncTask: doInBackground
 * calls backupAllUsers, which runs backupUser for each user ID, and onPostExecute hands the
 * resulting code to finishBackup. backupUser first connects a client for the user's account
 * through connectClient, then finds or creates the weightmeter and automatic_backup folders, then
 * overwrites the matching backup file or creates a new one. The instance fields apiClient, message
 * and folderIdCache carry state between these steps, and the static taskListener is the Activity
 * told of the outcome.
 */
package com.brinoto.android.weightmeter.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.util.BackupResult;
import com.brinoto.android.weightmeter.util.BackupWriter;
import com.brinoto.android.weightmeter.util.ProgressListener;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.query.Query;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class DriveBackupTask extends AsyncTask implements ProgressListener {
	private static final String LOG_TAG = DriveBackupTask.class.getSimpleName();
	private Context context;
	private final WeightMeterDataAccess userProvider;
	private final ContentResolver contentResolver;
	/**
	 * Holds the outcome text: each failing step in backupUser sets it, the success path in
	 * backupAllUsers overwrites it, and finishBackup passes whatever is there to the listener.
	 */
	private CharSequence message;
	/**
	 * Static, so it is shared by every instance; each constructor replaces it and clearListener
	 * nulls it, after which finishBackup reports to no one.
	 */
	static TaskMessageListener taskListener = null;

	/**
	 * Replaced on each connectClient call, so after backupAllUsers it holds the client of the last
	 * user processed, which finishBackup then calls c() on.
	 */
	private com.google.android.gms.common.api.n apiClient;
	/**
	 * Maps a cloud account name to the DriveId of its automatic_backup folder, so later users on
	 * the same account in this task can skip the folder search; it lives only as long as this
	 * instance.
	 */
	private Map folderIdCache;;

	/**
	 * setListener runs first, so an activity that does not implement TaskMessageListener makes
	 * construction fail with ClassCastException.
	 */
	public DriveBackupTask(Activity activity, Context context) {
		super();
		setListener(activity);
		this.context = context;
		userProvider = WeightMeterDataAccess.getInstance();
		contentResolver = this.context.getContentResolver();
		folderIdCache = new HashMap();
	}

	public static void clearListener() {
		taskListener = null;
	}

	/**
	 * A null activity passes the cast and leaves taskListener null; any other activity that does
	 * not implement the interface makes this rethrow with the activity's toString in the message.
	 */
	public static void setListener(Activity activity) {
		try {
			taskListener = (TaskMessageListener) activity;
		} catch (final ClassCastException e) {
			// The hosting activity does not implement the interface
			// TaskMessageListener
			throw new ClassCastException(activity.toString() + " must implement TaskMessageListener");
		}
	}

	/**
	 * Returns true only after backup data has been written to Drive; every early false leaves
	 * message naming the step that failed. It blocks inside connectClient, so it is only called
	 * from the background path.
	 */
	private boolean backupUser(long userId) {
		boolean result = false;
		if (!userProvider.hasUser(contentResolver, userId)) {
			message = "user with userId=" + userId + " does not exist";
			return result;
		} else {
			User user = userProvider.getUser(contentResolver, userId);
			if (!user.hasCloudAccount()) {
				message = "user with userId=" + userId + " has no cloud account";
				return result;
			} else {
				boolean connectClient = connectClient(user.getCloudAccount());
				if (!connectClient) {
					message = "connection to cloud account=" + user.getCloudAccount() + " failed";
					return result;
				} else {
					// A cached ID is tried first; if e() on its Status is false the folder is
					// reset to null, so the full search below runs again.
					DriveId driveId = (DriveId) folderIdCache.get(user.getCloudAccount());
					com.google.android.gms.drive.l folder = null;
					// check if we already have a 'automatic' folder in
					// google drive, if not create it
					if (driveId != null) {
						Log.d(LOG_TAG, user.getCloudAccount() + ", weighmeter main folder found in cache " + driveId);
						folder = com.google.android.gms.drive.a.h.b(apiClient, driveId);
						com.google.android.gms.drive.q contents = (com.google.android.gms.drive.q) folder.b(apiClient).a();
						com.google.android.gms.common.api.Status queryStatus = (com.google.android.gms.common.api.Status) contents
						        .a();
						if (queryStatus.e()) {
							Log.d(LOG_TAG, user.getCloudAccount()
							        + ", weighmeter automatic backup folder retrieved from cache");
						} else {
							folder = null;
						}
					}
					// Full lookup: search the root for a folder named weightmeter and create it if
					// absent, do the same for automatic_backup inside it, then cache that folder's
					// ID.
					if (folder == null) {
						// get Google Drive root folder
						com.google.android.gms.drive.l rootFolder = com.google.android.gms.drive.a.h.b(apiClient);
						// only search for folder weightmeter (not deleted)
						Query queryRootFolder = new com.google.android.gms.drive.query.c()
						        .a(com.google.android.gms.drive.query.a.a(
						                com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.d.b, "application/vnd.google-apps.folder"),
						                com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.d.c,
						                        Boolean.FALSE),
						                com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.d.a,
						                        "weightmeter"))).a();
						com.google.android.gms.drive.h queryRootFolderContents = (com.google.android.gms.drive.h) rootFolder
						        .a(apiClient, queryRootFolder)
						        .a();
						com.google.android.gms.common.api.Status queryRootFolderStatus = queryRootFolderContents.a();
						DriveId weightmeterDriveId = null;
						if (queryRootFolderStatus.e()) {
							com.google.android.gms.drive.u rootFolderMetaDataBuffer = queryRootFolderContents.c();
							// find metadata of weightmeterFolder
							for (int i = 0; i < rootFolderMetaDataBuffer.a(); i++) {
								com.google.android.gms.drive.t metadata = rootFolderMetaDataBuffer.b(i);
								// A match needs f() true, g() false, e() true and a
								// case-insensitive name match, so "WeightMeter" also counts; the
								// first hit wins and any later duplicates are ignored.
								if (metadata.f() && !metadata.g() && metadata.e() && metadata.d().equalsIgnoreCase("weightmeter")) {
									weightmeterDriveId = metadata.b();
									Log.d(LOG_TAG, user.getCloudAccount() + ", weighmeter main folder found="
									        + weightmeterDriveId);
									break;
								}
							}
							rootFolderMetaDataBuffer.b();
						} else {
							message = user.getCloudAccount() + ", problem while querying files in root";
							return false;
						}
						// folder 'weightmeter' is not existing so create it
						if (weightmeterDriveId == null) {
							com.google.android.gms.drive.w folderChangeSet = new com.google.android.gms.drive.x().b("weightmeter")
							        .a();
							com.google.android.gms.drive.n createFolder = (com.google.android.gms.drive.n) rootFolder
							        .a(apiClient, folderChangeSet)
							        .a();
							com.google.android.gms.common.api.Status createFolderStatus = createFolder.a();
							if (createFolderStatus.e()) {
								// The ID of a newly created folder feeds the same path as a found
								// one, so the steps below treat both alike.
								weightmeterDriveId = createFolder.b().a();
								Log.d(LOG_TAG, user.getCloudAccount() + ", weighmeter main folder created="
								        + createFolder.b().a());
							} else {
								message = user.getCloudAccount() + ", problem creating weightmeter main folder";
								return false;
							}
						}
						// get the folder 'automatic_backup' inside folder
						// 'weightmeter
						com.google.android.gms.drive.l weightMeterFolder = com.google.android.gms.drive.a.h.b(apiClient,
						        weightmeterDriveId);
						com.google.android.gms.drive.q contents = (com.google.android.gms.drive.q) weightMeterFolder.b(apiClient).a();
						com.google.android.gms.common.api.Status queryStatus = (com.google.android.gms.common.api.Status) contents
						        .a();
						if (queryStatus.e()) {
							Log.d(LOG_TAG, user.getCloudAccount() + ", weighmeter main folder retrieved");
						} else {
							message = user.getCloudAccount() + ",  problem while retrieving weightmeter main folder";
							return false;
						}
						// only search for folder automatic_backup (not deleted)
						Query folderQuery = new com.google.android.gms.drive.query.c()
						        .a(com.google.android.gms.drive.query.a.a(
						                com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.d.b, "application/vnd.google-apps.folder"),
						                com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.d.c,
						                        Boolean.FALSE),
						                com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.d.a,
						                        "automatic_backup"))).a();
						com.google.android.gms.drive.h folderList = (com.google.android.gms.drive.h) weightMeterFolder
						        .a(apiClient, folderQuery).a();
						com.google.android.gms.common.api.Status queryFolderStatus = folderList.a();
						DriveId folderDriveId = null;
						if (queryFolderStatus.e()) {
							com.google.android.gms.drive.u folderMetaDataBuffer = folderList.c();
							// find metadata of folder 'automatic_backup'
							for (int i = 0; i < folderMetaDataBuffer.a(); i++) {
								com.google.android.gms.drive.t metadata = folderMetaDataBuffer.b(i);
								// Same filter as for the weightmeter folder, applied to the
								// children of that folder.
								if (metadata.f() && !metadata.g() && metadata.e() && metadata.d().equalsIgnoreCase("automatic_backup")) {
									folderDriveId = metadata.b();
									Log.d(LOG_TAG, user.getCloudAccount()
									        + ", weighmeter automatic backup folder found=" + folderDriveId);
									break;
								}
							}
							folderMetaDataBuffer.b();
						} else {
							message = user.getCloudAccount() + ", problem while querying files in googleDrive/root/"
							        + "weightmeter";
							return false;
						}
						// folder 'automatic_backup' is not existing so create
						// it
						if (folderDriveId == null) {
							com.google.android.gms.drive.w folderChangeSet = new com.google.android.gms.drive.x().b("automatic_backup")
							        .a();
							com.google.android.gms.drive.n createFolder = (com.google.android.gms.drive.n) weightMeterFolder
							        .a(apiClient, folderChangeSet)
							        .a();
							com.google.android.gms.common.api.Status createFolderStatus = createFolder.a();
							if (createFolderStatus.e()) {
								folderDriveId = createFolder.b().a();
								Log.d(LOG_TAG, user.getCloudAccount()
								        + ", weighmeter automatic backup folder created="
								        + createFolder.b().a());
							} else {
								message = user.getCloudAccount()
								        + ", problem creating weightmeter automatic backup folder";
								return false;
							}
						}
						// The folder that passes this check becomes folder, the target of the file
						// search and the file creation below.
						folder = com.google.android.gms.drive.a.h.b(apiClient, folderDriveId);
						com.google.android.gms.drive.q folderContents = (com.google.android.gms.drive.q) folder.b(apiClient).a();
						com.google.android.gms.common.api.Status folderQueryStatus = (com.google.android.gms.common.api.Status) folderContents
						        .a();
						if (folderQueryStatus.e()) {
							// An existing entry is kept, so only the first ID stored for an
							// account stays in the map.
							if (!folderIdCache.containsKey(user.getCloudAccount())) {
								folderIdCache.put(user.getCloudAccount(), folderDriveId);
								Log.d(LOG_TAG, user.getCloudAccount() + ", added folder googleDrive/root/"
								        + "weightmeter" + "/" + "automatic_backup" + ", driveId=" + folderDriveId
								        + " to cache");
							}
							Log.d(LOG_TAG, user.getCloudAccount() + ", weighmeter automatic backup folder retrieved");
						} else {
							message = user.getCloudAccount()
							        + ", problem while retrieving weightmeter automatic backup folder";
							return false;
						}

					}
					// get drives android id and build filename & check if
					// backup exists in drive
					String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
					// The name is built from the user, this device's ANDROID_ID and the .wd
					// suffix; a file in the folder with this name (case-insensitive) is
					// overwritten, otherwise a new one is created.
					String fileName = user.buildFileName(androidId, ".wd", true);
					DriveId existingFileDriveId = null;
					com.google.android.gms.drive.h existingFilesQueryResult = (com.google.android.gms.drive.h) folder
					        .a(apiClient).a();
					com.google.android.gms.common.api.Status existingQueryFileStatus = existingFilesQueryResult
					        .a();
					// If this listing's status fails, the failure is only logged and
					// existingFileDriveId stays null, so the code goes on to create a new file.
					if (existingQueryFileStatus.e()) {
						com.google.android.gms.drive.u existingFileMetaDataBuffer = existingFilesQueryResult.c();
						// loop through all files to check if they match the
						// calculated filename
						for (int i = 0; i < existingFileMetaDataBuffer.a(); i++) {
							com.google.android.gms.drive.t metadata = existingFileMetaDataBuffer.b(i);
							// Unlike the two folder searches, this match requires f() to be false.
							if (!metadata.f() && !metadata.g() && metadata.e() && metadata.d().equalsIgnoreCase(fileName)) {
								existingFileDriveId = metadata.b();
								Log.d(LOG_TAG, user.getCloudAccount() + ", file=" + metadata.d() + ", "
								        + existingFileDriveId.toString() + " exists");
								break;
							}
						}
						existingFileMetaDataBuffer.b();
					} else {
						Log.d(LOG_TAG, user.getCloudAccount()
						        + ", problem while retrieving files in googleDrive/root/" + "weightmeter" + "/"
						        + "automatic_backup");
					}
					// Stays false when there is no match, when the existing file cannot be opened,
					// when writing the backup fails or when the commit fails; each of these falls
					// through to the create branch below.
					boolean fileUpdated = false;
					if (existingFileDriveId != null) {
						Log.d(LOG_TAG, user.getCloudAccount() + ", updating existing file=" + fileName + ", "
						        + existingFileDriveId.toString());
						// open the existing file for writing, overwrite
						// content
						com.google.android.gms.drive.g driveContentsResult = (com.google.android.gms.drive.g) com.google.android.gms.drive.a.h
						        .a(apiClient, existingFileDriveId)
						        .a(apiClient, 536870912, null).a();
						final com.google.android.gms.common.api.Status status = driveContentsResult.a();
						if (status.e()) {
							// copy backup data
							com.google.android.gms.drive.i driveContents = driveContentsResult.c();
							// writeBackup writes into this stream; it is flushed and closed before
							// any commit whatever the result, and an IOException there is only
							// logged.
							OutputStream outputStream = driveContents.c();
							BackupResult backupResult = BackupWriter.writeBackup(user, outputStream, userProvider,
							        contentResolver, null);
							try {
								outputStream.flush();
								outputStream.close();
							} catch (IOException e1) {
								Log.e(LOG_TAG, e1.toString());
							}
							// if backup was written to file commit changes
							// to drive
							if (backupResult.isSuccess()) {
								com.google.android.gms.common.api.Status writeStatus = (com.google.android.gms.common.api.Status) driveContents
								        .a(apiClient, null)
								        .a();
								if (writeStatus.e()) {
									Log.d(LOG_TAG, user.getCloudAccount() + ", file=" + fileName + ", "
									        + existingFileDriveId.toString()
									        + " updated sucessfully, status=" + writeStatus.toString());
									fileUpdated = true;
								} else {
									Log.d(LOG_TAG, user.getCloudAccount() + ", file=" + fileName + ", "
									        + existingFileDriveId.toString()
									        + " update failed, status=" + writeStatus.toString());
								}
							}
						} else {
							Log.d(LOG_TAG, user.getCloudAccount() + ", could not open existing file=" + fileName
							        + ", " + existingFileDriveId.toString());
						}
					}
					// no existing file was updated, so create a new one
					if (!fileUpdated) {
						// create the file, copy data, write it to drive
						Log.d(LOG_TAG, user.getCloudAccount() + ", creating new file=" + fileName
						        + " in googleDrive/root/" + "weightmeter" + "/" + "automatic_backup");
						com.google.android.gms.drive.g driveContentsResult = (com.google.android.gms.drive.g) com.google.android.gms.drive.a.h
						        .a(apiClient).a();
						// Unlike a failure on the update path, failing to get new contents ends
						// the backup with false.
						if (!driveContentsResult.a().e()) {
							message = user.getCloudAccount() + ", failed to create DriveContentsResult";
							return false;
						}
						com.google.android.gms.drive.i driveContents = driveContentsResult.c();
						OutputStream outputStream = driveContents.c();
						BackupResult backupResult = BackupWriter.writeBackup(user, outputStream, userProvider,
						        contentResolver, null);
						try {
							outputStream.flush();
							outputStream.close();
						} catch (IOException e1) {
							Log.e(LOG_TAG, e1.toString());
						}
						// if backup was written to file commit changes to
						// drive
						if (backupResult.isSuccess()) {
							// The new file gets fileName and the type application/weightmeter, and
							// is created in folder with the contents just written.
							com.google.android.gms.drive.w changeSet = new com.google.android.gms.drive.x().b(fileName)
							        .a("application/weightmeter").a();
							com.google.android.gms.drive.m fileDriveResult = (com.google.android.gms.drive.m) folder
							        .a(apiClient, changeSet, driveContents).a();
							if (!fileDriveResult.a().e()) {
								message = user.getCloudAccount() + ", failed to create file=" + fileName;
								return false;
							}
							// A metadata fetch on the new file must also pass before true is
							// returned; its b().b() value is only logged.
							com.google.android.gms.drive.q driveFileMetadataResult = (com.google.android.gms.drive.q) fileDriveResult.b()
							        .b(apiClient).a();
							if (!driveFileMetadataResult.a().e()) {
								message = user.getCloudAccount() + ", failed to get metadata of file=" + fileName;
								return false;
							}
							Log.d(LOG_TAG, user.getCloudAccount() + ", file=" + fileName + ", "
							        + driveFileMetadataResult.b().b() + " created successfully");
						} else {
							// On a failed write the writer's own message is reported and no file
							// is created.
							message = backupResult.getMessage();
							return false;
						}
					}
					return true;
				}
			}
		}
	}

	/**
	 * Returns true only if d() is true on the new client after the wait; an interrupt returns
	 * false. The latch blocks this thread, which is why it is reached only from doInBackground.
	 */
	private boolean connectClient(String cloudAccount) {
		Log.d(LOG_TAG, cloudAccount + ", creating & connecting GoogleApiClient");
		// Each user may have a different account, so a fresh client is built per call; an earlier
		// client for which d() is true gets c() first.
		if (apiClient != null && apiClient.d()) {
			apiClient.c();
			Log.d(LOG_TAG, "old GoogleApiClient disconnected");
		}

		apiClient = new com.google.android.gms.common.api.o(context)
		        .a(com.google.android.gms.drive.a.f).a(com.google.android.gms.drive.a.b)
		        .a(cloudAccount)
		        .b();
		// Both callbacks count down the same latch of 1, so await returns on either outcome and
		// only the d() check afterwards tells them apart.
		final CountDownLatch latch = new CountDownLatch(1);
		apiClient.a(new ConnectedCallback(this, latch));
		apiClient.a(new ConnectionFailedCallback(this, latch));
		apiClient.b();
		try {
			latch.await();
		} catch (InterruptedException e) {
			return false;
		}
		if (apiClient.d()) {
			Log.d(LOG_TAG, cloudAccount + ", GoogleApiClient connected");
			return true;
		}
		return false;
	}

	/**
	 * Backs up users in the order returned; the first failure stops the loop and returns 10 with
	 * that user's message, skipping the rest. If all succeed, including with zero users, message
	 * reports the count, setting 24 gets the current GMT time and 9 is returned. Example: for IDs
	 * [3, 7] with 7 failing, user 3 is uploaded, then 10 is returned and no timestamp is written.
	 */
	protected Integer backupAllUsers(Void... users) {
		final List cloudAccountUserIds = userProvider.getUserIdsWithCloudAccount(contentResolver);
		int totalUsers = cloudAccountUserIds.size();
		for (int i = 0; i < totalUsers; i++) {
			if (!backupUser(((Long) cloudAccountUserIds.get(i)).longValue())) {
				return 10;
			}
		}
		message = "cloud backup successful, backup data for " + totalUsers + " user(s) written";
		// setting 24: time of the last cloud backup, read by BackupScheduleTask
		userProvider.updateSettingValue(contentResolver, 24, WeightMeterUtils.getCurrentTimestampGmt());
		return 9;
	}

	/**
	 * Progress is not reported; writeBackup receives null instead of this listener.
	 */
	@Override
	public void onProgress(int percent) {

	}

	/**
	 * Runs on the UI thread from onPostExecute; notifies the listener with the code and message,
	 * then calls c() on the last client.
	 */
	protected void finishBackup(Integer backupResult) {
		if (taskListener != null) {
			taskListener.onStatusUpdate(backupResult, message, "");
		}
		if (apiClient != null) {
			apiClient.c();
			Log.d(LOG_TAG, "GoogleApiClient disconnected");
		}
	}

	/**
	 * Runs on a worker thread; the Integer from backupAllUsers is returned as Object and cast back
	 * in onPostExecute.
	 */
	@Override
	protected Object doInBackground(Object... args0) {
		return backupAllUsers();
	}

	@Override
	protected void onPostExecute(Object object) {
		finishBackup((Integer) object);
	}
}
