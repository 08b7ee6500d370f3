/*
 * Drives the edit/delete contextual action bar for one row of ImportCsvActivity. The callback
 * inflates the edit/delete menu and forwards the chosen action, with the row position fixed at
 * construction, to the activity. When the mode ends it clears the activity's actionMode field.
 */
package com.brinoto.android.weightmeter;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.brinoto.android.weightmeterfree.R;

final class ImportCsvActionModeCallback implements ActionMode.Callback {

  final ImportCsvActivity activity;
  private int itemPosition;
  
  public ImportCsvActionModeCallback(final ImportCsvActivity activity, final int itemPosition) {
    this.activity = activity;
    this.itemPosition = itemPosition;
  }
  
  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    // Every branch, including unknown items, finishes the mode and reports the click as handled.
    switch (item.getItemId()) {
      case R.id.contextmenu_general_edit:
        activity.editField(itemPosition);
        mode.finish();
        break;
      case R.id.contextmenu_general_delete:
        activity.removeField(itemPosition);
        mode.finish();
        break;
      default:
        mode.finish();
        break;
    }
    
    return true;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    final MenuInflater inflater = activity.getMenuInflater();
    inflater.inflate(R.menu.contextmenu_general_edit_delete, menu);
    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // The activity's field no longer points at a mode that has ended.
    activity.actionMode = null;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Returning false tells the framework the menu was not changed.
    return false;
  }
}
