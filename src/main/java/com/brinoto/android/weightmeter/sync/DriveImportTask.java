/*
 * Imports a gzip-compressed serialized backup from a Drive file into the local database as a new
 * user, running as an AsyncTask. onPreExecute posts a connecting status. doInBackground runs
 * importFile, which connects a client for the account, reads the user, goals, custom items and
 * weight records, and publishes percentage progress that onProgressUpdate forwards. onPostExecute
 * hands the result code and resultMessage to the listener. The static listener is shared with the
 * report spans attached to error messages.
 */
package com.brinoto.android.weightmeter.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.database.DatabaseDirectAccess;
import com.brinoto.android.weightmeter.pojos.CustomItem;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.pojos.WeightGoal;
import com.brinoto.android.weightmeter.pojos.WeightRecord;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.drive.DriveId;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;

/**
 * Takes no input, publishes progress as percentage strings, and returns a status code: 2, 3 or 4
 * on failure paths and 7 after a complete read.
 */
public class DriveImportTask extends AsyncTask<Void, String, Integer> {
	
	private static final String logTag = BinaryBackupReader.class.getSimpleName();
	/**
	 * Also read by the report spans, which take their mail strings from it.
	 */
	Context context;
	
	private String                    accountName;
	private DriveId                   fileId;
	/**
	 * Written on the background thread by importFile and read by showResult afterwards. It may be
	 * styled text containing a clickable report span.
	 */
	private CharSequence              resultMessage;
    private com.google.android.gms.common.api.n apiClient;
	
	/**
	 * Static so the report spans can reach the current activity. It may be null, and every use
	 * checks for that first.
	 */
	static TaskMessageListener		listener = null;
	
	/**
	 * Registers the activity before the task starts, so onPreExecute already has someone to report
	 * the connecting state to.
	 */
	public DriveImportTask(Activity activity, Context context, String accountName, DriveId fileId) {
		setListener(activity);
		
		this.context = context;
		this.accountName = accountName;
		this.fileId = fileId;
	}
	
	public static void clearListener() { 
		listener = null; 
	}
	
	/**
	 * A null activity casts without error and leaves the listener null. An activity that does not
	 * implement TaskMessageListener is rejected with a descriptive ClassCastException.
	 */
	public static void setListener(Activity activity) {
		try {
			listener = (TaskMessageListener) activity;
						
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement TaskMessageListener");
	    }
	}
	
	/**
	 * Builds a new client for the account and blocks the calling background thread until it either
	 * connects or fails. It returns false on failure or interruption.
	 */
	private boolean connectApiClient(String accountName) {
		Log.d(logTag, accountName + ", creating & connecting GoogleApiClient");
		if (apiClient != null && apiClient.d()) {
			apiClient.c();
			Log.d(logTag, "old GoogleApiClient disconnected");
		}
        
		// build a GoogleApiClient for the given account
		apiClient = new com.google.android.gms.common.api.o(context)
        .a(com.google.android.gms.drive.a.f)
        .a(com.google.android.gms.drive.a.b)
        .a(accountName)
        .b();
        
        // Both listeners share this one-count latch, so whichever callback runs first releases the
        // wait.
        final CountDownLatch latch = new CountDownLatch(1);
        
        apiClient.a(new ConnectedLatchListener(this, latch));
        apiClient.a(new ConnectionFailedLatchListener(this, latch));
                	        	
        apiClient.b(); // connect
        
    	try {
			// The wait has no timeout. The check that follows decides the result, because the
			// failure listener also counts the latch down.
			latch.await();
			if (apiClient.d()) {
				Log.d(logTag, accountName + ", GoogleApiClient connected");
				return true;
			}
		} catch (InterruptedException e) {}

        return false;
        
	}
	
