/*
 * Builds an alert dialog whose rows pair an entry from a string array with an icon from a parallel
 * typed array. A factory stores the activity as the listener and packs the resource ids into
 * arguments. onCreateDialog reads them back, builds the row items and keeps them and the density
 * on the fragment, where both adapters read them. A preselected position inside the list gives a
 * single-choice list, and any other value gives a plain list; either click listener reports the
 * position and then dismisses the dialog.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog.Builder;

import com.brinoto.android.weightmeter.widgets.DisplayItem;
import com.brinoto.android.weightmeterfree.R;

public class ListWithIconsDialog extends DialogFragment {
	/**
	 * Shared by every instance; each attach replaces it with the most recent activity.
	 */
	static ListWithIconsFragmentListener listener;
	public static void attachListener(Activity activity) {
		try {
			listener = (ListWithIconsFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ListWithIconsFragmentListener");
		}
	}
	/**
	 * Passes -1 as the selection, which onCreateDialog treats as out of range, so a plain list is
	 * shown.
	 */
	public static ListWithIconsDialog newInstance(Activity activity, float displayDensity, int iconId, int titleId, int entriesId, int entryIconsId) {
		return newInstance(activity, displayDensity, iconId, titleId, entriesId, entryIconsId, -1);
	}
	public static ListWithIconsDialog newInstance(Activity activity, float displayDensity, int iconId, int titleId, int entriesId, int entryIconsId, int selectedPosition) {
		attachListener(activity);
		ListWithIconsDialog iconsDialog = new ListWithIconsDialog();
		Bundle bundle = new Bundle();
		bundle.putFloat("displayDensity",displayDensity);
		bundle.putInt("iconId",iconId);
		bundle.putInt("titleId",titleId);
		bundle.putInt("textArrayId",entriesId);
		bundle.putInt("iconArrayId",entryIconsId);
		bundle.putInt("selectedPosition",selectedPosition);
		iconsDialog.setArguments(bundle);
		return iconsDialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Resources res = getResources();
		int iconId = getArguments().getInt("iconId");
		int titleId = getArguments().getInt("titleId");
		int entriesId = getArguments().getInt("textArrayId");
		int entryIconsId = getArguments().getInt("iconArrayId");
		int selectedPos = getArguments().getInt("selectedPosition");
		density = getArguments().getFloat("displayDensity");
		String[] listTitles = res.getStringArray(entriesId);
		TypedArray listIcons = res.obtainTypedArray(entryIconsId);
		Builder builder = new Builder(getActivity());
		// Argument ids of 0 or less leave the icon or title unset.
		if (iconId > 0) builder.setIcon(iconId);
		if (titleId > 0) builder.setTitle(titleId);
		// The icon array sets the row count, so the title array needs at least as many entries.
		final int entryCount = listIcons.length();
		DisplayItem[] items = new DisplayItem[entryCount];
		for (int i = 0; i < entryCount; i++)
		{
			items[i] = new DisplayItem(listTitles[i], listIcons.getResourceId(i, -1));
		}
		// The typed array is recycled only after its resource ids have been copied into items.
		listIcons.recycle();
		this.items = items;
		if (selectedPos > -1 && selectedPos < entryCount) builder.setSingleChoiceItems(new SingleChoiceIconAdapter(this, getActivity(), R.layout.select_dialog_singlechoice_material, android.R.id.text1, items), selectedPos, new SingleChoiceClickListener(this));
		else builder.setAdapter(new IconItemAdapter(this, getActivity(), android.R.layout.select_dialog_item, android.R.id.text1, items), new IconItemClickListener(this));
		return builder.create();
	}
	DisplayItem[] items;
	float density;
}
