/*
 * Shows a plain list dialog from a string-array resource and reports the tapped row index.
 * newInstance binds the activity as ItemPickListener and stores icon, title, array id and a
 * caller-chosen position in the arguments. onCreateDialog reads them back, copies position into a
 * field, and wires an ItemPickClickListener that returns that position unchanged alongside the
 * picked index.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/***************************************************************************************************
 ItemPickerDialogFragment class
 ***************************************************************************************************
 Dialog with list of items to pick from. Listener uses numerical id that matches string array
 index.
 **************************************************************************************************/

public class ItemPickerDialogFragment extends DialogFragment {
    /**
     * Static and shared by all instances; each bindListener call replaces it.
     */
    static ItemPickListener listener;
    /**
     * Caller's value, passed back untouched with every pick; it is set in onCreateDialog from the
     * "positionOrId" argument.
     */
    int position;

    public static ItemPickerDialogFragment newInstance(Activity activity,
                                                       int iconId,
                                                       int titleId,
                                                       int listArrayId,
                                                       int position) {
        // Throws ClassCastException right away if the activity lacks ItemPickListener.
        bindListener(activity);
        ItemPickerDialogFragment f = new ItemPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("iconId", iconId);
        args.putInt("titleId", titleId);
        args.putInt("listArrayId", listArrayId);
        // Stored under "positionOrId", the key onCreateDialog reads.
        args.putInt("positionOrId", position);
        f.setArguments(args);
        return f;
    }

    public static void bindListener(Activity activity) {
        try {
            listener = (ItemPickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ListChoiceFragment");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int iconId = args.getInt("iconId");
        int titleId = args.getInt("titleId");
        int listArrayId = args.getInt("listArrayId");
        position = args.getInt("positionOrId");

        String[] items = getResources().getStringArray(listArrayId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A zero icon or title id leaves that part out of the dialog.
        if (iconId > 0) {
            builder.setIcon(iconId);
        }
        if (titleId > 0) {
            builder.setTitle(titleId);
        }
        //Listener
        builder.setItems(items, new ItemPickClickListener(this));
        return builder.create();
    }
}
