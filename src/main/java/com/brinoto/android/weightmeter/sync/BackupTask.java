package com.brinoto.android.weightmeter.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a user's data to a .wd file in the downloads "weightmeter" folder. Codes: 5 unknown user,
 * 4 file cannot be opened, 2 write failed, 8 success (the file's path is handed on as the progress text).
 */
public class BackupTask extends AsyncTask<Void, String, Integer> implements ProgressListener {
	
	/**
	 * Static, so a recreated activity can register again while the task runs. Updates are dropped
	 * while it is null.
	 */
	static TaskMessageListener listener = null;
	Context context;
	private long userId;
	private CharSequence message;
	/** the written file, handed on with code 8 so the activity can send it by mail */
	private String filePath = "";
	
	public BackupTask(Activity activity, Context context, long userId) {
		BackupTask.setListener(activity);
		this.context = context;
		this.userId = userId;
	}
	
	/**
     * This function clears the listener that receives TaskMessageListener signals.
     */
    public static void clearListener() {
    	BackupTask.listener = null;
    }
    
    /**
     *  This function sets the listener that receives TaskMessageListener signals.
     * @param activity
     */
    public static void setListener(Activity activity) {
    	try {
        	listener = (TaskMessageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TaskMessageListener");
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return writeBackup();
    }

    @Override
    protected void onPostExecute(Integer retCode) {
        showResult(retCode);
    }
    
    @Override
    protected void onPreExecute() {
    	if (listener != null) {
            listener.onStatusUpdate(0, "0%", context.getString(R.string.general_textStatusWritingData));
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        showProgress(values);
    }
    
    @SuppressLint("UseSparseArrays")
    protected Integer writeBackup(Void... params) {
    	long exportStartTime = System.currentTimeMillis();
    	
    	WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
		ContentResolver cr = context.getContentResolver();
		
		Integer retCode;
		if (!dataAccess.hasUser(cr, userId)) {
			retCode = 5;
		} else {
			File path = new File(WeightMeterUtils.getDownloadsDirectoryPath(), "weightmeter");
			if (!path.exists()) {
				// The result is not checked. If the folder is still missing, opening the file
				// fails and the task returns 4.
				path.mkdirs();
			}
			User user = dataAccess.getUser(cr, userId);
			final File file = new File(path, user.buildFileName("backup", ".wd", false));
			OutputStream os = null;
			try {
				os = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				// signal to caller that the .wd file could not be opened
				message = context.getString(R.string.homeDialogImport_fileNotFound, file.getAbsolutePath());
				retCode = 4;
				return retCode;
			}
			
			// BackupWriter reports progress through onProgress on this worker thread.
			BackupResult result = BackupWriter.writeBackup(user, os, dataAccess, cr, this);
	    	
	    	// Flush and close failures are only logged. The result code still comes from the write
	    	// result alone.
	    	try {
	    		os.flush();
				os.close();
			} catch (IOException ioe) {
				Log.e("WM_WriteBinaryBackup", ioe.toString());
			}
	    	
	    	if (!result.isSuccess()) {
	    		String errorReport = result.getMessage();
				BackupErrorReportSpan clickSpan = new BackupErrorReportSpan(this, errorReport);
				
				message = WeightMeterUtils.applyStyleSpans(
						context.getString(R.string.homeDialogBackup_backupError, errorReport),
						"##",
						new RelativeSizeSpan(0.75f),
						new ForegroundColorSpan(Color.RED),
						clickSpan); 
				
	    		retCode = 2;
	    	} else {
		    	long exportEndTime = System.currentTimeMillis();
				long exportDuration = exportEndTime - exportStartTime;
				message = context.getString(R.string.homeDialogBackup_backupSuccess, file.getAbsolutePath(),
						result.getRecordCount(), exportDuration / 1000f);
	    		filePath = file.getAbsolutePath();
	    		retCode = 8;
	    	}
		}
    	
    	return retCode;
    }
    
    /**
     *  Low-level progress changes are published to the UI through this publishProgress method.
     *  Strings are published, so they can be displayed directly without further formatting.
     * @param percentage
     */
    @Override
    public void onProgress(int percentage) {
    	// Runs on the worker thread. publishProgress hands the value to the UI thread, e.g. 42
    	// becomes "42%".
    	publishProgress(new StringBuilder(String.valueOf(percentage)).append("%").toString());
    }    

    protected void showResult(Integer retCode) {
        if (listener != null) {
            listener.onStatusUpdate(retCode, message, retCode == 8 ? filePath : "");
        }
    }
    
	protected void showProgress(String... values) {
        if (values.length == 1 && listener != null) {
            listener.onStatusUpdate(0, values[0], context.getString(R.string.general_textStatusWritingData));
        }
    }
	
}
