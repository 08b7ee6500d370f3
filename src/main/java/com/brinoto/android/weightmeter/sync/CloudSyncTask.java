/*
 * Runs one cloud synchronization operation on a background thread, moving a user's weight data
 * between the local content provider and a per-user folder on Google Drive. Downloads read that
 * folder's sync_data file as a gzip-compressed Java object stream. runOperation dispatches on
 * mOperation to a set-up, upload or download helper. Each helper connects a fresh GoogleApiClient,
 * finds the user's sync folder and compares the number in a text file named version with the local
 * version kept in user setting 22. Downloads load the cloud file into the mToSyncFrom* fields, and
 * applyCloudData then writes them to the database: it creates the user, rebuilds its items and
 * records, or diffs records by date. Helpers report an integer status and the text in
 * mSyncMessageToSend; onPostExecute hands both to SyncCoordinator and disconnects the client,
 * while progress strings reach the same coordinator through publishProgress.
 */
package com.brinoto.android.weightmeter.sync;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.CustomItemValues;
import com.brinoto.android.weightmeter.contentprovider.PhotoRecords;
import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.contentprovider.WeightRecords;
import com.brinoto.android.weightmeter.database.DatabaseDirectAccess;
import com.brinoto.android.weightmeter.database.UserSettingSchema;
import com.brinoto.android.weightmeter.pojos.CustomItem;
import com.brinoto.android.weightmeter.pojos.PhotoRecord;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.pojos.WeightGoal;
import com.brinoto.android.weightmeter.pojos.WeightRecord;
import com.brinoto.android.weightmeter.util.BackupResult;
import com.brinoto.android.weightmeter.util.BackupWriter;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;

/**
 * Raw AsyncTask: doInBackground, onPostExecute and onProgressUpdate take Object and forward to the
 * typed runOperation, finishSync and reportProgress, so an instance runs a single operation and
 * its fields hold the state of that one run.
 */
public class CloudSyncTask extends AsyncTask {

	private static final String TAG = CloudSyncTask.class.getSimpleName();
	
	/**
	 * User passed to the constructor; every operation except 4 uses it as the target, while
	 * operation 4 ignores it and works from the database's list of users with a sync folder.
	 */
	private User mUser;
	/**
	 * Weight records deserialized by readCloudData; applyCloudData inserts or compares them and
	 * empties the list as it goes.
	 */
	private List<WeightRecord> mToSyncFromRecords;
	/**
	 * Custom item definitions in file order; list position i is the index that home screen entries
	 * refer to and that applyCloudData maps to mToSyncFromCustomItemMapping[i].
	 */
	private List<CustomItem> mToSyncFromCustomItems;
	/**
	 * Allocated by readCloudData with one slot per custom item in the file and left at zero there;
	 * applyCloudData stores in slot i the local database id of file item i, either newly created
	 * or matched by position.
	 */
	private long[] mToSyncFromCustomItemMapping;
	private Context mContext;
	/**
	 * Selects the branch in runOperation: 0 set-up download, 1 set-up upload, 2 and 3 automatic
	 * and manual download, 4 automatic download for all users, 5 automatic upload, any other value
	 * manual upload.
	 */
	private int mOperation;
	/**
	 * User deserialized from the cloud file; applyCloudData overwrites its cloud account and sync
	 * folder with this device's values before writing it to the database.
	 */
	private User mToSyncFromUser = null;
	/**
	 * Passed to SyncCoordinator with the status in finishSync; helpers set it on their failure
	 * paths and on their final outcome, so it carries the text of the last step that set it, for
	 * operation 4 that of the last user processed.
	 */
	private CharSequence mSyncMessageToSend;
	/**
	 * Replaced by every connectDriveClient call and used by all Drive calls after it, so a helper
	 * must connect before its first query; finishSync disconnects whichever client is left.
	 */
	private GoogleApiClient googleApiClient;
	
	/**
	 * 
	 * @param context context to access database
	 * @param user user account to sync data for; contains information about which folder to access on Google Drive
	 * @param operation what sync operation to run
	 */
	public CloudSyncTask(Context context, User user, int operation) {
		// The mToSyncFrom* fields start as null, and the download paths test them for null after
		// readCloudData to detect a cloud file whose parts were not all read.
		mToSyncFromUser = null;
		mToSyncFromRecords = null;
		mToSyncFromCustomItems = null;
		mToSyncFromCustomItemMapping = null;
		mContext = context;
		mUser = user;
		mOperation = operation;
	}
	
	/** helper: download data for all users having stored sync settings automatically.
	 * @return Synchronization status flag, automatic version */	
	private Integer downloadAllUsers() {
		// status stays 11 unless at least one user's download succeeded (16)
		Integer statusToSend = 11;
		// Only ids the data access layer returns as having a sync folder are visited; each User is
		// built from the id alone and downloadData reloads the full record from the database.
		List<Long> usersToSync = WeightMeterDataAccess.getInstance().getUserIdsWithSyncFolder(mContext.getContentResolver());
        int usersToSyncLength = usersToSync.size();
        Log.d(TAG, "syncDowloadDataAllUsers, checking " + usersToSyncLength + " relevant user(s) for new data");
        // Users are processed one after another on this task, so each downloadData call reconnects
        // the Drive client and overwrites the mToSyncFrom* fields and mSyncMessageToSend left by
        // the previous user.
        for(int iUser = 0; iUser < usersToSyncLength; iUser++) {
        	Integer syncStatus = downloadData(new User(usersToSync.get(iUser)), true);
        	// Only a 16 is remembered and later users never reset it: results 11, 16, 13 for three
        	// users give 16, while 17, 18 or 14 for every user leave the initial 11.
        	if(syncStatus.intValue() == 16) {
        		statusToSend = syncStatus;
        	}
        }
        
        // mSyncMessageToSend is not reset here, so the caller receives the last user's message
        // together with the combined status.
        return statusToSend;
	}
	
	/**
	 * connects to cloud, creates the sync folders and uploads the data
	 * @param userToUpload user whose local data is uploaded; the cloud account is taken from this object
	 * @return Synchronization status flag
	 */
	private Integer setupAndUploadData(User userToUpload) {
		// Returns 20 with an empty message when the user id is not in the database, 21 on success,
		// and 19 on every other failure with mSyncMessageToSend describing the step.
		WeightMeterDataAccess dbAccess = WeightMeterDataAccess.getInstance();
		final ContentResolver contentResolver = mContext.getContentResolver();
		
		if(dbAccess.hasUser(contentResolver, userToUpload.getUserId()) == false) {
			mSyncMessageToSend = "";
			return 20;
		}
		
		// The database copy supplies the data to upload, but the cloud account is taken from the
		// caller's object, so the account passed in wins over the one stored in the database.
		User userToUploadDb = dbAccess.getUser(contentResolver, userToUpload.getUserId()); // data in db
		userToUploadDb.setCloudAccount(userToUpload.getCloudAccount());
		if(userToUploadDb.hasCloudAccount() == false) {
			mSyncMessageToSend = mContext.getString(R.string.general_textInvalidAccount, userToUploadDb.getCloudAccount());
			return 19;	
		}
		
		// Replaces googleApiClient; every Drive call below runs on the new client and blocks with
		// await, which is permitted because this method runs inside doInBackground.
		if(connectDriveClient(userToUploadDb.getCloudAccount(), mContext) == false) {
			mSyncMessageToSend = mContext.getString(R.string.general_textConnectionFailed, userToUploadDb.getCloudAccount());
			return 19;
		}
		
		// look for main folder weightmeter in googleDrive/root folder
		final String sDriveMainFolderName = "weightmeter";
		
		// Searches the root for untrashed folders titled weightmeter; the loop below checks each
		// hit again, comparing titles case-insensitively.
		Query query= new Query.Builder().addFilter(Filters.and(Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"), 
                Filters.eq(SearchableField.TRASHED, false), Filters.eq(SearchableField.TITLE, sDriveMainFolderName))).build();
		
		DriveFolder rootFolder = Drive.DriveApi.getRootFolder(googleApiClient);
		
		DriveApi.MetadataBufferResult queryResult = (DriveApi.MetadataBufferResult) rootFolder.queryChildren(googleApiClient, query).await();
		if(queryResult.getStatus().isSuccess() == false) {
			mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncSetupAndUploadData, problem querying files in google drive root folder, status=" + queryResult.getStatus().toString();
			return 19;
		}
		
		DriveId fileDriveId = null;
		MetadataBuffer metadatas = queryResult.getMetadataBuffer();
		// The first folder that passes the checks wins; further folders with the same title are
		// ignored.
		for (int i = 0; i < metadatas.getCount(); i++) {
			Metadata md = metadatas.get(i);
		    if (md.isFolder() && !md.g() && md.e() && md.getTitle().equalsIgnoreCase(sDriveMainFolderName)) {
		        fileDriveId = md.getDriveId();
		        Log.d(TAG, userToUploadDb.getCloudAccount() + ", weighmeter main folder found=" + fileDriveId);
		        break;
		    }
		}
		// Released once the loop ends, since only the copied DriveId is used afterwards.
		metadatas.release();
		
		// Creating the folder only when none was found lets repeated set-ups share one weightmeter
		// folder.
		if(fileDriveId == null) { // create new folder if it doesn't exist yet
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(sDriveMainFolderName).build();
		    DriveFolder.DriveFolderResult folderResult = (DriveFolder.DriveFolderResult) rootFolder.createFolder(googleApiClient, changeSet).await();
		    if(folderResult.getStatus().isSuccess() == false) {
				mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncSetupAndUploadData, problem creating weightmeter main folder in google drive root folder, status=" + folderResult.getStatus().toString();
				return 19;
			}
		    fileDriveId = folderResult.getDriveFolder().getDriveId();
		    Log.d(TAG, userToUploadDb.getCloudAccount() + ", weighmeter main folder created=" + folderResult.getDriveFolder().getDriveId());
		}

		// getFolder only wraps the id; the metadata request right after is what confirms the
		// folder can actually be reached.
		final DriveFolder driveMainFolder = Drive.DriveApi.getFolder(googleApiClient, fileDriveId);
		
		// verify existence of main folder
	    DriveResource.MetadataResult metadataResult = (DriveResource.MetadataResult) driveMainFolder.getMetadata(googleApiClient).await();
	    if (metadataResult.getStatus().isSuccess() == false) {
	    	mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncSetupAndUploadData, problem retrieving weightmeter main folder, status=" + metadataResult.getStatus().toString();
	    	return 19;
	    }
	    Log.d(TAG, userToUploadDb.getCloudAccount() + ", weighmeter main folder retrieved");
		
		// create user folder with the new user name
		final String sNewUserFolderName = "sync_" + userToUploadDb.getSafeName();
		
		// A new folder titled sync_ plus getSafeName() is created on every set-up without looking
		// for an existing one, so each set-up gets its own folder that starts at version 1.
		MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(sNewUserFolderName).build();

	    DriveFolder.DriveFolderResult folderResult = (DriveFolder.DriveFolderResult) driveMainFolder.createFolder(googleApiClient, changeSet).await();
	    if(folderResult.getStatus().isSuccess() == false) {
	    	mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncSetupAndUploadData, problem creating users sync folder=googleDrive/root/" + sDriveMainFolderName + "/" + sNewUserFolderName + ", status=" + folderResult.getStatus().toString();
	    	return 19;
	    }
	    // fileDriveId now refers to the user folder; the main folder is not used again.
	    fileDriveId = folderResult.getDriveFolder().getDriveId();
	    Log.d(TAG, userToUploadDb.getCloudAccount() + ", users sync folder created=" + folderResult.getDriveFolder().getDriveId());

		final DriveFolder newSyncFolder = Drive.DriveApi.getFolder(googleApiClient, fileDriveId);
	    
	    // verify existence of sync folder
	    metadataResult = (DriveResource.MetadataResult) newSyncFolder.getMetadata(googleApiClient).await();
	    // From here metadataResult describes the user folder, and its title and drive id feed the
	    // log lines, the version file set-up and the returned message.
	    if (!metadataResult.getStatus().isSuccess()) {
	    	mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncSetupAndUploadData, problem retrieving users sync folder=googleDrive/root/" + sDriveMainFolderName + "/" + sNewUserFolderName + ", status=" + metadataResult.getStatus().toString();
			return 19;
	    }
	    
	    Log.d(TAG, userToUploadDb.getCloudAccount() + ", users sync folder retrieved, googleDrive/root/" + sDriveMainFolderName + "/" + metadataResult.getMetadata().getTitle());
	    
	    // create version file with version=1
	    final Long lNewVersion = Long.valueOf(1L);
		// The version file is written before the data file, so a failure here returns 19 with the
		// message set by createCloudVersionFile and no sync_data file in the folder.
		final boolean bResult = createCloudVersionFile(userToUploadDb, newSyncFolder, metadataResult.getMetadata().getTitle(), lNewVersion);
		if(!bResult) {
			return 19;
		}

	    // create new file inside the folder
	    DriveApi.DriveContentsResult driveContentsResult = (DriveApi.DriveContentsResult) Drive.DriveApi.newDriveContents(googleApiClient).await();
		// newDriveContents gives an empty buffer that BackupWriter fills; it only becomes a Drive
		// file when createFile is called with it below.
		if(driveContentsResult.getStatus().isSuccess() == false) {
	    	mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncSetupAndUploadData, failed to create DriveContentsResult, status=" + driveContentsResult.getStatus().toString();
			return 19;
		}
		
		Log.d(TAG, userToUploadDb.getCloudAccount() + ", creating new sync file in googleDrive/root/" + sDriveMainFolderName + "/" + metadataResult.getMetadata().getTitle());
		
		DriveContents driveContents = driveContentsResult.getDriveContents();
		OutputStream outputStream = driveContents.getOutputStream();
		
		// BackupWriter serializes the database copy of the user into the stream, and its
		// BackupResult, not the stream close below, decides success.
		BackupResult result = BackupWriter.writeBackup(userToUploadDb, outputStream, dbAccess, contentResolver, null);
		
		// The stream is flushed and closed before createFile so all written bytes are part of the
		// contents; a close failure is only logged.
		try {
			outputStream.flush();
			outputStream.close();
		} catch(IOException ioFailure) {
			Log.e(TAG, ioFailure.toString());
		}
		
		if(result.isSuccess() == true) {
			final String sDriverFileName = "sync_data";
			final String sDriverFileMimeType = "application/weightmeter";
			MetadataChangeSet changeSet2 = new MetadataChangeSet.Builder()
			.setTitle(sDriverFileName).setMimeType(sDriverFileMimeType).build();
			// Creates sync_data with the custom MIME type in the new user folder; later uploads
			// and downloads look it up by title.
			DriveFolder.DriveFileResult createFileResult = (DriveFolder.DriveFileResult) newSyncFolder.createFile(googleApiClient, changeSet2, driveContents).await();
			if(createFileResult.getStatus().isSuccess() == false) {
				mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncSetupAndUploadData, failed to create sync file in googleDrive/root/" + sDriveMainFolderName + "/" + metadataResult.getMetadata().getTitle() + ", status=" + createFileResult.getStatus().toString();
				return 19;
			} else {
				// The file's metadata is fetched only to obtain its drive id for the log line.
				DriveResource.MetadataResult fileMetadataResult = (DriveResource.MetadataResult) createFileResult.getDriveFile().getMetadata(googleApiClient).await();
				if(fileMetadataResult.getStatus().isSuccess() == false) {
					mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncSetupAndUploadData, failed to get metadata of sync file in googleDrive/root/" + sDriveMainFolderName + "/" + metadataResult.getMetadata().getTitle() + ", status=" + fileMetadataResult.getStatus().toString();
					return 19;
				}
				
				DriveId syncFileDriveId = fileMetadataResult.getMetadata().getDriveId();
				
				Log.d(TAG, userToUploadDb.getCloudAccount() + ", sync file created successfully, driveId=" + syncFileDriveId.encodeToString() + "; resourceId=" + syncFileDriveId.getResourceId());
				// setting 22: last sync version
				dbAccess.updateUserSettingForUser(contentResolver, userToUploadDb.getUserId(), 22, String.valueOf(lNewVersion));
				// The message is the user folder's encoded drive id, a semicolon and a display
				// path, as in "<id>;Google Drive/weightmeter/sync_user"; uploadData and
				// downloadData split stored sync folders on the semicolon and decode the first
				// part.
				mSyncMessageToSend = metadataResult.getMetadata().getDriveId().encodeToString() + ";" + "Google Drive/" + sDriveMainFolderName + "/" + metadataResult.getMetadata().getTitle();
				return 21;
			}
		} else {
			mSyncMessageToSend = result.getMessage();
			return 19;
		}
	}

