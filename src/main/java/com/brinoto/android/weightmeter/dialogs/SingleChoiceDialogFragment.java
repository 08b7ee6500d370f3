/*
 * Shows a radio-button list from a string-array resource with one row preselected and reports the
 * tapped row index. newInstance binds the activity as ChoiceListener and stores icon, title,
 * checked index and array id. onCreateDialog reads them and wires a SingleChoiceItemClickListener,
 * which reports and dismisses on the first tap, so the dialog has no buttons.
 */
package com.brinoto.android.weightmeter.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/***************************************************************************************************
 SingleChoiceDialogFragment class
 ***************************************************************************************************
 Creates single choice list dialogFragment.
 **************************************************************************************************/

public class SingleChoiceDialogFragment extends DialogFragment {
    /**
     * Static and shared by all instances; each bindListener call replaces it.
     */
    static ChoiceListener listener;

    public static SingleChoiceDialogFragment newInstance(Activity activity,
                                                 int iconId,
                                                 int titleId,
                                                 int checked,
                                                 int listArrayId) {
        // Throws ClassCastException before building anything if the activity lacks ChoiceListener.
        bindListener(activity);
        SingleChoiceDialogFragment f = new SingleChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putInt("iconId", iconId);
        args.putInt("titleId", titleId);
        args.putInt("checked", checked);
        args.putInt("listArrayId", listArrayId);
        f.setArguments(args);
        return f;
    }

    public static void bindListener(Activity activity) {
        try {
            listener = (ChoiceListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ListSingleChoiceFragment");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int iconId = getArguments().getInt("iconId");
        int titleId = getArguments().getInt("titleId");
        // Index of the preselected row; -1 selects none, per
        // AlertDialog.Builder.setSingleChoiceItems.
        int checked = getArguments().getInt("checked");
        int listArrayId = getArguments().getInt("listArrayId");

        String[] items = getResources().getStringArray(listArrayId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A zero icon or title id leaves that part out.
        if (iconId > 0) {
            builder.setIcon(iconId);
        }
        if (titleId > 0) {
            builder.setTitle(titleId);
        }
        //Listener
        builder.setSingleChoiceItems(items, checked, new SingleChoiceItemClickListener(this));
        return builder.create();
    }
}
