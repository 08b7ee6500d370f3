/*
 * Round-trips a user through a binary backup and a restore. BackupTask writes a ".wd" file for a
 * user with goals, custom items, photos and custom values. The main screen's restore menu then
 * reads that file back as a new user, and the test checks that fields and records match and that
 * custom item ids are remapped to the new ones. A second test feeds the reader a plain text file
 * and a gzipped object stream that holds no backup, and expects code 3 with no user created.
 */
package com.brinoto.android.weightmeter.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.brinoto.android.weightmeter.WeightMeterActivity;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.pojos.CustomItem;
import com.brinoto.android.weightmeter.pojos.CustomItemValue;
import com.brinoto.android.weightmeter.pojos.PhotoRecord;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.pojos.WeightGoal;
import com.brinoto.android.weightmeter.pojos.WeightRecord;
import com.brinoto.android.weightmeterfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	/**
	 * The host receives the tasks' final status codes, which are checked after each run.
	 */
	private TaskHostActivity host;
	private ContentResolver cr;
	private final WeightMeterDataAccess db = WeightMeterDataAccess.getInstance();

	@Before
	public void setUp() {
		// AsyncTask work runs inline on the calling thread, so each task's background part ends
		// before run() idles the looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		host = Robolectric.buildActivity(TaskHostActivity.class).setup().get();
		cr = host.getContentResolver();
	}

	/**
	 * execute() does the background work at once, and idling the main looper delivers the posted
	 * results to the host.
	 */
	private void run(android.os.AsyncTask<Void, ?, ?> task) {
		task.execute();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backupRestoresAsEqualNewUser() {
		long userId = db.createUser(cr, "Anna", 1, "1990-05-01 00:00:00.000", 1, 170.0, 4, 2, null, 1, 2, 0,
				"-1:-2:-3", null, null, null, 0, 70.0, "2026-01-01 08:00:00.000");
		db.createWeightGoal(cr, userId, 60.0, "2026-12-31 00:00:00.000");
		// A goal with a null date is included, so the backup must handle a missing date.
		db.createWeightGoal(cr, userId, 58.0, null);
		db.createCustomItem(cr, userId, "Steps", 0, 0, 0);
		long waist = db.createCustomItem(cr, userId, "Waist", 2, 4, 1);
		// The middle slot of the home screen details holds the Waist item's id, so the restore has
		// to rewrite it to the new item's id.
		db.updateUserHomeScreenDetails(cr, userId, "-1:" + waist + ":-3");
		long first = db.createWeightRecord(cr, userId, 65.5, 170.0, 22.5, "2026-11-01 07:00:00.000", 700, "first");
		db.createWeightRecord(cr, userId, 64.0, 170.0, -1, "2026-11-08 07:00:00.000", 700, null);
		db.createPhotoRecord(cr, first, userId, "file:///photo1.jpg");
		// The photo and the custom value both hang on the first record, which the test later reads
		// back as the oldest restored record.
		db.createCustomItemValue(cr, first, userId, waist, 80.5);

		run(new BackupTask(host, host.getApplicationContext(), userId));
		// The task reports code 8 when the backup is written, and the file's path arrives as the
		// progress info.
		assertEquals(8, host.code);
		File file = new File(host.info.toString());
		// The name starts with "backup_" and ends with the user's name, which tells this file
		// apart from the automatic backups.
		assertTrue(file.getName(), file.getName().startsWith("backup_") && file.getName().endsWith("_Anna.wd"));

		// restored from the main screen's menu, whose dialog lists the backup file
		WeightMeterActivity home = Robolectric.buildActivity(WeightMeterActivity.class).setup().get();
		// Picking the restore entry opens a dialog that lists the backup files, and idling the
		// looper lets it appear.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.home_menu_restore));
		shadowOf(Looper.getMainLooper()).idle();
		ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(file.getName(), files.getAdapter().getItem(0));
		// Clicking row 0 restores the file, and the new user becomes the latest user id.
		files.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		long newId = db.getLatestUserId(cr);
		User copy = db.getUser(cr, newId);
		User original = db.getUser(cr, userId);
		// The restored user keeps the original's data but takes the name with "_backup" added.
		assertEquals("Anna_backup", copy.getName());
		assertEquals(original.getBirthday(), copy.getBirthday());
		assertEquals(original.getWeightUnit(), copy.getWeightUnit());
		assertEquals(original.getDateFormat(), copy.getDateFormat());
		assertEquals(original.getStartWeightDate(), copy.getStartWeightDate());
		assertTrue(original.isSameAs(copy));
		List items = db.getCustomItemsForUser(cr, newId);
		assertEquals(2, items.size());
		// Index 1 is Waist because the items come back in the order they were created, after
		// Steps.
		CustomItem newWaist = (CustomItem) items.get(1);
		assertTrue(((CustomItem) db.getCustomItemsForUser(cr, userId).get(1)).isSameAs(newWaist));
		// The home screen details now name the new Waist id, so the old id did not leak into the
		// copy.
		assertEquals("-1:" + newWaist.getCustomItemId() + ":-3", copy.getHomeScreenDetails());

		assertEquals(2, db.countWeightRecordsForUser(cr, newId));
		WeightRecord restored = db.getOldestWeightRecord(cr, newId);
		// The record is read again by id, and its photo and custom value lists are checked below.
		restored = db.getWeightRecord(cr, restored.getId());
		assertEquals("2026-11-01 07:00:00.000", restored.getDate());
		assertEquals(700, restored.getTime());
		assertEquals("first", restored.getNote());
		assertEquals(65.5, restored.getWeight(), 0.001);
		assertEquals(170.0, restored.getHeight(), 0.001);
		assertEquals(22.5, restored.getBodyfat(), 0.001);
		assertEquals("file:///photo1.jpg", ((PhotoRecord) restored.getPhotoList().get(0)).getPhotoUri());
		CustomItemValue value = (CustomItemValue) restored.getCustomItemValueList().get(0);
		// The restored custom value points to the new Waist item, not to the original's id.
		assertEquals(newWaist.getCustomItemId(), value.getCustomItemId());
		assertEquals(80.5, value.getValue(), 0.001);
	}

	@Test
	public void fileWithoutBackupDataIsReported() throws Exception {
		File dir = host.getFilesDir();
		File plain = new File(dir, "notes.wd");
		FileOutputStream out = new FileOutputStream(plain);
		out.write("just text".getBytes("UTF-8"));
		out.close();
		run(new BinaryBackupReader(host, host.getApplicationContext(), plain));
		assertEquals(3, host.code);

		File zipped = new File(dir, "other.wd");
		java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(zipped)));
		oos.writeInt(42);
		oos.close();
		run(new BinaryBackupReader(host, host.getApplicationContext(), zipped));
		assertEquals(3, host.code);
		// A failed read must create no user, and the database starts empty in each test.
		assertEquals(0, db.getAllUserIds(cr).size());
	}
}
