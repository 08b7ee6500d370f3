package com.brinoto.android.weightmeter.pojos;

import java.io.Serializable;

/**
 * Serializable value holder for one alarm. alarmId is transient, so a deserialized alarm has ID 0,
 * not the -1 of a new alarm.
 */
public class Alarm
implements Serializable {

	private static final long serialVersionUID = -7221529223952859576L;
	private transient long alarmId;
	private boolean active;
	private String time;
	private int repeat;
	private String notificationUri;
	private boolean vibrate;
	private int silentMode;
	private String customAlarmText;
	
	/** Default constructor for a new empty input alarm */
	public Alarm() {
		
		// -1 marks an alarm that has no stored ID yet.
		this.alarmId = -1;
		this.active = false;
		this.time = "12:00:00.000";
		// 127 has all seven low bits set (binary 1111111).
		this.repeat = 127;
		this.notificationUri = null;
		this.vibrate = true;
		this.silentMode = 0;
		this.customAlarmText = null;
	}
	
	/**
	 * Constructor for an alarm read from a storage
	 * @param alarmId the alarm's ID
	 * @param active indicates whether the alarm is active
	 * @param time time of day when the alarm happens
	 * @param repeat indicates on which day of the week the alarm happens
	 * @param notificationUri notification tone
	 * @param vibrate indicates whether vibrating is active
	 * @param silentMode the mode of silencing the alarm
	 * @param customAlarmText alarm's custom text on the notification
	 */
	public Alarm(long alarmId, boolean active, String time, int repeat, String notificationUri, boolean vibrate, int silentMode, String customAlarmText) {
		
		this.alarmId = alarmId;
		this.active = active;
		this.time = time;
		this.repeat = repeat;
		this.notificationUri = notificationUri;
		this.vibrate = vibrate;
		this.silentMode = silentMode;
		this.customAlarmText = customAlarmText;
	}
	
	//=========================================================================
	// Getters
	//=========================================================================
	public long getAlarmId() { return this.alarmId; }
	
	public boolean isActive() { return this.active; }
	
	public String getTime() { return this.time; }
	
	public int getRepeat() { return this.repeat; }
	
	public String getNotificationUri() { return this.notificationUri; }
	
	/**
	 * Only null counts as no tone; an empty URI string still counts as set.
	 */
	public boolean hasNotificationUri() { return (this.notificationUri != null); }
	
	public boolean isVibrate() { return this.vibrate; }
	
	public int getSilentMode() {
		
		return this.silentMode;
	}
	
	public String getCustomAlarmText() {
		
		return this.customAlarmText;
	}
	
	public boolean hasCustomAlarmText() {
	
		// Unlike the notification URI, an empty string counts here as no custom text.
		return ( (this.customAlarmText != null) && (this.customAlarmText.length() > 0) );
	}
	
	@Override
	public String toString() {
		
		// Null fields print as the text "null".
		StringBuffer stringBuffer = new StringBuffer();
		
		stringBuffer.append("id=").append(this.alarmId);
		stringBuffer.append(";active=").append(this.active);
		stringBuffer.append(";time=").append(this.time);
		stringBuffer.append(";repeat=").append(this.repeat);
		stringBuffer.append(";notificationUri=").append(this.notificationUri);
		stringBuffer.append(";vibrate=").append(this.vibrate);
		stringBuffer.append(";silentMode=").append(this.silentMode);
		stringBuffer.append(";customAlarmText=").append(this.customAlarmText);
		
		return stringBuffer.toString();
	}
	
}
