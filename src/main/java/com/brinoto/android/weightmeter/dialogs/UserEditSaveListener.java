/*
 * Positive-button handler for the user details dialog. It reads the three detail spinners, turns
 * each selected position into a result value plus a flag, and sends both arrays to the static
 * listener of UserEditDetailsDialog. Positions 0 to 3 map to fixed negative codes, and later
 * positions index the fragment's customItems list. A false flag marks a result that is a list
 * index; a true flag marks a fixed code or a stored id.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;

import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeterfree.R;

class UserEditSaveListener implements DialogInterface.OnClickListener {
	
	final UserEditDetailsDialog fragment;

	UserEditSaveListener (UserEditDetailsDialog fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialog alertDialog = (AlertDialog)dialog;
		
		Spinner dialog_userEditDetails_detailOneSpinner = (Spinner)alertDialog.findViewById(R.id.dialog_userEditDetails_detailOneSpinner);
		Spinner dialog_userEditDetails_detailTwoSpinner = (Spinner)alertDialog.findViewById(R.id.dialog_userEditDetails_detailTwoSpinner);
		Spinner dialog_userEditDetails_detailThreeSpinner = (Spinner)alertDialog.findViewById(R.id.dialog_userEditDetails_detailThreeSpinner);
		
		// The array order fixes the result order: index 0 of both output arrays belongs to the
		// first spinner.
		Spinner[] dialogSpinners = {dialog_userEditDetails_detailOneSpinner, dialog_userEditDetails_detailTwoSpinner, dialog_userEditDetails_detailThreeSpinner};
		
		int[] userDetailsResults = new int[3];
		boolean[] customItemFlags = new boolean[3];
		
		for (int spinnerItemCounter = 0 ; spinnerItemCounter < 3 ; spinnerItemCounter++) {
			int selectedItem = dialogSpinners[spinnerItemCounter].getSelectedItemPosition();
			switch (selectedItem) {
			// Fixed mapping: position 0 gives -4, 1 gives -1, 2 gives -2, 3 gives -3. Position 0
			// shares -4 with the out-of-range fallback below.
			case 0:
				userDetailsResults[spinnerItemCounter] = -4;
				customItemFlags[spinnerItemCounter] = true;
				break;
			case 1:
				userDetailsResults[spinnerItemCounter] = -1;
				customItemFlags[spinnerItemCounter] = true;
				break;
			case 2:
				userDetailsResults[spinnerItemCounter] = -2;
				customItemFlags[spinnerItemCounter] = true;
				break;
			case 3:
				userDetailsResults[spinnerItemCounter] = -3;
				customItemFlags[spinnerItemCounter] = true;
				break;
			default:
				// Custom items follow the four fixed spinner entries
				int customItemSize = fragment.customItems.size();
				// With five custom items, position 6 gives list index 2 and is in range; with two
				// items it falls through to the fallback.
				if (selectedItem - 4 >= 0 && selectedItem - 4 < customItemSize) {
					// The stored id is narrowed from long to int before use.
					int customItemId = (int)((CustomItemParcel)fragment.customItems.get(selectedItem - 4)).getId();
					if (customItemId < 0) {
						// Items without a stored id are passed on by their list index
						userDetailsResults[spinnerItemCounter] = selectedItem - 4;
						customItemFlags[spinnerItemCounter] = false;
					}
					else {
						userDetailsResults[spinnerItemCounter] = customItemId;
						customItemFlags[spinnerItemCounter] = true;
					}
				}
				else {
					// Positions outside the list end here, including -1 when nothing is selected,
					// since -1 minus 4 is negative.
					userDetailsResults[spinnerItemCounter] = -4;
					customItemFlags[spinnerItemCounter] = true;
				}
				break;
			}
		}
		
		// The listener must already have been bound on UserEditDetailsDialog, or this call fails.
		UserEditDetailsDialog.listener.onUserDetailsSaved(fragment, userDetailsResults, customItemFlags);
	}
}