	protected Integer importFile(Void... params) {
		int   result;
		
		// Used for the elapsed time in the success message. For example, 2500 ms is reported as
		// 2.5 seconds.
		long startTime = System.currentTimeMillis();
		
		// Checks run in order: missing account (code 2), missing file id (code 4), then connection
		// failure (code 2). Only when all pass is the file read.
		if (accountName == null) {
			resultMessage = context.getString(R.string.general_textInvalidAccount, accountName);
			result = 2;
		} else if (fileId == null) {
			resultMessage = context.getString(R.string.homeDialogImport_fileNotFound, "null");
			result = 4;
		} else if (connectApiClient(accountName) == false) {
			resultMessage = context.getString(R.string.general_textConnectionFailed, accountName);
			result = 2;
		} else {
			com.google.android.gms.drive.j file = com.google.android.gms.drive.a.h.a(apiClient, fileId);
			
			// Falls back to the id text when the metadata request does not yield a name.
			String fileName = fileId.toString();
			
			com.google.android.gms.drive.q metadataResult = file.b(apiClient).a();
			if (metadataResult.a().e()) {
				fileName = metadataResult.b().d();
			}
			
			// open the file for reading
			com.google.android.gms.drive.g contentsResult = file.a(apiClient, 268435456, null).a();
			if (contentsResult.a().e() == false) {
				resultMessage = accountName + ", could not open existing file=" + fileName;
				result = 2;
			} else {
				Log.d(logTag, accountName + ", file=" + fileId.toString() + " sucessfully opened for reading");
				
				com.google.android.gms.drive.i driveContents = contentsResult.c();
				
				WeightMeterDataAccess wmda = WeightMeterDataAccess.getInstance();
				ContentResolver cr = context.getContentResolver();
				
				ObjectInputStream ois;
				// Stays 0 if reading fails before the version is read, so the error handlers then
				// take the pre-120 insert path.
				int backupFileVersion = 0;
				
				long userId = 0;
				User user;		

				int numRecords = 0;
				int readRecords = 0;
				
				// Only allocated for backups of version 120 or later. Older backups insert records
				// without an id map.
				long customItemIds[] = null;
				
				List<WeightRecord> records = new ArrayList<WeightRecord>();
				
				// Every path inside ends in break, so the body runs exactly once. Early exits jump
				// straight to the return, while the finally block still closes the contents.
				for (;;) {  // try once utility loop
				
					try {
					    InputStream fileStream    = driveContents.b();
	                    GZIPInputStream zipStream = new GZIPInputStream(fileStream);
	                    BufferedInputStream bufStream = new BufferedInputStream(zipStream);

					    ois = new ObjectInputStream(bufStream);

	                    int magicCookie = ois.readInt(); // check magic number at beginning of file
	                    // A wrong leading number reports code 3 before any user is created.
	                    if (magicCookie != 182177775) {
	                    	resultMessage = context.getString(R.string.homeDialogImport_fileNoBackupData, fileName);
	                    	result = 3;
	                    	break;
	                    }

	                    backupFileVersion = ois.readInt();

	                	user = (User)ois.readObject();
	                	// The suffix keeps the imported profile distinct from an existing user
	                	// with the same name.
	                	user.setName(user.getName() + "_backup");

	                	// All goals, custom items and records below are attached to this newly
	                	// created user id.
	                	userId = wmda.createUserFromUser(cr, user);
	                	
	                	// WeightGoal
	                	if (user.hasWeightGoals()) {
		                	// Goals travel inside the deserialized user object rather than as
		                	// separate stream entries.
		                	List<WeightGoal> weightGoals = user.getWeightGoalList();
		                	int size = weightGoals.size();
		                	WeightGoal goal;
		                	
		                	for (int i = 0; i < size; ++i) {
		                		goal = weightGoals.get(i);
		                		
		                		wmda.createWeightGoalFromGoal(cr, userId, goal);
		                	}
	                	}
	                	
	                	// backups from version 120 on also contain custom items
	                	if (backupFileVersion >= 120) {
							// Import custom items
							int numCustomItems = ois.readInt();
	
							// Position i in the backup maps to the new database id in
							// customItemIds[i]. The user's home-screen ids are translated through
							// this map.
							customItemIds = new long[numCustomItems];
	
							for (int i = 0; i < numCustomItems; ++i) {
								CustomItem customItem = (CustomItem)ois.readObject();
								
								customItem.setUserId(userId);
								
								customItemIds[i] = wmda.createCustomItemFromItem(cr,  customItem);
							}
					    	
							// Re-map customItem-id's saved with user profile 
							int []customItems = user.getHomeScreenDetailIds();
							// Only entries in [0, numCustomItems) are remapped; others stay as
							// they are. For example, with 3 items given new ids {41,42,43}, the
							// ids {-1,2} become {-1,43}.
							for (int i = 0; i < customItems.length; ++i) {
								if (customItems[i] >= 0 && customItems[i] < numCustomItems) {
									customItems[i] = (int)customItemIds[customItems[i]];
								}
							}
	
							String itemIds = WeightMeterUtils.joinInts(customItems, ":");
							// The database is updated only when the remapped string differs from
							// the stored one.
							if (WeightMeterUtils.equalsNullSafe(itemIds, user.getHomeScreenDetails()) == false) {
								wmda.updateUserHomeScreenDetails(cr, userId, itemIds);
							}
														
							// Import records
			            	numRecords = ois.readInt();
			            	
			                for (int i = 0; i < numRecords; ++i) {
			                	WeightRecord record = (WeightRecord)ois.readObject();
			                	++readRecords;
			                	
			                	records.add(record);
	
			                	// Progress is published at i = 0, 50, 100 and so on. With 200
			                	// records, i = 50 yields "25%". A count of 0 skips the loop, so
			                	// there is no division by zero.
			                	if (i % 50 == 0) {
			                		publishProgress((int)(100 * (((float)i)/numRecords)) + "%");
			                	}
			                }

			                // All records are inserted in one batch after the whole list has been
			                // read, using the custom item id map to link them.
			                if (records.size() > 0) {
								new DatabaseDirectAccess().insertRecordsWithCustomItemIds(context, userId, records, customItemIds);
								records.clear();
			                }			                
			                
		            	} else {
			            	numRecords = ois.readInt();
			            	
			                for (int i = 0; i < numRecords; ++i) {
			                	WeightRecord record = (WeightRecord)ois.readObject();
			                	++readRecords;
			                	
			                	records.add(record);
	
			                	if (i % 50 == 0) {
			                		publishProgress((int)(100 * (((float)i)/numRecords)) + "%");
			                	}
			                }
			            	
			                // insert all records in one go
			                if (records.size() > 0) {
			                	// Always true in this branch. Records are inserted without an id
			                	// map.
			                	if (backupFileVersion < 120) {
									new DatabaseDirectAccess().insertRecords(context, userId, records);
									records.clear();
			                	}
			                }
		            	}

		            	long endTime = System.currentTimeMillis();
		                // The count reported is the number of records actually read, together with
		                // the elapsed seconds.
		                resultMessage = context.getString(R.string.homeDialogImport_importSuccess, fileName, readRecords, (endTime - startTime)/1000F);
		                result = 7;
		            	break;
		            	
	                } catch (FileNotFoundException e) {
						// Must be caught before IOException, its superclass, and is reported as
						// code 4.
						resultMessage = context.getString(R.string.homeDialogImport_fileNotFound, fileName);
						result = 4;
						break;
						
	                } catch (EOFException e) {
	                	// add records to database
		                if (records.size() > 0) {
		                	// Records read before the stream ended are still inserted, using the
		                	// same version rule as the normal path.
		                	if (backupFileVersion < 120) {
								new DatabaseDirectAccess().insertRecords(context, userId, records);
		                	} else {
								new DatabaseDirectAccess().insertRecordsWithCustomItemIds(context, userId, records, customItemIds);
		                	}
							records.clear();
		                }
		                
	                	// End of file reached. An import error occurred
	    	    		StringWriter sw = new StringWriter();
	    	    		PrintWriter pw = new PrintWriter(sw);
	    	    		e.printStackTrace(pw);

	    	    		// The report includes expected and read record counts so a truncated
	    	    		// backup can be diagnosed.
	    	    		String bugReport = e.toString() + "\n" + 
	    	    			"records expected: " + numRecords + "\n" +
	    	    			"records read: " + readRecords + "\n" + 
	    	    			"details:\n" + sw.toString();

            	        // Attached to the error text so the user can tap it to mail this report.
            	        EofReportSpan eofReportSpan = new EofReportSpan(this, bugReport);
            	        
						CharSequence bugReportAsText =
							WeightMeterUtils.applyStyleSpans(context.getString(R.string.homeDialogImport_importError, bugReport),
									"##", new RelativeSizeSpan(0.75F), new ForegroundColorSpan(Color.RED), eofReportSpan);
						
						resultMessage = bugReportAsText;
						result = 2;
						break;
						
	                } catch (ClassNotFoundException e) {
	                	// Warn user
	    	    		StringWriter sw = new StringWriter();
	    	    		PrintWriter pw = new PrintWriter(sw);
	    	    		e.printStackTrace(pw);

	    	    		String bugReport = e.toString() + "\n" +
	    	    			"details:\n" + sw.toString();

						// This report has no record counts, since the failure comes from
						// deserializing a class.
						ClassNotFoundReportSpan classNotFoundReportSpan = new ClassNotFoundReportSpan(this, bugReport);
            	        
						CharSequence bugReportAsText =
							WeightMeterUtils.applyStyleSpans(context.getString(R.string.homeDialogImport_importError, bugReport),
									"##", new RelativeSizeSpan(0.75F), new ForegroundColorSpan(Color.RED), classNotFoundReportSpan);
						
						resultMessage = bugReportAsText;
						result = 2;
						break;
						
	                } catch (IOException e) {
				// The message is lowercased with Locale.US, so the match ignores case regardless
				// of device locale. Such a file is reported as non-backup data (code 3), and
				// partial records are not inserted.
				boolean isUnknownFormat = e.toString().toLowerCase(Locale.US).contains("unknown format");
				if (isUnknownFormat) {
	                    	resultMessage = context.getString(R.string.homeDialogImport_fileNoBackupData, fileName);
	                    	result = 3;
	                    	break;	
				}
				
	                	// add records to database
		                if (records.size() > 0) {
		                	// Partial records are kept before the error is reported, just as in
		                	// the EOF handler.
		                	if (backupFileVersion < 120) {
								new DatabaseDirectAccess().insertRecords(context, userId, records);
		                	} else {
								new DatabaseDirectAccess().insertRecordsWithCustomItemIds(context, userId, records, customItemIds);
		                	}
							records.clear();
		                }

	                	// An import error occurred
	    	    		StringWriter sw = new StringWriter();
	    	    		PrintWriter pw = new PrintWriter(sw);
	    	    		e.printStackTrace(pw);

	    	    		String bugReport = e.toString() + "\n" + 
	    	    			"records expected: " + numRecords + "\n" +
	    	    			"records read: " + readRecords + "\n" + 
	    	    			"details:\n" + sw.toString();

	                    IoReportSpan ioReportSpan = new IoReportSpan(this, bugReport);
	                    
						CharSequence bugReportAsText =
							WeightMeterUtils.applyStyleSpans(context.getString(R.string.homeDialogImport_importError, bugReport),
									"##", new RelativeSizeSpan(0.75F), new ForegroundColorSpan(Color.RED), ioReportSpan);
						
						resultMessage = bugReportAsText;
						result = 2;
						break;
	                } finally {
	                	// Runs after every break in the loop, so the contents are closed on
	                	// success and on each handled error.
	                	if (driveContents != null) {
	                		// close file
	                		driveContents.a(apiClient);
	                	}
	                }
				}
			}
		}
		
		return result;
	}
	
    /**
     * Runs on the UI thread after importFile has set resultMessage. The listener is notified
     * before the client created by connectApiClient is shut down.
     */
    protected void showResult(Integer result) {
		if (listener != null) {
			  listener.onStatusUpdate(result, resultMessage, "");
		}
		
		if (apiClient != null) {
			apiClient.c();
			Log.d(logTag, "GoogleApiClient disconnected");
		}
    }
    
    protected void showProgress(String... values) {
		// Only a single progress string is forwarded, paired with the reading-data status text.
		if (values.length == 1 && listener != null) {
			  listener.onStatusUpdate(0, values[0],
					  context.getString(R.string.general_textStatusReadingData));
		}
    }

	@Override
	protected Integer doInBackground(Void... params) {
		return importFile(params);
	}

	@Override
    protected void onPostExecute(Integer result) {
		showResult(result);
    }

    @Override
    protected void onPreExecute() {
        // Shows the connecting status before the background work starts.
        if (listener != null) {
			  listener.onStatusUpdate(0, context.getString(R.string.userEdit_cloudAccount), 
					  context.getString(R.string.general_textConnecting));
        }
    }

    @Override
	protected void onProgressUpdate(String... values) {
		showProgress(values);
	}
	
}