	/** helper: connect to cloud and upload the data
	 * @param userToUpload user whose local data is uploaded
	 * @param automatic true for automatic sync; selects which set of status flags is returned
	 * @return Synchronization status flag
	 */
	private Integer uploadData(User userToUpload, boolean automatic) {
		// Status values come in pairs chosen by automatic: 11 or 19 for a missing user, account or
		// folder, 14 or 19 for connection, Drive or version failures, 15 or 26 on success; 12 only
		// occurs in automatic mode.
		WeightMeterDataAccess dbAccess = WeightMeterDataAccess.getInstance();
		final ContentResolver contentResolver = mContext.getContentResolver();
		
		if(dbAccess.hasUser(contentResolver, userToUpload.getUserId()) == false) {
			Log.d(TAG, "syncUploadData, user with userId=" + userToUpload.getUserId() + " does not exist");
			mSyncMessageToSend = "syncUploadData, user with userId=" + userToUpload.getUserId() + " does not exist";
			return automatic == true ? 11 : 19;
		}
		
		User userToUploadDb = dbAccess.getUser(contentResolver, userToUpload.getUserId()); // data in db
		// Unlike setupAndUploadData, the cloud account here comes from the database record.
		if(userToUploadDb.hasCloudAccount() == false) {
			Log.d(TAG, "syncUploadData, userId=" + userToUploadDb.getUserId() + " userName=" + userToUploadDb.getName() + ", cloud account not set, cloudAccount=" + userToUploadDb.getCloudAccount());
			mSyncMessageToSend = "syncUploadData, userId=" + userToUploadDb.getUserId() + " userName=" + userToUploadDb.getName() + ", cloud account not set, cloudAccount=" + userToUploadDb.getCloudAccount();
			return automatic == true ? 11 : 19;	
		}
		if(userToUploadDb.hasSyncFolder() == false) {
			Log.d(TAG, userToUploadDb.getCloudAccount() + "; syncUploadData, userId=" + userToUploadDb.getUserId() + " userName=" + userToUploadDb.getName() + ", sync folder not set, syncFolder=" + userToUploadDb.getSyncFolder());
			mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncUploadData, userId=" + userToUploadDb.getUserId() + " userName=" + userToUploadDb.getName() + ", sync folder not set, syncFolder=" + userToUploadDb.getSyncFolder();
			return automatic == true ? 11 : 19;	
		}
		
		// check if user even wants uploads (sync setting bit 1), skip if not
        if(automatic == true && (userToUploadDb.getSyncSetting() & 1) == 0) {
        	// Example: sync setting 2 has bit 1 clear, so an automatic run returns 12 without
        	// connecting, while a manual run ignores the bits.
        	mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncUploadData, userId=" + userToUploadDb.getUserId() + " userName=" + userToUploadDb.getName() + ", user does not want auto uploads";
	    	return 12;
        }
        
		if(automatic == false) {
			// publishProgress delivers the two strings to onProgressUpdate on the UI thread, which
			// forwards them through reportProgress; automatic runs stay silent.
			publishProgress(new String[] {
					mContext.getString(R.string.userEdit_synchronization),
					mContext.getString(R.string.general_textConnectingSmall)});
		}
		
		if(connectDriveClient(userToUploadDb.getCloudAccount(), mContext) == false) {
			mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncUploadData, userId=" + userToUploadDb.getUserId() + " userName=" + userToUploadDb.getName() + ", " + mContext.getString(R.string.general_textConnectionFailed, userToUploadDb.getCloudAccount());
	    	return automatic == true ? 14 : 19;
		}

		String userDriveFolderId = userToUploadDb.getSyncFolder();
		// Stored sync folders take the form "<encoded drive id>;<display path>" built by the
		// set-up methods, and only the part before the first semicolon is decoded; a value without
		// a semicolon still works because split then returns the whole string.
		String[] bits = userDriveFolderId.split(";");
		DriveId userSyncFolderDriveId;
		try {
			userSyncFolderDriveId = DriveId.decodeFromString(bits[0]);
		} catch (IllegalArgumentException e) {
			mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncUploadData, userId=" + userToUploadDb.getUserId() + " userName=" + userToUploadDb.getName() + ", error decoding driveId=" + userToUploadDb.getSyncFolder() + ", " + e.toString();
			return automatic == true ? 14 : 19;
		}
		final DriveFolder userSyncFolder = Drive.DriveApi.getFolder(googleApiClient, userSyncFolderDriveId);
		
	    DriveResource.MetadataResult metadataResult = (DriveResource.MetadataResult) userSyncFolder.getMetadata(googleApiClient).await();
	    if (metadataResult.getStatus().isSuccess() == false) {
	    	mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncUploadData, userId=" + userToUploadDb.getUserId() + " userName=" + userToUploadDb.getName() + ", problem retrieving users sync folder, status=" + metadataResult.getStatus().toString();
	    	return automatic == true ? 14 : 19;
	    }
	    
	    Log.d(TAG, userToUploadDb.getCloudAccount() + ", users sync folder retrieved, googleDrive/root/" + "weightmeter" + "/" + metadataResult.getMetadata().getTitle());

		
    	if(automatic == false) {
    		publishProgress(new String[] {
    				userToUploadDb.getName(),
    				mContext.getString(R.string.userEdit_syncingDataSmall)
    				}); // progress shows the local user name, not the cloud account
    	}
    	
    	// read version info & compare, update when uploading here
    	String sCurrentVersion = dbAccess.getUserSetting(contentResolver, userToUploadDb.getUserId(), 22);
    	
    	// Local setting 22 must parse as a number; a non-numeric value returns 14 or 19 before any
    	// Drive file is touched.
    	Long lExistingVersion = Long.valueOf(-1L);
    	try {
    		lExistingVersion = Long.parseLong(sCurrentVersion);
        } catch(NumberFormatException nfe) {
        	mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncUploadData, userId=" + userToUploadDb.getUserId() + " userName=" + userToUploadDb.getName() + ", problem parsing users local sync version=" + sCurrentVersion + "; " + nfe.toString();
        	return automatic == true ? 14 : 19;
        }
    	
    	// read cloud version
    	Long lCloudVersion = readCloudVersion(userToUploadDb, userSyncFolder, metadataResult.getMetadata().getTitle());
    	// readCloudVersion returns -1 on every failure path, so a value below zero means the
    	// version file could not be found, opened, read or parsed; a version file holding a
    	// negative number ends up here too.
    	if(lCloudVersion < 0) {
    		// mSyncMessageToSend is updated inside readCloudVersion
    		return automatic == true ? 14 : 19;
    	}
    	
    	// new version is one above the larger of local and cloud version
    	lExistingVersion = lExistingVersion <= lCloudVersion ? lCloudVersion : lExistingVersion;
    	// Example: local 3 and cloud 5 give 6; local 7 and cloud 5 give 8; the uploaded version is
    	// therefore always above the current cloud number that downloadData compares against.
    	final Long lNewVersion = lExistingVersion + 1;
	    
	    // find the existing file to update in sync folder and open it
		String sDriverFileName = "sync_data";
		
		// Lists all children and filters in code for the title sync_data; the first match wins.
		DriveApi.MetadataBufferResult queryResult = (DriveApi.MetadataBufferResult) userSyncFolder.listChildren(googleApiClient).await();
		if(queryResult.getStatus().isSuccess() == false) {
			mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncUploadData, userId=" + userToUploadDb.getUserId() + " userName=" + userToUploadDb.getName() + ", problem retrieving files in sync folder; googleDrive/root/weightmeter/" + metadataResult.getMetadata().getTitle();
			return automatic == true ? 14 : 19;
		}

		DriveId fileToUpdateDriveId = null;
		MetadataBuffer metadatas = queryResult.getMetadataBuffer();
		for (int i = 0; i < metadatas.getCount(); i++) {
			Metadata md = metadatas.get(i);
		    if (!md.isFolder() && !md.g() && md.e() && md.getTitle().equalsIgnoreCase(sDriverFileName)) {
		    	fileToUpdateDriveId = md.getDriveId();
		        Log.d(TAG, userToUploadDb.getCloudAccount() + ", sync file=" + md.getTitle() + ", " + fileToUpdateDriveId.toString() + " exists");
		        break;
		    }
		}
		metadatas.release();

		// Without an existing sync_data file nothing is created here and the upload ends with 14
		// or 19.
		if(fileToUpdateDriveId == null) {
			mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncUploadData, userId=" + userToUploadDb.getUserId() + " userName=" + userToUploadDb.getName() + ", sync file (" + sDriverFileName + ") not found in sync folder googleDrive/root/" + "weightmeter" + "/" + metadataResult.getMetadata().getTitle();
			return automatic == true ? 14 : 19;
		}

		// open the existing sync file for writing
		Log.d(TAG, userToUploadDb.getCloudAccount() + ", updating existing sync file=" + fileToUpdateDriveId.toString());
		
	    // Write-only contents replace the file's data when committed; nothing reaches Drive until
	    // commit is called.
	    DriveApi.DriveContentsResult open = (DriveApi.DriveContentsResult) Drive.DriveApi.getFile(googleApiClient, fileToUpdateDriveId)
	    		.open(googleApiClient, DriveFile.MODE_WRITE_ONLY, null)
	    		.await();
	    if(open.getStatus().isSuccess() == false) {
	    	mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncUploadData, userId=" + userToUploadDb.getUserId() + " userName=" + userToUploadDb.getName() + ", could not open existing sync file=" + fileToUpdateDriveId.toString();
		    return automatic == true ? 14 : 19;
	    }
	    
	    DriveContents driveContents = open.getDriveContents();
	    OutputStream outputStream = driveContents.getOutputStream();
		
		// Same writer as the set-up path, so the uploaded file has the layout that readCloudData
		// expects.
		BackupResult result = BackupWriter.writeBackup(userToUploadDb, outputStream, dbAccess, contentResolver, null);
		try {
			outputStream.flush();
			outputStream.close();
		} catch(IOException ioFailure) {
			Log.e(TAG, ioFailure.toString());
		}
		
		if(result.isSuccess() == true) {
			// commit uploads the new contents; on failure they are discarded explicitly so the
			// opened contents are not left behind.
			com.google.android.gms.common.api.Status status = (com.google.android.gms.common.api.Status) driveContents.commit(googleApiClient, null).await();
			if(status.isSuccess() == true) {
				Log.d(TAG, userToUploadDb.getCloudAccount() + ", sync file=" + fileToUpdateDriveId.toString() + " updated sucessfully, status=" + status.toString());
			} else {
				mSyncMessageToSend = userToUploadDb.getCloudAccount() + "; syncUploadData, userId=" + userToUploadDb.getUserId() + " userName=" + userToUploadDb.getName() + ", sync file=" + fileToUpdateDriveId.toString() + " update failed, status=" + status.toString();
				driveContents.discard(googleApiClient);
				return automatic == true ? 14 : 19;
			}
			
			// write new version
			boolean bResult = updateCloudVersion(userToUploadDb, userSyncFolder, metadataResult.getMetadata().getTitle(), lNewVersion);
			if(bResult == false) {
				return automatic == true ? 14 : 19;
			}
			
			// db update on success
			dbAccess.updateUserSettingForUser(contentResolver, userToUploadDb.getUserId(), 22, String.valueOf(lNewVersion));
			// On success the message is just the user id as text, and local setting 22 now equals
			// the cloud version, so a following download reports the data as up to date.
			mSyncMessageToSend = String.valueOf(userToUploadDb.getUserId());
			return automatic == true ? 15 : 26;
		} else {
			mSyncMessageToSend = result.getMessage();
			// The contents were opened for writing, so discarding them leaves the cloud file as it
			// was.
			driveContents.discard(googleApiClient);
			return automatic == true ? 14 : 19;
		}
	}
	
