/*
 * Drives BackupServiceFree with the same intent the backup alarm uses and checks what it writes to
 * disk. One backup file is written per user in the downloads weightmeter folder, and setting 20
 * moves to the current GMT time. A second start with a null intent, as after a sticky restart,
 * must leave that setting unchanged.
 */
package com.brinoto.android.weightmeter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupServiceFreeTest {

	@Test
	public void automaticBackupWritesAFilePerUserAndRecordsItsTime() {
		// The storage state is set to mounted so that the service writes into the downloads
		// directory instead of skipping the backup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		WeightMeterDataAccess db = WeightMeterDataAccess.getInstance();
		long anna = db.createUser(cr, "Anna", 1, null, 0, 170.0, 4, 0, null, 0, 0, 0, "-1:-2:-3", null, null, null, 0, -1, null);
		// Only Bob gets a record, yet both users must get a file, so a user with no records is
		// still backed up.
		long bob = db.createUser(cr, "Bob Smith", 2, null, 0, 180.0, 4, 0, null, 0, 0, 0, "-1:-2:-3", null, null, null, 0, -1, null);
		db.createWeightRecord(cr, bob, 80.0, 180.0, -1, "2026-03-01 06:30:00.000", 630, null);
		// The value read here is compared after the run to show that the service wrote a new one.
		String before = db.getSettingValue(cr, 20);

		// the intent BackupScheduleTask arms the alarm with
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackupServiceFree.class);
		// The data URI and the action are both set to match the armed alarm's intent.
		intent.setData(Uri.parse("custom://weightmeter_automatic_backup"));
		intent.setAction("weightmeter_automatic_backup");
		Robolectric.buildService(BackupServiceFree.class, intent).create().startCommand(0, 1);

		File dir = new File(WeightMeterUtils.getDownloadsDirectoryPath(), "weightmeter");
		assertTrue(new File(dir, "automatic_backup_" + anna + "_Anna.wd").length() > 0);
		// A file name is built from the user id and the name with its space removed, so "Bob
		// Smith" becomes "BobSmith".
		assertTrue(new File(dir, "automatic_backup_" + bob + "_BobSmith.wd").length() > 0);
		// The folder holds exactly the two files, one per user.
		assertEquals(2, dir.list().length);
		String after = db.getSettingValue(cr, 20);
		assertNotEquals(before, after);
		// The first 13 characters are the date and the hour, so the stored value must be a GMT
		// timestamp from this same hour.
		assertEquals(WeightMeterUtils.getCurrentTimestampGmt().substring(0, 13), after.substring(0, 13));
		// a sticky restart brings no intent and backs up nothing
		Robolectric.buildService(BackupServiceFree.class).create().get().onStartCommand(null, 0, 2);
		// A null intent leaves setting 20 unchanged, so the restart wrote nothing.
		assertEquals(after, db.getSettingValue(cr, 20));
	}
}
