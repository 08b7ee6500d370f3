/*
 * Holds a user's settings while they are edited. The fields come in two kinds. Some are pairs of a
 * current and an Initial value, where setters change the current value: birthday, height, photo,
 * password hash, cloud account, sync folder, sync setting, and start weight and its date. The
 * others store only the starting value, and the caller passes their new values straight into
 * checkChanges, which compares both kinds and returns a BooleanPair. Both kinds are written to and
 * read from the Parcel in one fixed order, so the edit state can be handed between components.
 */
package com.brinoto.android.weightmeter.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.brinoto.android.weightmeter.pojos.BooleanPair;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.util.Defaults;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;

/**
 * <p>Holds data ({@link User}) for editing</p>
 *
 */
public class DataUserEditParcel implements Parcelable {

    private long userId;
    private String nameInitial;
    private int genderInitial;
    private String birthDay;
    private String birthDayInitial;
    private int weightUnitInitial;
    private double height;
    private double heightInitial;
    private int heightUnitInitial;
    private int dateFormatInitial;
    private String photoUri;
    private String photoUriInitial;
    private int arrowTypeInitial;
    private int recordRememberLastInitial;
    private int recordBodyfathandlingInitial;
    private String homeScreenDetailsInitial;
    private String passwordHash;
    private String passwordHashInitial;
    private String cloudAccount;
    private String cloudAccountInitial;
    private String syncFolder;
    private String syncFolderInitial;
    private int syncSetting;
    private int syncSettingInitial;
    private double startWeight;
    private double startWeightInitial;
    private String startWeightDate;
    private String startWeightDateInitial;

    private static final String TAG = DataUserEditParcel.class.getSimpleName();

    /**
     * The current and initial values start out equal, so checkChanges reports nothing until a
     * setter or a differing argument changes that. homeScreenDetailsInitial is
     * Defaults.HOMESCREEN_DEFAULT, so passing that same value to checkChanges counts as
     * unchanged. The sync setting starts at 3, and height and start weight start at -1.0.
     */
    public DataUserEditParcel() {
        this.userId = Long.valueOf(-1L);
        this.nameInitial = "";
        this.genderInitial = 0;
        this.birthDay = null;
        this.birthDayInitial = null;
        this.weightUnitInitial = 0;
        this.height = -1.0;
        this.heightInitial = -1.0;
        this.heightUnitInitial = 0;
        this.dateFormatInitial = 0;
        this.photoUriInitial = null;
        this.photoUri = null;
        this.arrowTypeInitial = 0;
        this.recordRememberLastInitial = 0;
        this.recordBodyfathandlingInitial = 0;
        this.homeScreenDetailsInitial = Defaults.HOMESCREEN_DEFAULT;
        this.passwordHashInitial = null;
        this.passwordHash = null;
        this.cloudAccountInitial = null;
        this.cloudAccount = null;
        this.syncFolderInitial = null;
        this.syncFolder = null;
        this.syncSettingInitial = 3;
        this.syncSetting = 3;
        this.startWeightInitial = -1.0;
        this.startWeight = -1.0;
        this.startWeightDateInitial = null;
        this.startWeightDate = null;
    }

    /**
     * Each current value starts as a copy of its initial value. checkChanges then reports no
     * change as long as the caller passes back the same values for the initial-only fields, for
     * example nameNew equal to user.getName().
     */
    public DataUserEditParcel(User user) {
        this.userId = user.getUserId();

        this.nameInitial = user.getName();
        this.genderInitial = user.getGender();
        this.birthDayInitial = user.getBirthday();
        this.birthDay = this.birthDayInitial;

        this.weightUnitInitial = user.getWeightUnit();

        this.heightInitial = user.getHeight();
        this.height = this.heightInitial;
        this.heightUnitInitial = user.getHeightUnit();

        this.dateFormatInitial = user.getDateFormat();
        this.photoUriInitial = user.getPhotoUri();
        this.photoUri = this.photoUriInitial;
        this.arrowTypeInitial = user.getArrowType();
        this.recordRememberLastInitial = user.getWeightRecordRememberLast();
        this.recordBodyfathandlingInitial = user.getWeightRecordHideMeasuredBodyfat();
        this.homeScreenDetailsInitial = user.getHomeScreenDetails();
        this.passwordHashInitial = user.getPasswordHash();
        this.passwordHash = this.passwordHashInitial;
        this.cloudAccountInitial = user.getCloudAccount();
        this.cloudAccount = this.cloudAccountInitial;
        this.syncFolderInitial = user.getSyncFolder();
        this.syncFolder = this.syncFolderInitial;
        this.syncSettingInitial = user.getSyncSetting();
        this.syncSetting = this.syncSettingInitial;
        this.startWeightInitial = user.getStartWeight();
        this.startWeight = this.startWeightInitial;
        this.startWeightDateInitial = user.getStartWeightDate();
        this.startWeightDate = this.startWeightDateInitial;
    }

