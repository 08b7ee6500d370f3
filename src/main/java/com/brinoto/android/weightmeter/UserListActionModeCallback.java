/*
 * Drives the contextual action bar shown over the user list: it inflates the menu, enables items
 * according to how many rows are checked in the activity's adapter, and dispatches each chosen
 * item to its action. Single-user actions (select, edit, CSV export, file, cloud and mail backup)
 * read the one checked id, while delete reads every checked id and asks for confirmation first.
 * For a user with a stored password hash, select, edit and both CSV exports launch
 * LockPatternActivity for a result instead of acting at once, each with its own request code. The
 * class shares the activity's adapter, its actionMode field and its emailBackup flag, and every
 * click ends the mode, which unchecks the rows.
 */
package com.brinoto.android.weightmeter;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.dialogs.NegativePositiveIdListDialog;
import com.brinoto.android.weightmeter.dialogs.PositiveMessageDialog;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.sync.BackupTask;
import com.brinoto.android.weightmeter.sync.CloudBackupTask;
import com.brinoto.android.weightmeterfree.R;

import haibison.android.lockpattern.LockPatternActivity;

/**
 * Keeps no selection state of its own; the checked rows live in the activity's adapter, which this
 * callback reads on each prepare and click and clears when the mode is destroyed.
 */
final class UserListActionModeCallback implements ActionMode.Callback
{
    private final UserListActivity activity;