	/** reads weight records from database for given user and creates a map from them, such that the key is dates as strings
	 * Used by applyCloudData to compare each record read from cloud with locally existing record to check for changes.
	 * @param userId the userId to load the records for
	 * @return map containing the weight records indexed by their date, possibly empty if there were no records for that user
	 */
    @SuppressLint("UseSparseArrays")
	private Map<String, WeightRecord> loadWeightRecords(long userId) {
    	// Builds the local side of the date-keyed comparison in applyCloudData with three queries
    	// rather than photo and custom value queries per record: photos and custom values are
    	// grouped by weight record id first, then attached while walking the records.
    	ContentResolver contentResolver = mContext.getContentResolver();
    	
    	// Keys are the date column strings, made unique below; values are WeightRecord objects
    	// carrying their photos and custom item values.
    	Map<String, WeightRecord> existingRecords = new HashMap<String, WeightRecord>();
    	
    	// step 1: load photo records for current user. This is to avoid repeatedly querying the database for each currently existing
    	//         data record.
    	//         the photo records are cached for later use with the weight records.
    	Map<Long, List<PhotoRecord>> weightrecordToPhotoRecordsMap = new HashMap<Long, List<PhotoRecord>>();
		List<PhotoRecord> photoList;
		final String[] ProjectionPhotoRecord = new String[] {
				"_id",
				"_id_weight_record",
				"photo_uri",
		};
		final String[] SelectionArgumentsPhotoRecord = new String[] {String.valueOf(userId)};
		// A null cursor skips this step and leaves every record without photos.
		Cursor photoRecordsCursor = contentResolver.query(PhotoRecords.contentUri, ProjectionPhotoRecord, "_id_user=?", SelectionArgumentsPhotoRecord, null);
		if(photoRecordsCursor != null) {
			final int idxPhotoRecordId = photoRecordsCursor.getColumnIndex("_id");
			final int idxWeightRecordId = photoRecordsCursor.getColumnIndex("_id_weight_record");
			final int idxPhotoUri = photoRecordsCursor.getColumnIndex("photo_uri");
			
			long photoRecordId, weightRecordId;
			String photoUri;
			while(photoRecordsCursor.moveToNext() == true) {
				photoRecordId = photoRecordsCursor.getLong(idxPhotoRecordId);
				weightRecordId = photoRecordsCursor.getLong(idxWeightRecordId);
				photoUri = photoRecordsCursor.getString(idxPhotoUri);
				
				// A list is created the first time a weight record id appears, so a record with
				// two photos gets one list of two entries.
				photoList = weightrecordToPhotoRecordsMap.get(weightRecordId);
				if(photoList == null) {
					photoList = new ArrayList<PhotoRecord>();
					weightrecordToPhotoRecordsMap.put(weightRecordId, photoList);
				}
				photoList.add(new PhotoRecord(photoRecordId, weightRecordId, userId, photoUri));
			}
			photoRecordsCursor.close();
		}
		
		// step 2: load custom item values for current user. This is to avoid repeatedly querying the database for each currently existing
    	//         data record.
    	//         the custom item values are cached for later use with the weight records.
    	Map<Long, List<com.brinoto.android.weightmeter.pojos.CustomItemValue>> weightRecordToCustomItemValuesMap = new HashMap<Long, List<com.brinoto.android.weightmeter.pojos.CustomItemValue>>();
		List<com.brinoto.android.weightmeter.pojos.CustomItemValue> customItemValueList;
		final String[] ProjectionCustomItemValue = new String[] {
				"_id",
				"_id_weight_record",
				"_id_custom_item",
				"value",
		};
		final String[] SelectionArgumentsCustomItemValue = new String[] {String.valueOf(userId)};
		// Same grouping as for photos; the value column is read as a double for every item.
		Cursor customItemValuesCursor = contentResolver.query(CustomItemValues.contentUri, ProjectionCustomItemValue, "_id_user=?", SelectionArgumentsCustomItemValue, null);
		if(customItemValuesCursor != null) {
			final int idxCustomItemValueId = customItemValuesCursor.getColumnIndex("_id");
			final int idxWeightRecordId = customItemValuesCursor.getColumnIndex("_id_weight_record");
			final int idxCustomItemId = customItemValuesCursor.getColumnIndex("_id_custom_item");
			final int idxValue = customItemValuesCursor.getColumnIndex("value");
			
			long customItemValueId, weightRecordId, customItemId;
			double value;
			while(customItemValuesCursor.moveToNext() == true) {
				customItemValueId = customItemValuesCursor.getLong(idxCustomItemValueId);
				weightRecordId = customItemValuesCursor.getLong(idxWeightRecordId);
				customItemId = customItemValuesCursor.getLong(idxCustomItemId);
				value = customItemValuesCursor.getDouble(idxValue);
				
				customItemValueList = weightRecordToCustomItemValuesMap.get(weightRecordId);
				if(customItemValueList == null) {
					customItemValueList = new ArrayList<com.brinoto.android.weightmeter.pojos.CustomItemValue>();
					weightRecordToCustomItemValuesMap.put(weightRecordId, customItemValueList);
				}
				customItemValueList.add(new com.brinoto.android.weightmeter.pojos.CustomItemValue(customItemValueId, weightRecordId, userId, customItemId, value));
			}
			customItemValuesCursor.close();
		}
		
		// step 3: create a map of existing records
    	// these records should later be compared to the cloud version to find changes
		final String[] ProjectionWeightRecord = new String[] {
				"_id",
				"weight",
				"height",
				"bodyfat",
				"date",
				"time",
				"note",
		};
		final String[] SelectionArgumentsWeightRecord = new String[] {String.valueOf(userId)};
		// Ordered by date ascending, so among rows sharing a date the one returned first keeps the
		// plain key and the later ones are shifted.
		Cursor existingCursor = contentResolver.query(WeightRecords.contentUri, ProjectionWeightRecord, "_id_user=?", SelectionArgumentsWeightRecord, "date ASC");
		if(existingCursor != null) {
			final int idxRecordId = existingCursor.getColumnIndex("_id");
			final int idxWeight = existingCursor.getColumnIndex("weight");
			final int idxHeight = existingCursor.getColumnIndex("height");
			final int idxBodyfat = existingCursor.getColumnIndex("bodyfat");
			final int idxDate = existingCursor.getColumnIndex("date");
			final int idxTime = existingCursor.getColumnIndex("time");
			final int idxNote = existingCursor.getColumnIndex("note");
			
			long recordId;
			double weight, height, bodyfat;
			String date;
			int time;
			String note;
			List<PhotoRecord> photoRecords; 
			List<com.brinoto.android.weightmeter.pojos.CustomItemValue> customItemValues;
			// Calendar and formatter both use GMT, so adding milliseconds never shifts the text by
			// a time zone offset or a daylight saving change.
			final Calendar calendar = Calendar.getInstance();
	    	calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
	    	// The pattern must match the stored date strings; a date in any other format fails to
	    	// parse in the duplicate handling below.
	    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	    	dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			while(existingCursor.moveToNext() == true) {
				recordId = existingCursor.getLong(idxRecordId);
				weight = existingCursor.getDouble(idxWeight);
				height = existingCursor.getDouble(idxHeight);
				bodyfat = existingCursor.getDouble(idxBodyfat);
				date = existingCursor.getString(idxDate);
				time = existingCursor.getInt(idxTime);
				note = existingCursor.getString(idxNote);
			
				if(existingRecords.containsKey(date)) { // duplicate dates in db would overwrite each other in the map
					try {
						// look for a key that is not already used by adding milliseconds
						// record_id is still used below to link to photo records
						calendar.setTime(dateFormat.parse(date)); 
						// Example: a second row whose key ends in .000 becomes .001 and a third
						// becomes .002, since the loop steps one millisecond until the key is
						// free; if parsing fails the exception is swallowed and the later row
						// replaces the earlier one under the original key.
						do {
							calendar.add(Calendar.MILLISECOND, 1);
							date = dateFormat.format(calendar.getTime());
						} while(existingRecords.containsKey(date));
					} catch (ParseException pe) {/* ignore */}
				}
				
				// remove rather than get hands each cached list to exactly one record; lists whose
				// weight record id never appears in this query are simply left in the maps.
				photoRecords = weightrecordToPhotoRecordsMap.remove(recordId);
				customItemValues = weightRecordToCustomItemValuesMap.remove(recordId);
				
				// Four constructors cover the combinations of having photos and custom values; a
				// record with neither gets no lists.
				if(photoRecords == null && customItemValues == null) {
					existingRecords.put(date, new WeightRecord(recordId, userId, weight, height, bodyfat, date, time, note));
				} else if(photoRecords != null && customItemValues == null) {
					existingRecords.put(date, new WeightRecord(recordId, userId, weight, height, bodyfat, date, time, note, photoRecords));
				} else if(photoRecords == null && customItemValues != null) {
					existingRecords.put(date, new WeightRecord(customItemValues, recordId, userId, weight, height, bodyfat, date, time, note));
				} else {
					existingRecords.put(date, new WeightRecord(recordId, userId, weight, height, bodyfat, date, time, note, photoRecords, customItemValues));
				}
			}

			existingCursor.close();
		}
		
		// Empty when the user has no records or the weight record query returned null.
		return existingRecords;
    }
    
