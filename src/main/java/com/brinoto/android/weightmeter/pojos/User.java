package com.brinoto.android.weightmeter.pojos;

import com.brinoto.android.weightmeter.parcel.WeightGoalParcel;
import com.brinoto.android.weightmeter.util.Defaults;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Serializable user profile. userId, cloudAccount, syncFolder and syncSetting are transient. After
 * deserialization the ID is 0 and the account and folder are null until set again; readObject only
 * restores syncSetting.
 */
public class User
implements Serializable {

	private static final long serialVersionUID = 4344324603961326044L;
	
	private transient long userId;
	private String name;
	private int gender;
	private String birthday;
	private int weightUnit;
	private double height;
	private int heightUnit;
	private int dateFormat;
	private String photoUri;
	private int arrowType;
	private int weightRecordRememberLast;
	private int weightRecordHideMeasuredBodyfat;
	private String homeScreenDetails;
	private String passwordHash;
	private transient String cloudAccount;
	private transient String syncFolder;
	private transient int syncSetting;
	/**
	 * Raw list that must hold only WeightGoal objects. The getters cast each element and throw
	 * ClassCastException on anything else.
	 */
	private List weightGoalList; // contains WeightGoal objects
	private double startWeight;
	private String startWeightDate;
	
	
	/** Empty user object with default values */
	public User() {
		
		this.userId = -1;
		this.name = "";
		this.gender = 0;
		this.birthday = null;
		this.weightUnit = 0;
		// -1 marks the height as unknown; hasHeight needs a value above 0.
		this.height = -1;
		this.heightUnit = 0;
		this.dateFormat = 0;
		this.photoUri = null;
		this.arrowType = 0;
		this.weightRecordRememberLast = 0;
		this.weightRecordHideMeasuredBodyfat = 0;
		this.homeScreenDetails = Defaults.HOMESCREEN_DEFAULT;
		this.passwordHash = null;
		this.cloudAccount = null;
		this.syncFolder = null;
		// 3 is the same sync setting that readObject forces after deserialization.
		this.syncSetting = 3;
		// -1 marks the start weight as not defined.
		this.startWeight = -1;
		this.startWeightDate = null;
		this.weightGoalList = new ArrayList();
	}
	
	/** Copy constructor */
	public User(User user) {
		
		// The transient fields are copied as well, unlike with serialization.
		this.userId = user.getUserId();
		this.name = user.getName();
		this.gender = user.getGender();
		this.birthday = user.getBirthday();
		this.weightUnit = user.getWeightUnit();
		this.height = user.getHeight();
		this.heightUnit = user.getHeightUnit();
		this.dateFormat = user.getDateFormat();
		this.photoUri = user.getPhotoUri();
		this.arrowType = user.getArrowType();
		this.weightRecordRememberLast = user.getWeightRecordRememberLast();
		this.weightRecordHideMeasuredBodyfat = user.getWeightRecordHideMeasuredBodyfat();
		this.homeScreenDetails = user.getHomeScreenDetails();
		this.passwordHash = user.getPasswordHash();
		this.cloudAccount = user.getCloudAccount();
		this.syncFolder = user.getSyncFolder();
		this.syncSetting = user.getSyncSetting();
		this.startWeight = user.getStartWeight();
		this.startWeightDate = user.getStartWeightDate();
		// The goal list is shared, not copied, so goals added or removed on either user show up in
		// both.
		this.weightGoalList = user.getWeightGoalList();
	}
	
	/** Minimal user constructor for the user ID */
	public User(long userId) {
		
		this.userId = userId;
		this.name = "";
		this.gender = 0;
		this.birthday = null;
		this.weightUnit = 0;
		this.height = -1;
		this.heightUnit = 0;
		this.dateFormat = 0;
		this.photoUri = null;
		this.arrowType = 0;
		this.weightRecordRememberLast = 0;
		this.weightRecordHideMeasuredBodyfat = 0;
		this.homeScreenDetails = Defaults.HOMESCREEN_DEFAULT;
		this.passwordHash = null;
		this.cloudAccount = null;
		this.syncFolder = null;
		this.syncSetting = 3;
		this.startWeight = -1;
		this.startWeightDate = null;
		this.weightGoalList = new ArrayList();
	}
	
	/**
	 * User with ID and cloud account, but without a sync folder
	 */
	public User(long userId, String cloudAccount) {
		
		this.userId = userId;
		this.name = "";
		this.gender = 0;
		this.birthday = null;
		this.weightUnit = 0;
		this.height = -1;
		this.heightUnit = 0;
		this.dateFormat = 0;
		this.photoUri = null;
		this.arrowType = 0;
		this.weightRecordRememberLast = 0;
		this.weightRecordHideMeasuredBodyfat = 0;
		this.homeScreenDetails = Defaults.HOMESCREEN_DEFAULT;
		this.passwordHash = null;
		this.cloudAccount = cloudAccount;
		this.syncFolder = null;
		this.syncSetting = 3;
		this.startWeight = -1;
		this.startWeightDate = null;
		this.weightGoalList = new ArrayList();
	}
	
	/**
	 * User with ID, cloud account and sync folder
	 */
	public User(long userId, String cloudAccount, String syncFolder) {
		
		this.userId = userId;
		this.name = "";
		this.gender = 0;
		this.birthday = null;
		this.weightUnit = 0;
		this.height = -1;
		this.heightUnit = 0;
		this.dateFormat = 0;
		this.photoUri = null;
		this.arrowType = 0;
		this.weightRecordRememberLast = 0;
		this.weightRecordHideMeasuredBodyfat = 0;
		this.homeScreenDetails = Defaults.HOMESCREEN_DEFAULT;
		this.passwordHash = null;
		this.cloudAccount = cloudAccount;
		this.syncFolder = syncFolder;
		this.syncSetting = 3;
		this.startWeight = -1;
		this.startWeightDate = null;
		this.weightGoalList = new ArrayList();
	}
	
	/**
	 * Defines an existing user from the user storage
	 * @param userId the user's ID
	 * @param name the user's name
	 * @param gender the user's gender code
	 * @param birthday the user's birthday
	 * @param weightUnit code for the selected weight unit for this user
	 * @param height the user's height
	 * @param heightUnit code for the selected height unit
	 * @param dateFormat code for the selected date format for this user
	 * @param photoUri URI of the user's photo
	 * @param arrowType the selected arrow display type for this user
	 * @param weightRecordRememberLast the current remember-last setting for adding a new weight record
	 * @param weightRecordHideMeasuredBodyfat flag for displaying the measured bodyfat instead of the calculated bodyfat in weight details
	 * @param homeScreenDetails the 3 colon-separated ints of the home screen details
	 * @param passwordHash optional password hash
	 * @param cloudAccount name of the cloud account
	 * @param syncFolder name of the user's synchronization folder
	 * @param syncSetting code for the user's current synchronization settings
	 * @param startWeight weight when starting to target decrease / increase goal
	 * @param startWeightDate date when starting to target decrease / increase goal
	 * @param weightGoalList list of weight goals
	 */
	public User(long userId, String name, int gender, String birthday, int weightUnit, double height,
	int heightUnit, int dateFormat, String photoUri,
	int arrowType, int weightRecordRememberLast, int weightRecordHideMeasuredBodyfat,
	String homeScreenDetails, String passwordHash, String cloudAccount, String syncFolder, int syncSetting,
	double startWeight, String startWeightDate, List weightGoalList) {
	
		this.userId = userId;
		this.name = name;
		this.gender = gender;
		this.birthday = birthday;
		this.weightUnit = weightUnit;
		this.height = height;
		this.heightUnit = heightUnit;
		this.dateFormat = dateFormat;
		this.photoUri = photoUri;
		this.arrowType = arrowType;
		this.weightRecordRememberLast = weightRecordRememberLast;
		this.weightRecordHideMeasuredBodyfat = weightRecordHideMeasuredBodyfat;
		this.homeScreenDetails = homeScreenDetails;
		this.passwordHash = passwordHash;
		this.cloudAccount = cloudAccount;
		this.syncFolder = syncFolder;
		this.syncSetting = syncSetting;
		this.startWeight = startWeight;
		this.startWeightDate = startWeightDate;
		this.weightGoalList = weightGoalList;
	}
	
	/**
	 * Handle possible nulls after deserialization due to introduction of new fields to objects
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	
		// Do default serialization first
		in.defaultReadObject();
		
		// Streams written before this field existed leave it null.
		if (this.homeScreenDetails == null) {
		
			this.homeScreenDetails = Defaults.HOMESCREEN_DEFAULT;
		}
		
		// syncSetting is transient and never read from the stream, so it is reset here on every
		// deserialization.
		this.syncSetting = 3;
		
		// A field missing from the stream deserializes as 0 and is mapped to the -1 "not defined"
		// marker. A stored start weight of exactly 0 therefore also becomes -1.
		if (this.startWeight == 0) {
			
			this.startWeight = -1;
		}
	}
	
	/** List of weight goals */
	public List getWeightGoalList() { return this.weightGoalList; }
	
	/** Parcel versions of the weight goals */
	public ArrayList getWeightGoalParcels() {
		
		ArrayList parcelList = new ArrayList();
		
		int nrOfGoals = this.weightGoalList.size();
		
		for (int i = 0; i < nrOfGoals; ++i) {
		
			// Parcels keep the order of the goal list.
			parcelList.add(new WeightGoalParcel((WeightGoal) this.weightGoalList.get(i)));
		}
		
		return parcelList;
	}
	
	/** Indicates whether this user has any weight goals */
	public boolean hasWeightGoals() {
		
		return (this.weightGoalList.size() > 0);
	}
	
	/** User name without characters unsafe for file names, at most 20 characters long */
	public String getSafeName() {
		
		// A null name throws NullPointerException here.
		String userName = this.name;
		
		Set<String> unsafeChars = new HashSet<String>();
		unsafeChars.add("/");
		unsafeChars.add("\n");
		unsafeChars.add("\r");
		unsafeChars.add("\t");
		unsafeChars.add("\0");
		unsafeChars.add("\f");
		unsafeChars.add("`");
		unsafeChars.add("?");
		unsafeChars.add("*");
		unsafeChars.add("\\");
		unsafeChars.add("<");
		unsafeChars.add(">");
		unsafeChars.add("|");
		unsafeChars.add("\"");
		unsafeChars.add(":");
		unsafeChars.add(" ");
		
		StringBuffer safeName = new StringBuffer();
		int nameLength = userName.length();
		
		for (int i = 0; i < nameLength; ++i) {
			
			if (!unsafeChars.contains(String.valueOf(userName.charAt(i)))) {
				
				safeName.append(userName.charAt(i));
			}
			
			// Checked after each character, so the result stops at 20 kept characters. For
			// example, "Anna Maria: 1" becomes "AnnaMaria1".
			if (safeName.length() > 19) {
				
				break;
			}
		}
		
		return safeName.toString();
	}
	
	public int getAge() {
		
		return getAgeOn(null);
	}
	
	public int getGenderIndex() {
		
		int genderIndex = -1;
		
		// Maps gender code 1 to 0 and code 2 to 1; any other code gives -1.
		switch (getGender()) {
			
			case 1:
				genderIndex = 0;
				break;
				
			case 2:
				genderIndex = 1;
				break;
		}
		
		return genderIndex;
	}
	
	/** Age of user on the given date (or now if null); -1 if unknown */
	public int getAgeOn(Date date) {
		
		int age;
		Date birthdate = null;
		
		if (hasBirthday()) {
			
			// The birthday must be yyyy-MM-dd. A string that fails to parse leaves birthdate null
			// and the age -1.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			sdf.setTimeZone(TimeZone.getDefault());
			
			try {
			
				birthdate = sdf.parse(this.birthday);
				
			} catch (ParseException e) {
				// Should not happen...
			}
			
			if (birthdate != null) {
			
				Calendar birthdayCal = Calendar.getInstance();
				birthdayCal.setTimeZone(TimeZone.getDefault());
				birthdayCal.setTime(birthdate);
				
				Calendar dateCal = Calendar.getInstance();
				
				// With no date given, dateCal keeps the current time.
				if (date != null) {
				
					dateCal.setTime(date);
				}
				
				dateCal.setTimeZone(TimeZone.getDefault());
				age = WeightMeterUtils.yearsBetween(birthdayCal, dateCal);
				
			} else {
				
				age = -1;
			}
			
		} else {
			
			age = -1;
		}
		
		return age;
	}
	
	public long getUserId() { return this.userId; }
	
	public String getShortName(int maxLength) {
		
		String shortName;
		
		// Names no longer than maxLength come back whole.
		if (maxLength >= this.name.length()) {
			
			shortName = this.name;
			
		} else {

			if (maxLength < 1) {
				
				// Keeps at least one character before the ellipsis.
				maxLength = 1;
			}
			
			// The result is maxLength characters plus the ellipsis. For example, "Alexander" with
			// 4 gives "Alex…".
			shortName = this.name.substring(0, maxLength) + "\u2026";
		}
		
		return shortName;
	}
	
	/**
	 * Builds a file name from input string containing the given prefix, suffix date and
	 * a user name. The user name is made safe for a file name. File name composition:
	 * (optional_prefix + "_" + date + "_" + name + optional_suffix)
	 * @param prefix optional prefix of the file name
	 * @param suffix optional suffix of the file name
	 * @param idBased flag indicating whether the prefix is based on the user's ID instead a date
	 * @return composed file name
	 */
	public String buildFileName(String prefix, String suffix, boolean idBased) {
		
		StringBuilder sb = new StringBuilder();
		
		if (prefix != null) {
			
			sb.append(prefix);
		}
		
		if (idBased) {
			
			// The underscore only separates a non-empty prefix from the ID; with no prefix the
			// name starts with the ID.
			if (sb.length() > 0) {
				
				sb.append("_");
			}
			
			// For example, prefix "backup", user 7, name "Jo Ann" and suffix ".csv" give
			// "backup_7_JoAnn.csv".
			sb.append(String.valueOf(this.userId)).append("_");
			
		} else {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
			sdf.setTimeZone(TimeZone.getDefault());
			// The date form always adds a leading underscore, even with no prefix, giving
			// "_yyyyMMdd_HHmmss_name". The timestamp uses the default time zone at call time.
			// DateFormat.format accepts the long millis as a Number.
			sb.append("_").append(sdf.format(System.currentTimeMillis())).append("_");
		}
		
		String userName = this.name;
		
		Set<String> unsafeChars = new HashSet<String>();
		unsafeChars.add("/");
		unsafeChars.add("\n");
		unsafeChars.add("\r");
		unsafeChars.add("\t");
		unsafeChars.add("\0");
		unsafeChars.add("\f");
		unsafeChars.add("`");
		unsafeChars.add("?");
		unsafeChars.add("*");
		unsafeChars.add("\\");
		unsafeChars.add("<");
		unsafeChars.add(">");
		unsafeChars.add("|");
		unsafeChars.add("\"");
		unsafeChars.add(":");
		unsafeChars.add(" ");
		
		// Same stripping and 20-character limit as getSafeName; keep both in step so they give the
		// same name.
		StringBuffer safeName = new StringBuffer();
		int nameLength = userName.length();
		
		for (int i = 0; i < nameLength; ++i) {
			
			if (!unsafeChars.contains(String.valueOf(userName.charAt(i)))) {
				
				safeName.append(userName.charAt(i));
			}
			
			if (safeName.length() > 19) {
				
				break;
			}
		}
		
		sb.append(safeName.toString());
		
		if (suffix != null) {
			
			sb.append(suffix);
		}
		return sb.toString();
	}
	
	public void setUserId(long userId) { this.userId = userId; }
	
	public void setName(String name) { this.name = name; }
	
	/**
	 * Stores the ints joined by ":", the form that getHomeScreenDetailIds splits again.
	 */
	public void setHomeScreenDetails(int[] detailIds) {
		
		// Input integer array must have the length of exactly 3
		this.homeScreenDetails = WeightMeterUtils.joinInts(detailIds, ":");
	}
	
	/**
	 * Only the weight goals are compared, pairwise in list order; the name, settings and all other
	 * fields are ignored. The same goals in a different order count as different.
	 */
	public boolean isSameAs(User other) {
		
		if (other == null) {
			
			return false;
			
		} else if (other == this) {
			
			return true;
			
		// Compare the weight goals
		} else {
			
			List goalList1 = this.getWeightGoalList();
			List goalList2 = other.getWeightGoalList();
			int nrOfGoals = goalList1.size();
			
			if (nrOfGoals == goalList2.size()) {
			
				// Compare each goal
				for (int i = 0; i < nrOfGoals; ++i) {
					
					if (((WeightGoal) goalList1.get(i)).isSameAs((WeightGoal) goalList2.get(i)) == false) {
						
						return false;
					}
				}
				
			} else {
				
				return false;
			}
		}
		
		return true;
	}
	
	public WeightGoal getWeightGoal(int goalIdx) {
		
		// An out-of-range index gives null rather than an exception.
		if ((goalIdx >= 0) && (goalIdx < this.weightGoalList.size())) {
			
			return (WeightGoal) this.weightGoalList.get(goalIdx);
			
		} else {
			
			return null;
		}
	}
	
	public String getName() { return this.name; }
	
	public void setCloudAccount(String cloudAccount) { this.cloudAccount = cloudAccount; }
	
	public void setSyncFolder(String syncFolder) {
		
		this.syncFolder = syncFolder;
	}
	
	public int getGender() { return this.gender; }
	
	public String getBirthday() { return this.birthday; }
	
	public boolean hasBirthday() { return (this.birthday != null); }
	
	public int getWeightUnit() { return this.weightUnit; }
	
	public double getHeight() { return this.height; }
	
	public boolean hasHeight() { return (!(this.height <= 0)); }
	
	public int getHeightUnit() { return this.heightUnit; }
	
	public int getDateFormat() { return this.dateFormat; }
	
	public String getPhotoUri() { return this.photoUri; }
	
	public boolean hasPhotoUri() { return (this.photoUri != null); }
	
	public int getArrowType() { return this.arrowType; }
	
	public int getWeightRecordRememberLast() { return this.weightRecordRememberLast; }
	
	
	public int getWeightRecordHideMeasuredBodyfat() { return this.weightRecordHideMeasuredBodyfat; }
	
	public String getHomeScreenDetails() {
		
		if (this.homeScreenDetails != null) {
			
			return this.homeScreenDetails;
			
		} else {
			
			// Null only when the full constructor received null; readObject already fills this
			// field.
			return Defaults.HOMESCREEN_DEFAULT;
		}
	}
	
	public int[] getHomeScreenDetailIds() {
		
		// Used for unknown value
		int[] detailIds = new int[]{ -1, -2, -3 };
		
		if (this.homeScreenDetails != null) {
			
			String[] detailStrings = homeScreenDetails.split(":");
			
			// Anything other than exactly three parts leaves all three markers. A single bad part
			// keeps only its own marker, so "2:x:1" gives {2, -2, 1}.
			if (detailStrings.length == 3) {
				
				for (int i = 0; i < 3; ++i) {
					
					try {
					
						detailIds[i] = Integer.valueOf(detailStrings[i]).intValue();
						
					} catch (NumberFormatException e) {
					
						// Keep default value and continue!
					}
				}
			}
		}
		
		return detailIds;
	}
	
	public String getPasswordHash() { return this.passwordHash; }
	
	/**
	 * Returns password as char array for using in encryption methods; is NULL
	 * if no password
	 */
	public char[] getPasswordChars() {
		
		if (this.passwordHash != null) {
			
			// Returns the stored hash's characters in a new array on each call, so clearing it
			// leaves the hash untouched.
			return this.passwordHash.toCharArray();
			
		} else {
			
			return null;
		}
	}
	
	public String getCloudAccount() { return this.cloudAccount; }
	
	@Override
	public String toString() {
		
		StringBuffer stringBuffer = new StringBuffer();
		
		stringBuffer.append("id=").append(this.userId);
		stringBuffer.append(";name=").append(this.name);
		stringBuffer.append(";gender=").append(this.gender);
		stringBuffer.append(";birthday=").append(this.birthday);
		stringBuffer.append(";weightUnit=").append(this.weightUnit);
		stringBuffer.append(";height=").append(this.height);
		stringBuffer.append(";heightUnit=").append(this.heightUnit);
		stringBuffer.append(";dateFormat=").append(this.dateFormat);
		stringBuffer.append(";photoUri=").append(this.photoUri);
		stringBuffer.append(";arrowType=").append(this.arrowType);
		stringBuffer.append(";weightRecordRememberLast=").append(this.weightRecordRememberLast);
		// This label differs from the field name weightRecordHideMeasuredBodyfat.
		stringBuffer.append(";weightRecordBodyfatHandling=").append(this.weightRecordHideMeasuredBodyfat);
		stringBuffer.append(";homeScreenDetails=").append(this.homeScreenDetails);
		stringBuffer.append(";passwordHash=").append(this.passwordHash);
		stringBuffer.append(";cloudAccount=").append(this.cloudAccount);
		stringBuffer.append(";syncFolder=").append(this.syncFolder);
		stringBuffer.append(";syncSetting=").append(this.syncSetting);
		stringBuffer.append(";startWeight=").append(this.startWeight);
		stringBuffer.append(";startWeightDate=").append(this.startWeightDate);
		stringBuffer.append(";weightGoal->");
		
		// Goals follow without brackets and are separated by ";", the same separator used between
		// fields.
		int nrOfGoals = this.weightGoalList.size();
		
		for (int i = 0; i < nrOfGoals; ++i) {
			
			stringBuffer.append(((WeightGoal) this.weightGoalList.get(i)).toString());
			
			if (i < nrOfGoals - 1) {
				
				stringBuffer.append(";");
			}
		}
		
		return stringBuffer.toString();
	}
	
	public boolean hasCloudAccount() { return (this.cloudAccount != null); }
	
	public String getSyncFolder() { return this.syncFolder; }
	
	public boolean hasSyncFolder() { return (this.syncFolder != null); }
	
	/** After deserialization this will be always 3 */
	public int getSyncSetting() { return this.syncSetting; }
	
	/** Start Weight for targeting weight is (-1) if not defined */
	public double getStartWeight() { return this.startWeight; }
	
	/** Start Weight Date for targeting weight is (null) if not defined */
	public String getStartWeightDate() { return this.startWeightDate; }
}
