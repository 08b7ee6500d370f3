/*
 * Checks the per-user photo grid. Photo records are joined with their weight records, listed
 * newest first with date and weight, and decoded into thumbnails, and a tap opens the swipeable
 * detail screen at the tapped photo. setUp fixes GMT and the US locale so the formatted texts
 * match, and open starts the grid with the user's _id.
 */
package com.brinoto.android.weightmeter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeterfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.TimeZone;

// photos decode as on a device (the README's start runs native graphics too)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class UserPhotoListActivityTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	private final WeightMeterDataAccess access = WeightMeterDataAccess.getInstance();
	private long userId;

	@Before
	public void setUp() {
		// The date and "68.50 kg" texts asserted below depend on the default time zone and locale,
		// so both are fixed before any screen opens.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		Locale.setDefault(Locale.US);
		userId = access.createUser(resolver, "Cleo", 1, "1985-01-01", 0, 165.0, 4, 0, null, 0, 0, 0,
				"-1:-2:-3", null, null, null, 0, 0, null);
	}

	/** The main screen's home_buttonCreatePhotoList opens the grid for its user. */
	private UserPhotoListActivity open() {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPhotoListActivity.class)
				.putExtra("_id", userId);
		return Robolectric.buildActivity(UserPhotoListActivity.class, intent).setup().get();
	}

	@Test
	public void gridShowsEveryPhotoWithItsRecordAndTapOpensIt() throws Exception {
		final long older = access.createWeightRecord(resolver, userId, 70.0, 165.0, -1, "2026-02-01 08:00:00.000",
				800, null);
		final long newer = access.createWeightRecord(resolver, userId, 68.5, 165.0, -1, "2026-03-01 08:00:00.000",
				800, null);
		access.createPhotoRecord(resolver, older, userId, "file:///sdcard/1.jpg");
		access.createPhotoRecord(resolver, older, userId, "file:///sdcard/2.jpg");
		// This is the only photo the test writes to disk: a 40 × 30 PNG in the app's files dir.
		final File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "3.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final long newest = access.createPhotoRecord(resolver, newer, userId, Uri.fromFile(photo).toString());
		// another user's photo stays out
		access.createPhotoRecord(resolver, older, userId + 1, "file:///sdcard/x.jpg");

		final UserPhotoListActivity activity = open();
		final GridView grid = (GridView) activity.findViewById(R.id.userPhotoList_grid);
		// Three of the four photo records belong to this user; the one stored for userId + 1 is
		// left out.
		assertEquals(3, grid.getAdapter().getCount());
		// columns are as wide as the thumbnails the fetcher makes
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.user_photo_list_thumbnail_size), grid.getColumnWidth());
		// Rows come newest record first: the March record's photo, then the two February photos,
		// each showing its record's date and its weight with two decimals.
		final String[] dates = { "01. Mar 2026", "01. Feb 2026", "01. Feb 2026" };
		final String[] weights = { "68.50 kg", "70.00 kg", "70.00 kg" };
		for (int i = 0; i < 3; i++) {
			final View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(dates[i], ((TextView) item.findViewById(R.id.userPhotoList_itemDate)).getText().toString());
			assertEquals(weights[i], ((TextView) item.findViewById(R.id.userPhotoList_itemWeight)).getText().toString());
		}
		// the newest photo's file is decoded into its thumbnail
		final ImageView thumbnail = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.userPhotoList_itemImage);
		// the loading placeholder is a subclass; the decoded picture a plain BitmapDrawable
		for (int i = 0; i < 500 && thumbnail.getDrawable().getClass() != BitmapDrawable.class; i++) {
			// Up to 500 rounds of a 10 ms sleep plus an idle, about five seconds in all, give the
			// background decode time to post its result to the main looper.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A width of 40 shows the 40 × 30 image keeps its own size and is not scaled up to the
		// thumbnail size.
		assertEquals(40, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

		// Clicking position 1 must start UserPhotoListImageDetailActivity with an intent from
		// which the detail screen rebuilds the same three-photo list.
		grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
		final Intent detailIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserPhotoListImageDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

		final UserPhotoListImageDetailActivity detail = Robolectric
				.buildActivity(UserPhotoListImageDetailActivity.class, detailIntent).setup().get();
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.imageDetailActivity_pager);
		assertEquals(3, pager.getAdapter().getCount());
		// The pager opens at the tapped position, and page 1's fragment carries that grid row's
		// photo id as its imageId argument.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(grid.getAdapter().getItemId(1), ((UserPhotoListImageDetailPagerAdapter) pager.getAdapter()).getItem(1)
				.getArguments().getLong("imageId"));
		// Item ids are photo record ids, and the first row is the photo on the newer record.
		assertEquals(newest, grid.getAdapter().getItemId(0));
	}

	@Test
	public void userWithoutPhotosSeesEmptyGrid() {
		final UserPhotoListActivity activity = open();
		final GridView grid = (GridView) activity.findViewById(R.id.userPhotoList_grid);
		// With no photo records the adapter is empty and the userPhotoList_empty view is shown.
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.userPhotoList_empty).getVisibility());
	}
}