    /**
     * read data from cloud, including custom item mapping. The custom item ids are retrieved here, and not in applyCloudData(...) to avoid 
     * having to add the string ids, too.
     * @param user details about user to load. The cloud data is stored in members mToSyncFromUser, mToSyncFromRecords, mToSyncFromCustomItems, mToSyncFromCustomItemMapping
     * @param syncFolderDriveId the sync folder retrieved by querying
     * @param sUserFolderName name of the folder retrieved for that user for cloud sync
     * @return true if data was successfully read
     */
    private boolean readCloudData(User user, DriveFolder syncFolderDriveId, String sUserFolderName) {
		// Fills mToSyncFromUser, mToSyncFromCustomItems, mToSyncFromCustomItemMapping and
		// mToSyncFromRecords from sync_data; on any failure it returns false with
		// mSyncMessageToSend set, possibly after some of those fields were already assigned.
		DriveApi.MetadataBufferResult queryResult = (DriveApi.MetadataBufferResult) syncFolderDriveId.listChildren(googleApiClient).await();
		if(queryResult.getStatus().isSuccess() == false) {
			mSyncMessageToSend = user.getCloudAccount() + "; cloudDataFileRead, problem retrieving files in sync folder; googleDrive/root/weightmeter/" + sUserFolderName;
			return false;
		}
		
		final String sDriverFileName = "sync_data";

		DriveId fileToUpdateDriveId = null;
		MetadataBuffer metadatas = queryResult.getMetadataBuffer();
		for (int i = 0; i < metadatas.getCount(); i++) {
			Metadata md = metadatas.get(i);
		    if (!md.isFolder() && !md.g() && md.e() && md.getTitle().equalsIgnoreCase(sDriverFileName)) {
		    	fileToUpdateDriveId = md.getDriveId();
		        Log.d(TAG, user.getCloudAccount() + ", sync file=" + md.getTitle() + ", " + fileToUpdateDriveId.toString() + " exists");
		        break;
		    }
		}
		metadatas.release();
		
		// open sync file for reading
		if(fileToUpdateDriveId == null) {
			mSyncMessageToSend = user.getCloudAccount() + "; cloudDataFileRead,  sync file (" + sDriverFileName + ") not found in sync folder googleDrive/root/" + "weightmeter" + "/" + sUserFolderName;
			return false;
		}

		// The title is fetched only for messages; if the metadata request fails, the drive id
		// string is used instead.
		DriveFile updateFile = Drive.DriveApi.getFile(googleApiClient, fileToUpdateDriveId);
    	String sFileName = fileToUpdateDriveId.toString();
    	
    	DriveResource.MetadataResult metadataResult = (DriveResource.MetadataResult) updateFile.getMetadata(googleApiClient).await();
		if(metadataResult.getStatus().isSuccess() == true) {
    		sFileName = metadataResult.getMetadata().getTitle();
    	}
    	
	    DriveApi.DriveContentsResult file = (DriveApi.DriveContentsResult) updateFile
	    		.open(googleApiClient, DriveFile.MODE_READ_ONLY, null)
	    		.await();
	    if(file.getStatus().isSuccess() == false) {
	    	mSyncMessageToSend = user.getCloudAccount() + "; cloudDataFileRead, could not open existing file=" + sFileName;
		    return false;
	    }
	    Log.d(TAG, user.getCloudAccount() + ", file=" + sFileName + " sucessfully opened for reading");

	    DriveContents driveContents = file.getDriveContents();
	    
	    InputStream in = driveContents.getInputStream();
		ObjectInputStream objectInputStream;
		int iRecords = 0, iCustomItemsExpected = 0, iRecordsExpected = 0;
		try {
			// Layout as read here: gzip around a Java object stream holding an int identifier, one
			// unused int, the User, an int count followed by that many CustomItem objects, then an
			// int count followed by that many WeightRecord objects.
			objectInputStream = new ObjectInputStream(new BufferedInputStream(new GZIPInputStream(in)));
			
			final int iCheckInt = objectInputStream.readInt();
			// A wrong identifier ends the read before any field is replaced, with the import error
			// text naming the file.
			if(iCheckInt != 182177775) { // backup file identifier
				mSyncMessageToSend = user.getCloudAccount() + "; cloudDataFileRead. " + mContext.getString(R.string.homeDialogImport_fileNoBackupData, sFileName);
				return false;
			}
			objectInputStream.readInt(); // value not used here
	    	
	    	// user
			Object o = objectInputStream.readObject();
			mToSyncFromUser = (User) o;
			
			// custom items
			iCustomItemsExpected = objectInputStream.readInt();
			CustomItem ci;
			mToSyncFromCustomItems = new ArrayList<CustomItem>();
			// Sized from the count in the file so applyCloudData can store one local id per file
			// item.
			mToSyncFromCustomItemMapping = new long[iCustomItemsExpected];
			for(int irec = 0; irec < iCustomItemsExpected; irec++) {
			    o = objectInputStream.readObject();
			    ci = (CustomItem) o;
			    mToSyncFromCustomItems.add(ci);
			}

			// weight records
			iRecordsExpected = objectInputStream.readInt();
			mToSyncFromRecords = new ArrayList<WeightRecord>();
			WeightRecord r;
			// iRecords is declared outside the try, so an IOException part-way can report
			// progress, for example records expected: 120 and records read: 57.
			for(iRecords = 0; iRecords < iRecordsExpected; iRecords++) {
			    o = objectInputStream.readObject();
			    r = (WeightRecord) o;
			    mToSyncFromRecords.add(r);
			}
		} catch (ClassNotFoundException cnfExc) {
			StringWriter stackTrace = new StringWriter();
			cnfExc.printStackTrace(new PrintWriter(stackTrace));
	    	mSyncMessageToSend = user.getCloudAccount() + "; cloudDataFileRead, sync failed:" + cnfExc.toString() + "\ndetails:\n" + stackTrace.toString();
	    	return false;
		} catch (IOException ioe) {
			StringWriter stackTrace = new StringWriter();
			ioe.printStackTrace(new PrintWriter(stackTrace));
	    	mSyncMessageToSend = user.getCloudAccount() + "; cloudDataFileRead, sync failed:" + ioe.toString() + "\nrecords expected: " + iRecordsExpected + "\nrecords read: " + iRecords + "\ndetails:\n" + stackTrace.toString();
	    	return false;
		} finally {
			// The contents were opened read-only, so discarding releases them without changing the
			// file; this runs on every exit from the try, including the early return for a wrong
			// identifier.
			if(driveContents != null) {
				driveContents.discard(googleApiClient);
			}
		}

	    return true;
	}
    
    /** creates a new file for cloud version with that version info
     * @param user user account to use drive client of, for log messages
     * @param syncFolderDriveId the sync folder retrieved by querying
     * @param sUserFolderName name of the folder retrieved for that user for cloud sync
     * @param lVersion version to write
     * @return true if setup was ok, false otherwise */
    private boolean createCloudVersionFile(User user, DriveFolder syncFolderDriveId, String sUserFolderName, Long lVersion) {
    	// create version file inside folder
	    DriveApi.DriveContentsResult driveContentsResultSync = (DriveApi.DriveContentsResult) Drive.DriveApi.newDriveContents(googleApiClient).await();
		// The version is written as decimal text in the platform default charset, so 1 becomes the
		// single character 1, which readCloudVersion reads back as the first line.
		if(driveContentsResultSync.getStatus().isSuccess() == false) {
	    	mSyncMessageToSend = user.getCloudAccount() + "; cloudVersionFileNew, failed to create DriveContentsResult for new version file in sync folder=googleDrive/root/" + "weightmeter" + "/" + sUserFolderName;
			return false;
		}
		
		DriveContents driveContentsSync = driveContentsResultSync.getDriveContents();
		OutputStream oStreamSync = driveContentsSync.getOutputStream();
		final String sTimeStampFileName = "version";
		final String sTimeStampFileMimeType = "text/plain";
		try {
			oStreamSync.write(String.valueOf(lVersion).getBytes());
			MetadataChangeSet changeSet3 = new MetadataChangeSet.Builder()
			.setTitle(sTimeStampFileName).setMimeType(sTimeStampFileMimeType).build();
			// Each call adds a new file titled version; the only caller is setupAndUploadData,
			// right after it created the folder.
			DriveFolder.DriveFileResult createFileResult2 = (DriveFolder.DriveFileResult) syncFolderDriveId.createFile(googleApiClient, changeSet3, driveContentsSync).await();
			if(createFileResult2.getStatus().isSuccess() == false) {
				mSyncMessageToSend = user.getCloudAccount() + "; cloudVersionFileNew, failed to create new version file=" + createFileResult2.getStatus().toString() + " in sync folder=googleDrive/root/" + "weightmeter" + "/" + sUserFolderName;
				return false;
			} else {
				Log.d(TAG, user.getCloudAccount() + ", version file created sucessfully, status=" + createFileResult2.getStatus().toString());
				return true;
			}
		} catch(IOException writeFailure) {
			mSyncMessageToSend = user.getCloudAccount() + "; cloudVersionFileNew, IOException while writing new version file in sync folder=googleDrive/root/" + "weightmeter" + "/" + sUserFolderName + " ," + writeFailure.toString();
			return false;
		}
    }
    
