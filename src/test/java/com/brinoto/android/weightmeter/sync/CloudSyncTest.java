/*
 * Runs the cloud sync, cloud backup and cloud import flows against Google Drive through
 * Robolectric, with the Drive classes supplied to the test. Each flow reports its final code to a
 * listener: Host for most calls, or the main screen when a menu entry drives it. run() and
 * fromMenu() poll the main looper until that report or the confirm dialog appears. setUp builds
 * one user, Anna, with an account address, a goal and two records, and holdAccount puts a matching
 * Google account on the device. The tests compare record weights and the per-user setting 22
 * between Anna and copies loaded on a simulated second device.
 */
package com.brinoto.android.weightmeter.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.brinoto.android.weightmeter.WeightMeterActivity;
import com.brinoto.android.weightmeter.contentprovider.Users;
import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.contentprovider.WeightRecords;
import com.brinoto.android.weightmeter.pojos.User;
import com.google.android.gms.drive.DriveId;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.drive.OpenFileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

	/** The screen a task reports to; keeps the last final code and message. */
	public static class Host extends Activity implements TaskMessageListener {
		/**
		 * The field is null until a report other than 0 or 27 arrives, and run() waits on exactly
		 * that.
		 */
		Integer code;
		CharSequence message;

		@Override
		public void onStatusUpdate(int retCode, CharSequence msg, CharSequence progress) {
			// Reports with code 0 or 27 are skipped, so neither can end run()'s wait or overwrite
			// a result.
			if (retCode != 0 && retCode != 27) {
				code = retCode;
				message = msg;
			}
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	private final WeightMeterDataAccess access = WeightMeterDataAccess.getInstance();
	private Host host;
	private long anna;

	@Before
	public void setUp() {
		// External storage is mounted, which the sync log and the local files need.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = Robolectric.buildActivity(Host.class).setup().get();
		// a sync that an earlier test's main screen started may still hold the coordinator
		SyncCoordinator.getInstance().onTaskFinished(0, null, null);
		// SyncCoordinator is a singleton, so each test makes its own host the listener again.
		SyncCoordinator.getInstance().setListener(host);
		anna = access.createUser(resolver, "Anna", 1, "1990-05-01 00:00:00.000", 5, 170.0, 4, 0, null, 0, 0, 0,
				"-1:-2:-3", null, "a@b.c", null, 3, 0, null);
		access.createWeightGoal(resolver, anna, 60.0, "2026-12-31 00:00:00.000");
		access.createWeightRecord(resolver, anna, 65.5, 170.0, -1, "2026-11-01 07:00:00.000", 700, "first");
		access.createWeightRecord(resolver, anna, 64.0, 170.0, -1, "2026-11-08 07:00:00.000", 700, null);
	}

	private void holdAccount() {
		// Without this account, each connection fails, as connectWithoutAccountFails shows with
		// codes 19, 2, 10 and 14.
		shadowOf(AccountManager.get(context)).addAccount(new Account("a@b.c", "com.google"));
	}

	/** Starts a task and runs the main looper until it reports its result. */
	private int run(Runnable start) throws InterruptedException {
		// Resetting the code keeps a result from an earlier run from ending this wait at once.
		host.code = null;
		start.run();
		// The loop tries at most 1000 times with a 10 ms sleep, about ten seconds. Idling runs the
		// posted main-thread work, and the sleep gives background threads time to finish.
		for (int i = 0; i < 1000 && host.code == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no result", host.code);
		return host.code;
	}

	private List<Double> weights(long userId) {
		List<Double> weights = new ArrayList<>();
		// Weights are read in ascending date order, so two users' lists are equal only when the
		// same weights appear in the same order.
		Cursor cursor = resolver.query(WeightRecords.contentUri, new String[] { "weight" }, "_id_user=?",
				new String[] { String.valueOf(userId) }, "date ASC");
		while (cursor.moveToNext()) {
			weights.add(cursor.getDouble(0));
		}
		cursor.close();
		return weights;
	}

	private long newestUser() {
		List ids = access.getAllUserIds(resolver);
		// The result is -1 when there are no users, and otherwise the largest id, which belongs to
		// the most recently created user.
		long newest = -1;
		for (Object id : ids) {
			newest = Math.max(newest, (Long) id);
		}
		return newest;
	}

	@Test
	public void setupUploadThenSetupDownloadAndAutomaticSyncCarryTheRecords() throws InterruptedException {
		holdAccount();
		final SyncCoordinator sync = SyncCoordinator.getInstance();
		// Setup and upload reports 21, and its message is the folder, written as a DriveId, a ';'
		// and a readable path.
		assertEquals(21, run(() -> sync.startSetupAndUpload(context, new User(anna, "a@b.c"))));
		final String folder = host.message.toString();
		assertTrue(folder, folder.endsWith(";Google Drive/weightmeter/sync_Anna"));
		// The first upload sets Anna's setting 22 to "1", and each later upload raises it by one.
		assertEquals("1", access.getUserSetting(resolver, anna, 22));
		// the user editor stores the folder with the user
		ContentValues values = new ContentValues();
		values.put("sync_folder", folder);
		resolver.update(Users.contentUri, values, "_id=?", new String[] { String.valueOf(anna) });

		// a second device picks the folder (the picker returns its DriveId) and loads it as a new user
		final String pickedId = DriveId.decodeFromString(folder.split(";")[0]).b();
		// User id -1 asks for a new user, and the message of code 22 is the id of the loaded copy.
		assertEquals(22, run(() -> sync.startSetupAndDownload(context, new User(-1L, "a@b.c", pickedId))));
		final long copy = Long.parseLong(host.message.toString());
		assertEquals("Anna", access.getUser(resolver, copy).getName());
		assertEquals(weights(anna), weights(copy));
		assertEquals(1, access.getWeightGoals(resolver, copy).size());
		assertEquals(folder, access.getUser(resolver, copy).getSyncFolder());

		// a change on the first user is uploaded after the edit, the start-up download brings it to the copy
		access.createWeightRecord(resolver, anna, 63.0, 170.0, -1, "2026-11-15 07:00:00.000", 700, null);
		// true marks an automatic upload after an edit; it reports 15 and raises setting 22 from
		// "1" to "2".
		assertEquals(15, run(() -> sync.startUpload(context, new User(anna), true)));
		assertEquals("2", access.getUserSetting(resolver, anna, 22));
		// The start-up download reports 16 and brings the third record to the copy.
		assertEquals(16, run(() -> sync.startDownload(context)));
		assertEquals(weights(anna), weights(copy));
		assertEquals(3, weights(copy).size());
		// nothing new: both users are up to date
		assertEquals(11, run(() -> sync.startDownload(context)));
	}

	@Test
	public void automaticSyncKeepsToTheUsersSyncSetting() throws InterruptedException {
		holdAccount();
		final SyncCoordinator sync = SyncCoordinator.getInstance();
		run(() -> sync.startSetupAndUpload(context, new User(anna, "a@b.c")));
		ContentValues values = new ContentValues();
		values.put("sync_folder", host.message.toString());
		// With sync_setting 2, the automatic upload below is refused with code 12 and nothing is
		// sent.
		values.put("sync_setting", 2); // download only
		resolver.update(Users.contentUri, values, "_id=?", new String[] { String.valueOf(anna) });
		assertEquals(12, run(() -> sync.startUpload(context, new User(anna), true)));
		// a manual upload goes on regardless of the setting; a manual download then finds nothing new
		assertEquals(26, run(() -> sync.startUpload(context, new User(anna), false)));
		// Passing false marks a manual download, which reports 24 because the manual upload just
		// before left the cloud with nothing newer.
		assertEquals(24, run(() -> sync.startDownloadWithMode(context, new User(anna), false)));
	}

	/** Picks a main screen's menu entry and returns the text of the dialog it ends with. */
	private String fromMenu(WeightMeterActivity home, int item) throws InterruptedException {
		home.onOptionsItemSelected(new RoboMenuItem(item));
		DialogFragment dialog = null;
		// The wait tries at most 1000 times, about ten seconds, for the confirm dialog that each
		// menu flow ends with.
		for (int i = 0; i < 1000 && dialog == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog_CONFIRM");
		}
		// Dismissing the dialog removes it under its tag, so the next menu pick waits for its own
		// dialog, not this one.
		dialog.dismissAllowingStateLoss();
		shadowOf(Looper.getMainLooper()).idle();
		// The text is read from the fragment's "message" argument, which still holds it after the
		// dismiss.
		return dialog.getArguments().getCharSequence("message").toString();
	}

	@Test
	public void syncNowOnTheMainScreenLoadsNewerCloudDataOrUploadsNewerDeviceData() throws InterruptedException {
		holdAccount();
		final SyncCoordinator sync = SyncCoordinator.getInstance();
		run(() -> sync.startSetupAndUpload(context, new User(anna, "a@b.c")));
		final String folder = host.message.toString();
		// Anna syncs by hand only; a second device holds a copy of her
		ContentValues values = new ContentValues();
		values.put("sync_folder", folder);
		// sync_setting 0 means Anna syncs only by hand, so the start-up download below leaves her
		// alone.
		values.put("sync_setting", 0);
		resolver.update(Users.contentUri, values, "_id=?", new String[] { String.valueOf(anna) });
		run(() -> sync.startSetupAndDownload(context, new User(-1L, "a@b.c", DriveId.decodeFromString(folder.split(";")[0]).b())));
		final long copy = Long.parseLong(host.message.toString());
		// the copy's new record makes the cloud copy newer than Anna's data
		access.createWeightRecord(resolver, copy, 63.0, 170.0, -1, "2026-11-15 07:00:00.000", 700, null);
		// The manual upload from the copy raises the cloud version above Anna's local one.
		run(() -> sync.startUpload(context, new User(copy), false));

		// Setting 1 holds Anna's id when the main screen is built, and its list then shows her
		// records.
		access.updateSettingValue(resolver, 1, String.valueOf(anna));
		final ActivityController<WeightMeterActivity> controller = Robolectric.buildActivity(WeightMeterActivity.class);
		// the start-up download leaves a user with manual sync alone
		assertEquals(11, run(controller::create));
		final WeightMeterActivity home = controller.start().resume().visible().get();
		assertEquals(home.getString(R.string.userEdit_syncingDataLoaded), fromMenu(home, R.id.home_menu_syncNow));
		assertEquals(weights(copy), weights(anna));
		// The list shows three rows: Anna's two records plus the copy's record loaded by the sync.
		assertEquals(3, ((ListView) home.findViewById(R.id.home_listView)).getAdapter().getCount());
		// A second sync finds nothing newer and reports up to date.
		assertEquals(home.getString(R.string.userEdit_syncingDataUpToDate), fromMenu(home, R.id.home_menu_syncNow));

		// the device's data is newer: the entry uploads it and the cloud version rises
		access.createWeightRecord(resolver, anna, 62.0, 170.0, -1, "2026-11-22 07:00:00.000", 700, null);
		// Anna's setting 22 is set to "3", and the upload below raises the cloud version from
		// there.
		access.updateUserSettingForUser(resolver, anna, 22, "3");
		assertEquals(home.getString(R.string.userEdit_syncingDataUploaded), fromMenu(home, R.id.home_menu_syncNow));
		// run() waits on host, so host is made the listener again after the main screen's menu
		// flows.
		SyncCoordinator.getInstance().setListener(host);
		assertEquals(23, run(() -> sync.startDownloadWithMode(context, new User(copy), false)));
		assertEquals(weights(anna), weights(copy));
		// The copy takes the cloud version, "4", one above Anna's "3", from the upload the menu
		// entry made.
		assertEquals("4", access.getUserSetting(resolver, copy, 22));
	}

	@Test
	public void uploadNowSendsTheRecordsOfAUserWithManualSync() throws InterruptedException {
		final SyncCoordinator sync = SyncCoordinator.getInstance();
		ContentValues values = new ContentValues();
		// The folder points at the Drive root with a readable path, so the upload is tried before
		// any real folder exists.
		values.put("sync_folder", "DriveId:root;Google Drive/weightmeter/sync_Anna");
		values.put("sync_setting", 0);
		resolver.update(Users.contentUri, values, "_id=?", new String[] { String.valueOf(anna) });
		access.updateSettingValue(resolver, 1, String.valueOf(anna));
		final ActivityController<WeightMeterActivity> controller = Robolectric.buildActivity(WeightMeterActivity.class);
		assertEquals(11, run(controller::create));
		final WeightMeterActivity home = controller.start().resume().visible().get();
		// without the account on the device the upload shows the error
		assertTrue(fromMenu(home, R.id.home_menu_uploadNow).contains("a@b.c"));

		holdAccount();
		SyncCoordinator.getInstance().setListener(host);
		run(() -> sync.startSetupAndUpload(context, new User(anna, "a@b.c")));
		final String folder = host.message.toString();
		values.put("sync_folder", folder);
		resolver.update(Users.contentUri, values, "_id=?", new String[] { String.valueOf(anna) });
		run(() -> sync.startSetupAndDownload(context, new User(-1L, "a@b.c", DriveId.decodeFromString(folder.split(";")[0]).b())));
		final long copy = Long.parseLong(host.message.toString());
		// The version is read before the upload, so the check below can require exactly one step
		// up.
		final String version = access.getUserSetting(resolver, anna, 22);
		// Anna's new record: the download finds nothing newer, the upload sends it
		access.createWeightRecord(resolver, anna, 68.7, 170.0, -1, "2026-11-22 07:00:00.000", 700, null);
		// The main screen becomes the listener, so the menu flows end in its confirm dialog, which
		// fromMenu reads.
		SyncCoordinator.getInstance().setListener(home);
		// Sync now first downloads, and nothing in the cloud is newer than Anna's data; the upload
		// entry then sends her new record.
		assertEquals(home.getString(R.string.userEdit_syncingDataUpToDate), fromMenu(home, R.id.home_menu_syncNow));
		assertEquals(home.getString(R.string.userEdit_syncingDataUploaded), fromMenu(home, R.id.home_menu_uploadNow));
		assertEquals(String.valueOf(Long.parseLong(version) + 1), access.getUserSetting(resolver, anna, 22));
		SyncCoordinator.getInstance().setListener(host);
		assertEquals(23, run(() -> sync.startDownloadWithMode(context, new User(copy), false)));
		assertEquals(weights(anna), weights(copy));
		assertTrue(weights(copy).contains(68.7));
	}

	@Test
	public void cloudBackupLandsInTheDriveAndImportsAsNewUser() throws InterruptedException {
		holdAccount();
		// A finished cloud backup reports code 8, and its message names the file's path in the
		// Drive.
		assertEquals(8, run(() -> new CloudBackupTask(host, context, anna).execute()));
		assertTrue(host.message.toString(), host.message.toString().contains("GoogleDrive/weightmeter/backup_"));

		// the main screen's cloud import: the account, then the backup file the picker lists
		final WeightMeterActivity home = Robolectric.buildActivity(WeightMeterActivity.class).setup().get();
		// The import first asks for an account; the result fed back with the "authAccount" extra
		// answers that request.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.home_menu_importCloudBackup));
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("authAccount", "a@b.c"));
		// After the account is chosen, the screen starts the Drive file picker, which is built
		// here from that same intent.
		final Intent pick = shadowOf(home).getNextStartedActivity();
		OpenFileActivity picker = Robolectric.buildActivity(OpenFileActivity.class, pick).setup().get();
		assertEquals(1, picker.getListAdapter().getCount());
		// Clicking the only listed file sets the picker's result intent, which is then passed back
		// to the main screen as the pick's result.
		shadowOf(picker.getListView()).performItemClick(0);
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// the import's end: the main screen shows the task's final status
		for (int i = 0; i < 500 && home.getSupportFragmentManager().findFragmentByTag("dialog_CONFIRM") == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The import creates a new user, so the largest id is the imported copy.
		long imported = newestUser();
		assertEquals("Anna_backup", access.getUser(resolver, imported).getName());
		assertEquals(weights(anna), weights(imported));
		assertEquals(1, access.getWeightGoals(resolver, imported).size());
	}

	@Test
	public void automaticCloudBackupKeepsOneFilePerUserAndNotesTheTime() throws InterruptedException {
		holdAccount();
		// Both runs report 9; the second must replace the file the first one wrote, not add
		// another.
		assertEquals(9, run(() -> new DriveBackupTask(host, context).execute()));
		assertEquals(9, run(() -> new DriveBackupTask(host, context).execute()));
		// Setting 24 holds the time of the backup as text, checked here only by its leading "20".
		assertTrue(access.getSettingValue(resolver, 24).startsWith("20"));
		Intent pick = new Intent(context, OpenFileActivity.class).putExtra("account", "a@b.c")
				.putExtra("mimeTypes", new String[] { "application/weightmeter" });
		OpenFileActivity picker = Robolectric.buildActivity(OpenFileActivity.class, pick).setup().get();
		assertEquals(1, picker.getListAdapter().getCount());
		// One file remains for the one user, in the automatic_backup folder.
		assertTrue(picker.getListAdapter().getItem(0).toString().startsWith("weightmeter/automatic_backup/"));
	}

	@Test
	public void connectWithoutAccountFails() throws Exception {
		final SyncCoordinator sync = SyncCoordinator.getInstance();
		// With no account on the device, setup reports 19, and the message names the missing
		// account's address.
		assertEquals(19, run(() -> sync.startSetupAndUpload(context, new User(anna, "a@b.c"))));
		assertTrue(host.message.toString().contains("a@b.c"));
		assertEquals(2, run(() -> new CloudBackupTask(host, context, anna).execute()));
		assertEquals(10, run(() -> new DriveBackupTask(host, context).execute()));
		// Importing from the Drive root still needs the connection, so it fails with code 2 like
		// the cloud backup.
		assertEquals(2, run(() -> new DriveImportTask(host, context, "a@b.c", DriveId.decodeFromString("DriveId:root")).execute()));

		// an automatic upload that cannot connect is written to the sync log
		ContentValues values = new ContentValues();
		// A stored folder makes the automatic upload try to connect, so the failure is reached.
		values.put("sync_folder", "DriveId:root;Google Drive/weightmeter/sync_Anna");
		resolver.update(Users.contentUri, values, "_id=?", new String[] { String.valueOf(anna) });
		assertEquals(14, run(() -> sync.startUpload(context, new User(anna), true)));
		File log = new File(com.brinoto.android.weightmeter.util.WeightMeterUtils.getDownloadsDirectoryPath(), "weightmeter/log.txt");
		// The loop waits at most 500 times, about five seconds, because the log file can be
		// written after the result has already been reported.
		for (int i = 0; i < 500 && !log.exists(); i++) {
			Thread.sleep(10);
		}
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("syncUploadData"));
	}
}
