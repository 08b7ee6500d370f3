/*
 * Checks the content provider's data layer end to end through the app's ContentResolver under
 * Robolectric. One user gets a goal and two records, and each is read back through
 * WeightMeterDataAccess. The records are then queried through the virtual records table, one is
 * deleted, and the smoothed weight is checked on the single record that is left.
 */
package com.brinoto.android.weightmeter.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;

import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.pojos.WeightGoal;
import com.brinoto.android.weightmeter.pojos.WeightRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	@Test
	public void userGoalAndRecordsAreStoredAndReadBack() {
		// The resolver of the Robolectric application sends each call to the app's own provider,
		// so every access below goes through the provider's URIs.
		final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		final WeightMeterDataAccess access = WeightMeterDataAccess.getInstance();
		final long userId = access.createUser(resolver, "Anna", 1, "1990-05-01 00:00:00.000", 5, 170.0, 4, 0, null, 0, 0, 0,
				"-1:-2:-3", null, null, null, 0, 0, null);
		access.createWeightGoal(resolver, userId, 60.0, "2026-12-31 00:00:00.000");
		access.createWeightRecord(resolver, userId, 65.5, 170.0, -1, "2026-11-01 07:00:00.000", 700, "first");
		// The id of the second record is kept because it is read back, queried first by date and
		// deleted later.
		final long second = access.createWeightRecord(resolver, userId, 64.0, 170.0, -1, "2026-11-08 07:00:00.000", 700, null);

		final User user = access.getUser(resolver, userId);
		assertEquals("Anna", user.getName());
		final List goals = access.getWeightGoals(resolver, userId);
		assertEquals(60.0, ((WeightGoal) goals.get(0)).getGoalWeight(), 0.001);
		final WeightRecord record = access.getWeightRecord(resolver, second);
		assertEquals(64.0, record.getWeight(), 0.001);
		// The count is two: one record per createWeightRecord call above.
		assertEquals(2, access.countWeightRecordsForUser(resolver, userId));

		// the home list reads the records through the virtual table, newest first
		final Cursor cursor = resolver.query(WeightRecordsVirtual.contentUri, null, null,
				new String[] { String.valueOf(userId) }, "date DESC");
		assertEquals(2, cursor.getCount());
		assertTrue(cursor.moveToFirst());
		// Sorted by date DESC, the first row is the later record, 64.0 rather than 65.5.
		assertEquals(64.0, cursor.getDouble(cursor.getColumnIndex("weight")), 0.001);
		cursor.close();

		// deleteWeightRecord returns true when the row is removed, and the count then drops from
		// two to one.
		assertTrue(access.deleteWeightRecord(resolver, second));
		assertEquals(1, access.countWeightRecordsForUser(resolver, userId));
		// the trend of a single record is its weight
		assertEquals(65.5, access.getSmoothedWeight(resolver, userId), 0.001);
	}
}