    /**
     * These setters change only the current half of each pair. The initial half is set only by a
     * constructor or readFromParcel, so checkChanges always measures against the starting state.
     */
    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Start weight and date are set together, but checkChanges compares each one separately, so
     * changing only the date still counts as a change.
     */
    public void setStartWeightAndDate(double startWeight, String startWeightDate) {
        this.startWeight = startWeight;
        this.startWeightDate = startWeightDate;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public void setCloudAccount(String cloudAccount) {
        this.cloudAccount = cloudAccount;
    }

    public void setSyncFolder(String syncFolder) {
        this.syncFolder = syncFolder;
    }

    public void setSyncSetting(int syncSetting) {
        this.syncSetting = syncSetting;
    }

    /**
     * Initial-only getters return the starting values; the edited values for these fields are
     * never stored in this object.
     */
    public String getNameInitial() {
        return this.nameInitial;
    }

    public int getGenderInitial() {
        return this.genderInitial;
    }

    /**
     * Returns the current, possibly edited birthday, not birthDayInitial.
     */
    public String getBirthDay() {
        return this.birthDay;
    }

    public int getWeightUnitInitial() {
        return this.weightUnitInitial;
    }

    public double getHeight() {
        return this.height;
    }

    public int getHeightUnitInitial() {
        return this.heightUnitInitial;
    }

    public int getDateFormatInitial() {
        return this.dateFormatInitial;
    }

    public String getPhotoUri() {
        return this.photoUri;
    }

    public int getArrowTypeInitial() {
        return this.arrowTypeInitial;
    }

    public int getRecordRememberLastInitial() {
        return this.recordRememberLastInitial;
    }

    public int getRecordBodyfathandlingInitial() {
        return this.recordBodyfathandlingInitial;
    }

    public String getPasswordHash() {
        return this.passwordHash;
    }

    public String getCloudAccount() {
        return this.cloudAccount;
    }

    public String getSyncFolder() {
        return this.syncFolder;
    }

    public int getSyncSetting() {
        return syncSetting;
    }

    public double getStartWeight() {
        return startWeight;
    }

    public String getStartWeightDate() {
        return startWeightDate;
    }

    /**
     * Method checks if anything has been modified
     *
     * @return
     *      pair of flags, both <code>false</code> if nothing has been modified
     */
    public BooleanPair checkChanges(String nameNew, int genderNew, int weightUnitNew, int heightUnitNew, int dateFormatNew,
                                    int arrowTypeNew, int recordRememberLastNew, int recordBodyfathandlingNew, String homeScreenDetails) {
        // Fields are tested in a fixed order, and the first difference alone decides the result
        // and is logged; later fields are not looked at. A change to photoUri, cloudAccount,
        // syncFolder or syncSetting gives (true, false), and a change to any other compared field
        // gives (true, true). Example: if both the name and the photo changed, the name is found
        // first and the result is (true, true); if only the photo changed, it is (true, false).
        // Moving a branch therefore changes the result when several fields differ.
        BooleanPair changes;

        // Strings are compared through WeightMeterUtils.equalsNullSafe, and ints and doubles with
        // !=.
        if (!WeightMeterUtils.equalsNullSafe(nameInitial, nameNew)) {
            Log.d(TAG, "name modified");
            changes = new BooleanPair(true, true);
        } else if (genderInitial != genderNew) {
            Log.d(TAG, "gender modified");
            changes = new BooleanPair(true, true);
        } else if (!WeightMeterUtils.equalsNullSafe(birthDayInitial, birthDay)) {
            Log.d(TAG, "birthDay modified");
            changes = new BooleanPair(true, true);
        } else if (weightUnitInitial != weightUnitNew) {
            Log.d(TAG, "weight unit modified");
            changes = new BooleanPair(true, true);
        } else if (heightInitial != this.height) {
            Log.d(TAG, "height modified");
            changes = new BooleanPair(true, true);
        } else if (heightUnitInitial != heightUnitNew) {
            Log.d(TAG, "height unit modified");
            changes = new BooleanPair(true, true);
        } else if (dateFormatInitial != dateFormatNew) {
            Log.d(TAG, "date format modified");
            changes = new BooleanPair(true, true);
        } else if (!WeightMeterUtils.equalsNullSafe(photoUriInitial, photoUri)) {
            Log.d(TAG, "photoUri modified");
            changes = new BooleanPair(true, false);
        } else if (arrowTypeInitial != arrowTypeNew) {
            Log.d(TAG, "arrow type modified");
            changes = new BooleanPair(true, true);
        } else if (recordRememberLastInitial != recordRememberLastNew) {
            Log.d(TAG, "remember last record modified");
            changes = new BooleanPair(true, true);
        } else if (recordBodyfathandlingInitial != recordBodyfathandlingNew) {
            Log.d(TAG, "bodyfat fat handling modified");
            changes = new BooleanPair(true, true);
        } else if (!WeightMeterUtils.equalsNullSafe(homeScreenDetailsInitial, homeScreenDetails)) {
            Log.d(TAG, "homescreen details modified");
            changes = new BooleanPair(true, true);
        } else if (!WeightMeterUtils.equalsNullSafe(passwordHashInitial, passwordHash)) {
            Log.d(TAG, "password modified");
            changes = new BooleanPair(true, true);
        } else if (!WeightMeterUtils.equalsNullSafe(cloudAccountInitial, cloudAccount)) {
            Log.d(TAG, "cloud account modified");
            changes = new BooleanPair(true, false);
        } else if (!WeightMeterUtils.equalsNullSafe(syncFolderInitial, syncFolder)) {
            Log.d(TAG, "sync folder modified");
            changes = new BooleanPair(true, false);
        } else if (syncSettingInitial != syncSetting) {
            Log.d(TAG, "sync setting modified");
            changes = new BooleanPair(true, false);
        } else if (startWeightInitial != startWeight) {
            Log.d(TAG, "startWeight modified");
            changes = new BooleanPair(true, true);
        } else if (!WeightMeterUtils.equalsNullSafe(startWeightDateInitial, startWeightDate)) {
            Log.d(TAG, "startWeightDate modified");
            changes = new BooleanPair(true, true);
        } else {
            // Reached only when every compared field matches. For a default instance this needs
            // nameNew "", every int argument 0 and homeScreenDetails equal to
            // Defaults.HOMESCREEN_DEFAULT.
            changes = new BooleanPair(false, false);
        }

        return changes;
    }

    protected DataUserEditParcel(final Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. In each pair the current value comes first
     * (birthDay before birthDayInitial, height before heightInitial), and mixing that up would
     * swap the baseline and the edit. Initial-only fields sit between the pairs, so adding or
     * removing a field must be done at the same spot in both methods.
     */
    public void readFromParcel(final Parcel in) {
        this.userId= in.readLong();

        this.nameInitial = in.readString();
        this.genderInitial = in.readInt();
        this.birthDay = in.readString();
        this.birthDayInitial = in.readString();
        this.weightUnitInitial = in.readInt();

        this.height = in.readDouble();
        this.heightInitial = in.readDouble();
        this.heightUnitInitial = in.readInt();

        this.dateFormatInitial = in.readInt();
        this.photoUri = in.readString();
        this.photoUriInitial = in.readString();
        this.arrowTypeInitial = in.readInt();
        this.recordRememberLastInitial = in.readInt();
        this.recordBodyfathandlingInitial = in.readInt();
        this.homeScreenDetailsInitial = in.readString();
        this.passwordHash = in.readString();
        this.passwordHashInitial = in.readString();
        this.cloudAccount = in.readString();
        this.cloudAccountInitial = in.readString();
        this.syncFolder = in.readString();
        this.syncFolderInitial = in.readString();
        this.syncSetting = in.readInt();
        this.syncSettingInitial = in.readInt();
        this.startWeight = in.readDouble();
        this.startWeightInitial = in.readDouble();
        this.startWeightDate = in.readString();
        this.startWeightDateInitial = in.readString();
    }

    public long getUserId() {
        return this.userId;
    }

    /**
     * userId is not compared in checkChanges, so changing it here is never reported as a
     * modification.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }


    /**
     * Returns 0 because no special objects such as file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the Parcel layout that readFromParcel follows field for field,
        // with userId first as a long.
        dest.writeLong(this.userId);
        dest.writeString(this.nameInitial);
        dest.writeInt(this.genderInitial);
        dest.writeString(this.birthDay);
        dest.writeString(this.birthDayInitial);
        dest.writeInt(this.weightUnitInitial);

        dest.writeDouble(this.height);
        dest.writeDouble(this.heightInitial);
        dest.writeInt(this.heightUnitInitial);

        dest.writeInt(this.dateFormatInitial);
        dest.writeString(this.photoUri);
        dest.writeString(this.photoUriInitial);
        dest.writeInt(this.arrowTypeInitial);
        dest.writeInt(this.recordRememberLastInitial);
        dest.writeInt(this.recordBodyfathandlingInitial);
        dest.writeString(this.homeScreenDetailsInitial);
        dest.writeString(this.passwordHash);
        dest.writeString(this.passwordHashInitial);
        dest.writeString(this.cloudAccount);
        dest.writeString(this.cloudAccountInitial);
        dest.writeString(this.syncFolder);
        dest.writeString(this.syncFolderInitial);
        dest.writeInt(this.syncSetting);
        dest.writeInt(this.syncSettingInitial);
        dest.writeDouble(this.startWeight);
        dest.writeDouble(this.startWeightInitial);
        dest.writeString(this.startWeightDate);
        dest.writeString(this.startWeightDateInitial);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild DataUserEditParcel objects
     * from a Parcel.
     */
    public static final Parcelable.Creator<DataUserEditParcel> CREATOR = new DataUserEditParcelCreator();

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("userId=").append(this.userId);
        sb.append(";nameInitial=").append(this.nameInitial);
        sb.append(";genderInitial=").append(this.genderInitial);
        sb.append(";birthDay=").append(this.birthDay);
        sb.append(";birthDayInitial=").append(this.birthDayInitial);
        sb.append(";weightUnitInitial=").append(this.weightUnitInitial);

        sb.append(";height=").append(this.height);
        sb.append(";heightInitial=").append(this.heightInitial);
        sb.append(";heightUnitInitial=").append(this.heightUnitInitial);

        sb.append(";dateFormatInitial=").append(this.dateFormatInitial);
        sb.append(";photoUri=").append(this.photoUri);
        sb.append(";photoUriInitial=").append(this.photoUriInitial);
        sb.append(";arrowTypeInitial=").append(this.arrowTypeInitial);
        sb.append(";recordRememberLastInitial=").append(this.recordRememberLastInitial);
        sb.append(";recordBodyfathandlingInitial=").append(this.recordBodyfathandlingInitial);
        sb.append(";homeScreenDetailsInitial=").append(this.homeScreenDetailsInitial);
        sb.append(";passwordHash=").append(this.passwordHash);
        sb.append(";passwordHashInitial=").append(this.passwordHashInitial);
        sb.append(";cloudAccount=").append(this.cloudAccount);
        sb.append(";cloudAccountInitial=").append(this.cloudAccountInitial);
        sb.append(";syncFolder=").append(this.syncFolder);
        sb.append(";syncFolderInitial=").append(this.syncFolderInitial);
        sb.append(";syncSetting=").append(this.syncSetting);
        sb.append(";syncSettingInitial=").append(this.syncSettingInitial);
        sb.append(";startWeight=").append(this.startWeight);
        sb.append(";startWeightInitial=").append(this.startWeightInitial);
        sb.append(";startWeightDate=").append(this.startWeightDate);
        sb.append(";startWeightDateInitial=").append(this.startWeightDateInitial);
        return sb.toString();
    }

}