    /** helper function: creates a new drive client for the account and connects it, disconnecting a previously connected client first.
     * @param sAccountName drive account name
     * @param contextToUse context used to create drive client
     * @return true if the new client is connected, otherwise false */
    private boolean connectDriveClient(String sAccountName, Context contextToUse) {
    	// Blocks the calling background thread until the new client connects or fails and returns
    	// isConnected() afterwards; after a failure the unconnected client stays in
    	// googleApiClient.
    	Log.d(TAG, sAccountName + ", creating & connecting GoogleApiClient");
		
		// The previous client is disconnected first, which matters for downloadAllUsers where
		// several accounts are connected in turn.
		if(googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.disconnect();
	    	Log.d(TAG, "old GoogleApiClient disconnected");
		}
		
		// Each call builds a new client bound to one account name, and all later Drive calls act
		// for that account.
		googleApiClient = new GoogleApiClient.Builder(contextToUse)
				.addApi(Drive.API)
		        .addScope(Drive.b)
		        .setAccountName(sAccountName)
		        .build();
		
		// A count of one: the latch is handed to both listeners, and await returns once it reaches
		// zero.
		final CountDownLatch countDownLatch = new CountDownLatch(1);
		ConnectCallbacks mConnectionCallbacks;
		ConnectFailedListener mOnConnectionFailedListener;
		mConnectionCallbacks = new ConnectCallbacks(this, countDownLatch);
		mOnConnectionFailedListener = new ConnectFailedListener(this, countDownLatch);
		
		// Both listeners are registered before connect so a result that arrives quickly is not
		// missed.
		googleApiClient.registerConnectionCallbacks(mConnectionCallbacks);
		googleApiClient.registerConnectionFailedListener(mOnConnectionFailedListener);
		
		googleApiClient.connect();

		try {
			countDownLatch.await();
		} catch (InterruptedException e) {
			// An interrupt returns false without disconnecting; finishSync still disconnects the
			// client at the end of the task.
			return false;
		}

		// The latch only signals that an answer arrived; isConnected decides the return value.
		if(googleApiClient.isConnected()) {
			Log.d(TAG, sAccountName + ", GoogleApiClient connected");
			return true;
		} else {
			return false;
		}
    }
    
    /** reads the saved version from a file
     * @param user user account to read version from, for log messages
     * @param syncFolderDriveId the sync folder retrieved by querying
     * @param sUserFolderName name of the folder retrieved for that user for cloud sync
     * @return version, or <0 if problems occured */

    private Long readCloudVersion(User user, DriveFolder syncFolderDriveId, String sUserFolderName) {
    	// Returns the number on the first line of the version file, or -1 with mSyncMessageToSend
    	// set when listing, finding, opening, reading or parsing fails.
    	DriveApi.MetadataBufferResult queryResult = (DriveApi.MetadataBufferResult) syncFolderDriveId.listChildren(googleApiClient).await();
		if(queryResult.getStatus().isSuccess() == false) {
			mSyncMessageToSend = user.getCloudAccount() + "; cloudVersionFileRead, problem retrieving files in sync folder=googleDrive/root/" + "weightmeter" + "/" + sUserFolderName;
			return Long.valueOf(-1L);
		}
		
		final String sDriverFileName = "version";
		
		DriveId fileToReadDriveId = null;
		MetadataBuffer metadatas = queryResult.getMetadataBuffer();
		for (int i = 0; i < metadatas.getCount(); i++) {
			Metadata md = metadatas.get(i);
			
		    // Same first-match, case-insensitive title search as for sync_data, here for the file
		    // named version.
		    if (!md.isFolder() && !md.g() && md.e() && md.getTitle().equalsIgnoreCase(sDriverFileName)) {
		    	fileToReadDriveId = md.getDriveId();
		        Log.d(TAG, user.getCloudAccount() + ", version file=" + md.getTitle() + ", " + fileToReadDriveId.toString() + " exists");
		        break;
		    }
		}
		metadatas.release();
		
		if(fileToReadDriveId == null) {
			mSyncMessageToSend = user.getCloudAccount() + "; cloudVersionFileRead, version file (" + sDriverFileName + ") not found in sync folder=googleDrive/root/" + "weightmeter" + "/" + sUserFolderName;
			return Long.valueOf(-1L);
		}
		
		Log.d(TAG, user.getCloudAccount() + ", reading existing version file=" + fileToReadDriveId.toString());
		DriveApi.DriveContentsResult readFile = (DriveApi.DriveContentsResult) Drive.DriveApi.getFile(googleApiClient, fileToReadDriveId).open(googleApiClient, DriveFile.MODE_READ_ONLY, null).await();
	    if(readFile.getStatus().isSuccess() == false) {
	    	mSyncMessageToSend = user.getCloudAccount() + "; cloudVersionFileRead, could not open existing version file in sync folder=googleDrive/root/" + "weightmeter" + "/" + sUserFolderName;
		    return Long.valueOf(-1L);
	    }
	    DriveContents driveContentsRead = readFile.getDriveContents();
	    
		// Only the first line is read: contents of 12 followed by a newline give 12, while text
		// such as v12 fails to parse.
		BufferedReader reader = new BufferedReader(new InputStreamReader(driveContentsRead.getInputStream()));
		String sVersion;
		try {
			sVersion = reader.readLine();
		} catch (IOException ioFailure) {
			mSyncMessageToSend = user.getCloudAccount() + "; cloudVersionFileRead, IOException while reading version file in sync folder=googleDrive/root/" + "weightmeter" + "/" + sUserFolderName + " ," + ioFailure.toString();
			return Long.valueOf(-1L);
		} finally {
			// The read-only contents are discarded whether or not readLine threw; sVersion is
			// parsed after they are released.
			driveContentsRead.discard(googleApiClient);
		}
		
		// An empty file makes readLine return null, which is reported as containing no data.
		if(sVersion != null) {
			try {
				Long lExistingVersion = Long.parseLong(sVersion);
				Log.d(TAG, user.getCloudAccount() + ", cloud version file read successfully");
				return lExistingVersion;
			} catch(NumberFormatException nfe) {
				mSyncMessageToSend = user.getCloudAccount() + "; cloudVersionFileRead, version file in sync folder=googleDrive/root/" + "weightmeter" + "/" + sUserFolderName + " is corrupted=[" + sVersion + "]";
				return Long.valueOf(-1L);
			} 
		} else {
			mSyncMessageToSend = user.getCloudAccount() + "; cloudVersionFileRead, version file in sync folder=googleDrive/root/" + "weightmeter" + "/" + sUserFolderName + " contains no data";
			return Long.valueOf(-1L);
		}
    }
    
	/** helper: connect to cloud and download the data for a sync folder set in the given user.
	 * @param userToDownload user to store data for, can be new user id (then the user will be created in local db; if data for that user already exists, it will be replaced.)
	 * @return Synchronization status flag  */
	private Integer setupAndDownloadData(User userToDownload) {
		// Works on a new User built from the argument, so appending the display path and replacing
		// the user id do not touch the caller's object; returns 19 on any failure and 22 on
		// success, with the applied user id as the message.
		User userToDownloadIntoCopy = new User(userToDownload);

		if(userToDownloadIntoCopy.hasCloudAccount() == false) {
			mSyncMessageToSend = mContext.getString(R.string.general_textInvalidAccount, userToDownloadIntoCopy.getCloudAccount());
			return 19;	
		}
		// Here the sync folder holds only the encoded drive id, which is decoded whole below,
		// unlike the split form that uploadData and downloadData read.
		if(userToDownloadIntoCopy.hasSyncFolder() == false) {
			mSyncMessageToSend = userToDownloadIntoCopy.getCloudAccount() + "; syncSetupAndDowloadData, sync folder driveId not set, syncFolder=" + userToDownloadIntoCopy.getSyncFolder();
			return 19;	
		}
		
		if(connectDriveClient(userToDownloadIntoCopy.getCloudAccount(), mContext) == false) {
			mSyncMessageToSend = mContext.getString(R.string.general_textConnectionFailed, userToDownloadIntoCopy.getCloudAccount());
			return 19;
		}
		
		String userDriveFolderId = userToDownloadIntoCopy.getSyncFolder();
		DriveId userSyncFolderDriveId;
		try {
			userSyncFolderDriveId = DriveId.decodeFromString(userDriveFolderId);
		} catch (IllegalArgumentException e) {
			mSyncMessageToSend = userToDownloadIntoCopy.getCloudAccount() + "; syncSetupAndDowloadData, error decoding driveId=" + userToDownloadIntoCopy.getSyncFolder() + ", " + e.toString();
			return 19;
		}
		final DriveFolder userSyncFolder = Drive.DriveApi.getFolder(googleApiClient, userSyncFolderDriveId);
		
	    DriveResource.MetadataResult metadataResult = (DriveResource.MetadataResult) userSyncFolder.getMetadata(googleApiClient).await();
	    if (metadataResult.getStatus().isSuccess() == false) {
	    	mSyncMessageToSend = userToDownloadIntoCopy.getCloudAccount() + "; syncSetupAndDowloadData, problem retrieving users sync folder, status=" + metadataResult.getStatus().toString();
	    	return 19;
	    }
	    
	    Log.d(TAG, userToDownloadIntoCopy.getCloudAccount() + ", users sync folder retrieved, googleDrive/root/" + "weightmeter" + "/" + metadataResult.getMetadata().getTitle());
	    // Appending the display path gives the stored value the "<id>;Google
	    // Drive/weightmeter/<title>" form that later uploads and downloads split on the semicolon.
	    userToDownloadIntoCopy.setSyncFolder(userToDownloadIntoCopy.getSyncFolder() + ";Google Drive/" + "weightmeter" + "/" + metadataResult.getMetadata().getTitle()); // for db now, not for cloud
	    
    	// read version info & compare
    	Long lCloudVersion = readCloudVersion(userToDownloadIntoCopy, userSyncFolder, metadataResult.getMetadata().getTitle());
    	// No version comparison is made here: a set-up always downloads and then stores the cloud
    	// version locally.
    	if(lCloudVersion < 0) {
    		// mSyncMessageToSend was filled out inside readCloudVersion
    		return 19;
    	}

    	// back up local data before it is replaced
    	WeightMeterDataAccess dbAccess = WeightMeterDataAccess.getInstance(); 
		final ContentResolver contentResolver = mContext.getContentResolver();
		
		// Only an existing local user is backed up before being overwritten, since a new user id
		// has nothing to save; the backup's result does not stop the download.
		if(dbAccess.hasUser(contentResolver, userToDownloadIntoCopy.getUserId()) == true) {
			backupLocalData(dbAccess.getUser(contentResolver, userToDownloadIntoCopy.getUserId()));
		}
    	
    	if(readCloudData(userToDownloadIntoCopy, userSyncFolder, metadataResult.getMetadata().getTitle()) == false) {
    		return 19;
    	}

    	// These checks catch a read that returned true without assigning every field; a complete
    	// readCloudData assigns all four.
    	if(mToSyncFromUser == null || mToSyncFromRecords == null || mToSyncFromCustomItems == null || mToSyncFromCustomItemMapping == null) {
    		StringBuffer sbError = new StringBuffer();
    		if(mToSyncFromUser == null) {
    			sbError.append("mToSyncFromUser=null;");
    		}
    		if(mToSyncFromRecords == null) {
    			sbError.append("mToSyncFromRecords=null;");
    		}
    		if(mToSyncFromCustomItems == null) {
    			sbError.append("mToSyncFromCustomItems=null;");
    		}
    		if(mToSyncFromCustomItemMapping == null) {
    			sbError.append("mToSyncFromCustomItemMapping=null;");
    		}
    		mSyncMessageToSend = userToDownloadIntoCopy.getCloudAccount() + "; syncSetupAndDowloadData, data read from cloud is incomplete, " + sbError.toString();
    		return 19;
    	}
    	
    	// applyCloudData returns the id the data was stored under, a newly created one when the
    	// user did not exist locally, and that id receives the cloud version in setting 22.
    	long userId = applyCloudData(userToDownloadIntoCopy);
    	
    	dbAccess.updateUserSettingForUser(contentResolver, userId, 22, String.valueOf(lCloudVersion));
    	
    	userToDownloadIntoCopy.setUserId(userId);

    	mSyncMessageToSend = String.valueOf(userToDownloadIntoCopy.getUserId());
    	return 22;
	}

