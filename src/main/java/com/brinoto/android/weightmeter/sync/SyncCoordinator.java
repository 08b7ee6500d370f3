/*
 * Coordinates cloud sync. Each start method launches a CloudSyncTask with a sync type number, but
 * only when no task is marked running; otherwise it logs the request and drops it. Only
 * onTaskFinished clears the running flag, so it must be called when a task ends or no further sync
 * can start. Task status reaches one activity listener through forwardStatus or onTaskFinished,
 * and it is dropped while no listener is set.
 */
package com.brinoto.android.weightmeter.sync;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.brinoto.android.weightmeter.pojos.User;

/**
 * Singleton that starts sync tasks and forwards their status updates
 * to the currently registered listener.
 * 
 * Only one AsyncTask instance is allowed to run at a time.
 */
public class SyncCoordinator {
	
	private static final String TAG = SyncCoordinator.class.getSimpleName();
	
	private TaskMessageListener listener = null;
	/**
	 * Set by each start method that launches a task and cleared only in onTaskFinished.
	 */
	private boolean running = false;
	
	public static SyncCoordinator getInstance() {
        return SyncCoordinatorHolder.instance;
    }
	
	SyncCoordinator() {
		Log.d(TAG, "creating SyncCoordinator instance");
	}

	public void forwardStatus(int statusCode, CharSequence message, CharSequence progressMessage) {
		if (listener != null) {
			listener.onStatusUpdate(statusCode, message, progressMessage);
		}
	}
	
	public void setListener(Activity activity) {
    	try {
        	listener = (TaskMessageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TaskMessageListener");
        }
    }
	
	public void startDownload(Context context) {
		if (!running) {
			running = true;
			// Uses a new User with id -1 rather than a stored user.
			new CloudSyncTask(context, new User(-1L), 4).execute();
		} else {
			Log.d(TAG, "sync process is already running, discarded=SYNC_TYPE_DOWNLOAD");
		}
	}
	
	public void startSetupAndDownload(Context context, User user) {
		if (!running) {
			running = true;
			new CloudSyncTask(context, user, 0).execute();
		} else {
			Log.d(TAG, "sync process is already running, discarded=SYNC_TYPE_SETUP_AND_DOWNLOAD");
		}
	}
	
	/**
	 * forceMode selects type 2, otherwise type 3; the log text reuses the download label.
	 */
	public void startDownloadWithMode(Context context, User user, boolean forceMode) {
		if (!running) {
			running = true;
			if (forceMode) {
				new CloudSyncTask(context, user, 2).execute();
			} else {
				new CloudSyncTask(context, user, 3).execute();
			}
		} else {
			Log.d(TAG, "sync process is already running, discarded=SYNC_TYPE_DOWNLOAD");
		}
	}
	
	public void clearListener() {
		listener = null;
	}
	
	public void onTaskFinished(int retCode, CharSequence message, CharSequence progressMessage) {
		running = false;
		// When the code is 14 and there is a message, a LogFileWriter is started with that message
		// before the listener is notified.
		if (retCode == 14 && message != null) {
			new LogFileWriter().execute(message.toString());
		}
		if (listener != null) {
			listener.onStatusUpdate(retCode, message, progressMessage);
		}
	}
	
	public void startSetupAndUpload(Context context, User user) {
		if (!running) {
			running = true;
			new CloudSyncTask(context, user, 1).execute();
		} else {
			Log.d(TAG, "sync process is already running, discarded=SYNC_TYPE_SETUP_AND_UPLOAD");
		}
	}
	
	/**
	 * forceMode selects type 5, otherwise type 6.
	 */
	public void startUpload(Context context, User user, boolean forceMode) {
		if (!running) {
			running = true;
			if (forceMode) {
				new CloudSyncTask(context, user, 5).execute();
			} else {
				new CloudSyncTask(context, user, 6).execute();
			}
		} else {
			Log.d(TAG, "sync process is already running, discarded=SYNC_TYPE_UPLOAD");
		}
	}
	
}
