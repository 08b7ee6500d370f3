/*
 * Shows a list dialog built from a string-array resource, hides rows whose ids appear in an
 * exclusion list, and reports the id tied to the tapped row. newInstance binds the activity as
 * IdPickListener and packs the arguments into a Bundle. onCreateDialog unpacks them, builds the
 * parallel items and shownIds arrays, and attaches a FilteredIdClickListener that indexes shownIds
 * by the tapped position. When no id array is given, or its length differs from the resource
 * array, ids fall back to row indexes and no rows are hidden.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

/***************************************************************************************************
 FilteredIdListDialogFragment class
 ***************************************************************************************************
 List dialog whose items can be filtered by id.
 Listener uses ids directly instead of array index value.
 **************************************************************************************************/

public class FilteredIdListDialogFragment extends DialogFragment {
    /**
     * Static, so shared by every instance; each bindListener call replaces it, and the click
     * listener reads it at click time.
     */
    static IdPickListener listener;
    /**
     * Id for each shown row, in the same order and length as the items passed to setItems; it is
     * filled in onCreateDialog, so it is only set once the dialog exists.
     */
    int[] shownIds;

    public static FilteredIdListDialogFragment newInstance(Activity activity,
                                                 int iconId,
                                                 int titleId,
                                                 int listArrayId,
                                                 int[] arrIds,
                                                 int[] arrIdsNotToShow) {
        // Throws ClassCastException here if the activity does not implement IdPickListener, before
        // any fragment is made.
        bindListener(activity);
        FilteredIdListDialogFragment f = new FilteredIdListDialogFragment();
        // Keys must match those read in onCreateDialog; arguments set this way are kept by the
        // framework when the fragment is recreated.
        Bundle args = new Bundle();
        args.putInt("iconId", iconId);
        args.putInt("titleId", titleId);
        args.putInt("listArrayId", listArrayId);
        args.putIntArray("arrIds", arrIds);
        args.putIntArray("arrIdsNotToShow", arrIdsNotToShow);
        f.setArguments(args);
        return f;
    }

    public static void bindListener(Activity activity) {
        try {
            listener = (IdPickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement ListIdChoiceFragmentListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int iconId = args.getInt("iconId");
        int titleId = args.getInt("titleId");
        int listArrayId = args.getInt("listArrayId");
        int[] arrIds = args.getIntArray("arrIds");
        int[] arrIdsNotToShow = args.getIntArray("arrIdsNotToShow");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // items may be swapped below for the filtered subset, so it must stay parallel to
        // shownIds.
        String[] items = getResources().getStringArray(listArrayId);
        //Create list arrays for filtering.
        if (arrIds == null) {//No id filtering needed, just set up shownIds
            // Identity mapping: row i reports id i, and arrIdsNotToShow is ignored.
            int length = items.length;
            shownIds = new int[length];
            for (int i=0; i<length; i++) {
                shownIds[i] = i;
            }
        } else if (items.length != arrIds.length) {//Number of items does not match
            // A length mismatch falls back to the same identity mapping and ignores both id
            // arrays.
            int length = items.length;
            shownIds = new int[length];
            for (int i=0; i<length; i++) {
                shownIds[i] = i;
            }
        } else if (arrIdsNotToShow == null || arrIdsNotToShow.length <= 0) {
            //All shown
            shownIds = arrIds;
        } else {//Filter
            // Two parallel lists, so each removal drops a label and its id together.
            ArrayList<String> filteredItems = new ArrayList<>();
            ArrayList<Integer> filteredIds = new ArrayList<>();
            //Prefill
            int itemsLength = items.length;
            for (int i=0; i<itemsLength; i++) {
                filteredItems.add(items[i]);
                filteredIds.add(arrIds[i]);
            }
            //Remove unwanted
            int length = arrIdsNotToShow.length;
            // Example: items {A,B,C}, arrIds {10,20,30} and exclusions {20,99} leave items {A,C}
            // and shownIds {10,30}; 99 matches nothing and is skipped.
            for (int i=0; i<length; i++) {
                int idsSize = filteredIds.size();
                for (int f=0; f<idsSize; f++) {
                    if (arrIdsNotToShow[i] == filteredIds.get(f)) {
                        // f is an int, so remove(int) deletes by position, not by value; the break
                        // means each excluded id removes at most its first match, e.g. arrIds
                        // {5,5} with exclusion {5} still shows one row.
                        filteredIds.remove(f);
                        filteredItems.remove(f);
                        break;
                    }
                }
            }
            //Convert ArrayList to arrays
            int length2 = filteredIds.size();
            shownIds = new int[length2];
            items = new String[length2];
            for (int i=0; i<length2; i++) {
                shownIds[i] = filteredIds.get(i);
                items[i] = filteredItems.get(i);
            }
        }
        //Build dialog
        if (iconId > 0) {
            // A zero resource id means no icon; the title check below follows the same rule.
            builder.setIcon(iconId);
        }
        if (titleId > 0) {
            builder.setTitle(titleId);
        }
        //Listener
        builder.setItems(items, new FilteredIdClickListener(this));
        return builder.create();
    }
}
