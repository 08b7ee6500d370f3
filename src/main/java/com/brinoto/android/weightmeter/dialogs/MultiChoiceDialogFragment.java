/*
 * Shows a checkbox list and returns the checked rows as an int bit mask, with bit i for row i.
 * newInstance binds the activity as BitMaskListener and stores the initial mask, labels and button
 * ids. onCreateDialog turns the mask into the checkedItems array. MultiChoiceListener updates that
 * array on each toggle, onSaveInstanceState saves it across recreation, and PositiveClickListener
 * folds it back into a mask. The negative button reports nothing.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/***************************************************************************************************
 MultiChoiceDialogFragment class
 ***************************************************************************************************
 Multi choice item dialog with bit mask as return value. Bit mask index value matches choice item
 index.
 **************************************************************************************************/

public class MultiChoiceDialogFragment extends DialogFragment {
    /**
     * Static and shared by all instances; each bindListener call replaces it.
     */
    static BitMaskListener listener;
    /**
     * Current check state per row, with the same length as the labels; the dialog, the toggle
     * listener, the positive button and state saving all use this one array.
     */
    boolean[] checkedItems;

    public static MultiChoiceDialogFragment newInstance(Activity activity,
                                                       int iconId,
                                                       int titleId,
                                                       int bitMask,
                                                       String[] listArray,
                                                       int negativeButtonId,
                                                       int positiveButtonId) {
        bindListener(activity);
        MultiChoiceDialogFragment f = new MultiChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putInt("iconId", iconId);
        args.putInt("titleId", titleId);
        args.putInt("bitMask", bitMask);
        // Labels are passed as strings here, not as a resource id.
        args.putStringArray("listArray", listArray);
        args.putInt("negativeButtonId", negativeButtonId);
        args.putInt("positiveButtonId", positiveButtonId);
        f.setArguments(args);
        return f;
    }

    public static void bindListener(Activity activity) {
        try {
            listener = (BitMaskListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ListSingleChoiceFragment");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int iconId =getArguments().getInt("iconId");
        int titleId = getArguments().getInt("titleId");
        int bitMask = getArguments().getInt("bitMask");
        String[] items = getArguments().getStringArray("listArray");
        int negativeButtonId = getArguments().getInt("negativeButtonId");
        int positiveButtonId = getArguments().getInt("positiveButtonId");

        // A saved state means the fragment is being recreated, so toggles made before that win
        // over the initial mask.
        if (savedInstanceState != null) {
            //Set choices from previous sessions
            if (savedInstanceState.containsKey("listStates")) {
                checkedItems = savedInstanceState.getBooleanArray("listStates");
            } else {//No prev states, set default state
                // With no saved states, falls back to the initial mask exactly as in the fresh
                // case below.
                checkedItems = new boolean[items.length];
                int length = checkedItems.length;
                for (int i=0; i<length; i++) {
                    // Shift binds tighter than &, so this tests bit i of bitMask; e.g. mask 5
                    // (binary 101) with three rows checks rows 0 and 2.
                    if ((1 << i & bitMask) != 0) {
                        checkedItems[i] = true;
                    }
                }
            }
        } else {//Set default state
            checkedItems = new boolean[items.length];
            int length = checkedItems.length;
            for (int i=0; i<length; i++) {
                if ((1 << i & bitMask) != 0) {
                    checkedItems[i] = true;
                }
            }
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (iconId > 0) {
            builder.setIcon(iconId);
        }
        if (titleId > 0) {
            builder.setTitle(titleId);
        }
        //Listener for selecting choice
        builder.setMultiChoiceItems(items, checkedItems, new MultiChoiceListener(this));
        //Negative button
        builder.setNegativeButton(negativeButtonId, new NegativeClickListener(this));
        //Positive button
        builder.setPositiveButton(positiveButtonId, new PositiveClickListener(this));
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Calls super first, then adds the check states under the key onCreateDialog looks for.
        super.onSaveInstanceState(outState);
        outState.putBooleanArray("listStates", checkedItems);
    }
}
