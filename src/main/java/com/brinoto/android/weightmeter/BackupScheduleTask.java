package com.brinoto.android.weightmeter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.service.BackupServiceFree;
import com.brinoto.android.weightmeter.sync.DriveBackupTask;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Decides on a background thread whether to set a local backup alarm and whether to start a cloud
 * backup.
 */
final class BackupScheduleTask extends AsyncTask<Void, Void, Void> {

    final WeightMeterActivity activity;
    private final Context context;

    public BackupScheduleTask(WeightMeterActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    protected Void scheduleBackups(Void... dummy) {
        //Calculate and set alarm for automatic local backup if necessary
        //Check if automatic backup is necessary
        final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        // Stored backup dates are parsed as GMT timestamps with milliseconds.
        SDF.setTimeZone(TimeZone.getTimeZone("GMT"));

        //Get last backup date
        final String backupDateString =
                WeightMeterDataAccess.getInstance().getSettingValue(context.getContentResolver(), 20);

        //Parse the date
        boolean parseError = false;

        final Calendar lastSaveDateTime = Calendar.getInstance();
        lastSaveDateTime.setTimeZone(TimeZone.getDefault());
        try {
            lastSaveDateTime.setTime(SDF.parse(backupDateString));
        } catch (ParseException e) {
            // An unreadable last-backup date counts as overdue, so a backup is scheduled.
            parseError = true;
        }

        //Calculate the difference in days to last backup
        final Calendar backupTime = Calendar.getInstance();
        backupTime.setTimeZone(TimeZone.getDefault());
        // Math.abs makes a last date in the future count by its distance too, so -6 days also
        // schedules a backup.
        final double diffSaveInDays = WeightMeterUtils.fractionalDaysBetween(backupTime, lastSaveDateTime);

        //Backups are set to occur every 5 days, check if automatic backup is needed
        if (Math.abs(diffSaveInDays) >= 5 || parseError) {

            //At least 5 days have passed or the last date is unknown, schedule a backup in 30 minutes
            Log.d(WeightMeterActivity.TAG, "scheduling automatic backup in 30 mins, last backup " + diffSaveInDays + " days ago");

            // Seconds and milliseconds are cleared first, so 10:07:42.315 becomes 10:37:00.000.
            backupTime.set(Calendar.SECOND, 0);
            backupTime.set(Calendar.MILLISECOND, 0);
            backupTime.add(Calendar.MINUTE, 30);

            //Set a pending intent and an alarm
            final Intent backupIntent = new Intent(context, BackupServiceFree.class);
            // The data URI and action identify this intent for PendingIntent matching. With
            // request code 158 and flags 0, repeated runs reuse one PendingIntent, and
            // AlarmManager.set replaces the earlier alarm instead of adding another.
            backupIntent.setData(Uri.parse("custom://weightmeter_automatic_backup"));
            backupIntent.setAction("weightmeter_automatic_backup");

            //Get an alarm manager
            final AlarmManager backupAlarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            final PendingIntent pendingBackupIntent = PendingIntent.getService(context, 158, backupIntent, 0);

            //Set the alarm at the backup time
            backupAlarmManager.set(AlarmManager.RTC_WAKEUP, backupTime.getTimeInMillis(), pendingBackupIntent);
        } else {
            Log.d(WeightMeterActivity.TAG, "automatic local backup not yet needed, last backup " +
                    Math.abs(diffSaveInDays) + " days ago");
        }

        //Schedule a cloud backup run if one is not already running and there is a user with a saved cloud account
        if (!activity.cloudUpdateRunning) {
            if (WeightMeterDataAccess.getInstance().hasUsersWithCloudAccount(activity.getContentResolver())) {
                //Get last backup date
                final String cloudDateString =
                        WeightMeterDataAccess.getInstance().getSettingValue(context.getContentResolver(), 24);

                //Parse the date
                boolean parseErrorCloud = false;

                final Calendar lastCloudBackupDateTime = Calendar.getInstance();
                lastCloudBackupDateTime.setTimeZone(TimeZone.getDefault());
                try {
                    lastCloudBackupDateTime.setTime(SDF.parse(cloudDateString));
                } catch (ParseException e) {
                    parseErrorCloud = true;
                }

                //Calculate the difference in days to last backup
                backupTime.setTimeInMillis(System.currentTimeMillis());
                backupTime.setTimeZone(TimeZone.getDefault());
                // backupTime was moved 30 minutes ahead above, and the reset just before this
                // measures the cloud gap from now.
                final double diffCloudBackupInDays = WeightMeterUtils.fractionalDaysBetween(backupTime, lastCloudBackupDateTime);

                // Cloud backups use 4 days instead of 5, and a parse failure again starts one. The
                // running flag is set before execute so later runs skip this branch.
                if (Math.abs(diffCloudBackupInDays) >= 4 || parseErrorCloud) {

                    //At least 4 days have passed or the last date is unknown, start a cloud backup now
                    activity.cloudUpdateRunning = true;

                    //Start sync
                    final DriveBackupTask driveSyncer = new DriveBackupTask(activity, activity.getApplicationContext());

                    driveSyncer.execute();
                } else {
                    Log.d(WeightMeterActivity.TAG, "automatic cloud backup not yet needed, last cloud backup " +
                            Math.abs(diffCloudBackupInDays) + " days ago");
                }
            } else {
                Log.d(WeightMeterActivity.TAG, "cloud backup not needed, no user has a cloudAccount set");
            }
        } else {
            Log.d(WeightMeterActivity.TAG, "cloud backup is already running");
        }

        return null;
    }


    @Override
    protected Void doInBackground(Void... dummy) {
        return scheduleBackups(dummy);
    }

}
