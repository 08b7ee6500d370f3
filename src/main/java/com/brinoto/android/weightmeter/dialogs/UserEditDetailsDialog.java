/*
 * Lets the user choose three details, each from its own spinner. Every spinner lists four built-in
 * entries followed by up to ten custom item names. The factory stores the activity as the shared
 * listener, along with the custom items, the detail ids and the flags. onCreateDialog restores
 * these into fields, fills in defaults for missing ones, and preselects each spinner from its id.
 * The Cancel and OK buttons get listeners that hold the fragment, which keeps the restored custom
 * items.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog.Builder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeterfree.R;

import java.util.ArrayList;

public class UserEditDetailsDialog extends DialogFragment {
	static UserEditDetailsListener listener;
	public static void attachListener(Activity activity) {
		try {
			listener = (UserEditDetailsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement HomeScreenDetailsFragmentListener");
		}
	}
	/**
	 * When given, detailIds and detailIsId need at least three entries each, because the spinner
	 * loop reads positions 0 to 2.
	 */
	public static UserEditDetailsDialog newInstance(Activity activity, ArrayList customItems, int[] detailIds, boolean[] detailIsId) {
		attachListener(activity);
		UserEditDetailsDialog detailsDialog = new UserEditDetailsDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("customItemList",customItems);
		bundle.putIntArray("detailIds",detailIds);
		bundle.putBooleanArray("detailIsId",detailIsId);
		detailsDialog.setArguments(bundle);
		return detailsDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ArrayList items;
		detailIds = getArguments().getIntArray("detailIds");
		detailFlags = getArguments().getBooleanArray("detailIsId");
		items = customItems = getArguments().getParcelableArrayList("customItemList");
        // Missing arguments default to no custom items and to the BMI, estimated body fat and
        // calculated body fat details.
        if (items == null) items = customItems = new ArrayList();
        if (detailIds == null) detailIds = new int[]{-1,-2,-3};
        if (detailFlags == null) detailFlags = new boolean[]{true,true,true};
		Builder builder = new Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.ui_dialog_user_edit_details, null);
		ArrayList<String> entries = new ArrayList<String>();
		entries.add(getString(R.string.bodyFatEdit_notSet));
		entries.add(getString(R.string.general_textBmi));
		entries.add(getString(R.string.userEdit_estimatedBodyFat));
		entries.add(getString(R.string.userEdit_calculatedBodyFat));
        int itemCount = items.size();
		// Only the first ten custom items become entries, so entries holds at most 14 strings.
		for (int i = 0; i < itemCount && i < 10; i++) entries.add(((CustomItemParcel)items.get(i)).getName());
		ArrayAdapter<String> entriesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, entries);
		entriesAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		Spinner[] spinners = new Spinner[3];
		spinners[0] = (Spinner)view.findViewById(R.id.dialog_userEditDetails_detailOneSpinner);
		spinners[0].setAdapter(entriesAdapter);
		spinners[1] = (Spinner)view.findViewById(R.id.dialog_userEditDetails_detailTwoSpinner);
		spinners[1].setAdapter(entriesAdapter);
		spinners[2] = (Spinner)view.findViewById(R.id.dialog_userEditDetails_detailThreeSpinner);
		spinners[2].setAdapter(entriesAdapter);
		// The first four entries are the built-in details; custom items follow from index 4.
		for (int i = 0; i < 3; i++)
		{
			switch (detailIds[i])
			{
				// Built-in ids map as follows: -4 to not set, -1 to BMI, -2 to estimated body fat
				// and -3 to calculated body fat.
				case -4: spinners[i].setSelection(0); break;
				case -1: spinners[i].setSelection(1); break;
				case -2: spinners[i].setSelection(2); break;
				case -3: spinners[i].setSelection(3); break;
				default:
                int entriesCount = entries.size();
                // A true flag means the value is a custom item id, searched among all items, and a
                // match at item j selects entry 4 + j. With 12 items, a match at j = 11 gives 15,
                // which lies past the 14 entries, so not set is selected.
                if (detailFlags[i])
                {
                    int customItemIndex = -1;
                    for (int j = 0; j < itemCount; j++)
                    {
                        if (((CustomItemParcel)items.get(j)).getId() == detailIds[i]) {customItemIndex = 4 + j;break;}
                    }
                    if (customItemIndex >= 4 && customItemIndex < entriesCount) spinners[i].setSelection(customItemIndex);
                    else spinners[i].setSelection(0);
                }
                else
                {
                    // A false flag treats the value as a custom item index: 2 selects entry 6,
                    // while a negative value such as -5 gives -1 and falls back to not set.
                    int id = 4 + detailIds[i];
                    if (id >= 4 && id < entriesCount) spinners[i].setSelection(id);
                    else spinners[i].setSelection(0);
                }
			}
		}
		builder.setView(view);
		builder.setIcon(R.drawable.ic_dialog_detail_hl);
		builder.setTitle(R.string.userEdit_details);
		builder.setNegativeButton(R.string.ui_general_textCancel, new UserEditCancelListener(this));
		builder.setPositiveButton(R.string.general_textOK, new UserEditSaveListener(this));
		return builder.create();
	}
	private int[] detailIds;
	private boolean[] detailFlags;
	ArrayList customItems;
}
