package com.brinoto.android.weightmeter;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brinoto.android.weightmeter.contentprovider.PhotoRecordsVirtual;
import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.util.UrlImageFetcher;
import com.brinoto.android.weightmeterfree.R;

/**
 * Grid of all photos of the user's records (extra "_id": user id), newest first, with date and
 * weight. A tap shows the photo full screen.
 */
public class UserPhotoListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	static final String[] PROJECTION = { "tbl_photorecord._id AS _id", "photo_uri", "date", "weight" };
	static final String SORT_ORDER = "date DESC";

	private long userId;
	private UserPhotoListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_user_photo_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		userId = getIntent().getLongExtra("_id", -1);
		final User user = WeightMeterDataAccess.getInstance().getUser(getContentResolver(), userId);
		final int thumbnailSize = getResources().getDimensionPixelSize(R.dimen.user_photo_list_thumbnail_size);

		adapter = new UserPhotoListAdapter(this, null, 0, new UrlImageFetcher(4, this, thumbnailSize));
		adapter.setThumbnailSize(thumbnailSize);
		final Cursor cursor = getContentResolver().query(PhotoRecordsVirtual.contentUri, PROJECTION, null,
				new String[] { String.valueOf(userId) }, SORT_ORDER);
		adapter.changeCursorWithOptions(cursor, user.getWeightUnit(), user.getDateFormat(), 1, 1);

		final GridView grid = (GridView) findViewById(R.id.userPhotoList_grid);
		grid.setEmptyView(findViewById(R.id.userPhotoList_empty));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Intent intent = new Intent(this, UserPhotoListImageDetailActivity.class);
		intent.putExtra("_id", userId);
		intent.putExtra("extra_image_id", position);
		startActivity(intent);
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		final Cursor cursor = adapter.changeCursorWithOptions(null, 0, 0, 0, 0);
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}
}
