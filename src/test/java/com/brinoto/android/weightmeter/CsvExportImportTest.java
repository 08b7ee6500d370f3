/*
 * Checks the CSV round trip and the importer's rules. Records written through the export dialog
 * are read back by the import screen with the same dates, weights, body fat and notes, and
 * CsvImportTask is also run directly on a handwritten file. Every step completes on the main
 * looper because AsyncTasks are made synchronous and the helpers idle after each action; dialogs
 * are found through their fragment tags. The default zone is fixed to Europe/Berlin, so the
 * conversion between local times and stored GMT strings is predictable. A Paint shadow supplies
 * the text bounds the height field needs to draw its unit.
 */
package com.brinoto.android.weightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.dialogs.CsvExportDialogFragment;
import com.brinoto.android.weightmeter.parcel.CsvParcel;
import com.brinoto.android.weightmeter.pojos.WeightRecord;
import com.brinoto.android.weightmeter.sync.CsvImportTask;
import com.brinoto.android.weightmeter.sync.TaskHostActivity;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CsvExportImportTest.TextBoundsPaint.class)
public class CsvExportImportTest {

	/** Robolectric's legacy graphics measure no text; the height field draws its unit as text. */
	@Implements(Paint.class)
	public static class TextBoundsPaint extends ShadowPaint {
		@Implementation
		public void getTextBounds(String text, int start, int end, Rect bounds) {
			// Each string measures 8 px per character and 13 px tall (top -10, bottom 3), so a
			// two-letter unit gets a box 16 px wide.
			bounds.set(0, -10, 8 * (end - start), 3);
		}
	}

	private final WeightMeterDataAccess db = WeightMeterDataAccess.getInstance();
	private ContentResolver cr;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Berlin is one hour ahead of GMT in March, which is why a noon import is expected to be
		// stored as 11:00.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog(android.support.v4.app.FragmentActivity activity, String tag) {
		// Idling first lets a dialog fragment that was just requested be shown; an unknown tag
		// makes the lookup null and the cast chain fails.
		idle();
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static void pickRow(android.support.v4.app.FragmentActivity activity, String tag, int row) {
		// A null view with position and id both equal to row stands for a tap on that list row.
		dialog(activity, tag).getListView().performItemClick(null, row, row);
		idle();
	}

	/** taps column i, then the row of its type in the list that hides the types already used */
	private static void assign(ImportCsvActivity activity, int column, int row) {
		((LinearLayout) activity.findViewById(R.id.importCsv_fieldList)).getChildAt(column).performClick();
		// Because used types are hidden, the same row number can stand for a different type on
		// each call.
		pickRow(activity, "dialog_CHOOSE_COLUMN_TYPE", row);
	}

