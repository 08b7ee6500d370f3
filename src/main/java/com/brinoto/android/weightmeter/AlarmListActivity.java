/*
 * Lists the stored alarms ordered by time and opens AlarmEditActivity to add or change one.
 * loadAlarms queries the Alarms content URI and swaps the cursor into AlarmListAdapter, closing
 * the cursor it replaces. It runs on every resume and after deletions, and onDestroy swaps in null
 * to close the last cursor. actionMode holds the contextual action bar that a long press starts.
 */
package com.brinoto.android.weightmeter;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.brinoto.android.weightmeter.contentprovider.Alarms;
import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Lists the stored alarms. A tap opens the editor, a long press starts the contextual action bar
 * for editing or deleting.
 */
public class AlarmListActivity extends AppCompatActivity {

    /**
     * Request code for the editor; its result is not inspected, because onResume reloads the list.
     */
    public static final int ACTIVITY_EDIT_ALARM = 148;

    AdView adView;
    ActionMode actionMode;
    AlarmListAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_alarm_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.userEdit_menu_alarm);

        // The column indexes are read in swapCursor, so the cursor is handed over there
        adapter = new AlarmListAdapter(this, null, 0);
        ListView listView = (ListView) findViewById(R.id.alarmList_listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AlarmListItemClickListener(this));
        listView.setOnItemLongClickListener(new AlarmListItemLongClickListener(this));

        adView = new AdView(this);
        adView.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AlarmListAdListener(this));
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void loadAlarms() {
        // A null projection fetches all columns, and "time ASC" orders the rows by the time
        // column.
        Cursor cursor = getContentResolver().query(Alarms.contentUri, null, null, null, "time ASC");
        // swapCursor hands back the cursor it replaced; closing it here leaves only the current
        // cursor open.
        Cursor oldCursor = adapter.swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    /**
     * Opens the editor; -1 creates a new alarm.
     */
    void editAlarm(long alarmId) {
        Intent intent = new Intent(this, AlarmEditActivity.class);
        intent.putExtra("_id", alarmId);
        startActivityForResult(intent, ACTIVITY_EDIT_ALARM);
    }

    /**
     * Opens the same editor as editAlarm.
     */
    void editAlarmSettings(long alarmId) {
        editAlarm(alarmId);
    }

    /**
     * Each id is deleted in its own call, and the list reloads once afterwards; an empty array
     * only reloads.
     */
    void deleteAlarm(long[] alarmIds) {
        // A deleted alarm that is still armed finds no row when it fires and shows nothing
        for (int i = 0; i < alarmIds.length; i++) {
            WeightMeterDataAccess.getInstance().deleteAlarm(getContentResolver(), alarmIds[i]);
        }
        loadAlarms();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ui_alarm_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up reports RESULT_OK to the caller whether or not anything changed.
                setResult(RESULT_OK, new Intent());
                finish();
                return true;
            case R.id.alarmList_menu_add:
                editAlarm(-1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also reloads after returning from the editor
        loadAlarms();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Detaches the last cursor and closes it.
        Cursor oldCursor = adapter.swapCursor(null);
        if (oldCursor != null) {
            oldCursor.close();
        }
        super.onDestroy();
    }
}
