/*
 * Drives the weight entry screen end to end under Robolectric. Each test opens WeightEditActivity
 * with the extras the main screen uses, then acts on its views, menu, dialogs and started
 * activities through shadows. It then reads what was stored back through WeightMeterDataAccess or
 * the records provider. The open, typeWeight and save helpers cover adding (no record id) and
 * editing (record id given), and listed returns the user's rows the way the list screen queries
 * them. Results of started activities are fed back with receiveResult, so each flow runs in the
 * order a user would follow it.
 */
package com.brinoto.android.weightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.brinoto.android.weightmeter.contentprovider.Users;
import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.contentprovider.WeightRecordsVirtual;
import com.brinoto.android.weightmeter.pojos.CustomItemValue;
import com.brinoto.android.weightmeter.pojos.PhotoRecord;
import com.brinoto.android.weightmeter.pojos.WeightRecord;
import com.brinoto.android.weightmeterfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeightEditActivityTest {

	/**
	 * Resolver of the Robolectric application; the screen under test and the assertions both go
	 * through it, so they see the same provider data.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * Shared data-access singleton, used both to seed data and to read back what the screen saved.
	 */
	private final WeightMeterDataAccess access = WeightMeterDataAccess.getInstance();
	/**
	 * Id of the user made in setUp; every intent passes it as "_id" and listed() queries by it.
	 */
	private long userId;

	@Before
	public void setUp() {
		// Pins the default zone to GMT so a day picked in the date dialog is stored as that same
		// calendar day, whatever zone the host runs in.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		// male, born 1990, kg, 180 cm
		userId = access.createUser(resolver, "Bert", 2, "1990-05-01", 0, 180.0, 4, 0, null, 0, 0, 0,
				"-1:-2:-3", null, null, null, 0, 0, null);
	}

	/** The intents the main screen builds: add for the user, edit for a tapped row. */
	private WeightEditActivity open(long recordId) {
		// The user id always goes in "_id"; passing -1 leaves out "_id_weight_record", which opens
		// the screen to add a record rather than edit one.
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeightEditActivity.class)
				.putExtra("_id", userId);
		if (recordId != -1) {
			intent.putExtra("_id_weight_record", recordId);
		}
		// setup() takes the activity through create, start and resume, so its views and options
		// menu exist when this returns.
		return Robolectric.buildActivity(WeightEditActivity.class, intent).setup().get();
	}

	/**
	 * Depth-first search of the view tree, root included, returning the first view of the given
	 * type in child order, or null when none matches. It reaches the DatePicker, which lives in
	 * the dialog's window rather than the activity's.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				final T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Sets the raw text only; empty and non-numeric input is rejected at save time, as
	 * emptyOrUnparsableWeightIsNotSaved checks.
	 */
	private void typeWeight(WeightEditActivity activity, String text) {
		((EditText) activity.findViewById(R.id.weightEdit_weight)).setText(text);
	}

	private void save(WeightEditActivity activity) {
		// Clicking through the shadow dispatches to the activity's options-item handling, just as
		// tapping the save action would.
		shadowOf(activity).clickMenuItem(R.id.weightEdit_menu_save);
	}

	private Cursor listed() {
		// Asks the virtual records view for this user's rows, newest first; the user id travels
		// only as a selection argument, with no selection string.
		return resolver.query(WeightRecordsVirtual.contentUri, null, null, new String[] { String.valueOf(userId) },
				"date DESC");
	}

	@Test
	public void addRecordWithDateAndNoteIsStoredAndListed() {
		final WeightEditActivity activity = open(-1);
		typeWeight(activity, "72.5");

		activity.findViewById(R.id.weightEdit_date).performClick();
		// Tapping the date field shows an AlertDialog, which is the latest dialog at this point.
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so (2026, 2, 14) is 14 March 2026, which is why the stored date
		// must start with "2026-03-14 ".
		find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(2026, 2, 14);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs anything queued on the main looper so the picked date reaches the screen before the
		// note step.
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.weightEdit_note).performClick();
		// The note field starts EditNoteActivity for a result instead of editing inline.
		final ShadowActivity.IntentForResult note = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EditNoteActivity.class.getName(), note.intent.getComponent().getClassName());
		// Delivers the note under "editnote_TEXT", the key the screen takes it from, as shown by
		// the stored note below.
		shadowOf(activity).receiveResult(note.intent, Activity.RESULT_OK,
				new Intent().putExtra("editnote_TEXT", "after run"));

		save(activity);
		// A successful save finishes the screen with RESULT_OK and returns the new record's id as
		// "_id" in the result intent.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		final long recordId = shadowOf(activity).getResultIntent().getLongExtra("_id", -1);

		final Cursor cursor = listed();
		// A single row shows one insert; only the day prefix of the stored date is compared, not
		// its time part.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(recordId, cursor.getLong(cursor.getColumnIndex("_id")));
		assertEquals(72.5, cursor.getDouble(cursor.getColumnIndex("weight")), 0.001);
		assertTrue(cursor.getString(cursor.getColumnIndex("date")).startsWith("2026-03-14 "));
		assertEquals("after run", cursor.getString(cursor.getColumnIndex("note")));
		cursor.close();
	}

	@Test
	public void editChangesRecordAndPhotosAndDeleteRemovesIt() {
		// Seeds an 80.0 record with a fixed date and attaches two photos, so the screen opens on
		// stored data.
		final long recordId = access.createWeightRecord(resolver, userId, 80.0, 180.0, -1, "2026-01-05 08:30:00.000",
				830, null);
		access.createPhotoRecord(resolver, recordId, userId, "file:///sdcard/a.jpg");
		access.createPhotoRecord(resolver, recordId, userId, "file:///sdcard/b.jpg");

		WeightEditActivity activity = open(recordId);
		assertEquals("80.0", ((EditText) activity.findViewById(R.id.weightEdit_weight)).getText().toString());
		// The first child of the cover flow holds one view per attached photo, so two photos give
		// two children.
		final ViewGroup strip = (ViewGroup) activity.coverFlow.getChildAt(0);
		assertEquals(2, strip.getChildCount());

		// a tap shows the photo full screen on its page
		strip.getChildAt(1).performClick();
		final ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
		// A tap starts the detail screen for result with request code 117, passing the tapped
		// index (the second photo, so 1) and the adapter name as extras.
		assertEquals(117, detail.requestCode);
		assertEquals(1, detail.intent.getIntExtra("extra_image_id", -1));
		assertEquals("coverFlowWeightEdit", detail.intent.getStringExtra("extra_adapter_name"));

		// a long press offers to take the first photo off the record
		strip.getChildAt(0).performLongClick();
		// A long press opens an action mode kept in imageActionMode; its remove item takes the
		// photo off the record and ends the mode, which sets the field back to null.
		assertNotNull(activity.imageActionMode);
		activity.imageActionMode.getMenu().performIdentifierAction(R.id.weightEdit_contextmenu_removePhoto, 0);
		assertNull(activity.imageActionMode);

		typeWeight(activity, "78.4");
		save(activity);
		// Saving an edit updates the record in place: the weight changes, the seeded date stays,
		// one photo remains and the user still has one record.
		WeightRecord record = access.getWeightRecord(resolver, recordId);
		assertEquals(78.4, record.getWeight(), 0.001);
		assertEquals("2026-01-05 08:30:00.000", record.getDate());
		assertEquals(1, record.getPhotoList().size());
		assertEquals(1, access.countWeightRecordsForUser(resolver, userId));

		// Reopening the record and choosing delete finishes the screen and removes both the record
		// and its remaining photo.
		activity = open(recordId);
		shadowOf(activity).clickMenuItem(R.id.weightEdit_menu_delete);
		assertTrue(activity.isFinishing());
		assertEquals(0, access.countWeightRecordsForUser(resolver, userId));
		assertEquals(0, access.countPhotoRecordsForUser(resolver, userId));
	}

	/** The media store: a device scans the camera's output file; here the scan answers with a media Uri. */
	public static class MediaScan extends ContentProvider {
		/**
		 * Answers any method name and arguments with the same Bundle, holding a fixed media Uri
		 * under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			final Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as created, so the resolver routes calls for its
			// authority to it.
			return true;
		}

		/**
		 * The remaining operations do nothing and return null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void editsSurviveRecreatingTheScreen() {
		// Registers MediaScan under the media store authority, so media-store calls made by the
		// screen reach it.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		// A custom item whose id is passed to onValuesPicked below to set a value for it.
		final long waist = access.createCustomItem(resolver, userId, "Waist", 0, 0, 0);
		final long recordId = access.createWeightRecord(resolver, userId, 80.0, 180.0, -1, "2026-01-05 08:30:00.000",
				830, null);
		access.createPhotoRecord(resolver, recordId, userId, "file:///sdcard/a.jpg");
		access.createPhotoRecord(resolver, recordId, userId, "file:///sdcard/b.jpg");
		final ActivityController<WeightEditActivity> controller = Robolectric.buildActivity(WeightEditActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WeightEditActivity.class).putExtra("_id", userId)
						.putExtra("_id_weight_record", recordId)).setup();
		WeightEditActivity activity = controller.get();
		// Three pending edits are made before recreation: the first photo (a.jpg) is removed,
		// Waist is set to 91.0 with a null first argument, and a camera capture is started for a
		// result.
		activity.removePhoto(0);
		activity.onValuesPicked(null, waist, 91.0);
		shadowOf(activity).clickMenuItem(R.id.weightEdit_menu_takePhoto);
		final ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();

		// the screen is rotated while the camera app is open
		activity = controller.recreate().get();
		// The camera result reaches the recreated instance and carries no data, so the Uri saved
		// for the new photo cannot come from this intent.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		save(activity);
		final WeightRecord record = access.getWeightRecord(resolver, recordId);
		// b.jpg comes first because a.jpg was removed, the camera photo is second, and Waist kept
		// 91.0, so all three edits survived recreate().
		assertEquals(2, record.getPhotoList().size());
		assertEquals("file:///sdcard/b.jpg", ((PhotoRecord) record.getPhotoList().get(0)).getPhotoUri());
		assertTrue(((PhotoRecord) record.getPhotoList().get(1)).getPhotoUri().contains("/photo_"));
		assertEquals(91.0, ((CustomItemValue) record.getCustomItemValueList().get(0)).getValue(), 0.001);
	}

	@Test
	public void bodyFatFromMeasurementsReachesRecord() {
		final WeightEditActivity activity = open(-1);
		typeWeight(activity, "75");
		activity.findViewById(R.id.weightEdit_bodyfat).performClick();
		// The body-fat field starts an activity for result; its intent builds BodyFatEditActivity,
		// so that screen gets whatever the edit screen passed, including the 180 cm height.
		final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();

		final BodyFatEditActivity bodyFat = Robolectric.buildActivity(BodyFatEditActivity.class, request.intent)
				.setup().get();
		// male: height 180 cm from the record, neck 38 cm and abdomen 90 cm preset
		bodyFat.findViewById(R.id.bodyfatEdit_ok).performClick();
		// OK is pressed on the preset values; the returned intent is then delivered to the edit
		// screen as the result of its request.
		assertEquals(Activity.RESULT_OK, shadowOf(bodyFat).getResultCode());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(bodyFat).getResultIntent());
		// A value computed from measurements is not flagged as estimated.
		assertFalse(activity.bodyFatEstimated);

		save(activity);
		final Cursor cursor = listed();
		cursor.moveToFirst();
		// The stored body fat matches the value the preset neck and abdomen give with the 180 cm
		// height, to within 0.01.
		assertEquals(19.81, cursor.getDouble(cursor.getColumnIndex("bodyfat")), 0.01);
		cursor.close();
	}

	@Test
	public void newRecordStartsFromTheLastRecordAsTheUserRemembers() {
		// Waist and Neck differ only in their last argument, and further down only Waist's value
		// is carried into the new record.
		final long waist = access.createCustomItem(resolver, userId, "Waist", 0, 0, 1);
		final long neck = access.createCustomItem(resolver, userId, "Neck", 0, 0, 0);
		// The user's latest record, at 81.3, gets a value for each of the two items.
		final long last = access.createWeightRecord(resolver, userId, 81.3, 180.0, 22.0, "2026-01-05 08:30:00.000",
				830, "last");
		access.createCustomItemValue(resolver, last, userId, waist, 92.5);
		access.createCustomItemValue(resolver, last, userId, neck, 38.0);
		// remember-last 0: the weight starts empty
		assertEquals("", ((EditText) open(-1).findViewById(R.id.weightEdit_weight)).getText().toString());

		// Turns on wr_remember_last for this user directly through the Users provider, so the next
		// open prefills from the latest record.
		final ContentValues values = new ContentValues();
		values.put("wr_remember_last", 1);
		resolver.update(Users.contentUri, values, "_id=?", new String[] { String.valueOf(userId) });
		final WeightEditActivity activity = open(-1);
		assertEquals("81.3", ((EditText) activity.findViewById(R.id.weightEdit_weight)).getText().toString());
		// The prefilled weight does not count as a change made by the user.
		assertFalse(activity.weightData.isModified());
		save(activity);

		final WeightRecord saved = access.getWeightRecord(resolver, shadowOf(activity).getResultIntent().getLongExtra("_id", -1));
		assertEquals(81.3, saved.getWeight(), 0.001);
		// The new record stores body fat as -1, and of the two item values only Waist's 92.5 is
		// copied.
		assertEquals(-1, saved.getBodyfat(), 0);
		assertEquals(1, saved.getCustomItemValueList().size());
		final CustomItemValue value = (CustomItemValue) saved.getCustomItemValueList().get(0);
		assertEquals(waist, value.getCustomItemId());
		assertEquals(92.5, value.getValue(), 0.001);
	}

	@Test
	public void emptyOrUnparsableWeightIsNotSaved() {
		final WeightEditActivity activity = open(-1);
		// An empty text and a non-number both give the noWeight toast and leave the screen open;
		// the zero count after the loop shows nothing was stored.
		for (String text : new String[] { "", "abc" }) {
			typeWeight(activity, text);
			save(activity);
			assertFalse(activity.isFinishing());
			assertEquals(activity.getString(R.string.weightEdit_noWeight), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, access.countWeightRecordsForUser(resolver, userId));
	}
}
