package com.brinoto.android.weightmeter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeterfree.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored users, one checkable row each. The checked ids feed UserListActionModeCallback.
 */
class UserListAdapter extends BaseAdapter {

	private final Context context;
	private final List<User> users = new ArrayList<User>();
	private final List<Long> checkedIds = new ArrayList<Long>();

	UserListAdapter(final Context context) {
		this.context = context;
		refresh();
	}

	final void refresh() {
		final WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
		users.clear();
		for (Object id : dataAccess.getAllUserIds(context.getContentResolver())) {
			users.add(dataAccess.getUser(context.getContentResolver(), (Long) id));
		}
		checkedIds.clear();
		notifyDataSetChanged();
	}

	final void toggleChecked(final int position) {
		final Long id = getItemId(position);
		if (!checkedIds.remove(id)) {
			checkedIds.add(id);
		}
		notifyDataSetChanged();
	}

	int getCheckedCount() {
		return checkedIds.size();
	}

	long getCheckedId() {
		return checkedIds.isEmpty() ? -1L : checkedIds.get(0);
	}

	long[] getCheckedIds() {
		final long[] ids = new long[checkedIds.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = checkedIds.get(i);
		}
		return ids;
	}

	void clearChecked() {
		checkedIds.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(final int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return users.get(position).getUserId();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ui_user_list_row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.userList_rowName)).setText(users.get(position).getName());
		((CheckBox) convertView.findViewById(R.id.userList_rowCheck)).setChecked(checkedIds.contains(getItemId(position)));
		return convertView;
	}
}