	/** helper: download data for a specific account from cloud. Download if mapped cloud version is higher than version stored locally for the user.
	 * @return Synchronization status flag; automatic selects which set of flags is returned */
	private Integer downloadData(User userToDownload, boolean automatic) {
		// Status pairs: 11 or 19 for a missing user, account or folder; 13 for an automatic run
		// with the download bit off; 14 or 19 on failures; 17 or 24 when up to date; 18 or 25 when
		// the local version is newer; 16 or 23 after downloading.
		WeightMeterDataAccess dbAccess = WeightMeterDataAccess.getInstance();
		final ContentResolver contentResolver = mContext.getContentResolver();
		
		if(dbAccess.hasUser(contentResolver, userToDownload.getUserId()) == false) {
			Log.d(TAG, "syncDowloadData, user with userId=" + userToDownload.getUserId() + " does not exist");
			mSyncMessageToSend = "syncDowloadData, user with userId=" + userToDownload.getUserId() + " does not exist";
			return automatic == true ? 11 : 19;	
		}
		
		User userToDownloadDb = dbAccess.getUser(contentResolver, userToDownload.getUserId()); // data in db
		if(userToDownloadDb.hasCloudAccount() == false) {
			Log.d(TAG, "syncDowloadData, userId=" + userToDownloadDb.getUserId() + " userName=" + userToDownloadDb.getName() + ", cloud account not set, cloudAccount=" + userToDownloadDb.getCloudAccount());
			mSyncMessageToSend = "syncDowloadData, userId=" + userToDownloadDb.getUserId() + " userName=" + userToDownloadDb.getName() + ", cloud account not set, cloudAccount=" + userToDownloadDb.getCloudAccount();
			return automatic == true?  11 : 19;	
		}
		if(userToDownloadDb.hasSyncFolder() == false) {
			Log.d(TAG, userToDownloadDb.getCloudAccount() + "; syncDowloadData, userId=" + userToDownloadDb.getUserId() + " userName=" + userToDownloadDb.getName() + ", sync folder not set, syncFolder=" + userToDownloadDb.getSyncFolder());
			mSyncMessageToSend = userToDownloadDb.getCloudAccount() + "; syncDowloadData, userId=" + userToDownloadDb.getUserId() + " userName=" + userToDownloadDb.getName() + ", sync folder not set, syncFolder=" + userToDownloadDb.getSyncFolder();
			return automatic == true ? 11 : 19;	
		}
		
        // check if user even wants downloads (sync setting bit 2), skip if not
        if(automatic == true && (userToDownloadDb.getSyncSetting() & 2) == 0) {
        	// Example: sync setting 1 has bit 2 clear, so an automatic run returns 13 without
        	// connecting.
        	mSyncMessageToSend = userToDownloadDb.getCloudAccount() + "; syncDowloadData, userId=" + userToDownloadDb.getUserId() + " userName=" + userToDownloadDb.getName() + ", user does not want auto downloads";
	    	return 13;
        }
        
		if(automatic == false) {
			publishProgress(new String[] {
					mContext.getString(R.string.userEdit_synchronization),
					mContext.getString(R.string.general_textConnectingSmall)});
		}
		
		if(connectDriveClient(userToDownloadDb.getCloudAccount(), mContext) == false) {
			mSyncMessageToSend = userToDownloadDb.getCloudAccount() + "; syncDowloadData, userId=" + userToDownloadDb.getUserId() + " userName=" + userToDownloadDb.getName() + ", " + mContext.getString(R.string.general_textConnectionFailed, userToDownloadDb.getCloudAccount());
	    	return automatic == true ? 14 : 19;
		}
		
		String userDriveFolderId = userToDownloadDb.getSyncFolder();
		String[] bits = userDriveFolderId.split(";");
		DriveId userSyncFolderDriveId;
		try {
			userSyncFolderDriveId = DriveId.decodeFromString(bits[0]);
		} catch (IllegalArgumentException e) {
			mSyncMessageToSend = userToDownloadDb.getCloudAccount() + "; syncDowloadData, userId=" + userToDownloadDb.getUserId() + " userName=" + userToDownloadDb.getName() + ", error decoding driveId=" + userToDownloadDb.getSyncFolder() + ", " + e.toString();
			return automatic == true ? 14 : 19;
		}
		final DriveFolder userSyncFolder = Drive.DriveApi.getFolder(googleApiClient, userSyncFolderDriveId);
		
	    DriveResource.MetadataResult metadataResult = (DriveResource.MetadataResult) userSyncFolder.getMetadata(googleApiClient).await();
	    if (metadataResult.getStatus().isSuccess() == false) {
	    	mSyncMessageToSend = userToDownloadDb.getCloudAccount() + "; syncDowloadData, userId=" + userToDownloadDb.getUserId() + " userName=" + userToDownloadDb.getName() + ", problem retrieving users sync folder, status=" + metadataResult.getStatus().toString();
	    	return automatic == true ? 14 : 19;
	    }
	    
	    Log.d(TAG, userToDownloadDb.getCloudAccount() + ", users sync folder retrieved, googleDrive/root/" + "weightmeter" + "/" + metadataResult.getMetadata().getTitle());
	    
    	if(automatic == false) {
    		publishProgress(new String[] {
    				userToDownloadDb.getName(),
    				mContext.getString(R.string.userEdit_syncingDataSmall)
    				}); // progress shows the local user name, not the cloud account
    	}

    	// read version info & compare
    	String sLocalVersion = dbAccess.getUserSetting(contentResolver, userToDownloadDb.getUserId(), 22);
    	
    	// The boxed default is unboxed into a primitive long, so the comparisons below compare
    	// plain values.
    	long lLocalVersion = Long.valueOf(-1L);
    	try {
        	lLocalVersion = Long.parseLong(sLocalVersion);
        } catch(NumberFormatException nfe) {
        	mSyncMessageToSend = userToDownloadDb.getCloudAccount() + "; syncDowloadData, userId=" + userToDownloadDb.getUserId() + " userName=" + userToDownloadDb.getName() + ", problem parsing users local sync version=" + sLocalVersion + "; " + nfe.toString();
        	return automatic == true ? 14 : 19;
        }
    	
    	long lCloudVersion = readCloudVersion(userToDownloadDb, userSyncFolder, metadataResult.getMetadata().getTitle());
    	if(lCloudVersion < 0) {
    		// mSyncMessageToSend is updated inside readCloudVersion
    		return automatic == true ? 14 : 19;
    	}
    	
    	// Example: local 4 and cloud 4 return 17 or 24; local 5 and cloud 4 return 18 or 25
    	// without downloading; only a case such as local 4 and cloud 6 reaches the download, after
    	// which the local version becomes 6.
    	if(lLocalVersion == lCloudVersion) {
    		mSyncMessageToSend = mContext.getString(R.string.userEdit_syncingDataUpToDate);
    		return automatic ==  true ? 17 : 24;
    	} else if(lLocalVersion > lCloudVersion) {
    		mSyncMessageToSend = mContext.getString(R.string.userEdit_syncingDataUploadNeeded);
    		return automatic == true ? 18 : 25;
    	}
        
        // download needed, because cloud version is larger than local version:
        backupLocalData(userToDownloadDb);
        
    	// The cloud file is read only after the local backup, so a failed read still leaves a
    	// fresh backup file behind.
    	if(readCloudData(userToDownloadDb, userSyncFolder, metadataResult.getMetadata().getTitle()) == false) {
    		return automatic == true ? 14 : 19;
    	}
    	
    	if(mToSyncFromUser == null || mToSyncFromRecords == null || mToSyncFromCustomItems == null || mToSyncFromCustomItemMapping == null) {
    		StringBuffer sbError = new StringBuffer();
    		if(mToSyncFromUser == null) {
    			sbError.append("mToSyncFromUser=null;");
    		}
    		if(mToSyncFromRecords == null) {
    			sbError.append("mToSyncFromRecords=null;");
    		}
    		if(mToSyncFromCustomItems == null) {
    			sbError.append("mToSyncFromCustomItems=null;");
    		}
    		if(mToSyncFromCustomItemMapping == null) {
    			sbError.append("mToSyncFromCustomItemMapping=null;");
    		}
    		mSyncMessageToSend = userToDownloadDb.getCloudAccount() + "; syncDowloadData, userId=" + userToDownloadDb.getUserId() + " userName=" + userToDownloadDb.getName() + ", data read from cloud is incomplete, " + sbError.toString();
    		return automatic == true ? 14 : 19;
    	}
    	
    	// The returned id is not needed here because the user was confirmed to exist locally and
    	// keeps its id.
    	applyCloudData(userToDownloadDb);
    	
    	// Setting 22 is written only after the data was applied, so if applyCloudData throws, the
    	// old local version stays and the next run again sees a newer cloud version.
    	WeightMeterDataAccess.getInstance().updateUserSettingForUser(mContext.getContentResolver(), userToDownloadDb.getUserId(), 22, String.valueOf(lCloudVersion));
    	
    	mSyncMessageToSend = String.valueOf(userToDownloadDb.getUserId());
    	return automatic == true ? 16 : 23;
	}
	
	/**
	 * @param user user account to use, for log messages
	 * @param userSyncFolderDriveId the sync folder containing the version file
	 * @param sUserFolderName name of the sync folder, for log messages
	 * @param lVersion new version value to write
	 * @return <code>true</code> if version was updated, <code>false</code> otherwise*/
	private boolean updateCloudVersion(User user, DriveFolder userSyncFolderDriveId, String sUserFolderName, Long lVersion) {
		// find version file in user sync folder
		final String sDriverFileName = "version";
		// Rewrites the existing version file with the new number; on every failure it returns
		// false with mSyncMessageToSend set, leaving the previous number in the cloud.
		DriveApi.MetadataBufferResult queryResult = (DriveApi.MetadataBufferResult) userSyncFolderDriveId.listChildren(googleApiClient).await();
		if(queryResult.getStatus().isSuccess() == false) {
			mSyncMessageToSend = user.getCloudAccount() + "; cloudVersionFileUpdate, problem retrieving files in sync folder=googleDrive/root/" + "weightmeter" + "/" + sUserFolderName;
			return false;
		}
		
		DriveId fileToUpdateDriveId = null;
		MetadataBuffer metadatas = queryResult.getMetadataBuffer();
		for (int i = 0; i < metadatas.getCount(); i++) {
			Metadata md = metadatas.get(i);
		    if (!md.isFolder() && !md.g() && md.e() && md.getTitle().equalsIgnoreCase(sDriverFileName)) {
		    	fileToUpdateDriveId = md.getDriveId();
		        Log.d(TAG, user.getCloudAccount() + ", version file=" + md.getTitle() + ", " + fileToUpdateDriveId.toString() + " exists");
		        break;
		    }
		}
		metadatas.release();

		if(fileToUpdateDriveId == null) {
			mSyncMessageToSend = user.getCloudAccount() + "; cloudVersionFileUpdate, version file (" + sDriverFileName + ") not found in sync folder=googleDrive/root/" + "weightmeter" + "/" + sUserFolderName;
			return false;
		}

		Log.d(TAG, user.getCloudAccount() + ", updating existing version file=" + fileToUpdateDriveId.toString());
		
		// update file
	    DriveApi.DriveContentsResult open = (DriveApi.DriveContentsResult) Drive.DriveApi.getFile(googleApiClient, fileToUpdateDriveId)
	    		.open(googleApiClient, DriveFile.MODE_WRITE_ONLY, null)
	    		.await();
	    if(open.getStatus().isSuccess() == false) {
	    	mSyncMessageToSend = user.getCloudAccount() + "; cloudVersionFileUpdate, could not open existing version file=" + fileToUpdateDriveId.toString() + " in sync folder=googleDrive/root/" + "weightmeter" + "/" + sUserFolderName;
		    return false;
	    }
	    
	    DriveContents driveContents = open.getDriveContents();
	    OutputStream outputStream = driveContents.getOutputStream();
		
		try {
			// Write-only contents start empty, so the file ends up holding only the new digits,
			// for example 8 after an upload that computed version 8.
			outputStream.write(String.valueOf(lVersion).getBytes());
			com.google.android.gms.common.api.Status status = (com.google.android.gms.common.api.Status) driveContents.commit(googleApiClient, null).await();
			if(status.isSuccess() == true) {
				Log.d(TAG, user.getCloudAccount() + ", cloud version file=" + fileToUpdateDriveId.toString() + " updated sucessfully, status=" + status.toString());
				return true;
			} else {
				mSyncMessageToSend = user.getCloudAccount() + "; cloudVersionFileUpdate, update of version file=" + fileToUpdateDriveId.toString() + " in sync folder=googleDrive/root/" + "weightmeter" + "/" + sUserFolderName + " failed, status=" + status.toString();
				return false;
			}
		} catch (IOException ioFailure) {
			mSyncMessageToSend = user.getCloudAccount() + "; cloudVersionFileUpdate, IOException while updating version file in sync folder=googleDrive/root/" + "weightmeter" + "/" + sUserFolderName + " ," + ioFailure.toString();
			return false;
		}
	}
	