    public UserListActionModeCallback(UserListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        // The activity's inflater is used so the menu is built from the same resources as the rest
        // of the screen; returning true lets the mode start.
        MenuInflater inflater = activity.getMenuInflater();

        inflater.inflate(R.menu.contextmenu_ui_user_list, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // The checked count picks one of three menu states: none checked disables every item,
        // exactly one enables every item, and two or more leave only delete enabled, since the
        // other actions work on a single user id.
        int chosenCount = activity.adapter.getCheckedCount();

        if (chosenCount == 0)
        {
            // Items that show an icon get a matching disabled or normal drawable along with the
            // enabled flag, while the three CSV and mail items only toggle the flag.
            menu.findItem(R.id.userList_contextmenu_selectUser)
                    .setEnabled(false)
                    .setIcon(R.drawable.ic_action_select_disabled);
            menu.findItem(R.id.userList_contextmenu_editUser)
                    .setEnabled(false)
                    .setIcon(R.drawable.ic_action_edit_disabled);
            menu.findItem(R.id.userList_contextmenu_deleteUser)
                    .setEnabled(false)
                    .setIcon(R.drawable.ic_action_delete_disabled);
            menu.findItem(R.id.userList_contextmenu_writeBackup)
                    .setEnabled(false)
                    .setIcon(R.drawable.ic_action_file_disabled);
            menu.findItem(R.id.userList_contextmenu_writeCloudBackup)
                    .setEnabled(false)
                    .setIcon(R.drawable.ic_action_cloud_disabled);
            menu.findItem(R.id.userList_contextmenu_exportCsv).setEnabled(false);
            menu.findItem(R.id.userList_contextmenu_backupViaMail).setEnabled(false);
            menu.findItem(R.id.userList_contextmenu_exportCsvViaMail).setEnabled(false);
        }
        else if (chosenCount == 1)
        {
            // With exactly one row checked, every single-user action below can rely on
            // getCheckedId naming that row.
            menu.findItem(R.id.userList_contextmenu_selectUser)
                    .setEnabled(true)
                    .setIcon(R.drawable.ic_action_select);
            menu.findItem(R.id.userList_contextmenu_editUser)
                    .setEnabled(true)
                    .setIcon(R.drawable.ic_action_edit);
            menu.findItem(R.id.userList_contextmenu_deleteUser)
                    .setEnabled(true)
                    .setIcon(R.drawable.ic_action_delete);
            menu.findItem(R.id.userList_contextmenu_writeBackup)
                    .setEnabled(true)
                    .setIcon(R.drawable.ic_action_file);
            menu.findItem(R.id.userList_contextmenu_writeCloudBackup)
                    .setEnabled(true)
                    .setIcon(R.drawable.ic_action_cloud);
            menu.findItem(R.id.userList_contextmenu_exportCsv).setEnabled(true);
            menu.findItem(R.id.userList_contextmenu_backupViaMail).setEnabled(true);
            menu.findItem(R.id.userList_contextmenu_exportCsvViaMail).setEnabled(true);
        }
        else
        {
            // Example: three rows checked gives chosenCount 3, so this branch runs and only delete
            // stays enabled and keeps its normal icon.
            menu.findItem(R.id.userList_contextmenu_selectUser)
                    .setEnabled(false)
                    .setIcon(R.drawable.ic_action_select_disabled);
            menu.findItem(R.id.userList_contextmenu_editUser)
                    .setEnabled(false)
                    .setIcon(R.drawable.ic_action_edit_disabled);
            menu.findItem(R.id.userList_contextmenu_deleteUser)
                    .setEnabled(true)
                    .setIcon(R.drawable.ic_action_delete);
            menu.findItem(R.id.userList_contextmenu_writeBackup)
                    .setEnabled(false)
                    .setIcon(R.drawable.ic_action_file_disabled);
            menu.findItem(R.id.userList_contextmenu_writeCloudBackup)
                    .setEnabled(false)
                    .setIcon(R.drawable.ic_action_cloud_disabled);
            menu.findItem(R.id.userList_contextmenu_exportCsv).setEnabled(false);
            menu.findItem(R.id.userList_contextmenu_backupViaMail).setEnabled(false);
            menu.findItem(R.id.userList_contextmenu_exportCsvViaMail).setEnabled(false);
        }

        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        // Every case ends by calling mode.finish(), and so does the default, so any click closes
        // the action mode whatever the item did.
        switch (item.getItemId())
        {
            case R.id.userList_contextmenu_selectUser:
                {
                    // This item is enabled only when exactly one row is checked, so the id read
                    // here is that row's user.
                    long userId = activity.adapter.getCheckedId();

                    // A user with a stored hash must pass the lock pattern before being selected;
                    // if the hash lookup returns null despite hasPasswordHash saying one exists,
                    // the user is selected directly, as for a user without a password.
                    if (WeightMeterDataAccess.getInstance().hasPasswordHash(
                            activity.getContentResolver(), userId))
                    {
                        char[] password = WeightMeterDataAccess.getInstance().getPasswordHash(
                                activity.getContentResolver(), userId);

                        if (password != null)
                        {
                            // The intent carries the stored hash, a true flag and the user id as
                            // extras, so the user id comes back with the result once the pattern
                            // screen finishes.
                            Intent intent = new Intent(LockPatternActivity.b, null,
                                    activity, LockPatternActivity.class);

                            intent.putExtra(LockPatternActivity.f, password);
                            intent.putExtra(LockPatternActivity.h, true);
                            intent.putExtra(LockPatternActivity.i, userId);

                            // Request code 160 marks select; edit uses 161, CSV export 162 and CSV
                            // by mail 163, so the activity's onActivityResult can tell which
                            // action to resume for the returned user.
                            activity.startActivityForResult(intent, 160);
                        }
                        else
                        {
                            activity.finishWithUser(userId);
                        }
                    }
                    else
                    {
                        activity.finishWithUser(userId);
                    }

                    // The id was read into a local before this call because ending the mode runs
                    // onDestroyActionMode, which clears the adapter's checked rows.
                    mode.finish();
                }
                break;
            case R.id.userList_contextmenu_editUser:
                {
                    // Same lock flow as select, except that the unlocked path opens the edit
                    // screen and the pattern check uses request code 161.
                    long userId = activity.adapter.getCheckedId();

                    if (WeightMeterDataAccess.getInstance().hasPasswordHash(
                            activity.getContentResolver(), userId))
                    {
                        char[] password = WeightMeterDataAccess.getInstance().getPasswordHash(
                                activity.getContentResolver(), userId);

                        if (password != null)
                        {
                            Intent intent = new Intent(LockPatternActivity.b, null,
                                    activity, LockPatternActivity.class);

                            intent.putExtra(LockPatternActivity.f, password);
                            intent.putExtra(LockPatternActivity.h, true);
                            intent.putExtra(LockPatternActivity.i, userId);

                            activity.startActivityForResult(intent, 161);
                        }
                        else
                        {
                            activity.openUserEdit(userId);
                        }
                    }
                    else
                    {
                        activity.openUserEdit(userId);
                    }

                    mode.finish();
                }
                break;
            case R.id.userList_contextmenu_deleteUser:
                {
                    // Delete is the only action left enabled for several rows, so it takes the
                    // full array of checked ids rather than a single one.
                    long[] userIds = activity.adapter.getCheckedIds();
                    ContentResolver contentResolver = activity.getContentResolver();
                    WeightMeterDataAccess wmda = WeightMeterDataAccess.getInstance();
                    int weightCount = 0;
                    int weightImageCount = 0;
                    int customItemValueCount = 0;

                    // The counts are summed over all chosen users so the dialog can state how much
                    // data would go with them; for example two users with 3 and 5 weight records
                    // give weightCount 8.
                    for (long userId : userIds)
                    {
                        int value = wmda.countWeightRecordsForUser(contentResolver, userId);
                        weightCount += value;

                        value = wmda.countPhotoRecordsForUser(contentResolver, userId);
                        weightImageCount += value;

                        value = wmda.countCustomItemValuesForUser(contentResolver, userId);
                        customItemValueCount += value;
                    }

                    String title = null;
                    String message = null;

                    // One user is named in the message by loading their record; for several users
                    // only their number is shown, so no user lookup is needed.
                    if (userIds.length == 1)
                    {
                        User user = wmda.getUser(contentResolver, userIds[0]);
                        title = activity.getString(R.string.userList_deleteUserTitle);
                        message = activity.getString(R.string.userList_deleteUserMessage,
                                user.getName(), weightCount, weightImageCount, customItemValueCount);
                    }
                    else
                    {
                        title = activity.getString(R.string.userList_deleteUsersTitle);
                        message = activity.getString(R.string.userList_deleteUsersMessage,
                                userIds.length, weightCount, weightImageCount, customItemValueCount);
                    }

                    // The ids travel inside the dialog because mode.finish() below clears the
                    // selection before the user answers; nothing is deleted in this method.
                    NegativePositiveIdListDialog dialog = NegativePositiveIdListDialog.newInstance(activity,
                            R.drawable.ic_dialog_user_delete_hl,
                            R.string.ui_general_textNo,
                            R.string.ui_general_textYes,
                            title,
                            message,
                            userIds);

                    // The tag identifies this dialog in the fragment manager, apart from the cloud
                    // dialog, which uses the same class with a different tag.
                    dialog.show(activity.getSupportFragmentManager(), "dialog_DELETE_USER");

                    mode.finish();
                }
                break;
            case R.id.userList_contextmenu_writeBackup:
                {
                    // The id is checked against the stored users before use; if no user matches, a
                    // centered toast asks for a user to be selected instead of starting the
                    // backup.
                    long userId = activity.adapter.getCheckedId();

                    if (WeightMeterDataAccess.getInstance().hasUser(
                            activity.getContentResolver(), userId))
                    {
                        // The backup runs only when external storage reports MEDIA_MOUNTED; any
                        // other state is shown by name in a message dialog so the reason is
                        // visible.
                        String sdCardState = Environment.getExternalStorageState();

                        if (Environment.MEDIA_MOUNTED.equals(sdCardState))
                        {
                            // A plain file backup sets emailBackup to false before the task
                            // starts; the mail item runs the same BackupTask with the flag set to
                            // true, which is the only difference between the two.
                            activity.emailBackup = false;
                            // The task gets both the activity and the application context, so the
                            // application context stays valid for the task even if the activity is
                            // gone.
                            new BackupTask(activity, activity.getApplicationContext(), userId)
                                    .execute();
                        }
                        else
                        {
                            PositiveMessageDialog dialog = PositiveMessageDialog.newInstance(
                                    R.drawable.ic_dialog_no_sd_hl,
                                    R.string.ui_general_textNoSDCard,
                                    activity.getString(R.string.general_textExternalStorageNoWritePermission, sdCardState),
                                    R.string.general_textOK);

                            dialog.show(activity.getSupportFragmentManager(), "dialog_CONFIRM");
                        }
                    }
                    else
                    {
                        Toast toast = Toast.makeText(activity,
                                activity.getString(R.string.home_pleaseSelectAUser),
                                Toast.LENGTH_LONG);
                        // Centered vertically so the toast is not hidden by the action bar or the
                        // ad area at the screen's edges.
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }

                    mode.finish();
                }
                break;
            case R.id.userList_contextmenu_writeCloudBackup:
                {
                    long userId = activity.adapter.getCheckedId();
                    // Wrapped in a one-element array because the dialog used below takes a list of
                    // ids.
                    long[] userIds = new long[] { userId };
                    WeightMeterDataAccess wmda = WeightMeterDataAccess.getInstance();
                    ContentResolver contentResolver = activity.getContentResolver();

                    if (wmda.hasUser(contentResolver, userId))
                    {
                        User user = wmda.getUser(contentResolver, userId);

                        // Cloud backup needs no external storage check, only a cloud account;
                        // without one, a dialog names the user and offers to set the account, with
                        // OK as the negative button and Set as the positive.
                        if (user.hasCloudAccount())
                        {
                            new CloudBackupTask(activity, activity.getApplicationContext(), userId)
                                    .execute();
                        }
                        else
                        {
                            NegativePositiveIdListDialog dialog = NegativePositiveIdListDialog.newInstance(activity,
                                    R.drawable.ic_dialog_info_hl,
                                    R.string.general_textOK,
                                    R.string.general_textSet,
                                    user.getName(),
                                    activity.getString(R.string.userEdit_cloudAccountNotSet),
                                    userIds);

                            // The tag separates this dialog from the delete confirmation, which is
                            // built from the same dialog class.
                            dialog.show(activity.getSupportFragmentManager(), "dialog_CONFIGURE_CLOUD");
                        }
                    }
                    else
                    {
                        Toast toast = Toast.makeText(activity,
                                activity.getString(R.string.home_pleaseSelectAUser),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }

                    mode.finish();
                }
                break;
            case R.id.userList_contextmenu_exportCsv:
                {
                    long userId = activity.adapter.getCheckedId();

                    if (WeightMeterDataAccess.getInstance().hasUser(
                            activity.getContentResolver(), userId))
                    {
                        String sdCardState = Environment.getExternalStorageState();

                        if (Environment.MEDIA_MOUNTED.equals(sdCardState))
                        {
                            // The password check comes only after storage is found mounted, so a
                            // locked user without storage sees the storage dialog and is never
                            // asked for the pattern.
                            if (WeightMeterDataAccess.getInstance().hasPasswordHash(
                                    activity.getContentResolver(), userId))
                            {
                                char[] password = WeightMeterDataAccess.getInstance().getPasswordHash(
                                        activity.getContentResolver(), userId);

                                if (password != null)
                                {
                                    Intent intent = new Intent(LockPatternActivity.b, null,
                                            activity, LockPatternActivity.class);

                                    intent.putExtra(LockPatternActivity.f, password);
                                    intent.putExtra(LockPatternActivity.h, true);
                                    intent.putExtra(LockPatternActivity.i, userId);

                                    // Request code 162 marks a file CSV export, so the activity
                                    // can resume the export for this user after the pattern is
                                    // accepted.
                                    activity.startActivityForResult(intent, 162);
                                }
                                else
                                {
                                    // The second argument is false here and true in the mail
                                    // variant, which is the only difference between the two CSV
                                    // actions.
                                    activity.showWriteCsvDialog(userId, false);
                                }
                            }
                            else
                            {
                                activity.showWriteCsvDialog(userId, false);
                            }
                        }
                        else
                        {
                            PositiveMessageDialog dialog = PositiveMessageDialog.newInstance(
                                    R.drawable.ic_dialog_no_sd_hl,
                                    R.string.ui_general_textNoSDCard,
                                    activity.getString(R.string.general_textExternalStorageNoWritePermission, sdCardState),
                                    R.string.general_textOK);

                            dialog.show(activity.getSupportFragmentManager(), "dialog_CONFIRM");
                        }
                    }
                    else
                    {
                        Toast toast = Toast.makeText(activity,
                                activity.getString(R.string.home_pleaseSelectAUser),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }

                    mode.finish();
                }
                break;
            case R.id.userList_contextmenu_backupViaMail:
                {
                    long userId = activity.adapter.getCheckedId();

                    if (WeightMeterDataAccess.getInstance().hasUser(
                            activity.getContentResolver(), userId))
                    {
                        String sdCardState = Environment.getExternalStorageState();

                        if (Environment.MEDIA_MOUNTED.equals(sdCardState))
                        {
                            // Setting emailBackup to true before starting the task is what
                            // separates this item from the plain file backup above.
                            activity.emailBackup = true;
                            new BackupTask(activity, activity.getApplicationContext(), userId)
                                    .execute();
                        }
                        else
                        {
                            PositiveMessageDialog dialog = PositiveMessageDialog.newInstance(
                                    R.drawable.ic_dialog_no_sd_hl,
                                    R.string.ui_general_textNoSDCard,
                                    activity.getString(R.string.general_textExternalStorageNoWritePermission, sdCardState),
                                    R.string.general_textOK);

                            dialog.show(activity.getSupportFragmentManager(), "dialog_CONFIRM");
                        }
                    }
                    else
                    {
                        Toast toast = Toast.makeText(activity,
                                activity.getString(R.string.home_pleaseSelectAUser),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }

                    mode.finish();
                }
                break;
            case R.id.userList_contextmenu_exportCsvViaMail:
                {
                    // Mirrors the CSV export case step for step, but uses request code 163 and
                    // passes true to showWriteCsvDialog.
                    long userId = activity.adapter.getCheckedId();

                    if (WeightMeterDataAccess.getInstance().hasUser(
                            activity.getContentResolver(), userId))
                    {
                        String sdCardState = Environment.getExternalStorageState();

                        if (Environment.MEDIA_MOUNTED.equals(sdCardState))
                        {
                            if (WeightMeterDataAccess.getInstance().hasPasswordHash(
                                    activity.getContentResolver(), userId))
                            {
                                char[] password = WeightMeterDataAccess.getInstance().getPasswordHash(
                                        activity.getContentResolver(), userId);

                                if (password != null)
                                {
                                    Intent intent = new Intent(LockPatternActivity.b, null,
                                            activity, LockPatternActivity.class);

                                    intent.putExtra(LockPatternActivity.f, password);
                                    intent.putExtra(LockPatternActivity.h, true);
                                    intent.putExtra(LockPatternActivity.i, userId);

                                    activity.startActivityForResult(intent, 163);
                                }
                                else
                                {
                                    activity.showWriteCsvDialog(userId, true);
                                }
                            }
                            else
                            {
                                activity.showWriteCsvDialog(userId, true);
                            }
                        }
                        else
                        {
                            PositiveMessageDialog dialog = PositiveMessageDialog.newInstance(
                                    R.drawable.ic_dialog_no_sd_hl,
                                    R.string.ui_general_textNoSDCard,
                                    activity.getString(R.string.general_textExternalStorageNoWritePermission, sdCardState),
                                    R.string.general_textOK);

                            dialog.show(activity.getSupportFragmentManager(), "dialog_CONFIRM");
                        }
                    }
                    else
                    {
                        Toast toast = Toast.makeText(activity,
                                activity.getString(R.string.home_pleaseSelectAUser),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }

                    mode.finish();
                }
                break;
            default:
                // Any unknown item still ends the mode so the selection is not left open.
                mode.finish();
                break;
        }

        // True tells the action mode the click was handled, for every item including the default
        // case.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // Runs whenever the mode ends, including after every click above; it drops the activity's
        // reference so a new mode can be started, and unchecks all rows.
        activity.actionMode = null;
        activity.adapter.clearChecked();
    }
}
