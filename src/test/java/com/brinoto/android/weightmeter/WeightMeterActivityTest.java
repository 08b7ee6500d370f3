/*
 * Exercises the main screen under Robolectric. It covers which user the screen shows (from the
 * "_id" extra, stored setting 1, the user list or a lock pattern check), how it lists that user's
 * records, and which screens its menu, rows and buttons start. Users and records are seeded
 * through WeightMeterDataAccess. Most tests wait in waitForStartTasks until dataLoaded is set
 * before reading the ListView. Started screens are read back as intents from the activity's
 * shadow, and one test checks the Nx1Layout holding the buttons switching from a row to a column.
 */
package com.brinoto.android.weightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinoto.android.weightmeter.contentprovider.Users;
import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.widgets.Nx1Layout;
import com.brinoto.android.weightmeterfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import haibison.android.lockpattern.LockPatternActivity;

@RunWith(RobolectricTestRunner.class)
public class WeightMeterActivityTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final WeightMeterDataAccess access = WeightMeterDataAccess.getInstance();

	/** A user who weighs in pounds (unit 1) with two records stored in kg. */
	private long createUserWithTwoRecords() {
		// Unit 1 shows in the list as lb; the 70.0 and 80.0 records are a week apart, and the
		// later one has a note.
		final long userId = access.createUser(resolver, "Ben", 2, "1980-01-01 00:00:00.000", 1, 180.0, 4, 0, null, 0, 0, 0,
				"-1:-2:-3", null, null, null, 0, 0, null);
		access.createWeightRecord(resolver, userId, 70.0, 180.0, -1, "2026-01-01 07:00:00.000", 700, null);
		access.createWeightRecord(resolver, userId, 80.0, 180.0, -1, "2026-01-08 07:00:00.000", 700, "note");
		return userId;
	}

	private static void waitForStartTasks(WeightMeterActivity activity) throws InterruptedException {
		// Polls for up to 5 seconds of uptime, sleeping 10 ms and running the main looper each
		// round so queued work gets handled; on timeout it returns quietly and the assertions that
		// follow fail instead.
		for (long end = SystemClock.uptimeMillis() + 5000; !activity.dataLoaded && SystemClock.uptimeMillis() < end; ) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String weightOfRow(ListView list, int position) {
		// Builds a fresh row with no view to recycle and joins main text, sub text, a space and
		// the unit, giving e.g. "176.37 lb".
		final View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.home_rowWeightMain)).getText().toString()
				+ ((TextView) row.findViewById(R.id.home_rowWeightSub)).getText()
				+ " " + ((TextView) row.findViewById(R.id.home_rowWeightUnit)).getText();
	}

	@Test
	public void listsTheUsersRecordsNewestFirstInTheUsersUnitAndRemembersTheUser() throws Exception {
		final long userId = createUserWithTwoRecords();
		// the widget opens the app on its user
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeightMeterActivity.class).putExtra("_id", userId);
		// The "_id" extra picks the user, as when the widget opens the app.
		final WeightMeterActivity activity = Robolectric.buildActivity(WeightMeterActivity.class, intent).setup().get();
		waitForStartTasks(activity);

		final ListView list = (ListView) activity.findViewById(R.id.home_listView);
		assertEquals(2, list.getAdapter().getCount());
		// Rows are newest first: the 80.0 kg record of 2026-01-08 shows as 80 × 2.20462 ≈ 176.37
		// lb, and the 70.0 kg one as 154.32 lb.
		assertEquals("176.37 lb", weightOfRow(list, 0));
		assertEquals("154.32 lb", weightOfRow(list, 1));
		assertEquals("Ben", activity.getSupportActionBar().getTitle());
		// Setting 1 now holds the opened user's id; the later tests set it to make the screen open
		// on a user without an extra.
		assertEquals(String.valueOf(userId), access.getSettingValue(resolver, 1));
	}

	@Test
	public void withoutAUserItAsksForOneAndTakesTheUserPickedInTheUserList() throws Exception {
		final ActivityController<WeightMeterActivity> controller = Robolectric.buildActivity(WeightMeterActivity.class).setup();
		final WeightMeterActivity activity = controller.get();
		waitForStartTasks(activity);
		final TextView empty = (TextView) activity.findViewById(R.id.home_emptyText);
		// With neither an extra nor a stored user, the empty text asks for a user, and tapping it
		// opens the user list.
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(activity.getString(R.string.home_pleaseSelectAUser), empty.getText().toString());

		empty.performClick();
		final Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserListActivity.class.getName(), pick.getComponent().getClassName());

		final long userId = createUserWithTwoRecords();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("_id", userId));
		// Pausing and resuming makes the screen load the user returned by the list, who is also
		// stored in setting 1.
		controller.pause().resume();
		assertEquals(2, ((ListView) activity.findViewById(R.id.home_listView)).getAdapter().getCount());
		assertEquals(String.valueOf(userId), access.getSettingValue(resolver, 1));
	}

	@Test
	public void multiSelectDeletesTheSelectedRecords() throws Exception {
		final long userId = createUserWithTwoRecords();
		access.updateSettingValue(resolver, 1, String.valueOf(userId));
		final WeightMeterActivity activity = Robolectric.buildActivity(WeightMeterActivity.class).setup().get();
		waitForStartTasks(activity);
		final ListView list = (ListView) activity.findViewById(R.id.home_listView);
		final long first = list.getAdapter().getItemId(0);
		final long second = list.getAdapter().getItemId(1);

		// A long press on row 0 starts selection with that row; a click on row 1 during selection
		// adds it instead of opening the record.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, first);
		list.performItemClick(null, 1, second);
		assertEquals(2, activity.adapter.getSelectedCount());
		// Runs delete through a new callback bound to the activity and its current action mode;
		// both records go, and the empty text switches to the no-records message.
		new RecordActionModeCallback(activity).onActionItemClicked(activity.actionMode,
				new RoboMenuItem(R.id.contextmenu_general_delete));

		assertEquals(0, access.countWeightRecordsForUser(resolver, userId));
		assertEquals(activity.getString(R.string.general_textNoRecords),
				((TextView) activity.findViewById(R.id.home_emptyText)).getText().toString());
	}

	@Test
	public void theMenuARowAndThePhotoButtonOpenTheActiveUsersScreens() throws Exception {
		final long userId = createUserWithTwoRecords();
		access.updateSettingValue(resolver, 1, String.valueOf(userId));
		final WeightMeterActivity activity = Robolectric.buildActivity(WeightMeterActivity.class).setup().get();
		waitForStartTasks(activity);

		// Add record passes only the user id; a row tap passes the tapped record's id; the chart
		// gets the user id.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.home_menu_addRecord));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeightEditActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(userId, next.getLongExtra("_id", -1));
		assertFalse(next.hasExtra("_id_weight_record"));

		final ListView list = (ListView) activity.findViewById(R.id.home_listView);
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(list.getAdapter().getItemId(0), next.getLongExtra("_id_weight_record", -1));

		activity.findViewById(R.id.home_buttonCreatePhotoList).performClick();
		assertEquals(UserPhotoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.home_menu_chart));
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(userId, next.getLongExtra("_id", -1));

		// the BMI and body-fat info marks an estimated body fat only when the age is known
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.home_menu_bmiBodyfatInfo));
		// With the seeded birthday the info screen gets the body-fat highlight; once the birthday
		// is cleared below, only the BMI highlight is passed.
		assertTrue(shadowOf(activity).getNextStartedActivity().hasExtra("bfHighlightMale"));
		final ContentValues noBirthday = new ContentValues();
		noBirthday.putNull("birthday");
		resolver.update(Users.contentUri, noBirthday, "_id=?", new String[] { String.valueOf(userId) });
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.home_menu_bmiBodyfatInfo));
		next = shadowOf(activity).getNextStartedActivity();
		assertTrue(next.hasExtra("bmiHighlight"));
		assertFalse(next.hasExtra("bfHighlightMale"));
	}

	@Test
	public void theButtonRowTurnsIntoAColumnWhenTheOrientationChanges() {
		final WeightMeterActivity activity = Robolectric.buildActivity(WeightMeterActivity.class).setup().get();
		// The photo-list button's parent is the Nx1Layout; two buttons are added so that children
		// 1 and 2 can be compared.
		final Nx1Layout buttons = (Nx1Layout) activity.findViewById(R.id.home_buttonCreatePhotoList).getParent();
		buttons.addView(new Button(activity));
		buttons.addView(new Button(activity));
		shadowOf(Looper.getMainLooper()).idle();
		// By default the buttons sit side by side with equal tops; orientation 0 stacks them with
		// equal left edges, and child 2 starts at or below the bottom of child 1.
		assertEquals(buttons.getChildAt(1).getTop(), buttons.getChildAt(2).getTop());

		buttons.setScreenOrientation(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(buttons.getChildAt(1).getLeft(), buttons.getChildAt(2).getLeft());
		assertTrue(buttons.getChildAt(2).getTop() >= buttons.getChildAt(1).getBottom());
	}

	@Test
	public void aProtectedUserIsShownOnlyAfterTheRightPattern() throws Exception {
		// This user is created so that opening them asks for a lock pattern first; setting 1 makes
		// them the user opened at start.
		final long userId = access.createUser(resolver, "Cleo", 1, null, 5, 165.0, 4, 0, null, 0, 0, 0, "-1:-2:-3", "0123",
				null, null, 0, 0, null);
		access.createWeightRecord(resolver, userId, 60.0, 165.0, -1, "2026-01-01 07:00:00.000", 700, null);
		access.updateSettingValue(resolver, 1, String.valueOf(userId));

		ActivityController<WeightMeterActivity> controller = Robolectric.buildActivity(WeightMeterActivity.class).setup();
		WeightMeterActivity activity = controller.get();
		Intent ask = shadowOf(activity).getNextStartedActivity();
		// The screen starts an intent whose action is LockPatternActivity.b, and keeps the list
		// hidden until the check passes.
		assertEquals(LockPatternActivity.b, ask.getAction());
		assertEquals(View.GONE, activity.findViewById(R.id.home_listView).getVisibility());
		// a wrong pattern leads to the user list
		shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
		// A cancelled check sends the user to the user list instead.
		assertEquals(UserListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity = Robolectric.buildActivity(WeightMeterActivity.class).setup().get();
		ask = shadowOf(activity).getNextStartedActivity();
		// An OK result unlocks the user; after loadRecords is called directly, the single record
		// is listed and requiresPasswordCheck reports false.
		shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
		activity.loadRecords();
		assertEquals(1, ((ListView) activity.findViewById(R.id.home_listView)).getAdapter().getCount());
		assertFalse(access.requiresPasswordCheck(resolver, userId));
	}
}