	/**
	 * @param user details about user to store cloud data on local db for 
	 * @return id of the user data applied to */
	private long applyCloudData(User user) {
		// Writes the mToSyncFrom* data for user.getUserId(): a missing user is created from
		// scratch, while an existing one is updated in place and its custom items and weight
		// records are either matched by position and date or deleted and rebuilt; the mToSyncFrom*
		// lists are emptied as they are consumed.
		WeightMeterDataAccess dbAccess = WeightMeterDataAccess.getInstance();
    	final ContentResolver contentResolver = mContext.getContentResolver();

    	long lUserIdAppliedTo;
    	
        // keep account details & drive data as currently set on device
        mToSyncFromUser.setCloudAccount(user.getCloudAccount());
        // With account and folder copied from the device, the user rows written by
        // createUserFromUser and updateUser below keep this device's Drive link rather than the
        // one stored in the file.
        mToSyncFromUser.setSyncFolder(user.getSyncFolder());
        
    	if(dbAccess.hasUser(contentResolver, user.getUserId()) == false) {
    		Log.d(TAG, "mapping a new user");
    		
    		// create user
    		lUserIdAppliedTo = dbAccess.createUserFromUser(contentResolver, mToSyncFromUser);
    		
    		// create weight goals for user
    		if(mToSyncFromUser.hasWeightGoals() == true) {
    			// Each goal from the file becomes a new goal row under the newly created user id.
    			List<WeightGoal> wgList = mToSyncFromUser.getWeightGoalList();
    			int iWeightGoalCount = wgList.size();
    			for(int iGoal = 0; iGoal < iWeightGoalCount; iGoal++) {
    				dbAccess.createWeightGoalFromGoal(contentResolver, lUserIdAppliedTo, wgList.get(iGoal));
    			}
    		}

    		int iCustomItemCount = mToSyncFromCustomItems.size();
    		// create custom item definitions for user
    		CustomItem item;
    		// Items are created in file order and their new ids recorded by position, which the
    		// home screen mapping and the record insert below rely on.
    		for(int iItem = 0; iItem < iCustomItemCount; iItem++) {
    			item = mToSyncFromCustomItems.get(iItem);
    			// The user id from the file is replaced so the item belongs to the new local user.
    			item.setUserId(lUserIdAppliedTo);
    			long lItemId = dbAccess.createCustomItemFromItem(contentResolver, item);
    			// store item id mapping for weight records
    			mToSyncFromCustomItemMapping[iItem] = lItemId;
    		}
    		mToSyncFromCustomItems.clear();
    		
    		// apply item ids to home screen settings
    		int[] iHomeScreens = mToSyncFromUser.getHomeScreenDetailIds();
    		// Home screen entries are item positions from the file; entries from 0 to count minus
    		// one become local ids and others such as -1 stay as they are, so positions 0, -1, 2
    		// with mapping 41, 42, 43 become 41, -1, 43, joined as 41:-1:43.
    		int iHomeScreenCount = iHomeScreens.length;
    		for(int iScreen = 0; iScreen < iHomeScreenCount; iScreen++) {
    			if(iHomeScreens[iScreen] >= 0 && iHomeScreens[iScreen] < iCustomItemCount) { // map old item index to actual custom item id
    					iHomeScreens[iScreen] = (int) mToSyncFromCustomItemMapping[iHomeScreens[iScreen]];
    			}
    		}
    		String sDetails = WeightMeterUtils.joinInts(iHomeScreens, ":");
    		// The details are written only when the mapped string differs from the text held by
    		// the file's user.
    		if(WeightMeterUtils.equalsNullSafe(sDetails, mToSyncFromUser.getHomeScreenDetails()) == false) {
    			// not a match anymore, update details
    			dbAccess.updateUserHomeScreenDetails(contentResolver, lUserIdAppliedTo, sDetails);
    		}
    		
    		// create weight records
    		if(mToSyncFromRecords.size() > 0) {
    			// DatabaseDirectAccess receives the position-to-id mapping so each record's item
    			// values can refer to the newly created items.
    			DatabaseDirectAccess dbDAL = new DatabaseDirectAccess();
				dbDAL.insertRecordsWithCustomItemIds(mContext, lUserIdAppliedTo, mToSyncFromRecords, mToSyncFromCustomItemMapping);
    			mToSyncFromRecords.clear();
    		}
    	} else {
    		Log.d(TAG, "mapping existing user");
        	// The existing row is read before updateUser, so its photo URI, sync setting and goal
        	// list reflect the database as it was before this sync.
        	User existingUser = WeightMeterDataAccess.getInstance().getUser(contentResolver, user.getUserId());
    		lUserIdAppliedTo = user.getUserId();
    		
    		// do no delete & create user basics, instead update them all
			Log.d(TAG, "udpating user");
    		// Every user column comes from the file except the photo URI and sync setting, which
    		// keep the local values; cloud account and sync folder come from the file's object but
    		// were set to this device's values above.
    		dbAccess.updateUser(contentResolver,  existingUser.getUserId(), mToSyncFromUser.getName(), mToSyncFromUser.getGender(),
    				mToSyncFromUser.getBirthday(), mToSyncFromUser.getWeightUnit(), mToSyncFromUser.getHeight(), mToSyncFromUser.getHeightUnit(),
    				mToSyncFromUser.getDateFormat(), existingUser.getPhotoUri(), mToSyncFromUser.getArrowType(),
    				mToSyncFromUser.getWeightRecordRememberLast(), mToSyncFromUser.getWeightRecordHideMeasuredBodyfat(),
    				mToSyncFromUser.getHomeScreenDetails(), mToSyncFromUser.getPasswordHash(), mToSyncFromUser.getCloudAccount(), mToSyncFromUser.getSyncFolder(), existingUser.getSyncSetting(),
    				mToSyncFromUser.getStartWeight(), mToSyncFromUser.getStartWeightDate()
    				);
    		
    		// update weight goals
    		if(existingUser.isSameAs(mToSyncFromUser) == true) {
    			// When isSameAs reports the two users as equal, the goal rows are left untouched.
    			Log.d(TAG, "weight goal data does match, no weight goal update needed");
    		} else {
    			Log.d(TAG, "weight goal data does not match, updating weight goal data for user userId=" + existingUser.getUserId() + ", userName=" + existingUser.getName());
    			List<WeightGoal> wgListExisting = existingUser.getWeightGoalList();
    			List<WeightGoal> wgListFromSync = mToSyncFromUser.getWeightGoalList();
    			// Goals are paired by list position, not by id: 3 local and 2 from the file update
    			// positions 0 and 1 where they differ and delete position 2; 2 local and 3 from
    			// the file update 0 and 1 and create position 2.
    			int iExistingGoals = wgListExisting.size();
    			int iSyncFromGoals = wgListFromSync.size();
    			if(iExistingGoals != iSyncFromGoals) {
    				// remove/add goals
    				if(iExistingGoals > iSyncFromGoals) {
    					for(int iGoal = 0; iGoal < iExistingGoals; iGoal++) {
    						if(iGoal < iSyncFromGoals) {
    							// same goal
    							if(wgListExisting.get(iGoal).isSameAs(wgListFromSync.get(iGoal)) == false) {
    								// update goal
    								dbAccess.updateWeightGoalFromGoal(contentResolver, wgListExisting.get(iGoal).getId(), wgListFromSync.get(iGoal));
    							}
    						} else {
    							// decrease goals
    							dbAccess.deleteWeightGoal(contentResolver, wgListExisting.get(iGoal).getId());
    						}
    					}
    				} else { // increase goals
    					for(int iGoal = 0; iGoal < iSyncFromGoals; iGoal++) {
    						if(iGoal < iExistingGoals) {
    							// same goal
    							if(wgListExisting.get(iGoal).isSameAs(wgListFromSync.get(iGoal)) == false) {
    								// update goal
    								dbAccess.updateWeightGoalFromGoal(contentResolver, wgListExisting.get(iGoal).getId(), wgListFromSync.get(iGoal));
    							}
    						} else {
    							// increase goals
    							dbAccess.createWeightGoalFromGoal(contentResolver, existingUser.getUserId(), wgListFromSync.get(iGoal));
    						}
    					}
    				}
    			} else {
    				// same number of goals, update the changed ones
    				for(int iGoal = 0; iGoal < iExistingGoals; iGoal++) {
    					if(wgListExisting.get(iGoal).isSameAs(wgListFromSync.get(iGoal)) == false) {
							// update goal
							dbAccess.updateWeightGoalFromGoal(contentResolver, wgListExisting.get(iGoal).getId(), wgListFromSync.get(iGoal));
						}
    				}
    			}
    		}
    		
    		// match or rebuild from sync
    		List<CustomItem> itemsExisting = dbAccess.getCustomItemsForUser(contentResolver, existingUser.getUserId());
    		// Items match only when the local count, the file's item count and the mapping length
    		// are all equal; then local item i is paired with file item i.
    		int iExistingItemCount = itemsExisting.size();
    		int iSyncFromItemCount = mToSyncFromCustomItems.size();

    		boolean bItemsMatch = true;
    		if(iExistingItemCount == iSyncFromItemCount && iExistingItemCount == mToSyncFromCustomItemMapping.length) {
    			for(int iItem = 0; iItem < iExistingItemCount; iItem++) {
    				// Because pairing is by position, a reordered item list is updated in place
    				// rather than rebuilt, and slot i now holds the id of local item i.
    				mToSyncFromCustomItemMapping[iItem] = itemsExisting.get(iItem).getCustomItemId();
    				
    				// compare contents
    				if(itemsExisting.get(iItem).isSameAs(mToSyncFromCustomItems.get(iItem)) == true) {
    					// no update needed, is equal
    				} else {
    					dbAccess.updateCustomItemFromItem(contentResolver, itemsExisting.get(iItem).getCustomItemId(), mToSyncFromCustomItems.get(iItem));
    				}
    			}
    		} else {
    			// Any count mismatch switches to the rebuild below, which deletes all custom items
    			// and weight records of the user before recreating them from the file.
    			bItemsMatch = false;
    		}
    		
    		if(bItemsMatch == false) {
    			Log.d(TAG, "db rebuild");
    			dbAccess.deleteCustomItemsForUser(contentResolver, existingUser.getUserId());
        		dbAccess.deleteWeightRecordsForUser(contentResolver, existingUser.getUserId());
        		// reset user settings used here, then create custom items and weight records again
                dbAccess.updateUserSettingForUser(contentResolver, existingUser.getUserId(), 1, "-1:-1:-1:-1:-1");
                // Settings 1, 12 and 20 are reset to fixed strings before the items are recreated:
                // five -1 entries for setting 1, fourteen zeros for setting 12 and the schema
                // default for setting 20.
                dbAccess.updateUserSettingForUser(contentResolver, existingUser.getUserId(), 12, "0:0:0:0:0:0:0:0:0:0:0:0:0:0");
                dbAccess.updateUserSettingForUser(contentResolver, existingUser.getUserId(), 20, UserSettingSchema.defaultSetting20);
                
        		// create custom item definitions for user
        		iSyncFromItemCount = mToSyncFromCustomItems.size();
        		// The mapping has one slot per file item, so slot i receives the id created for
        		// file item i.
        		CustomItem itemSave;
        		for(int iItem = 0; iItem < iSyncFromItemCount; iItem++) {
        			itemSave = mToSyncFromCustomItems.get(iItem);
        			itemSave.setUserId(existingUser.getUserId());
        			
        			long lItemId = dbAccess.createCustomItemFromItem(contentResolver, itemSave);
        			// store item id mapping for weight records
        			mToSyncFromCustomItemMapping[iItem] = lItemId;
        		}
        		mToSyncFromCustomItems.clear();
        		
        		// apply item ids to home screen settings
        		int[] iHomeScreens = mToSyncFromUser.getHomeScreenDetailIds();
        		int iHomeScreenCount = iHomeScreens.length;
        		for(int iScreen = 0; iScreen < iHomeScreenCount; iScreen++) {
        			// Same position translation as for a new user, bounded by the number of items
        			// in the file.
        			if(iHomeScreens[iScreen] >= 0 && iHomeScreens[iScreen] < iSyncFromItemCount) { // map old item index to actual custom item id
        					iHomeScreens[iScreen] = (int) mToSyncFromCustomItemMapping[iHomeScreens[iScreen]];
        			}
        		}
        		String sDetails = WeightMeterUtils.joinInts(iHomeScreens, ":");
        		if(WeightMeterUtils.equalsNullSafe(sDetails, mToSyncFromUser.getHomeScreenDetails()) == false) {
        			// not a match anymore, update details
        			dbAccess.updateUserHomeScreenDetails(contentResolver, existingUser.getUserId(), sDetails);
        		}
        		
        		// create weight records
        		if(mToSyncFromRecords.size() > 0) {
        			DatabaseDirectAccess dbDAL = new DatabaseDirectAccess(); 
    				dbDAL.insertRecordsWithCustomItemIds(mContext, existingUser.getUserId(), mToSyncFromRecords, mToSyncFromCustomItemMapping);
        			mToSyncFromRecords.clear();
        		}    			
    		} else {
    			Log.d(TAG, "db matching");
    			
    			// apply item ids to home screen settings - matching ids in that case
        		int[] iHomeScreens = mToSyncFromUser.getHomeScreenDetailIds();
        		int iHomeScreenCount = iHomeScreens.length;
        		for(int iScreen = 0; iScreen < iHomeScreenCount; iScreen++) {
        			// In the matching case slot i holds the id of the paired local item i, so the
        			// same translation applies.
        			if(iHomeScreens[iScreen] >= 0 && iHomeScreens[iScreen] < iExistingItemCount) { // map old item index to actual custom item id
        					iHomeScreens[iScreen] = (int) mToSyncFromCustomItemMapping[iHomeScreens[iScreen]];
        			}
        		}
        		String sDetails = WeightMeterUtils.joinInts(iHomeScreens, ":");
        		if(WeightMeterUtils.equalsNullSafe(sDetails, mToSyncFromUser.getHomeScreenDetails()) == false) {
        			// not a match anymore, update details
        			dbAccess.updateUserHomeScreenDetails(contentResolver, existingUser.getUserId(), sDetails);
        		}
    			
    			// Both sides are keyed by the date string, and a file record matches a local one
    			// only when the strings are identical, including any millisecond shift applied to
    			// local duplicates.
    			Map<String, WeightRecord> existingRecords = loadWeightRecords(existingUser.getUserId());
	    		
	    		WeightRecord record;
	    		WeightRecord record2;
	    		List<WeightRecord> recordsToInsert = new ArrayList<WeightRecord>();
	    		List<WeightRecord> recordsToDelete = new ArrayList<WeightRecord>();
	    		// Walking backwards lets remove(iSync) always take the last element, and the list
	    		// is empty once the loop ends.
	    		for(int iSync = mToSyncFromRecords.size()-1; iSync >= 0; iSync--) {
	    			record = mToSyncFromRecords.remove(iSync);
					// The record is given the mapping and the local item count before it is
					// compared with the local record.
					record.applyItemValues(mToSyncFromCustomItemMapping, iExistingItemCount);
					record2 = existingRecords.remove(record.getDate());
					// A changed record is replaced by a delete plus an insert rather than an
					// update: if local and file both have a record under one date key with weights
					// 80.0 and 79.5, the local one goes to recordsToDelete and the file's to
					// recordsToInsert.
					if(record2 != null) { // could be an update, is update already in db?
						if(record2.isSameAs(record) == true) {
							// no updated needed
						} else {
							recordsToDelete.add(record2);
							recordsToInsert.add(record);
						}
					} else {
						// File records without a local record under the same date key are treated
						// as new.
						recordsToInsert.add(record);
					}
	    		}
	    		
	    		Iterator<Map.Entry<String, WeightRecord>> it = existingRecords.entrySet().iterator();
	    		Map.Entry<String, WeightRecord> entry;
	    	    // Whatever remains in existingRecords had no file record under its date and is
	    	    // deleted, so the local records end up matching the file.
	    	    while (it.hasNext()) {
	    	        entry = it.next();
	    	        record = entry.getValue();
	    	        recordsToDelete.add(record);
	    	        it.remove(); // avoids a ConcurrentModificationException
	    	    }
	    		
	    		// replaceRecords runs only when at least one record changed, so an unchanged sync
	    		// writes no records.
	    		if(recordsToInsert.size() > 0 || recordsToDelete.size() > 0) {
	    			DatabaseDirectAccess dbDAL = new DatabaseDirectAccess();
    				dbDAL.replaceRecords(mContext, existingUser.getUserId(), recordsToInsert, recordsToDelete);
	    		}
    		}
    	}
    	
    	return lUserIdAppliedTo;
	}
	
