/*
 * Imports a delimited text file in the background as a new data set. The parcel list says what
 * each column holds; the import creates a user, creates a custom item for each type 7 column, and
 * turns each line with a parseable date into a weight record. Records go to DatabaseDirectAccess
 * in batches of 1000, together with the custom item ids in column order. Progress strings and the
 * final code (2 for failure, 7 for success) reach the static listener along with a message. An
 * activity registers that listener through the constructor or setListener and removes it with
 * clearListener.
 */
package com.brinoto.android.weightmeter.sync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.database.DatabaseDirectAccess;
import com.brinoto.android.weightmeter.parcel.CsvParcel;
import com.brinoto.android.weightmeter.pojos.CustomItemValue;
import com.brinoto.android.weightmeter.pojos.PhotoRecord;
import com.brinoto.android.weightmeter.pojos.WeightRecord;
import com.brinoto.android.weightmeter.util.Defaults;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CsvImportTask extends AsyncTask<Void, String, Integer> {

	/**
	 * Shared by all instances and also read by ErrorReportSpan to start the mail chooser; while it
	 * is null, progress and results are dropped.
	 */
	static TaskMessageListener listener = null;
	Context context;
	private File file;
	private String delimiter;
	private String dataSetName;
	private double defaultWeight;
	private int unitType;
	/**
	 * CsvParcel entries where index i describes field i of each split line; getType picks how the
	 * field is read: 0 date, 1 time, 2 weight via convertWeight, 3 length via convertLength, 4
	 * note, 5 space-separated photo names, 6 fat, 7 custom item value.
	 */
	private List parcels;
	/**
	 * Set on every return path of importData and handed to the listener by showResult.
	 */
	private CharSequence message;
	
	public CsvImportTask(Activity activity, Context context, String fileName, String delimiter, String dataSetName, double defaultWeight, int unitType, List parcels) {
		CsvImportTask.setListener(activity);
		this.context = context;
		this.file = new File(fileName);
		this.delimiter = delimiter;
		this.dataSetName = dataSetName;
		this.defaultWeight = defaultWeight;
		this.unitType = unitType;
		this.parcels = parcels;
	}
	
	/**
	 * The task keeps running after this and simply reports to nobody; ErrorReportSpan clicks also
	 * do nothing while the listener is null.
	 */
	public static void clearListener() {
		CsvImportTask.listener = null;
	}
    
    /**
     * An activity that does not implement TaskMessageListener causes a ClassCastException naming
     * that activity; the constructor calls this too, so the newest task's activity replaces the
     * previous listener for all instances.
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
        // Runs on a worker thread; the returned code reaches onPostExecute on the UI thread.
        return importData();
    }

    @Override
    protected void onPostExecute(Integer retCode) {
        showResult(retCode);
    }
    
    @Override
    protected void onPreExecute() {
    	// The listener may be cleared at any time, so every callback checks it for null first.
    	if (listener != null) {
            listener.onStatusUpdate(0, "0%", context.getString(R.string.general_textStatusReadingData));
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        showProgress(values);
    }

    /**
     * Returns 2 when no date column exists, a date or time pattern is invalid, or reading the file
     * fails; otherwise it returns 7.
     */
    protected Integer importData(Void... params) {
    	
    	Integer retCode;
    	
    	// a date column is required
    	boolean containsValidDataSetup = false;
    	// Without a type 0 column no line could get a date and become a record, so the import
    	// stops before any user is created.
    	for (int i=0,s=parcels.size(); i<s; i++) {
    		if (((CsvParcel) parcels.get(i)).getType() == 0) {
    			containsValidDataSetup = true;
    			break;
    		}
    	}
    	
    	if (!containsValidDataSetup) {
    		message = context.getString(R.string.importCsv_errorDataSetupMissing);
    		retCode = 2;
    	} else {
    		WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
    		ContentResolver cr = context.getContentResolver();
    		
    		int parcelNum = parcels.size();
    		
    		long importStartTime = System.currentTimeMillis();
    		// Serves only as the denominator of the progress percentage.
    		int amountDataRows = countLines(file);
    		TimeZone tzDefault = TimeZone.getDefault();
    		
    		// Passed to createUser and used as each row's length value unless a type 3 field
    		// parses; rows do not change it.
    		double lastWeight = defaultWeight;
    		int globalWeightUnit = 0;
    		int customItemCount = 0;
    		
    		// These defaults apply only when no parcel supplies a pattern; a type 0 parcel exists
    		// by this point, so sdfDate is always replaced.
    		SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.US);
		    SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    		
    		// First pass over the parcels: build the date and time parsers, read the global weight
    		// unit and count custom columns so the id array can be sized; if several parcels share
    		// type 0, 1 or 2, the last one wins.
    		for (int i=0; i<parcelNum; i++) {
    			CsvParcel parcel = (CsvParcel) parcels.get(i);
    			switch (parcel.getType()) {
    				case 0:
    					try {
    						// An invalid pattern returns 2 before the user is created, so nothing
    						// is written.
    						sdfDate = new SimpleDateFormat(parcel.getDataStr(), Locale.US);
    					} catch (IllegalArgumentException iae) {
    						message = context.getString(R.string.importCsv_errorInvalidDatePattern);
    						return 2;
    					}
    					break;
    				case 1:
    					try {
    						sdfTime = new SimpleDateFormat(parcel.getDataStr(), Locale.US);
    					} catch (IllegalArgumentException iae) {
    						message = context.getString(R.string.importCsv_errorInvalidTimePattern);
    						return 2;
    					}
    					break;
    				case 2:
    					// This unit feeds both createUser and the conversion of every row's type 2
    					// field.
    					globalWeightUnit = parcel.getDataPrimaryInt();
    					break;
    				case 7:
    					customItemCount++;
    					break;
    				default:
    					break;
    			}
    		}
    		
    		// Both calendars are reused across rows; each successful parse replaces their whole
    		// value through setTime.
    		Calendar calDate = Calendar.getInstance();
    		calDate.setTimeZone(tzDefault);
    		Calendar calTime = Calendar.getInstance();
    		calTime.setTimeZone(tzDefault);
    		sdfDate.setTimeZone(tzDefault);
    		sdfTime.setTimeZone(tzDefault);
    		
    		// Parsing uses local time but the stored stamp is written in GMT; for example, 12:00
    		// local in a UTC+2 zone is stored as 10:00.
    		sdfDateTime.setTimeZone(TimeZone.getTimeZone("GMT"));
    		
    		// The user exists before any row is read, so an I/O error later leaves this user with
    		// whatever batches were already inserted.
    		long userId = dataAccess.createUser(
    				cr,
					dataSetName,
					0,
					null,
					globalWeightUnit,
					lastWeight,
					unitType,
					0,
					null,
					0,
					0,
					0,
					Defaults.HOMESCREEN_DEFAULT,
					null,
					null,
					null,
					3,
					-1.0,
					null);
    		// Ids are filled in parcel order, so the value tagged with itemIndex n in each row
    		// lines up with customItemIds[n].
    		final long[] customItemIds = new long[customItemCount];
    		int counter = 0;
    		for (int i=0,s=parcelNum; i<s; i++) {
    			CsvParcel parcel = (CsvParcel) parcels.get(i);
    			switch (parcel.getType()) {
    				case 7:
    					customItemIds[counter++] = dataAccess.createCustomItem(
    							cr,
    							userId,
    							parcel.getDataStr(),
    							parcel.getDataPrimaryInt(),
    							parcel.getDataSecondaryInt(),
    							0);
    					break;
    				default:
    					break;
    			}
    		}
    		
    		int linesCounter = 0;
    		int readLines = 0;
    		BufferedReader buffRead = null;
    		FileReader fileRead = null;
    		try {
    			fileRead = new FileReader(file);
    			buffRead = new BufferedReader(fileRead, 10*2048);
    			
    			String dataStr;
    			
    			final List<WeightRecord> recordList = new ArrayList<WeightRecord>();
    			
    			// process data
    			while ((dataStr = buffRead.readLine()) != null) {
    				// split treats the delimiter as a regular expression, so characters such as
    				// "|" or "." act as regex operators; trailing empty fields are dropped, so d
    				// can be smaller than the parcel count.
    				String[] data = dataStr.split(delimiter);
    				int d = data.length;
    				// A line made only of delimiters splits into an empty array and is skipped; an
    				// empty line still gives one empty field and goes through the loop.
    				if (d > 0) {
    					// initialize variables for every data row
    					int itemIndex = 0;
    					double patientWeight = -1.0;
    					double patientFat = -1.0;
    					String note = null;
    					List<PhotoRecord> photoRecords = new ArrayList<PhotoRecord>();
    					List<CustomItemValue> customItemValues = new ArrayList<CustomItemValue>();
    					boolean dateSet = false;
    					boolean timeSet = false;
    					double currentWeight = lastWeight;
    					// Fields beyond the parcel list, and parcels beyond the row's fields, are
    					// ignored.
    					for (int i=0; i<parcelNum && i<d; i++) {
    						CsvParcel parcel = (CsvParcel) parcels.get(i);
    						switch (parcel.getType()) {
    							case 0:
    								try {
										// A date that does not parse leaves dateSet false and
										// drops the whole row; SimpleDateFormat is lenient by
										// default, so with dd.MM.yyyy the value 32.01.2020 parses
										// as 01.02.2020.
										calDate.setTime(sdfDate.parse(data[i].trim()));
										dateSet = true;
									} catch (ParseException pe) {
										Log.d("WM_ReadCsv", pe.toString());
									}
    								break;
    							case 1:
    								try {
										calTime.setTime(sdfTime.parse(data[i].trim()));
										timeSet = true;
									} catch (ParseException pe) {
										Log.d("WM_ReadCsv", pe.toString());
									}
    								break;
    							case 2:
    								try {
										// Commas become points, so "72,5" parses as 72.5, and the
										// value is converted from the global unit; an unparseable
										// field keeps -1.0.
										patientWeight = UnitConverter.convertWeight(
												Double.parseDouble(data[i].trim().replaceAll(",", ".")),
												globalWeightUnit, 5);
									} catch (NumberFormatException nfe) {
										Log.d("WM_ReadCsv", nfe.toString());
									}
    								break;
    							case 3:
    								try {
										// Converts with this column's own unit from
										// getDataPrimaryInt; an unparseable field keeps the row's
										// default.
										currentWeight = UnitConverter.convertLength(
												Double.parseDouble(data[i].trim().replaceAll(",", ".")),
												parcel.getDataPrimaryInt(), 4);
									} catch (NumberFormatException nfe) {
										Log.d("WM_ReadCsv", nfe.toString());
									}
    								break;
    							case 6:
    								try {
										// Stored without conversion; -1.0 remains when the field
										// is missing or does not parse.
										patientFat = Double.parseDouble(data[i].trim().replaceAll(",", "."));
									} catch (NumberFormatException nfe) {
										Log.d("WM_ReadCsv", nfe.toString());
									}
    								break;
    							case 4:
    								note = data[i].trim();
    								// An empty or all-blank note is stored as null.
    								if (note.length() < 1) {
    									note = null;
    								}
    								break;
    							case 5:
    								// Names are separated by single spaces; empty pieces produced
    								// by repeated spaces are skipped.
    								String[] filenames = data[i].trim().split(" ");
    								int amountFN = filenames.length;
    								for (int j=0; j<amountFN; j++) {
    									String filename = filenames[j];
    									if (filename.length() > 0) {
    										photoRecords.add(new PhotoRecord(filename));
    									}
    								}
    								break;
    							case 7:
    								try {
										double value = Double.parseDouble(data[i].trim().replaceAll(",", "."));
										value = convertWeight(value, parcel.getDataPrimaryInt(), parcel.getDataSecondaryInt());
										customItemValues.add(new CustomItemValue(itemIndex, value));
									} catch (NumberFormatException nfe) {
										Log.d("WM_ReadCsv", nfe.toString());
									}
									// Advances even when parsing fails, so later custom values
									// keep their column index and the failed column just has no
									// value in this row.
									itemIndex++;
    								break;
    							default:
    								break;
    						}
    					}
    					// Rows without a parsed date are skipped entirely and do not count toward
    					// linesCounter.
    					if (dateSet) {
    						if (timeSet) {
    							calDate.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
    							calDate.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
    							calDate.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
    						} else {
    							// With no parsed time the record is set to 12:00 local time, and
    							// the seconds stay as the date parse left them.
    							calDate.set(Calendar.HOUR_OF_DAY, 12);
    							calDate.set(Calendar.MINUTE, 0);
    						}
    						// For example, 05.03.2021 with 08:30 in a UTC+1 zone gives "2021-03-05
    						// 07:30:00.000".
    						String dateTimeStamp = sdfDateTime.format(calDate.getTime());
    						// time portion as HHmm
    						String[] splittedDate = TextUtils.split(dateTimeStamp, " ");
    						String timePortion = splittedDate[1];
							timePortion = timePortion.replaceAll(":", "");
							// "07:30:00.000" becomes "073000.000", is cut to "0730", and parses as
							// the int 730.
							timePortion = timePortion.substring(0, 4);
							int timeStamp = 0;
							try {
								timeStamp = Integer.parseInt(timePortion);
							} catch (NumberFormatException nfe) {
								Log.d("WM_ReadCsv", nfe.toString());
							}
    						
    						recordList.add(new WeightRecord(
    								-1L,
    								userId,
    								patientWeight,
    								currentWeight,
    								patientFat,
    								dateTimeStamp,
    								timeStamp,
    								note,
    								photoRecords,
    								customItemValues));
    						
    						linesCounter++;
    						// Once 1000 records are buffered, they are inserted together and the
    						// list is emptied for reuse.
    						if (recordList.size() > 999) {
    							new DatabaseDirectAccess().insertRecordsWithCustomItemIds(
        								context,
        								userId,
        								recordList,
        								customItemIds);
    							recordList.clear();
    						}
    					}
    				}
    				// Counts every line, skipped ones included, so progress follows the position
    				// in the file rather than the number of imported rows.
    				readLines++;
    				if (readLines % 10 == 0) {
    			    	publishProgress(String.valueOf((int) ((readLines / (float) amountDataRows) * 100)) + "%");
    			    }
    			}
    			
    			// Inserts the final partial batch of fewer than 1000 records.
    			if (recordList.size() > 0) {
    				new DatabaseDirectAccess().insertRecordsWithCustomItemIds(
        						context,
        						userId,
        						recordList,
        						customItemIds);
					recordList.clear();
    			}
    			
    			long importEndTime = System.currentTimeMillis();
    			long importDuration = importEndTime - importStartTime;
    			
    			// Reports the number of imported rows and the elapsed seconds; for example, 2500
    			// ms is shown as 2.5.
    			message = context.getString(R.string.importCsv_importSuccess,
    					dataSetName,
    					linesCounter,
    					importDuration / 1000f);
    			retCode = 7;
    		} catch (IOException ioe) {
    			// The full stack trace goes into the message so that ErrorReportSpan can mail it.
    			StringWriter sw = new StringWriter();
    			PrintWriter pw = new PrintWriter(sw);
    			ioe.printStackTrace(pw);
    			String stacktraceString = ioe.toString() + "\ndetails:\n" + sw.toString();
    			ErrorReportSpan clickSpan = new ErrorReportSpan(this, stacktraceString);
    			
    			// The spans are applied through applyStyleSpans with the "##" marker;
    			// ErrorReportSpan makes that part clickable so the stack trace can be sent by
    			// mail.
    			message = WeightMeterUtils.applyStyleSpans(
    					context.getString(R.string.importCsv_importError, stacktraceString),
    					"##",
    					new RelativeSizeSpan(0.75f),
    					new ForegroundColorSpan(Color.RED),
    					clickSpan); 
    			
				retCode = 2;
    		} finally {
    			// Closing the BufferedReader also closes the FileReader it wraps.
    			if (buffRead != null) {
    				try {
    					buffRead.close();
    				} catch (IOException ioe) {
    					// failed to close resources
    				}
    			}
    		}
    	}
    	
    	return retCode;
    	
    }
	
	/* Helpers */
    
    protected void showResult(Integer retCode) {
        // Passes the final code and message with an empty progress text.
        if (listener != null) {
            listener.onStatusUpdate(retCode, message, "");
        }
    }
    
    protected void showProgress(String... values) {
        // Forwards only single-value updates, which carry the percentage text, together with the
        // reading-data status.
        if (values.length == 1 && listener != null) {
            listener.onStatusUpdate(0, values[0], context.getString(R.string.general_textStatusReadingData));
        }
    }
    
    /**
     * Picks a converter by the custom item's kind (unit) and applies the column's unit
     * (weightUnit): 1 percentage, 2 length, 3 weight, 4 energy, 5 volume, 6 distance, 7 pressure,
     * 8 temperature; any other kind returns the value unchanged.
     */
    private double convertWeight(double value, int unit, int weightUnit) {
    	double result = value;
    	switch (unit) {
			case 1:
				result = UnitConverter.convertPercentage(value);
				break;
			case 2:
    			result = UnitConverter.convertLength(value, weightUnit, 4);
    			break;
			case 3:
				result = UnitConverter.convertWeight(value, weightUnit, 5);
				break;
			case 4:
				result = UnitConverter.convertEnergy(value, weightUnit, 2);
				break;
			case 5:
				result = UnitConverter.convertVolume(value, weightUnit, 3);
				break;
			case 6:
				result = UnitConverter.convertDistance(value, weightUnit, 0);
				break;
			case 7:
				result = UnitConverter.convertPressure(value, weightUnit, 3);
				break;
			case 8:
				result = UnitConverter.convertTemperature(value, weightUnit, 0);
				break;
			default:
				break;
		}
		return result;
    }
    
    /**
     * Counts newline bytes and adds one, so "a\nb\n" gives 3, which is one more than readLine
     * returns; a file with no newline, empty or not, gives 1, and a read failure gives -1.
     */
    private int countLines(File file) {
    	int count = -1;
    	InputStream is = null;
    	try {
    	    is = new BufferedInputStream(new FileInputStream(file));
    	    byte[] c = new byte[1024];
    	    count = 0;
    	    boolean empty = true;
    	    int readChars = 0;
    	    while ((readChars = is.read(c)) != -1) {
    	        empty = false;
    	        for (int i = 0; i < readChars; ++i) {
    	            if (c[i] == '\n') {
    	                ++count;
    	            }
    	        }
    	    }
    	    if (count == 0 && !empty) {
    	    	count = 1;
    	    } else {
    	    	count++;
    	    }
    	} catch (IOException e) {
    		count = -1;
    	} finally {
    	    if (is != null) {
    	    	try {
    	            is.close();
    	    	} catch (IOException e) {
    	    		
    	    	}
    	    }
    	}
    	return count;
    }
    
}
