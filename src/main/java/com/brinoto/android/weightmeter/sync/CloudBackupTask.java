/*
 * Writes one user's data as a new backup file into a "weightmeter" folder on Google Drive, as a
 * background task that reports its progress. doInBackground runs createBackup, which checks the
 * user and connects the client synchronously. It then finds or creates the folder, streams
 * BackupWriter output into new Drive contents and creates the file. The writer's percentages come
 * back through onProgress, which sends them via publishProgress and showProgress to the listener.
 * The background thread writes resultMessage, and onPostExecute hands it with the result code to
 * the static listener, which is shared with CloudBackupErrorMailSpan.
 */
package com.brinoto.android.weightmeter.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.util.BackupResult;
import com.brinoto.android.weightmeter.util.BackupWriter;
import com.brinoto.android.weightmeter.util.ProgressListener;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class CloudBackupTask extends AsyncTask<Void, String, Integer> implements ProgressListener {

	private static final String logTag = CloudBackupTask.class
			.getSimpleName();

	/**
	 * Static, so every task and CloudBackupErrorMailSpan share one listener; each callback checks
	 * it for null because clearListener may have emptied it.
	 */
	static TaskMessageListener listener = null;

	public static void clearListener() {
		listener = null;
	}

	/**
	 * Rethrows with the activity's description so the failure names the activity lacking
	 * TaskMessageListener; the listener keeps its previous value in that case.
	 */
	public static void setListener(Activity activity) {
		try {
			listener = (TaskMessageListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement TaskMessageListener");
		}
	}

	/**
	 * Built anew in connectApiClient and disconnected in showResult after the result is reported.
	 */
	private GoogleApiClient apiClient;

	/**
	 * Package-private because CloudBackupErrorMailSpan resolves its mail strings through it.
	 */
	Context context;

	/**
	 * Set on the background thread in createBackup and read by showResult on the UI thread; stays
	 * null when createBackup returns 5.
	 */
	private CharSequence resultMessage;

	private long userId;

	public CloudBackupTask(Activity activity, Context context, long userId) {
		setListener(activity);
		this.context = context;
		this.userId = userId;

	}

	/**
	 * Blocks the background thread until the client either connects or fails, then returns true
	 * only if the client is connected; an interrupted wait returns false.
	 */
	private boolean connectApiClient(String accountName) {
		boolean result = false;
		Log.d(logTag, accountName + ", creating & connecting GoogleApiClient");

		// A still-connected client from an earlier call is disconnected before the field is
		// replaced.
		if (apiClient != null && apiClient.isConnected()) {
			apiClient.disconnect();
			Log.d(logTag, "old GoogleApiClient disconnected");
		}
		apiClient = new GoogleApiClient.Builder(context).addApi(Drive.API)
				.addScope(Drive.SCOPE_FILE).setAccountName(accountName).build();

		// connect API client synchronously
		final CountDownLatch latch = new CountDownLatch(1);
		// The connected callback and the failed callback each count the latch down, so the await
		// below wakes on either outcome; a suspension does not release it.
		apiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				latch.countDown();
			}

			@Override
			public void onConnectionSuspended(int cause) {
			}
		});

		apiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult result) {
				latch.countDown();
			}
		});

		apiClient.connect();

		try {
			latch.await();
		} catch (InterruptedException e) {
			return result;
		}

		// A failed connection also releases the latch, so the connection state, not the wakeup,
		// decides the result.
		if (apiClient.isConnected()) {
			Log.d(logTag, accountName + ", GoogleApiClient connected");
			result = true;
		}

		return result;

	}

	/**
	 * Each Drive call is made blocking with await(), and every failure sets resultMessage and
	 * returns at once, so the steps run strictly in order. It returns 5 for an unknown user, 2 for
	 * any failure and 8 on success. The start time is taken first, so the reported duration
	 * includes connecting.
	 */
	protected Integer createBackup(Void... args) {

		Integer result;
		long startingTime = System.currentTimeMillis();

		// check account
		WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
		ContentResolver contentResolver = context.getContentResolver();
		if (!dataAccess.hasUser(contentResolver, userId)) {
			return 5;
		}
		User user = dataAccess.getUser(contentResolver, userId);
		// The invalid-account message is formatted with whatever getCloudAccount returns.
		if (!user.hasCloudAccount()) {
			resultMessage = context.getString(
					R.string.general_textInvalidAccount, user.getCloudAccount());
			return 2;
		}

		// connect GoogleApiClient
		if (!connectApiClient(user.getCloudAccount())) {
			resultMessage = context.getString(
					R.string.general_textConnectionFailed, user.getCloudAccount());
			return 2;
		}

		// look for weightmeter root folder
		DriveFolder driveFiles = Drive.DriveApi.getRootFolder(apiClient);
		// The query limits the Drive root's children to untrashed folders titled weightmeter.
		Query query = new Query.Builder().addFilter(Filters.and(
				Filters.eq(SearchableField.MIME_TYPE, "application/vnd.google-apps.folder"),
				Filters.eq(SearchableField.TRASHED, false),
				Filters.eq(SearchableField.TITLE, "weightmeter"))).build();

		DriveApi.MetadataBufferResult result1 = driveFiles.queryChildren(apiClient, query).await();
		if (!result1.getStatus().isSuccess()) {
			resultMessage = user.getCloudAccount()
					+ ", problem while querying files in root, status="
					+ result1.getStatus().toString();
			return 2;

		}
		DriveId rootFolderId = null;
		MetadataBuffer buffer = result1.getMetadataBuffer(); // get all result as buffer
		// Takes the first entry that is an editable, untrashed folder with a case-insensitive
		// title match; a matching folder that is not editable is skipped, so a new folder is
		// created.
		for (int i = 0; i < buffer.getCount(); i++) {
			Metadata metadata = buffer.get(i);
			if (metadata.isFolder() && !metadata.isTrashed() && metadata.isEditable()
					&& metadata.getTitle().equalsIgnoreCase("weightmeter")) {
				rootFolderId = metadata.getDriveId();
				Log.d(logTag, user.getCloudAccount() + ", weighmeter main folder found="
						+ rootFolderId);
				break;
			}
		}
		// Only the DriveId is kept past this point, so the buffer can be released.
		buffer.release(); //release buffer

		// still no root folder, create new
		if (rootFolderId == null) {

			MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle("weightmeter")
					.build();
			DriveFolder.DriveFolderResult result2 = driveFiles.createFolder(apiClient, changeSet).await();
			if (!result2.getStatus().isSuccess()) {
				resultMessage = user.getCloudAccount()
						+ ", problem creating weightmeter main folder, status="
						+ result2.getStatus().toString();
				return 2;
			}
			rootFolderId = result2.getDriveFolder().getDriveId();
			Log.d(logTag, user.getCloudAccount()
					+ ", weighmeter main folder created="
					+ result2.getDriveFolder().getDriveId());
		}
		
		// Reading the metadata checks that the found or new folder is reachable before any data is
		// written.
		DriveFolder rootFolder = Drive.DriveApi.getFolder(apiClient, rootFolderId);
		DriveResource.MetadataResult result2 = rootFolder.getMetadata(apiClient).await();
		if (!result2.getStatus().isSuccess()) {
			resultMessage = user.getCloudAccount()
					+ ",  problem while retrieving weightmeter main folder, status="
					+ result2.getStatus().toString();
			return 2;
		}
		Log.d(logTag, user.getCloudAccount() + ", weighmeter main folder retrieved");
		
		// write weightmeter data to new backup file
		publishProgress("0%");
		String fileName = user.buildFileName("backup", ".wd", false);
		Log.d(logTag, user.getCloudAccount()
				+ ", creating new file=" + fileName
				+ " in googleDrive/root/" + "weightmeter");
		
		DriveApi.DriveContentsResult result3 = Drive.DriveApi.newDriveContents(apiClient).await();
		if (!result3.getStatus().isSuccess()) {
			resultMessage = user.getCloudAccount()
					+ ", failed to create DriveContentsResult, status="
					+ result3.getStatus().toString();
			return 2;

		}
		DriveContents contents = result3.getDriveContents();
		OutputStream outputStream = contents.getOutputStream();
		// This task is passed as the writer's ProgressListener, and the writer writes directly
		// into the Drive contents' stream. The stream is flushed and closed before createFile
		// commits the contents, and a failure while closing is only logged.
		BackupResult resultData = BackupWriter.writeBackup(user, outputStream, dataAccess, contentResolver, this);
		try {
			outputStream.flush();
			outputStream.close();
		} catch (IOException e) {
			Log.e(logTag, e.toString());
		}
		// The error text goes into the localized message. That message, the ## marker and three
		// spans (smaller size, red, mail link) are passed to WeightMeterUtils.applyStyleSpans, and
		// the link mails the raw error.
		if (!resultData.isSuccess()) {
			// Build error message
			String error = resultData.getMessage();
			final ClickableSpan mailLink = new CloudBackupErrorMailSpan(this,
					error);
			resultMessage = WeightMeterUtils.applyStyleSpans(
					context.getString(
							R.string.homeDialogBackup_backupError,
							error), "##",
					new RelativeSizeSpan(0.75f),
					new ForegroundColorSpan(Color.RED), mailLink);
			return 2;
		}
		
		// The file gets the generated name and the application/weightmeter MIME type, and is
		// created inside the weightmeter folder from the written contents.
		MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
				.setTitle(fileName).setMimeType("application/weightmeter")
				.build();
		DriveFolder.DriveFileResult result4 = rootFolder.createFile(apiClient, changeSet, contents).await();
		if (!result4.getStatus().isSuccess()) {
			resultMessage = user.getCloudAccount()
					+ ", failed to create file="
					+ fileName
					+ ", status="
					+ result4.getStatus().toString();
			return 2;

		}
		// Reading back the new file's metadata confirms that it was created and supplies the
		// DriveId for the log.
		DriveResource.MetadataResult result5 = result4.getDriveFile().getMetadata(apiClient)
				.await();
		if (!result5.getStatus().isSuccess()) {
			resultMessage = user.getCloudAccount()
					+ ", failed to get metadata of file="
					+ fileName + ", status="
					+ result5.getStatus().toString();
			return 2;
		}
		Log.d(logTag, user.getCloudAccount() + ", file="
				+ fileName + ", " + result5.getMetadata().getDriveId()
				+ " created successfully");

		// Build success message
		long endingTime = System.currentTimeMillis();
		// The duration is given in seconds as a float, e.g. 2350 ms elapsed gives 2.35, and the
		// shown path is GoogleDrive/weightmeter/ plus the file name.
		resultMessage = context
				.getString(
						R.string.homeDialogBackup_backupSuccess,
						"GoogleDrive/weightmeter/" + fileName,
						resultData.getRecordCount(),
						(endingTime - startingTime) / 1000F);
		result = 8;

		return result;

	}

	/**
	 * Turns a percentage from the writer into text, e.g. 40 becomes "40%", which publishProgress
	 * delivers to onProgressUpdate on the UI thread.
	 */
	@Override
	public void onProgress(int percentComplete) {
		publishProgress(percentComplete + "%");

	}

	@Override
	protected Integer doInBackground(Void... args) {
		return createBackup(args);
	}

	@Override
	protected void onPostExecute(Integer resultCode) {
		showResult(resultCode);
	}

	/**
	 * Reports code 0 with the connecting text before the background work starts.
	 */
	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onStatusUpdate(
					0,
					context.getString(R.string.userEdit_cloudAccount),
					context.getString(R.string.general_textConnecting));

	}

	@Override
	protected void onProgressUpdate(String... values) {
		showProgress(values);
	}

	/**
	 * Sends the result code and message with an empty detail, then disconnects the client whatever
	 * the outcome. apiClient is null only when createBackup returned before connecting.
	 */
	protected void showResult(Integer resultCode) {
		if (listener != null)
			listener.onStatusUpdate(resultCode, resultMessage, "");

		if (apiClient != null) {
			apiClient.disconnect();
			Log.d(logTag, "GoogleApiClient disconnected");
		}
	}

	protected void showProgress(String... values) {

		// Only single-value updates are shown, as code 0 with the percentage and the writing-data
		// text; each publishProgress call in this class passes exactly one string.
		if (values.length == 1 && listener != null) {

			listener.onStatusUpdate(
					0, values[0],
					context.getString(R.string.general_textStatusWritingData));
		}
	}

}
