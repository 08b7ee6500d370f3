/*
 * Edits or creates one alarm and stores it through WeightMeterDataAccess. onCreate loads the
 * stored row, or a default Alarm when the "_id" extra is -1, and a saved state then overrides the
 * unsaved time, weekday mask and sound. The weekday mask arrives from the multi-choice dialog
 * through onBitMaskPicked, and the sound from the system ringtone picker through onActivityResult.
 * saveAlarm writes the row, starts BootUpServiceFree and finishes with RESULT_OK, while Up
 * finishes with RESULT_CANCELED and writes nothing. A banner ad is loaded in onCreate and follows
 * the activity's resume, pause and destroy.
 */
package com.brinoto.android.weightmeter;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.dialogs.BitMaskListener;
import com.brinoto.android.weightmeter.dialogs.MultiChoiceDialogFragment;
import com.brinoto.android.weightmeter.external.dateslider.DateSliderDialog;
import com.brinoto.android.weightmeter.pojos.Alarm;
import com.brinoto.android.weightmeter.service.BootUpServiceFree;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Edits one alarm (extra "_id", -1 = new): time, weekdays, sound, vibration, silent-mode handling
 * and custom text. Saving stores it and re-arms all alarms through BootUpServiceFree.
 */
public class AlarmEditActivity extends AppCompatActivity implements BitMaskListener {

    /**
     * Request code that onActivityResult matches to recognise the ringtone picker's answer.
     */
    static final int ACTIVITY_PICK_SOUND = 149;

    private static final String STATE_KEY_TIME = "time";
    private static final String STATE_KEY_DAYS = "bitMaskDays";
    private static final String STATE_KEY_SOUND = "notificationUri";

    AdView adView;
    /**
     * Weekday mask: bit i is set when the alarm repeats on day i of getShortWeekdayNames; 127
     * means all seven days.
     */
    int bitMaskDays;
    /**
     * Alarm time as text whose first five characters are HH:mm, as read by updateTimeLabel and
     * showTimePicker.
     */
    String time;