	/** writes a backup of the user's local data to external storage, keeping at most five backup files
	 * @param newUser user whose local data is backed up
	 * @return <code>true</code> if backup was successful, <code>false</code> otherwise */
	private boolean backupLocalData(User newUser) {
		// Writes the user's current data through BackupWriter into the weightmeter folder of the
		// downloads directory before a download replaces it; returns false when storage is not
		// mounted, the folder cannot be listed or the file cannot be opened.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == false) { // check if external media is available
			Log.d(TAG, "local media with no write permission");
			return false;
		} else {
			File directoryTarget = new File(WeightMeterUtils.getDownloadsDirectoryPath(), "weightmeter");
	
			if(directoryTarget.exists() == false) {
				// The mkdirs result is not checked; listFiles returning null below catches a
				// folder that still does not exist.
				directoryTarget.mkdirs();
			}

			// Only files accepted by BackupFileFilter count toward the limit of five.
			File[] filesExisting = directoryTarget.listFiles(new BackupFileFilter(this));
			if(filesExisting == null) {
				Log.d(TAG, "path is not a directory=" + directoryTarget.getAbsolutePath());
				return false;
			}
			
			final int iExistingFileCount = filesExisting.length;
			
			String sFileName;
			// Example: with three backups present the new file is sync_backup4.wd; with five or
			// more, the one with the smallest lastModified is overwritten under its own name.
			if(iExistingFileCount >= 5) {
				// overwrite oldest file
				long lOldest = Long.MAX_VALUE;
				int iTarget = 0;
				for(int i = 0; i < iExistingFileCount; i++) {
					if(filesExisting[i].lastModified() < lOldest) {
						lOldest = filesExisting[i].lastModified();
						iTarget = i;
					}
				}
				
				sFileName = filesExisting[iTarget].getName();
			} else {
				// Names come from the count alone, so if only sync_backup1.wd and sync_backup3.wd
				// exist, the count of two selects sync_backup3.wd, which is then overwritten.
				sFileName = "sync_backup" + (iExistingFileCount+1) + ".wd";
			}

			File targetFile = new File(directoryTarget, sFileName);
			OutputStream oStream;
			try {
				// FileOutputStream truncates an existing file, so an overwritten backup is
				// replaced rather than appended to.
				oStream = new FileOutputStream(targetFile);
			} catch(FileNotFoundException fnfe) {
				return false;
			}
			
			BackupResult result = BackupWriter.writeBackup(newUser, oStream, WeightMeterDataAccess.getInstance(), mContext.getContentResolver(), null);
			
			try {
				oStream.flush();
				oStream.close();
			} catch(IOException ioFailure) {
				Log.e(TAG, ioFailure.toString());
			}
			
			// The writer's result decides the return value; a flush or close failure is only
			// logged.
			return result.isSuccess();
		}
	}

	/**
	 * do sync task work in background, as AsyncTask.doInBackground
	 * @param voids not used
	 * @return sync result */
	protected Integer runOperation(Void... voids) {
		Integer syncResult;
    	// Every branch yields a non-null Integer, which onPostExecute casts back and finishSync
    	// unboxes.
    	switch(mOperation) {
    		case 0:
    			syncResult = setupAndDownloadData(mUser);
    			break;
    		case 1:
    			syncResult = setupAndUploadData(mUser);
    			break;
    		case 2:
    			syncResult = downloadData(mUser, true);
    			break;
    		case 3:
    			syncResult = downloadData(mUser, false);
    			break;
    		case 4:
    			syncResult = downloadAllUsers();
    			break;
    		case 5:
    			syncResult = uploadData(mUser, true);
    			break;
    		default:
    			syncResult = uploadData(mUser, false);
		}
    	
    	return syncResult;
	}
	
	/** update dialog with sync result, runs AsyncTask.onPostExecute
	 * @param syncResult task result parameter */
	protected void finishSync(Integer syncResult) {
		// Runs on the UI thread after the background work; the client is disconnected even when
		// the last connect attempt failed.
		if(googleApiClient != null) {
			googleApiClient.disconnect();
	    	Log.d(TAG, "GoogleApiClient disconnected");
		}
    	
		// The third argument is always an empty string here, so the status and the last message
		// set by the helpers are the only results passed on.
		SyncCoordinator.getInstance().onTaskFinished(syncResult.intValue(), mSyncMessageToSend, "");
	}
	
	/** forwards status updates to the user interface on progress
	 * @param values [0]=title to show status change for; [1]=status message */
	protected void reportProgress(String... values) {
		// Arrays of any other length are dropped; every publishProgress call in this class passes
		// exactly two strings, a title and a status line.
		if(values.length == 2) {
			// The fixed code 27 is sent with every progress update, separate from the final status
			// sent by finishSync.
			SyncCoordinator.getInstance().forwardStatus(27, values[0], values[1]);
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// runOperation is called with no arguments, so any params passed to execute are ignored.
		return runOperation();
	}
	@Override
	protected void onPostExecute(Object result) {
		// The result always comes from runOperation as an Integer, so this cast matches it.
		finishSync((Integer)result);
	}
	@Override
	protected void onProgressUpdate(Object... values) {
		// The cast works because publishProgress is given a String[] directly, which the varargs
		// parameter receives as the array itself.
		reportProgress((String[]) values);
	}
	
}
