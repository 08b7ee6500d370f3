// Stand-in for Play Services' Drive picker screen: lists the items of the account's local drive that
// have one of the mime types and returns the one picked as "response_drive_id".
package com.google.android.gms.drive;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpenFileActivity extends ListActivity {
	private final List<Metadata> items = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Choose from the cloud drive");
		File drive = Store.drive(this, getIntent().getStringExtra("account"));
		List<String> mimeTypes = Arrays.asList(getIntent().getStringArrayExtra("mimeTypes"));
		List<String> paths = new ArrayList<>();
		String[] ids = drive.list();
		for (String id : ids == null ? new String[0] : ids) {
			Metadata md = Store.metadata(drive, id);
			if (md != null && !Store.ROOT.equals(id) && !md.isTrashed() && mimeTypes.contains(md.getMimeType())) {
				items.add(md);
				paths.add(Store.path(drive, id));
			}
		}
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setResult(RESULT_OK, new Intent().putExtra("response_drive_id", items.get(position).getDriveId()));
		finish();
	}
}