    /**
     * Stays -1 for a new alarm until saveAlarm stores the id that createAlarm returns.
     */
    private long alarmId;
    /**
     * Ringtone URI as a string; when it is null, the preview plays the default notification sound.
     */
    private String notificationUri;
    private Button timeButton;
    private Button daysButton;
    private CheckBox activeCheckBox;
    private CheckBox vibrateCheckBox;
    private Spinner silentModeSpinner;
    private EditText customTextEdit;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_alarm_edit);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.userEdit_menu_alarm);

        alarmId = getIntent().getLongExtra("_id", -1);
        // Any id of -1 or below yields a fresh Alarm, whose defaults fill the form.
        Alarm alarm = (alarmId > -1) ? WeightMeterDataAccess.getInstance().getAlarm(getContentResolver(), alarmId) : new Alarm();
        time = alarm.getTime();
        bitMaskDays = alarm.getRepeat();
        notificationUri = alarm.getNotificationUri();
        // the unsaved time, weekdays and sound outlive a rotation
        if (savedInstanceState != null) {
            time = savedInstanceState.getString(STATE_KEY_TIME);
            bitMaskDays = savedInstanceState.getInt(STATE_KEY_DAYS);
            notificationUri = savedInstanceState.getString(STATE_KEY_SOUND);
        }

        timeButton = (Button) findViewById(R.id.alarmEdit_buttonTime);
        timeButton.setOnClickListener(new AlarmEditSaveListener(this));
        daysButton = (Button) findViewById(R.id.alarmEdit_buttonDays);
        daysButton.setOnClickListener(new AlarmEditDaysClickListener(this));
        Button soundButton = (Button) findViewById(R.id.alarmEdit_buttonSound);
        soundButton.setOnLongClickListener(new AlarmEditLongClickListener(this));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                // Passing the current sound lets the picker show it as the existing choice; with
                // null, no existing URI is passed.
                if (notificationUri != null) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(notificationUri));
                }
                startActivityForResult(intent, ACTIVITY_PICK_SOUND);
            }
        });
        ((Button) findViewById(R.id.alarmEdit_buttonSave)).setOnClickListener(new AlarmEditDeleteListener(this));

        activeCheckBox = (CheckBox) findViewById(R.id.alarmEdit_checkActive);
        activeCheckBox.setChecked(alarm.isActive());
        vibrateCheckBox = (CheckBox) findViewById(R.id.alarmEdit_checkVibrate);
        vibrateCheckBox.setChecked(alarm.isVibrate());
        silentModeSpinner = (Spinner) findViewById(R.id.alarmEdit_spinnerSilentMode);
        ArrayAdapter<CharSequence> silentModeAdapter = ArrayAdapter.createFromResource(this,
                R.array.array_alarmSilentMode, android.R.layout.simple_spinner_item);
        silentModeAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        silentModeSpinner.setAdapter(silentModeAdapter);
        // The stored silent mode is used directly as a spinner position, so it must index
        // array_alarmSilentMode; saveAlarm writes the position back the same way.
        silentModeSpinner.setSelection(alarm.getSilentMode());
        customTextEdit = (EditText) findViewById(R.id.alarmEdit_editCustomText);
        customTextEdit.setText(alarm.getCustomAlarmText());

        updateTimeLabel();
        updateDaysLabel();

        adView = new AdView(this);
        adView.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AlarmEditAdListener(this));
        adView.loadAd(new AdRequest.Builder().build());
    }

    void updateTimeLabel() {
        // Only the first five characters are shown, e.g. "07:30:00" shows as "07:30".
        timeButton.setText(time.substring(0, 5));
    }

    private void updateDaysLabel() {
        // 127 is binary 1111111, every day, and 0 is no day; otherwise the set bits are listed in
        // day order, e.g. mask 5 (bits 0 and 2) gives names[0] + ", " + names[2].
        if (bitMaskDays == 127) {
            daysButton.setText(R.string.alarm_everyDay);
        } else if (bitMaskDays == 0) {
            daysButton.setText(R.string.alarm_never);
        } else {
            String[] names = WeightMeterUtils.getShortWeekdayNames(Locale.getDefault());
            StringBuilder days = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if ((bitMaskDays & (1 << i)) != 0) {
                    days.append(days.length() > 0 ? ", " : "").append(names[i]);
                }
            }
            daysButton.setText(days);
        }
    }

    void showTimePicker() {
        // Starts from today's date with the stored hour and minute; time must be HH:mm-shaped or
        // parseInt throws.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
        new DateSliderDialog(this, new AlarmEditTimeSetListener(this), calendar, null, null, true).show();
    }

    void playPreviewSound() {
        Uri soundUri = (notificationUri != null) ? Uri.parse(notificationUri)
                : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(this, soundUri);
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Writes the widgets' current values together with the fields time, bitMaskDays and
     * notificationUri. An existing id updates its row; otherwise createAlarm inserts one and its
     * id is kept in alarmId.
     */
    void saveAlarm() {
        WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
        boolean active = activeCheckBox.isChecked();
        boolean vibrate = vibrateCheckBox.isChecked();
        int silentMode = silentModeSpinner.getSelectedItemPosition();
        String customText = customTextEdit.getText().toString();
        if (alarmId > -1) {
            dataAccess.updateAlarm(getContentResolver(), alarmId, active, time, bitMaskDays, notificationUri, vibrate, silentMode, customText);
        } else {
            alarmId = dataAccess.createAlarm(getContentResolver(), active, time, bitMaskDays, notificationUri, vibrate, silentMode, customText);
        }
        // BootUpServiceFree arms every stored alarm
        startService(new Intent(this, BootUpServiceFree.class));
        // The caller gets RESULT_OK with an empty intent.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onBitMaskPicked(DialogFragment dialog, int bitMask) {
        // Only the weekday dialog's tag is handled; picks from any other dialog bound to this
        // listener are ignored.
        if ("dialog_DIALOG_CHOOSE_DAYS".equals(dialog.getTag())) {
            bitMaskDays = bitMask;
            updateDaysLabel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the sound unchanged; a null pick clears it, so
        // the preview falls back to the default notification sound.
        if (requestCode == ACTIVITY_PICK_SOUND && resultCode == RESULT_OK && data != null) {
            Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            notificationUri = (picked != null) ? picked.toString() : null;
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Saves the three fields that onCreate restores; the checkboxes, spinner and text field
        // are not stored here.
        super.onSaveInstanceState(outState);
        outState.putString(STATE_KEY_TIME, time);
        outState.putInt(STATE_KEY_DAYS, bitMaskDays);
        outState.putString(STATE_KEY_SOUND, notificationUri);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog's listener is static, so it is bound to the current instance
        MultiChoiceDialogFragment.bindListener(this);
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        // The ad is paused before super.onPause and destroyed before super.onDestroy, and it is
        // resumed after super.onResume.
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
        super.onDestroy();
    }
}
