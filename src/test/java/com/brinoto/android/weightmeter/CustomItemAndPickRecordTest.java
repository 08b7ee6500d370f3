/*
 * Exercises small editor screens started with hand-built intents: the custom item editor for a new
 * item and for an existing one, and the weight record picker. Each screen reads its inputs from
 * intent extras, and on submit or row tap it finishes with RESULT_OK and an intent that carries
 * the values back; the tests read that intent through the activity's shadow. No AsyncTask executor
 * is overridden here, so the picker test polls the main looper until the background record load
 * reaches the list adapter.
 */
package com.brinoto.android.weightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeterfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The custom item editor (requests 151/152) and the start weight picker (request 169), started
 * with the intents UserEditActivity builds.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomItemAndPickRecordTest {

	@Test
	public void newItemReturnsNameTypeAndSubtype() {
		// as UserEditActivity.addCustomItem
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomItemEditActivity.class);
		CustomItemEditActivity activity = Robolectric.buildActivity(CustomItemEditActivity.class, intent).setup().get();
		Spinner type = (Spinner) activity.findViewById(R.id.customItemEdit_type);
		Spinner subtype = (Spinner) activity.findViewById(R.id.customItemEdit_subtype);

		// an empty name is refused, also one of blanks
		activity.findViewById(R.id.customItemEdit_buttonSubmit).performClick();
		// Submitting with no name keeps the activity open.
		assertFalse(activity.isFinishing());
		((EditText) activity.findViewById(R.id.customItemEdit_itemName)).setText("   ");
		activity.findViewById(R.id.customItemEdit_buttonSubmit).performClick();
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.customItemEdit_itemName)).setText(" Waist ");
		type.setSelection(2);
		// Idling lets the type spinner's selection callback refill the subtype spinner before its
		// entries are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// the length units are offered for type 2
		assertEquals(8, subtype.getAdapter().getCount());
		subtype.setSelection(4);
		((CheckBox) activity.findViewById(R.id.customItemEdit_checkRememberLast)).setChecked(true);
		activity.findViewById(R.id.customItemEdit_buttonSubmit).performClick();

		// Finishing needs a non-blank name; the name comes back trimmed and the checked box comes
		// back as the int 1.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("Waist", result.getStringExtra("name"));
		assertEquals(2, result.getIntExtra("type", -1));
		assertEquals(4, result.getIntExtra("subtype", -1));
		assertEquals(1, result.getIntExtra("ci_remember_last", -1));
	}

	@Test
	public void editedItemKeepsItsSubtypeAndPosition() {
		// as UserEditActivity.openCustomItemEditor
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomItemEditActivity.class);
		// A position extra marks an edit, and the result is expected to echo it unchanged.
		intent.putExtra("customitem_POSITION", 3);
		intent.putExtra("name", "Water");
		intent.putExtra("type", 5);
		intent.putExtra("subtype", 7);
		intent.putExtra("ci_remember_last", 0);
		CustomItemEditActivity activity = Robolectric.buildActivity(CustomItemEditActivity.class, intent).setup().get();
		// Idling applies the selections made from the extras, so a submit with no changes must
		// return type 5 and subtype 7 as given.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.customItemEdit_buttonSubmit).performClick();

		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(3, result.getIntExtra("customitem_POSITION", -1));
		assertEquals("Water", result.getStringExtra("name"));
		assertEquals(5, result.getIntExtra("type", -1));
		assertEquals(7, result.getIntExtra("subtype", -1));
		assertEquals(0, result.getIntExtra("ci_remember_last", -1));
	}

	@Test
	public void pickedRecordReturnsItsId() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		WeightMeterDataAccess access = WeightMeterDataAccess.getInstance();
		long userId = access.createUser(resolver, "Ben", 2, null, 5, 180.0, 4, 0, null, 0, 0, 0,
				"-1:-2:-3", null, null, null, 0, 0, null);
		// Two records a month apart, which the picker has to list newest first.
		long older = access.createWeightRecord(resolver, userId, 90.0, 180.0, -1, "2026-01-01 07:00:00.000", 700, null);
		long newer = access.createWeightRecord(resolver, userId, 88.0, 180.0, -1, "2026-02-01 07:00:00.000", 700, null);

		// as UserEditActivity.openStartWeightPicker
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickWeightRecordActivity.class);
		intent.putExtra("_id", userId);
		intent.putExtra("pickweightrecord_SUBTITLE", "Select the start weight");
		intent.putExtra("pickweightrecord_WEIGHT_UNIT", 5);
		PickWeightRecordActivity activity = Robolectric.buildActivity(PickWeightRecordActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.pickWeightRecord_listView);
		// the records load in the background
		for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());

		// newest first; the second row is the older record
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The returned _id is the older record's id, and row 0 carries the newer one.
		assertEquals(older, shadowOf(activity).getResultIntent().getLongExtra("_id", -1));
		assertEquals(newer, list.getAdapter().getItemId(0));
	}
}