	private static void enterText(ImportCsvActivity activity, String tag, String text) {
		AlertDialog dlg = dialog(activity, tag);
		((EditText) dlg.findViewById(R.id.dialog_csvDateAndTimeFormat_editText)).setText(text);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void exportedCsvImportsWithSameDatesAndWeights() {
		TaskHostActivity host = Robolectric.buildActivity(TaskHostActivity.class).setup().get();
		cr = host.getContentResolver();
		long userId = db.createUser(cr, "Bob", 2, null, 1, 180.0, 4, 0, null, 0, 0, 0, "-1:-2:-3", null, null, null, 0, -1, null);
		db.createWeightRecord(cr, userId, 80.5, 180.0, 21.5, "2026-03-01 06:30:00.000", 630, "after run, tired");
		db.createWeightRecord(cr, userId, 79.25, 180.0, -1, "2026-03-08 17:05:00.000", 1705, null);

		// the user list shows the dialog; the user picks a comma and writes (lb, yyyy.MM.dd, oldest first)
		CsvExportDialogFragment.newInstance(host, userId, 1, 2, 1).show(host.getSupportFragmentManager(), "dialog_CSV");
		AlertDialog export = dialog(host, "dialog_CSV");
		((Spinner) export.findViewById(R.id.dialog_homeCsvExport_dataSeparatorSpinner)).setSelection(1);
		export.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The host keeps the task's result code and info; the exported file name is expected to
		// end with the user's name.
		assertEquals(8, host.code);
		assertTrue(host.info.toString().endsWith("_Bob.csv"));

		// the main screen starts the import with a plain intent
		ImportCsvActivity activity = Robolectric.buildActivity(ImportCsvActivity.class).setup().get();
		((Spinner) activity.findViewById(R.id.importCsv_separatorSpinner)).setSelection(1);
		// After the comma separator is set and the looper idles, the header must split into five
		// columns.
		idle();
		assertEquals(5, ((LinearLayout) activity.findViewById(R.id.importCsv_fieldList)).getChildCount());
		assign(activity, 0, 0);
		enterText(activity, "dialog_DATE_PATTERN", "yyyy.MM.dd");
		assign(activity, 1, 0);
		enterText(activity, "dialog_TIME_PATTERN", "HH:mm");
		assign(activity, 2, 0);
		// Weight unit row 1 has to match the unit the file was written in, or 80.5 kg would not
		// come back within 0.001.
		pickRow(activity, "dialog_WEIGHT_UNIT", 1);
		// Rows 3 and 1 are counted in the shortened list that remains once three types are taken.
		assign(activity, 3, 3);
		assign(activity, 4, 1);
		((EditText) activity.findViewById(R.id.importCsv_nameEditText)).setText("Imported");
		((EditText) activity.findViewById(R.id.importCsv_heightEditText)).setText("182");
		activity.findViewById(R.id.importCsv_importButton).performClick();
		idle();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The import creates a new user, so the latest user id is the imported one.
		long newId = db.getLatestUserId(cr);
		assertEquals("Imported", db.getUser(cr, newId).getName());
		assertEquals(2, db.countWeightRecordsForUser(cr, newId));
		WeightRecord first = db.getOldestWeightRecord(cr, newId);
		WeightRecord last = db.getNewestWeightRecord(cr, newId);
		assertEquals("2026-03-01 06:30:00.000", first.getDate());
		assertEquals(80.5, first.getWeight(), 0.001);
		assertEquals(21.5, first.getBodyfat(), 0.001);
		// The comma inside the note, written with a comma separator, comes back as a blank.
		assertEquals("after run  tired", first.getNote());
		// Imported records take the height typed on the screen, 182, not the exported 180.
		assertEquals(182.0, first.getHeight(), 0.001);
		assertEquals("2026-03-08 17:05:00.000", last.getDate());
		assertEquals(79.25, last.getWeight(), 0.001);
		assertNull(last.getNote());
	}

	@Test
	public void linesWithoutDateAreSkippedAndDateColumnIsRequired() throws Exception {
		TaskHostActivity host = Robolectric.buildActivity(TaskHostActivity.class).setup().get();
		cr = host.getContentResolver();
		File file = new File(WeightMeterUtils.getDownloadsDirectoryPath(), "plain.csv");
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		// A header, then a dated line with a photo name and a decimal comma, a line with no date,
		// and a dated line with no photo.
		writer.write("Date;Photos;Weight\n01.03.2026;front.jpg;70,5\n;;71\n02.03.2026;;72\n");
		writer.close();

		new CsvImportTask(host, host.getApplicationContext(), file.getAbsolutePath(), ";", "Plain", 170.0, 4,
				Arrays.asList(new CsvParcel(2, null, 0, -1))).execute();
		idle();
		assertEquals(2, host.code);
		assertEquals(0, db.getAllUserIds(cr).size());

		new CsvImportTask(host, host.getApplicationContext(), file.getAbsolutePath(), ";", "Plain", 170.0, 4,
				Arrays.asList(new CsvParcel(0, "dd.MM.yyyy", -1, -1), new CsvParcel(5, null, -1, -1), new CsvParcel(2, null, 0, -1))).execute();
		idle();
		assertEquals(7, host.code);
		long userId = db.getLatestUserId(cr);
		assertEquals(2, db.countWeightRecordsForUser(cr, userId));
		WeightRecord first = db.getOldestWeightRecord(cr, userId);
		// no time column: 12:00 local time, stored as GMT
		assertEquals("2026-03-01 11:00:00.000", first.getDate());
		// The decimal comma in 70,5 is read as 70.5.
		assertEquals(70.5, first.getWeight(), 0.001);
		// an empty photo field adds no photo
		assertEquals(1, db.countPhotoRecordsForUser(cr, userId));
	}
}
