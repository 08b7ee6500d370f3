/*
 * Edits one user profile, or creates a new one, and writes it through WeightMeterDataAccess when
 * the submit button is pressed. onCreate either restores every working field from the saved Bundle
 * or calls loadUser. refreshUi then paints the form from dataUser, the goal and custom-item lists
 * and the spinner positions, and loadAd requests a banner. Sub-editors for weight goals, custom
 * items, the photo, the pattern lock, the account and the start weight record are launched with
 * startActivityForResult. Their answers come back through onActivityResult, which changes only
 * in-memory state and the affected views. Nothing is written until saveUser, which stores the
 * user, then goals, custom items, deletions and home screen details, and returns the user id plus
 * a dataModified flag.
 */
package com.brinoto.android.weightmeter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.dialogs.BitMaskListener;
import com.brinoto.android.weightmeter.dialogs.ChoiceListener;
import com.brinoto.android.weightmeter.dialogs.ItemPickListener;
import com.brinoto.android.weightmeter.dialogs.ItemPickerDialogFragment;
import com.brinoto.android.weightmeter.dialogs.MultiChoiceDialogFragment;
import com.brinoto.android.weightmeter.dialogs.NegativePositiveIdListDialog;
import com.brinoto.android.weightmeter.dialogs.NegativePositiveIdListFragmentListener;
import com.brinoto.android.weightmeter.dialogs.PositiveLinksDialog;
import com.brinoto.android.weightmeter.dialogs.PositiveMessageDialog;
import com.brinoto.android.weightmeter.dialogs.SingleChoiceDialogFragment;
import com.brinoto.android.weightmeter.dialogs.UserEditDetailsDialog;
import com.brinoto.android.weightmeter.dialogs.UserEditDetailsListener;
import com.brinoto.android.weightmeter.external.dateslider.DateSliderDialog;
import com.brinoto.android.weightmeter.parcel.CustomItemParcel;
import com.brinoto.android.weightmeter.parcel.DataUserEditParcel;
import com.brinoto.android.weightmeter.parcel.WeightGoalParcel;
import com.brinoto.android.weightmeter.pojos.BooleanPair;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.pojos.WeightGoal;
import com.brinoto.android.weightmeter.pojos.WeightRecord;
import com.brinoto.android.weightmeter.sync.SyncCoordinator;
import com.brinoto.android.weightmeter.sync.TaskMessageListener;
import com.brinoto.android.weightmeter.util.ImageLoader;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeter.util.UrlImageFetcher;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeter.widgets.DrawableClickListener;
import com.brinoto.android.weightmeter.widgets.EditTextCompoundBack;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;

import haibison.android.lockpattern.LockPatternActivity;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as click, long-click and spinner listener for its own views and as listener for the dialogs
 * and SyncCoordinator, so every callback lands in this one object and works on the same fields.
 * Dialogs restored after recreation find it again through the attach and bind calls in onResume.
 */
public class UserEditActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemSelectedListener,
        NegativePositiveIdListFragmentListener,
        UserEditDetailsListener, ItemPickListener, BitMaskListener,
        ChoiceListener,
        TaskMessageListener {

    static final String TAG = UserEditActivity.class.getSimpleName();

    /**
     * Fragment tags for the dialogs. Callbacks such as onPositiveClicked, onIdPicked, onItemPicked
     * and onBitMaskPicked compare diag.getTag() with these strings to tell which dialog answered,
     * so each tag must stay unique and be used both when showing and when checking.
     */
    private static final String DIALOG_CONFIRM = "dialog_CONFIRM";
    private static final String DIALOG_DIALOG_HOMESCREEN_DETAILS = "dialog_DIALOG_HOMESCREEN_DETAILS";
    private static final String DIALOG_DIALOG_MAX_CUSTOM_ITEMS = "dialog_DIALOG_MAX_CUSTOM_ITEMS";
    private static final String DIALOG_DIALOG_DELETE_CUSTOM_ITEM = "dialog_DIALOG_DELETE_CUSTOM_ITEM";
    private static final String DIALOG_DIALOG_SYNC_SETTING = "dialog_DIALOG_SYNC_SETTING";
    private static final String DIALOG_DIALOG_CHOOSE_SYNC_INITTYPE = "dialog_DIALOG_CHOOSE_SYNC_INITTYPE";
    private static final String DIALOG_DIALOG_CHOOSE_HEIGHT_UNIT = "dialog_DIALOG_CHOOSE_HEIGHT_UNIT";

    /**
     * Id for the showDialog/onCreateDialog pair; it is the only id onCreateDialog builds a dialog
     * for, and any other id gets null.
     */
    private static final int DIALOG_BIRTHDAY_EDITOR = 0;

    /**
     * Request codes for startActivityForResult; each value must be distinct because
     * onActivityResult dispatches on the code alone. ACTIVITY_EDIT_WAIT answers the camera
     * capture, ACTIVITY_ADD_WAIT the gallery pick used below API 19.
     */
    public static final int ACTIVITY_EDIT_WAIT = 112; // photo capture
    public static final int ACTIVITY_ADD_WAIT = 114;
    public static final int ACTIVITY_ADD_WEIGHT_GOAL = 129;
    public static final int ACTIVITY_EDIT_WEIGHT_GOAL = 130;
    public static final int ACTIVITY_IDEAL_WEIGHT = 145;
    public static final int ACTIVITY_SHOW_ALARM_LIST = 147;
    public static final int ACTIVITY_ADD_CUSTOM_ITEM = 151;
    public static final int ACTIVITY_EDIT_CUSTOM_ITEM = 152;
    public static final int ACTIVITY_PASSWORD_GET_LOCK = 159;
    public static final int ACTIVITY_CLOUD_CONNECT = 164; // GoogleApiClient connection setup activity result
    public static final int ACTIVITY_CLOUD_CONNECT_ERROR = 165; // GoogleApiClient connection error resolving activity result
    public static final int ACTIVITY_CLOUD_GET_FOLDER = 168; // remote sync data pick
    public static final int ACTIVITY_GET_START_WEIGHT = 169; // start weight pick

    /**
     * Separate code for the document picker used from API 19 on, so onActivityResult resolves the
     * returned Uri with WeightMeterUtils.getPathFromUri instead of querying the MediaStore DATA
     * column.
     */
    public static final int ACTIVITY_ADD_WAIT_KITKAT = 167;

    /**
     * Values of activityMode. USER_ADDED marks a new profile and USER_LOADED an existing one.
     * ERROR_GETTING_USER is set when the requested id is not found; it disables the form and turns
     * submit into a plain cancel.
     */
    private static final int USER_ADDED = 200;
    private static final int USER_LOADED = 201;
    private static final int ERROR_GETTING_USER = 202;

    /**
     * Extra keys shared with WeightGoalEditActivity. MINTIME and MAXTIME bound the date the editor
     * may pick, and POSITION is sent with an edit and read back from the result so the right list
     * entry is changed.
     */
    public static final String EXTRA_KEY_WEIGHTGOAL_MINTIME = "weightgoal_MINTIME";
    public static final String EXTRA_KEY_WEIGHTGOAL_MAXTIME = "weightgoal_MAXTIME";
    public static final String EXTRA_KEY_WEIGHTGOAL_POSITION = "weightgoal_POSITION";

    /**
     * Sent to CustomItemEditActivity and read back from its result to find the edited entry in
     * customItems.
     */
    public static final String EXTRA_KEY_CUSTOMITEM_POSITION = "customitem_POSITION";

    /**
     * Keys for onSaveInstanceState. onCreate reads the data keys back and onRestoreInstanceState
     * the context-menu keys. Lists are written only when non-empty, so a missing list key on
     * restore means an empty list.
     */
    private static final String STATE_KEY_WEIGHTENTRIES = "weightGoalList";
    private static final String STATE_KEY_WEIGHTENTRIES_DELETE = "weightGoalListToDelete";
    private static final String STATE_KEY_ACTIVITY_MODE = "activityMode";
    private static final String STATE_KEY_ACTIVE_WEIGHTGOAL = "activeWeightGoalIndex";
    private static final String STATE_KEY_DATAUSER = "dataUser";
    private static final String STATE_KEY_PHOTOURI_TMP = "photoUriTmp";
    private static final String STATE_KEY_CUSTOMITEMS = "customItemList";
    private static final String STATE_KEY_CUSTOMITEMS_DELETE = "customItemListToDelete";
    private static final String STATE_KEY_DETAIL_IDS = "detailIds";
    private static final String STATE_KEY_DETAIL_ISID = "detailIsId";
    private static final String STATE_KEY_USERIMAGE_CONTEXT_MENU = "contextUserImageShown";
    private static final String STATE_KEY_EDITDELETE_CONTEXT_MENU = "contextEditDelete";
    private static final String STATE_KEY_EDIT_WEIGHTGOAL_CONTEXT_MENU = "contextWeightGoal";
    private static final String STATE_KEY_EDIT_CUSTOMITEM_CONTEXT_MENU = "contextCustomItem";
    private static final String STATE_KEY_DETAILSDEFAULT_CONTEXT_MENU = "contextDetailsDefault";
    private static final String STATE_KEY_SYNC_CONTEXT_MENU = "contextSynchronization";
    private static final String STATE_KEY_CLOUD_ACCOUNT_TMP = "cloudAccountTmp";

    /**
     * Holds USER_ADDED, USER_LOADED or ERROR_GETTING_USER. It decides whether saveUser creates,
     * updates or just cancels, and almost every click and menu handler does nothing in the error
     * mode.
     */
    private int activityMode;

    /**
     * Contextual action bars started from this activity. Each click handler checks its field for
     * null before starting a bar, so a second bar is not opened on top of a running one.
     * dateActionMode is shared by the birthday, password, start weight and cloud account buttons,
     * and its tag (0, 1, 2 or 3) tells which button opened it.
     */
    ActionMode editActionMode;
    ActionMode dateActionMode;
    ActionMode userImageActionMode;
    ActionMode customItemActionMode;
    ActionMode detailsActionMode;
    ActionMode syncActionMode;

    /**
     * Banner created in loadAd at the end of onCreate; onResume, onPause and onDestroy pass the
     * lifecycle on to it when it exists.
     */
    AdView adView;

    // weight data ---------------------------------------
    private ArrayList weightGoals;
    /**
     * weightGoals is the working list of WeightGoalParcel entries shown in weightGoalsLayout. This
     * list receives removed goals that already had a stored id (id >= 0), and saveUser deletes
     * each of them. Unsaved goals (id -1) are simply dropped from weightGoals.
     */
    private ArrayList weightGoalsToDelete;
    /**
     * Position in weightGoals of the goal shown in bold with its remaining time. -1 makes
     * refreshWeightGoalViews look up the nearest goal again, which is why every add, edit and
     * delete resets it.
     */
    private int activeWeightGoalIndex;
    /**
     * Editable custom tracking items (CustomItemParcel), capped at 10 by addCustomItem, the add
     * row and the menu entry. New entries carry id -1 until saveUser creates them; removed entries
     * with a stored id go to customItemsToDelete.
     */
    ArrayList customItems;
    private ArrayList customItemsToDelete;

    /**
     * Form values that do not live in a widget: height, birthday, photo Uri, password hash, cloud
     * account, sync folder and setting, start weight and date, plus the user id and the initial
     * values used by checkChanges.
     */
    DataUserEditParcel dataUser;

    /**
     * API client built on demand for a cloud account, either after the account picker returns or
     * when an existing sync copy is to be fetched. disconnectGoogleApi sets it back to null, so
     * onResume and onPause skip it afterwards.
     */
    GoogleApiClient googleApiClient;

    /**
     * Output Uri handed to the camera app, which reports success without a path. The Uri is kept
     * here and saved in the instance state in case the activity is recreated while the camera is
     * open, and it is copied into dataUser on RESULT_OK.
     */
    private String photoUriTmp;
    /**
     * Account name returned by the account picker while the API client for it is being set up; it
     * is also saved in the instance state.
     */
    String cloudAccountTmp;

    // for home screen details -----------------------------------
    int[] detailIds;
    /**
     * Three home screen detail slots. detailIds holds -1 (BMI), -2 (estimated body fat), -3
     * (calculated body fat), -4 (empty slot) or a custom item reference. For that reference,
     * detailIsId says whether it is a stored item id (true) or a position in customItems (false);
     * positions are used for items not yet saved. The default is {-1, -2, -3} with all flags true.
     */
    boolean[] detailIsId;

    // UI Items -----------------------------------------
    // avatar
    private ImageView userImage;

    // name, etc
    private EditText nameEdit;
    /**
     * Height field with the unit label drawn as its right compound text (see refreshHeightText);
     * its editor, back-key, focus and drawable-click listeners are helper classes that receive
     * this activity.
     */
    private EditTextCompoundBack heightEdit;

    private Button startWeightButton;

    /**
     * Holds one inflated ui_weight_goal_element per entry of weightGoals, in list order; the
     * button in each row carries its list position as tag.
     */
    private LinearLayout weightGoalsLayout;
    private Button addWeightGoalButton;

    /**
     * One row per custom item, at most 10, each button tagged with its position in customItems.
     */
    private LinearLayout customItemsLayout;
    /**
     * Row with the add button, hidden once 10 custom items exist.
     */
    private LinearLayout customAddLayout;
    private LayoutInflater inflater;
    /**
     * Type names indexed by CustomItemParcel.getType(), used for the item buttons.
     */
    private String[] customItemTypes;
    /**
     * Subtype labels per custom item type, indexed [type][subtype]. Row 2 also supplies the height
     * unit labels and row 3 the weight unit labels used throughout this class.
     */
    private String[][] customItemSubtypes;

    private Button birthdayButton;

    private Button detailsButton;

    private Button passwordButton;
    private Button cloudAccountButton;
    Button syncButton;

    // spinners, etc
    private Spinner genderSpinner;
    private Spinner weightUnitSpinner;
    Spinner heightUnitSpinner;
    private Spinner dateFormatSpinner;
    private Spinner bodyFatSpinner;
    private Spinner arrowsSpinner;
    private Spinner rememberLastSpinner;

    /**
     * Loads the avatar from dataUser's photo Uri into userImage, with caching and a placeholder
     * configured in onCreate.
     */
    private ImageLoader imageLoader;

    // OnCreate ---------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_user_edit);

        // The title is blanked with a space; refreshUi sets the subtitle to the new-user text or
        // the user's initial name.
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(" ");

        final Resources res = getResources();

        // image loader for the avatar
        this.imageLoader = new UrlImageFetcher(13,
                this, res.getDimensionPixelSize(R.dimen.userEdit_image_thumbnail));
        // The placeholder shows until the photo arrives; the loader was built with the thumbnail
        // size from resources.
        imageLoader.setPlaceholder(R.drawable.ic_user_empty_photo);
        imageLoader.setCacheEnabled(true);
        imageLoader.setLoadTimeout(2000);

        // user image
        userImage = (ImageView) findViewById(R.id.userEdit_userImage);
        userImage.setOnClickListener(this);
        userImage.setOnLongClickListener(this);

        // user name
        nameEdit = (EditText) findViewById(R.id.userEdit_editTextName);

        // height
        heightEdit = (EditTextCompoundBack) findViewById(R.id.userEdit_editHeightValue);
        heightEdit.setConsumeEvent(true);
        heightEdit.setFuzz(30);
        heightEdit.setOnEditorActionListener(new UserEditEditorActionListener(this));
        heightEdit.setImeBackListener(new UserEditCompoundBackListener(this));
        heightEdit.setOnFocusChangeListener(new UserEditFocusListener(this));
        heightEdit.setDrawableClickListener(new UserEditDrawableClickListener(this));

        // birthday
        birthdayButton = (Button) findViewById(R.id.userEdit_buttonBirthDay);
        // A click opens the birthday slider and a long click starts the edit/delete bar with tag
        // 0. The same click/long-click pair is used for start weight (tag 2), password (1) and
        // cloud account (3).
        birthdayButton.setOnClickListener(this);
        birthdayButton.setOnLongClickListener(this);

        // start weight pick
        startWeightButton = (Button) findViewById(R.id.userEdit_buttonStartWeight);
        startWeightButton.setOnClickListener(this);
        startWeightButton.setOnLongClickListener(this);

        // weight goal management (add, edit, delete)
        weightGoalsLayout = (LinearLayout) findViewById(R.id.userEdit_layoutWeightGoals);
        addWeightGoalButton = (Button) findViewById(R.id.userEdit_buttonAddWeightGoal);
        addWeightGoalButton.setOnClickListener(this);
        addWeightGoalButton.setOnLongClickListener(this);

        // custom item management (add, edit, delete)
        customItemsLayout = (LinearLayout) findViewById(R.id.userEdit_layoutCustomItems);
        // Reused by refreshWeightGoalViews and refreshCustomItemViews to inflate list rows.
        inflater = LayoutInflater.from(this);
        customAddLayout = (LinearLayout) findViewById(R.id.userEdit_layoutCustom_buttonAdd);
        ((Button) findViewById(R.id.userEdit_buttonCustom_buttonAdd)).setOnClickListener(this);
        customItemTypes = getResources().getStringArray(R.array.customItem_types);
        // Row order must follow the type indexes in R.array.customItem_types, because rows are
        // read as customItemSubtypes[item.getType()][item.getSubtype()]. Type 1 has the single
        // percentage label and type 3 reuses the weight unit names.
        customItemSubtypes = new String[][]{
                getResources().getStringArray(R.array.customItem_subtype_0),
                new String[]{getResources().getString(R.string.general_textPercentage)}, // Percentage
                getResources().getStringArray(R.array.customItem_subtype_2),
                getResources().getStringArray(R.array.array_weightUnits), // Weight
                getResources().getStringArray(R.array.customItem_subtype_4),
                getResources().getStringArray(R.array.customItem_subtype_5),
                getResources().getStringArray(R.array.customItem_subtype_6),
                getResources().getStringArray(R.array.customItem_subtype_7),
                getResources().getStringArray(R.array.customItem_subtype_8),
        };

        // gender
        genderSpinner = (Spinner) findViewById(R.id.userEdit_spinnerGender);
        // Gender positions double as stored values: refreshAvatar and loadAd treat 1 as female and
        // 2 as male, and loadUser selects the stored gender by position.
        final ArrayAdapter<CharSequence> adapterGender = ArrayAdapter.createFromResource(this, R.array.array_gender, android.R.layout.simple_spinner_item);
        adapterGender.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        genderSpinner.setAdapter(adapterGender);
        // Only the gender, weight unit, height unit and date format spinners get this activity as
        // selection listener, because displayed text depends on them. The body fat, arrows and
        // remember-last spinners are read only by saveUser.
        genderSpinner.setOnItemSelectedListener(this);

        // weight unit
        weightUnitSpinner = (Spinner) findViewById(R.id.userEdit_spinnerWeightUnit);
        final ArrayAdapter<CharSequence> adapterWeightUnit = ArrayAdapter.createFromResource(this, R.array.array_weightUnitsWithDescription, android.R.layout.simple_spinner_item);
        adapterWeightUnit.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        weightUnitSpinner.setAdapter(adapterWeightUnit);
        weightUnitSpinner.setOnItemSelectedListener(this);

        // height unit
        heightUnitSpinner = (Spinner) findViewById(R.id.userEdit_spinnerHeightUnit);
        final ArrayAdapter<CharSequence> adapterHeightUnit = ArrayAdapter.createFromResource(this, R.array.array_heightUnitsWithDescription, android.R.layout.simple_spinner_item);
        adapterHeightUnit.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        heightUnitSpinner.setAdapter(adapterHeightUnit);
        heightUnitSpinner.setOnItemSelectedListener(this);

        // date format
        dateFormatSpinner = (Spinner) findViewById(R.id.userEdit_spinnerDateFormat);
        final ArrayAdapter<CharSequence> adapterDateFormat = ArrayAdapter.createFromResource(this, R.array.array_dateFormat, android.R.layout.simple_spinner_item);
        adapterDateFormat.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        dateFormatSpinner.setAdapter(adapterDateFormat);
        dateFormatSpinner.setOnItemSelectedListener(this);

        // body fat handling
        bodyFatSpinner = (Spinner) findViewById(R.id.userEdit_spinnerBodyfathandling);
        final ArrayAdapter<CharSequence> adapterBodyFat = ArrayAdapter.createFromResource(this, R.array.array_bodyfatHandling, android.R.layout.simple_spinner_item);
        adapterBodyFat.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        bodyFatSpinner.setAdapter(adapterBodyFat);

        // home screen arrows
        arrowsSpinner = (Spinner) findViewById(R.id.userEdit_spinnerHomeScreenArrows);
        final ArrayAdapter<CharSequence> adapterArrows = ArrayAdapter.createFromResource(this, R.array.array_arrows, android.R.layout.simple_spinner_item);
        adapterArrows.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        arrowsSpinner.setAdapter(adapterArrows);

        // remember last record
        rememberLastSpinner = (Spinner) findViewById(R.id.userEdit_spinnerRememberLastRecord);
        final ArrayAdapter<CharSequence> adapterRemember = ArrayAdapter.createFromResource(this, R.array.array_rememberLastRecord, android.R.layout.simple_spinner_item);
        adapterRemember.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        rememberLastSpinner.setAdapter(adapterRemember);

        // detail management
        detailsButton = (Button) findViewById(R.id.userEdit_buttonDetails);
        detailsButton.setOnClickListener(this);
        detailsButton.setOnLongClickListener(this);

        // password
        passwordButton = (Button) findViewById(R.id.userEdit_buttonPassword);
        passwordButton.setOnClickListener(this);
        passwordButton.setOnLongClickListener(this);

        // cloud account
        cloudAccountButton = (Button) findViewById(R.id.userEdit_buttonCloudAccount);
        cloudAccountButton.setOnClickListener(this);
        cloudAccountButton.setOnLongClickListener(this);

        // sync
        syncButton = (Button) findViewById(R.id.userEdit_buttonSynchronization);
        syncButton.setOnClickListener(this);
        syncButton.setOnLongClickListener(this);

        // submit
        ((Button) findViewById(R.id.userEdit_buttonSubmit)).setOnClickListener(this);

        // restoring instance state, if it exists
        if (savedInstanceState != null) {
            // A missing mode key falls back to ERROR_GETTING_USER, so refreshUi disables the form.
            activityMode = savedInstanceState.containsKey(STATE_KEY_ACTIVITY_MODE) ?
                    savedInstanceState.getInt(STATE_KEY_ACTIVITY_MODE) : ERROR_GETTING_USER;

            // Each absent key falls back to an empty or default value. This matches
            // onSaveInstanceState, which skips empty lists.
            if (savedInstanceState.containsKey(STATE_KEY_DATAUSER)) {
                dataUser = savedInstanceState.getParcelable(STATE_KEY_DATAUSER);
            } else {
                dataUser = new DataUserEditParcel();
            }

            if (savedInstanceState.containsKey(STATE_KEY_WEIGHTENTRIES)) {
                weightGoals = savedInstanceState.getParcelableArrayList(STATE_KEY_WEIGHTENTRIES);
            } else {
                weightGoals = new ArrayList();
            }
            if (savedInstanceState.containsKey(STATE_KEY_WEIGHTENTRIES_DELETE)) {
                weightGoalsToDelete = savedInstanceState.getParcelableArrayList(STATE_KEY_WEIGHTENTRIES_DELETE);
            } else {
                weightGoalsToDelete = new ArrayList();
            }

            if (savedInstanceState.containsKey(STATE_KEY_CUSTOMITEMS)) {
                customItems = savedInstanceState.getParcelableArrayList(STATE_KEY_CUSTOMITEMS);
            } else {
                customItems = new ArrayList();
            }
            if (savedInstanceState.containsKey(STATE_KEY_CUSTOMITEMS_DELETE)) {
                customItemsToDelete = savedInstanceState.getParcelableArrayList(STATE_KEY_CUSTOMITEMS_DELETE);
            } else {
                customItemsToDelete = new ArrayList();
            }

            // -1 makes refreshWeightGoalViews pick the active goal again.
            activeWeightGoalIndex = savedInstanceState.containsKey(STATE_KEY_ACTIVE_WEIGHTGOAL) ?
                    savedInstanceState.getInt(STATE_KEY_ACTIVE_WEIGHTGOAL) : -1;

            photoUriTmp = savedInstanceState.containsKey(STATE_KEY_PHOTOURI_TMP) ?
                    savedInstanceState.getString(STATE_KEY_PHOTOURI_TMP) : null;
            cloudAccountTmp = savedInstanceState.containsKey(STATE_KEY_CLOUD_ACCOUNT_TMP) ?
                    savedInstanceState.getString(STATE_KEY_CLOUD_ACCOUNT_TMP) : null;

            // home screen details
            if (savedInstanceState.containsKey(STATE_KEY_DETAIL_IDS)) {
                detailIds = savedInstanceState.getIntArray(STATE_KEY_DETAIL_IDS);
            } else {
                detailIds = new int[]{-1, -2, -3};
            }
            if (savedInstanceState.containsKey(STATE_KEY_DETAIL_ISID)) {
                detailIsId = savedInstanceState.getBooleanArray(STATE_KEY_DETAIL_ISID);
            } else {
                detailIsId = new boolean[]{true, true, true};
            }
        } else {
            // user was selected for editing
            final Bundle extras = getIntent().getExtras();
            final long userID;
            // Only an _id extra greater than -1 selects an existing user; a missing or negative id
            // opens the form for a new user.
            if (extras != null && extras.containsKey("_id")
                    && extras.getLong("_id") > -1L) {
                userID = extras.getLong("_id");
            } else {
                userID = -1L;
            }

            // load user data
            loadUser(userID);
        }

        // Runs on both paths once dataUser, the lists and the spinner positions are set, because
        // refreshUi reads all of them. loadAd reads dataUser's user id, so it comes last.
        refreshUi();
        loadAd();
    }

    // load data and UI ----------------------------------------------------------------------------------------------------------------------------------------------------
    private void loadUser(final long userID) {
        // Resets every working list and the detail slots before filling them, so it can also run a
        // second time when onStatusUpdate reports a downloaded sync copy. userID -1 gives an empty
        // parcel with its initial spinner positions. A stored id loads the user, its goals and its
        // custom items. Any other id sets ERROR_GETTING_USER.
        final WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
        final ContentResolver cr = getContentResolver();

        // initialize detail set
        detailIds = new int[]{-1, -2, -3};
        detailIsId = new boolean[]{true, true, true};

        weightGoals = new ArrayList();
        weightGoalsToDelete = new ArrayList();

        customItems = new ArrayList();
        customItemsToDelete = new ArrayList();

        activeWeightGoalIndex = -1;

        if (userID == -1L) {
            // -----------------------------------------
            // add new
            // -----------------------------------------
            dataUser = new DataUserEditParcel();

            activityMode = USER_ADDED;

            // pre selections
            genderSpinner.setSelection(dataUser.getGenderInitial());
            weightUnitSpinner.setSelection(dataUser.getWeightUnitInitial());
            heightUnitSpinner.setSelection(dataUser.getHeightUnitInitial());
            dateFormatSpinner.setSelection(dataUser.getDateFormatInitial());
            bodyFatSpinner.setSelection(dataUser.getRecordBodyfathandlingInitial());
            arrowsSpinner.setSelection(dataUser.getArrowTypeInitial());
            rememberLastSpinner.setSelection(dataUser.getRecordRememberLastInitial());

        } else if (dataAccess.hasUser(cr, userID)) {
            // -----------------------------------------
            // valid user found
            // -----------------------------------------
            final User user = dataAccess.getUser(cr, userID);

            dataUser = new DataUserEditParcel(user);

            // Goals and custom items replace the empty lists only when present; otherwise the
            // empty lists created above stay.
            if (user.hasWeightGoals()) {
                weightGoals = user.getWeightGoalParcels();
            }

            // custom items
            if (dataAccess.hasCustomItemsForUser(cr, userID)) {
                customItems = dataAccess.getCustomItemParcels(cr, userID);
            }

            activityMode = USER_LOADED;

            genderSpinner.setSelection(user.getGender());
            weightUnitSpinner.setSelection(user.getWeightUnit());
            heightUnitSpinner.setSelection(user.getHeightUnit());
            dateFormatSpinner.setSelection(user.getDateFormat());
            arrowsSpinner.setSelection(user.getArrowType());

            // these settings - if invalid - get their default values
            final int bodyFatHandling = user.getWeightRecordHideMeasuredBodyfat();
            // Stored values outside the spinner range select position 0. Body fat handling accepts
            // 0..2 and remember-last 0..3, so a stored 5 or -1 selects 0.
            bodyFatSpinner.setSelection(bodyFatHandling < 0 || bodyFatHandling > 2 ?
                    0 : bodyFatHandling);

            final int rememberLast = user.getWeightRecordRememberLast();
            rememberLastSpinner.setSelection(rememberLast < 0 || rememberLast > 3 ?
                    0 : rememberLast);

            // home screen details
            detailIds = user.getHomeScreenDetailIds();

            // => this is the initial name
            nameEdit.setText(user.getName());
        } else {
            // Unknown id: an empty parcel keeps later reads of dataUser in refreshUi, loadAd and
            // onSaveInstanceState from meeting null, and the mode disables the form.
            dataUser = new DataUserEditParcel();

            activityMode = ERROR_GETTING_USER;
        }
    }

    /**
     * Paints every section from the current state; in error mode only disableForm runs. Called
     * from onCreate and again after a downloaded sync copy reloads the user.
     */
    private void refreshUi() {
        if (activityMode == ERROR_GETTING_USER) {
            disableForm();
        } else {
            refreshAvatar();
            refreshHeightText();
            refreshBirthdayText();
            refreshWeightStartText();
            refreshWeightGoalViews();
            refreshCustomItemViews();
            refreshDetailsText();
            refreshPasswordText();
            refreshCloudAccountText();
            refreshSyncText();

            // subtitle
            if (activityMode == USER_ADDED) {
                getSupportActionBar().setSubtitle(R.string.general_textNewUser);
            } else {
                getSupportActionBar().setSubtitle(getString(R.string.userEdit_titleEdit, dataUser.getNameInitial()));
            }
        }
    }

    /**
     * Spinners are disabled as well as made unfocusable, while the EditTexts only lose
     * focusability. Buttons stay enabled, but their click handlers check activityMode. The submit
     * button keeps working, and saveUser then cancels.
     */
    private void disableForm() {
        // disables all inputs and changes the submit button to "close"

        getSupportActionBar().setSubtitle(R.string.general_textSomethingWentWrong);

        userImage.setEnabled(false);
        userImage.setFocusable(false);
        userImage.setFocusableInTouchMode(false);

        nameEdit.setFocusable(false);
        nameEdit.setFocusableInTouchMode(false);

        heightEdit.setFocusable(false);
        heightEdit.setFocusableInTouchMode(false);

        genderSpinner.setFocusable(false);
        genderSpinner.setFocusableInTouchMode(false);
        genderSpinner.setEnabled(false);

        weightUnitSpinner.setFocusable(false);
        weightUnitSpinner.setFocusableInTouchMode(false);
        weightUnitSpinner.setEnabled(false);

        heightUnitSpinner.setFocusable(false);
        heightUnitSpinner.setFocusableInTouchMode(false);
        heightUnitSpinner.setEnabled(false);

        dateFormatSpinner.setFocusable(false);
        dateFormatSpinner.setFocusableInTouchMode(false);
        dateFormatSpinner.setEnabled(false);

        bodyFatSpinner.setFocusable(false);
        bodyFatSpinner.setFocusableInTouchMode(false);
        bodyFatSpinner.setEnabled(false);

        arrowsSpinner.setFocusable(false);
        arrowsSpinner.setFocusableInTouchMode(false);
        arrowsSpinner.setEnabled(false);

        rememberLastSpinner.setFocusable(false);
        rememberLastSpinner.setFocusableInTouchMode(false);
        rememberLastSpinner.setEnabled(false);

        // change button text to "close"
        ((Button) findViewById(R.id.userEdit_buttonSubmit)).setText(R.string.general_textClose);
    }

    // refresh UI items ------------------------------------------------------------------------------------------------------------------------------------------------------
    final void refreshAvatar() {
        // Without a photo, the default avatar follows the gender spinner: 1 female, 2 male,
        // anything else neutral. With a photo, but external storage neither mounted nor mounted
        // read-only, the no-SD variants show instead, because the file cannot be read. Otherwise
        // imageLoader loads the Uri.
        if (dataUser.getPhotoUri() == null) {
            final int gender = genderSpinner.getSelectedItemPosition();
            userImage.setBackgroundColor(getResources().getColor(R.color.color_white));
            switch (gender) {
                case 1:
                    userImage.setImageResource(R.drawable.ic_user_female);
                    break;
                case 2:
                    userImage.setImageResource(R.drawable.ic_user_male);
                    break;
                default:
                    userImage.setImageResource(R.drawable.ic_user_neutral);
                    break;
            }
        } else {
            final String state = Environment.getExternalStorageState();
            if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // photo not reachable
                final int gender = genderSpinner.getSelectedItemPosition();
                userImage.setBackgroundColor(getResources().getColor(R.color.color_white));
                switch (gender) {
                    case 1:
                        userImage.setImageResource(R.drawable.ic_user_female_nosd);
                        break;
                    case 2:
                        userImage.setImageResource(R.drawable.ic_user_male_nosd);
                        break;
                    default:
                        userImage.setImageResource(R.drawable.ic_user_neutral_nosd);
                        break;
                }
            } else {
                imageLoader.loadImage(dataUser.getPhotoUri(), userImage);
            }
        }
    }

    /**
     * The unit label comes from customItemSubtypes[2] at the height unit position. A position
     * outside that row, such as -1 with no selection, shows "-".
     */
    private void refreshHeightText() {
        final int heightUnit = heightUnitSpinner.getSelectedItemPosition();
        if (heightUnit >= 0 && heightUnit <= customItemSubtypes[2].length - 1) {
            heightEdit.setCompoundText(customItemSubtypes[2][heightUnit], DrawableClickListener.DrawablePosition.RIGHT);
        } else {
            heightEdit.setCompoundText("-", DrawableClickListener.DrawablePosition.RIGHT);
        }

        // height is stored in centimeters
        final double height = dataUser.getHeight();
        // A height of 0 or less (-1.0 marks unset) leaves the field empty. Otherwise the value is
        // converted from unit code 4 into the selected unit and printed with 1, 2 or 0 decimals
        // depending on the unit position. Locale.US keeps a dot as separator on any device,
        // matching the dot parsing in updateBodyHeight.
        if (height > 0.0) {
            final double convertedHeight = UnitConverter.convertLength(height, 4, heightUnit);
            final String format;
            switch (heightUnit) {
                case 0:
                    format = "%.1f";
                    break;
                case 1:
                    format = "%.2f";
                    break;
                case 2:
                    format = "%.2f";
                    break;
                case 3:
                    format = "%.1f";
                    break;
                default:
                    format = "%.0f";
                    break;
            }
            heightEdit.setText(String.format(Locale.US, format, convertedHeight));
            // Puts the cursor after the new text.
            heightEdit.setSelection(heightEdit.getText().length());
        } else {
            heightEdit.setText("");
        }
    }

    /**
     * Reads the field back into dataUser. Commas become dots, so "1,80" parses as 1.80, and the
     * value is converted from the selected unit to code 4. Unparsable or empty text stores -1.0,
     * meaning unset. refreshHeightText then rewrites the field in its canonical format, for
     * example "175" in unit 0 comes back as "175.0".
     */
    final void updateBodyHeight() {
        if (heightEdit.length() > 0) {
            try {
                final double enteredHeight = Double.parseDouble(heightEdit.getText().toString().replaceAll(",", "."));
                dataUser.setHeight(UnitConverter.convertLength(enteredHeight, heightUnitSpinner.getSelectedItemPosition(), 4));
            } catch (final NumberFormatException nfe) {
                dataUser.setHeight(-1.0);
                Log.e(TAG, "Error parsing body height=" + heightEdit.getText().toString() + "\n" + nfe.toString());
            }
        } else {
            dataUser.setHeight(-1.0);
        }
        refreshHeightText();
    }

    /**
     * The birthday is kept as "yyyy-MM-dd" and shown with a weekday, in the order chosen by the
     * date format spinner: 1 month first, 2 year first, anything else day first. By default
     * 1980-03-07 shows as "Fri, 07. Mar 1980", with locale-dependent names. Parser and formatter
     * share the default zone, so the day does not shift. An unparsable value shows the not-set
     * text.
     */
    final void refreshBirthdayText() {
        final String birthday = dataUser.getBirthDay();
        if (birthday == null) {
            birthdayButton.setText(R.string.general_textNotSetBirthday);
        } else {
            final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            parser.setTimeZone(TimeZone.getDefault());

            final String sdfString;
            switch (dateFormatSpinner.getSelectedItemPosition()) {
                case 1:
                    sdfString = "EEE, MMM dd. yyyy";
                    break;
                case 2:
                    sdfString = "EEE, yyyy MMM dd.";
                    break;
                default:
                    sdfString = "EEE, dd. MMM yyyy";
                    break;
            }
            final SimpleDateFormat formatter = new SimpleDateFormat(sdfString, Locale.getDefault());
            formatter.setTimeZone(TimeZone.getDefault());

            try {
                final String formattedDate = formatter.format(parser.parse(birthday));
                birthdayButton.setText(formattedDate);
            } catch (final ParseException pe) {
                Log.e(TAG, "Error parsing birthday =" + birthday + "\n" + pe.toString());
                birthdayButton.setText(R.string.general_textNotSetBirthday);
            }
        }
    }

    /**
     * The start weight is shown only when it is not negative and a date exists; otherwise the
     * button offers the oldest record. The weight is converted from code 5 into the selected unit
     * and labelled from customItemSubtypes[3]. Unit 4 prints a whole part plus a remainder: a
     * converted 11.5 prints 11 with label [3][4], then the 0.5 converted from code 4 to code 1,
     * with one decimal and label [3][1].
     */
    final void refreshWeightStartText() {
        if (!(dataUser.getStartWeight() < 0.0) && dataUser.getStartWeightDate() != null) {
            final StringBuffer sb = new StringBuffer();

            final int weightUnit = weightUnitSpinner.getSelectedItemPosition();
            final double convertedWeight = UnitConverter.convertWeight(dataUser.getStartWeight(), 5, weightUnit);
            switch (weightUnit) {
                case 0:
                    sb.append(String.format("%.2f %s", convertedWeight, customItemSubtypes[3][0]));
                    break;
                case 1:
                    sb.append(String.format("%.2f %s", convertedWeight, customItemSubtypes[3][1]));
                    break;
                case 2:
                    sb.append(String.format("%.1f %s", convertedWeight, customItemSubtypes[3][2]));
                    break;
                case 3:
                    sb.append(String.format("%.0f %s", convertedWeight, customItemSubtypes[3][3]));
                    break;
                case 4:
                    final double stones = Math.floor(convertedWeight);
                    final double pounds = UnitConverter.convertWeight(convertedWeight - stones, 4, 1);
                    sb.append(String.format("%.0f %s %.1f %s", stones, customItemSubtypes[3][4],
                            pounds, customItemSubtypes[3][1]));
                    break;
                default:
                    sb.append(String.format("%.0f %s", convertedWeight, customItemSubtypes[3][5]));
                    break;
            }

            // start weight date is stored in GMT
            final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The stored timestamp is parsed as GMT and formatted in the default zone, so a value
            // near midnight GMT can show the previous or next local day. If parsing fails, only
            // the weight line is shown.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            try {
                calendar.setTime(parser.parse(dataUser.getStartWeightDate()));

                final String sdfString;
                switch (dateFormatSpinner.getSelectedItemPosition()) {
                    case 1:
                        sdfString = "EEE, MMM dd. yyyy";
                        break;
                    case 2:
                        sdfString = "EEE, yyyy MMM dd.";
                        break;
                    default:
                        sdfString = "EEE, dd. MMM yyyy";
                        break;
                }
                final SimpleDateFormat formatter = new SimpleDateFormat(sdfString, Locale.getDefault());
                formatter.setTimeZone(TimeZone.getDefault());

                sb.append("\n").append(formatter.format(calendar.getTime()));
            } catch (final ParseException pe) {
                Log.d(TAG, "Error parsing start weight date =" + dataUser.getStartWeightDate() + "\n" + pe.toString());
            }

            startWeightButton.setText(sb.toString());
        } else {
            startWeightButton.setText(getString(R.string.userEdit_oldestRecord));
        }
    }

    /**
     * Rows are rebuilt only when their count differs from weightGoals. With equal counts the texts
     * are rewritten in place, which covers unit, format and value changes because the position
     * tags stay valid. The active goal is bold and gets the remaining or elapsed time from
     * formatTimeRemaining appended.
     */
    private void refreshWeightGoalViews() {
        final int childCount = weightGoalsLayout.getChildCount();
        final int size = weightGoals.size();
        final int dateFormat = dateFormatSpinner.getSelectedItemPosition();
        final int weightUnit = weightUnitSpinner.getSelectedItemPosition();

        final String unitDescription;
        if (weightUnit >= 0 && weightUnit < customItemSubtypes[3].length) {
            unitDescription = customItemSubtypes[3][weightUnit];
        } else {
            unitDescription = "";
        }

        // An out-of-range index, such as -1 after any list change, is replaced by the result of
        // WeightGoal.findNearestParcelIndex for the user id, start weight and start date.
        if (activeWeightGoalIndex < 0 || activeWeightGoalIndex >= size) {
            activeWeightGoalIndex = WeightGoal.findNearestParcelIndex(this, weightGoals, dataUser.getUserId(),
                    dataUser.getStartWeight(), dataUser.getStartWeightDate());
        }

        if (childCount == size) {
            // views exist, only update texts
            for (int i = 0; i < size; i++) {
                final WeightGoalParcel goal = (WeightGoalParcel) weightGoals.get(i);
                final View child = weightGoalsLayout.getChildAt(i);
                final TextView description = (TextView) child.findViewById(R.id.weightGoal_elementDescription);
                final Button button = (Button) child.findViewById(R.id.weightGoal_elementButton);

                if (activeWeightGoalIndex == i) {
                    description.setTypeface(null, Typeface.BOLD);
                    description.setText(formatDate(goal.getDate(), dateFormat));
                    button.setText(formatWeight(goal.getGoalWeight(), weightUnit, unitDescription)
                            + formatTimeRemaining(goal.getDate()));
                } else {
                    description.setTypeface(null, Typeface.NORMAL);
                    description.setText(formatDate(goal.getDate(), dateFormat));
                    button.setText(formatWeight(goal.getGoalWeight(), weightUnit, unitDescription));
                }
            }
            return;
        }

        // The count changed, so all rows are recreated and each button's tag again equals its
        // current position in weightGoals.
        weightGoalsLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            final WeightGoalParcel goal = (WeightGoalParcel) weightGoals.get(i);
            final View element = inflater.inflate(R.layout.ui_weight_goal_element, weightGoalsLayout, false);
            final TextView description = (TextView) element.findViewById(R.id.weightGoal_elementDescription);
            final Button button = (Button) element.findViewById(R.id.weightGoal_elementButton);
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
            button.setTag(Integer.valueOf(i));

            if (activeWeightGoalIndex == i) {
                description.setTypeface(null, Typeface.BOLD);
                description.setText(formatDate(goal.getDate(), dateFormat));
                button.setText(formatWeight(goal.getGoalWeight(), weightUnit, unitDescription)
                        + formatTimeRemaining(goal.getDate()));
            } else {
                description.setTypeface(null, Typeface.NORMAL);
                description.setText(formatDate(goal.getDate(), dateFormat));
                button.setText(formatWeight(goal.getGoalWeight(), weightUnit, unitDescription));
            }
            weightGoalsLayout.addView(element);
        }
    }

    /**
     * Uses the same reuse-or-rebuild rule as the goal rows, limited to the first 10 items. Each
     * button shows the type name and subtype label, so an item's type must lie within
     * customItemSubtypes (0..8) and its subtype within that row; type 1 has only subtype 0.
     */
    private void refreshCustomItemViews() {
        final int childCount = customItemsLayout.getChildCount();
        final int size = customItems.size();

        if (childCount == size) {
            // views exist, only update texts
            for (int i = 0; i < size && i < 10; i++) {
                final CustomItemParcel item = (CustomItemParcel) customItems.get(i);
                final View child = customItemsLayout.getChildAt(i);
                ((TextView) child.findViewById(R.id.customItem_elementName)).setText(item.getName());
                ((Button) child.findViewById(R.id.customItem_elementButton)).setText(String.format("%s [%s]",
                        customItemTypes[item.getType()], customItemSubtypes[item.getType()][item.getSubtype()]));
            }
        } else {
            customItemsLayout.removeAllViews();
            for (int i = 0; i < size && i < 10; i++) {
                final CustomItemParcel item = (CustomItemParcel) customItems.get(i);
                final View element = inflater.inflate(R.layout.ui_custom_item_element, customItemsLayout, false);
                ((TextView) element.findViewById(R.id.customItem_elementName)).setText(item.getName());
                final Button button = (Button) element.findViewById(R.id.customItem_elementButton);
                button.setOnClickListener(this);
                button.setOnLongClickListener(this);
                button.setTag(Integer.valueOf(i));
                button.setText(String.format("%s [%s]",
                        customItemTypes[item.getType()], customItemSubtypes[item.getType()][item.getSubtype()]));
                customItemsLayout.addView(element);
            }
        }

        // add button only while below the maximum number of custom items
        if (size < 10) {
            // The add row is visible while fewer than 10 items exist; visibility is changed only
            // when it differs.
            if (customAddLayout.getVisibility() != View.VISIBLE) {
                customAddLayout.setVisibility(View.VISIBLE);
            }
        } else if (customAddLayout.getVisibility() != View.GONE) {
            customAddLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the labels of the three slots with ", " in slot order, skipping empty slots and
     * references that match no item. For example, {-1, 12, -4} with all flags true and a custom
     * item whose id is 12 gives the BMI label, a comma and that item's name. A slot with flag
     * false uses the name at that position if the list is long enough.
     */
    final void refreshDetailsText() {
        final StringBuffer sb = new StringBuffer();

        for (int i = 0; i < 3; i++) {
            switch (detailIds[i]) {
                case -4:
                    // empty slot
                    break;
                case -3:
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(getString(R.string.userEdit_calculatedBodyFat));
                    break;
                case -2:
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(getString(R.string.userEdit_estimatedBodyFat));
                    break;
                case -1:
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(getString(R.string.general_textBmi));
                    break;
                default:
                    // A stored id is looked up by linear search over customItems; no match adds
                    // nothing.
                    if (detailIsId[i]) {
                        // value is a custom item id
                        final int itemId = detailIds[i];
                        for (int j = 0, jj = customItems.size(); j < jj; j++) {
                            final CustomItemParcel item = (CustomItemParcel) customItems.get(j);
                            if (item.getId() == itemId) {
                                if (sb.length() > 0) {
                                    sb.append(", ");
                                }
                                sb.append(item.getName());
                                break;
                            }
                        }
                    } else {
                        // value is a position in the custom item list
                        final int index = detailIds[i];
                        if (index >= 0 && index < customItems.size()) {
                            if (sb.length() > 0) {
                                sb.append(", ");
                            }
                            sb.append(((CustomItemParcel) customItems.get(index)).getName());
                        }
                    }
                    break;
            }
        }

        if (sb.length() > 0) {
            detailsButton.setText(sb.toString());
        } else {
            detailsButton.setText(R.string.userEdit_noDetails);
        }
    }

    final void refreshPasswordText() {
        if (dataUser.getPasswordHash() == null) {
            passwordButton.setText(R.string.general_textNotSetCustomItem);
        } else {
            passwordButton.setText(R.string.constant_hasPassword);
        }
    }

    // actionBar --------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ui_user_edit, menu);
        return true;
    }

    /**
     * At 10 custom items the new tracking item entry is disabled and its icon swapped.
     * deleteCustomItems and the add result call supportInvalidateOptionsMenu so this runs again.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (customItems != null) {
            if (customItems.size() < 10) {
                (menu.findItem(R.id.userEdit_menu_newTrackingItem)).setIcon(R.drawable.ic_action_custom_item_create);
                (menu.findItem(R.id.userEdit_menu_newTrackingItem)).setEnabled(true);
            } else {
                (menu.findItem(R.id.userEdit_menu_newTrackingItem)).setIcon(R.drawable.ic_action_custom_item_create_disabled);
                (menu.findItem(R.id.userEdit_menu_newTrackingItem)).setEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // Up navigation discards all edits; the activity's own database writes happen only in
            // saveUser.
            case android.R.id.home:
                setResult(RESULT_CANCELED, new Intent());
                finish();
                return true;
            case R.id.userEdit_menu_newTrackingItem:
                // add custom item
                if (activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    addCustomItem();
                }
                return true;
            case R.id.userEdit_menu_alarm:
                // alarms
                clearFocus();

                final Intent intent = new Intent(this, AlarmListActivity.class);
                startActivityForResult(intent, ACTIVITY_SHOW_ALARM_LIST);
                return true;
            case R.id.userEdit_menu_idealWeight:
                // ideal weight calculator
                if (activityMode != ERROR_GETTING_USER) {
                    clearFocus();

                    // The calculator gets the height as stored in dataUser plus the unit
                    // positions; its result returns under ACTIVITY_IDEAL_WEIGHT and becomes a new
                    // goal.
                    final Intent calcIntent = new Intent(this, CalculateIdealWeightActivity.class);
                    calcIntent.putExtra("height", dataUser.getHeight());
                    calcIntent.putExtra("height_unit", heightUnitSpinner.getSelectedItemPosition());
                    calcIntent.putExtra("weight_unit", weightUnitSpinner.getSelectedItemPosition());
                    calcIntent.putExtra("birthday", dataUser.getBirthDay());
                    calcIntent.putExtra("date_format", dateFormatSpinner.getSelectedItemPosition());
                    calcIntent.putExtra("gender", genderSpinner.getSelectedItemPosition());
                    startActivityForResult(calcIntent, ACTIVITY_IDEAL_WEIGHT);
                }
                return true;
            case R.id.userEdit_menu_help:
                clearFocus();

                PositiveMessageDialog.newInstance(R.drawable.ic_dialog_help_hl, R.string.general_textHelp, R.string.userEdit_helpText, R.string.general_textOK)
                        .show(getSupportFragmentManager(), DIALOG_CONFIRM);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Removes focus from the height field, the only view given a focus listener, so that listener
     * runs before a dialog, action bar or other screen takes over. Nearly every click and menu
     * handler calls it first.
     */
    final void clearFocus() {
        heightEdit.clearFocus();
    }

    /**
     * Converts a stored weight from code 5 to the selected unit and, except for unit 4, rounds it
     * with UnitConverter.round(value, 2, 4) before printing. Units 0 and 1 get two decimals, 2
     * gets one, 4 a whole part plus a remainder converted from code 4 to 1, and any other unit
     * none. The caller supplies the unit label.
     */
    private String formatWeight(final double weight, final int weightUnit, final String unitDescription) {
        final String ret;

        final double convertedWeight = UnitConverter.convertWeight(weight, 5, weightUnit);

        switch (weightUnit) {
            case 0:
            case 1:
                ret = String.format("%.2f %s", UnitConverter.round(convertedWeight, 2, 4),
                        unitDescription);
                break;
            case 2:
                ret = String.format("%.1f %s", UnitConverter.round(convertedWeight, 2, 4),
                        unitDescription);
                break;
            case 4:
                final double stones = Math.floor(convertedWeight);
                final double pounds = UnitConverter.convertWeight(convertedWeight - stones, 4, 1);

                ret = String.format("%.0f %s %.1f %s", stones, unitDescription, pounds, customItemSubtypes[3][1]);
                break;
            default:
                ret = String.format("%.0f %s", UnitConverter.round(convertedWeight, 2, 4),
                        unitDescription);
                break;
        }

        return ret;
    }

    /**
     * Uses the same three layouts as refreshBirthdayText, without the weekday. A null date gives
     * the no-target-date text and an unparsable one an empty string.
     */
    private String formatDate(final String initialDate, final int chosenDateFormat) {
        final String ret;

        if (initialDate == null) {
            ret = getString(R.string.weightGoalEdit_noTargetDate);
        } else {
            final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            parser.setTimeZone(TimeZone.getDefault());

            final String sdfString;
            switch (chosenDateFormat) {
                case 1:
                    sdfString = "MMM dd. yyyy";
                    break;
                case 2:
                    sdfString = "yyyy MMM dd.";
                    break;
                case 0:
                default:
                    sdfString = "dd. MMM yyyy";
                    break;
            }
            final SimpleDateFormat formatter = new SimpleDateFormat(sdfString, Locale.getDefault());
            formatter.setTimeZone(TimeZone.getDefault());

            String result;
            try {
                final Date parsedDate = parser.parse(initialDate);
                result = formatter.format(parsedDate);
            } catch (final ParseException pe) {
                // should not happen
                Log.e(TAG, "Error parsing date =" + initialDate + "\n" + pe.toString());
                result = "";
            }

            ret = result;
        }
        return ret;
    }

    /**
     * Builds the line appended under the active goal: empty for no date, otherwise today,
     * remaining or elapsed time split into weeks and days. 17 days ahead gives weeks 2 and days 3,
     * so the combined text; -14 gives weeks 2 and days 0, so the weeks-only elapsed text; 5 gives
     * the days-only text. Each result starts with a newline so it sits on its own button line.
     */
    private String formatTimeRemaining(final String initialDate) {
        final String ret;

        if (initialDate == null) {
            ret = "";
        } else {
            final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            parser.setTimeZone(TimeZone.getDefault());

            String result;
            try {
                final Date parsedDate = parser.parse(initialDate);
                final Calendar cParsed = Calendar.getInstance();
                cParsed.setTimeZone(TimeZone.getDefault());
                cParsed.setTime(parsedDate);

                final Calendar cNow = Calendar.getInstance();
                cNow.setTimeZone(TimeZone.getDefault());

                final long days = WeightMeterUtils.daysBetween(cNow, cParsed);
                if (days == 0) {
                    // today
                    result = "\n" + getString(R.string.weightGoalEdit_timeToday);
                } else if (days > 0) {
                    // future
                    final int weeks = (int) days / 7;
                    final int daysLeft = (int) days % 7;
                    if (weeks == 0) {
                        // only days
                        result = "\n" + getString(R.string.weightGoalEdit_timeRemaining,
                                getResources().getQuantityString(R.plurals.weightGoalEdit_pluralDay, daysLeft, daysLeft));
                    } else if (daysLeft == 0) {
                        // only weeks
                        result = "\n" + getString(R.string.weightGoalEdit_timeRemaining,
                                getResources().getQuantityString(R.plurals.weightGoalEdit_pluralWeek, weeks, weeks));
                    } else {
                        // weeks + days
                        final String pluralWeeks = getResources().getQuantityString(R.plurals.weightGoalEdit_pluralWeek, weeks, weeks);
                        final String pluralDays = getResources().getQuantityString(R.plurals.weightGoalEdit_pluralDay, daysLeft, daysLeft);

                        result = "\n" + getString(R.string.weightGoalEdit_timeRemainingAnd, pluralWeeks, pluralDays);
                    }
                } else {
                    // past
                    final int weeks = (int) Math.abs(days) / 7;
                    final int daysAgo = (int) Math.abs(days) % 7;
                    if (weeks == 0) {
                        // only days
                        result = "\n" + getString(R.string.weightGoalEdit_timeElapsed,
                                getResources().getQuantityString(R.plurals.weightGoalEdit_pluralDay, daysAgo, daysAgo));
                    } else if (daysAgo == 0) {
                        // only weeks
                        result = "\n" + getString(R.string.weightGoalEdit_timeElapsed,
                                getResources().getQuantityString(R.plurals.weightGoalEdit_pluralWeek, weeks, weeks));
                    } else {
                        // weeks + days
                        final String pluralWeeks = getResources().getQuantityString(R.plurals.weightGoalEdit_pluralWeek, weeks, weeks);
                        final String pluralDays = getResources().getQuantityString(R.plurals.weightGoalEdit_pluralDay, daysAgo, daysAgo);

                        result = "\n" + getString(R.string.weightGoalEdit_timeElapsedAnd, pluralWeeks, pluralDays);
                    }
                }
            } catch (final ParseException pe) {
                // should not happen
                Log.e(TAG, "Error parsing date =" + initialDate + "\n" + pe.toString());
                result = "";
            }

            ret = result;
        }
        return ret;
    }

    // weight goals -----------------------------------------------------------------------------------------------------------------------------------------------------------
    private void addWeightGoal() {
        // A new goal may not predate the last dated goal: getMinDate(size - 1) walks back from the
        // end of the list. With an empty list the index is -1, the walk is skipped, and the start
        // weight date or oldest record bounds the date instead. No maximum is sent.
        final Intent intent = new Intent(this, WeightGoalEditActivity.class);
        intent.putExtra(EXTRA_KEY_WEIGHTGOAL_MINTIME, getMinDate(weightGoals.size() - 1));
        intent.putExtra("weight_unit", weightUnitSpinner.getSelectedItemPosition());
        intent.putExtra("date_format", dateFormatSpinner.getSelectedItemPosition());
        intent.putExtra("height", dataUser.getHeight());
        intent.putExtra("height_unit", heightUnitSpinner.getSelectedItemPosition());
        intent.putExtra("birthday", dataUser.getBirthDay());
        intent.putExtra("gender", genderSpinner.getSelectedItemPosition());
        startActivityForResult(intent, ACTIVITY_ADD_WEIGHT_GOAL);
    }

    /**
     * The date is bounded between the nearest dated goals before and after this position, which
     * keeps dated goals in order. The position extra comes back with the result.
     */
    final void openWeightGoalEditor(final int position) {
        if (position >= 0 && position < weightGoals.size()) {
            final Intent intent = new Intent(this, WeightGoalEditActivity.class);
            final WeightGoalParcel goal = (WeightGoalParcel) weightGoals.get(position);
            intent.putExtra(EXTRA_KEY_WEIGHTGOAL_POSITION, position);
            intent.putExtra("weight", goal.getGoalWeight());
            intent.putExtra("date", goal.getDate());
            intent.putExtra(EXTRA_KEY_WEIGHTGOAL_MINTIME, getMinDate(position - 1));
            intent.putExtra(EXTRA_KEY_WEIGHTGOAL_MAXTIME, getMaxDate(position + 1));
            intent.putExtra("weight_unit", weightUnitSpinner.getSelectedItemPosition());
            intent.putExtra("date_format", dateFormatSpinner.getSelectedItemPosition());
            intent.putExtra("height", dataUser.getHeight());
            intent.putExtra("height_unit", heightUnitSpinner.getSelectedItemPosition());
            intent.putExtra("birthday", dataUser.getBirthDay());
            intent.putExtra("gender", genderSpinner.getSelectedItemPosition());
            startActivityForResult(intent, ACTIVITY_EDIT_WEIGHT_GOAL);
        }
    }

    /**
     * Positions behind the removed goal shift down by one, so the active index is reset and the
     * rows rebuilt with fresh tags.
     */
    final void deleteWeightGoal(final int position) {
        if (position >= 0 && position < weightGoals.size()) {
            // stored goals have to be deleted on save
            if (((WeightGoalParcel) weightGoals.get(position)).getId() >= 0L) {
                weightGoalsToDelete.add(weightGoals.remove(position));
            } else {
                weightGoals.remove(position);
            }
            activeWeightGoalIndex = -1;
            refreshWeightGoalViews();
        }
    }

    // earliest allowed date: the nearest dated goal at or before the position, else the start weight date, else the oldest record
    private String getMinDate(int position) {
        // Given goals [dated 2020-01-10, undated, undated] and position 2, the walk goes back to
        // index 0 and returns its date. Failing that, the GMT start timestamp is reformatted as a
        // local "yyyy-MM-dd", and the last fallback queries the oldest stored weight record; null
        // means no lower bound.
        String minDate = null;

        if (position >= 0 && position < weightGoals.size()) {
            for (; position >= 0; position--) {
                final WeightGoalParcel goal = (WeightGoalParcel) weightGoals.get(position);
                if (goal.hasDate()) {
                    minDate = goal.getDate();
                    break;
                }
            }
        }

        if (minDate == null && dataUser.getStartWeightDate() != null) {
            final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("GMT"));
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getDefault());
            try {
                calendar.setTime(parser.parse(dataUser.getStartWeightDate()));
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                formatter.setTimeZone(TimeZone.getDefault());
                minDate = formatter.format(calendar.getTime());
            } catch (final ParseException pe) {
                Log.d(TAG, "Error parsing start weight date =" + dataUser.getStartWeightDate() + "\n" + pe.toString());
            }
        }

        if (minDate == null) {
            final WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
            final ContentResolver cr = getContentResolver();
            if (dataAccess.hasWeightRecordsForUser(cr, dataUser.getUserId())) {
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                formatter.setTimeZone(TimeZone.getDefault());
                minDate = formatter.format(dataAccess.getOldestWeightRecord(cr, dataUser.getUserId()).getParsedDate());
            }
        }

        return minDate;
    }

    // latest allowed date: the nearest dated goal at or after the position
    private String getMaxDate(int position) {
        // Returns the first dated goal at or after position, or null when position is past the end
        // or no later goal has a date, leaving the editor without an upper bound.
        final int size = weightGoals.size();
        if (position >= 0 && position < size) {
            for (; position < size; position++) {
                final WeightGoalParcel goal = (WeightGoalParcel) weightGoals.get(position);
                if (goal.hasDate()) {
                    return goal.getDate();
                }
            }
        }
        return null;
    }

    /**
     * The picker lists this user's records in the selected unit and returns a record _id, which
     * the ACTIVITY_GET_START_WEIGHT branch turns into start weight and date.
     */
    final void openStartWeightPicker() {
        final Intent intent = new Intent(this, PickWeightRecordActivity.class);
        intent.putExtra("_id", dataUser.getUserId());
        intent.putExtra("pickweightrecord_SUBTITLE", getString(R.string.userEdit_selectStartWeight));
        intent.putExtra("pickweightrecord_WEIGHT_UNIT", weightUnitSpinner.getSelectedItemPosition());
        startActivityForResult(intent, ACTIVITY_GET_START_WEIGHT);
    }

    // custom items -----------------------------------------------------------------------------------------------------------------------------------------------------------
    private void addCustomItem() {
        // Enforces the 10-item cap for both the add button and the menu entry.
        if (customItems.size() < 10) {
            startActivityForResult(new Intent(this, CustomItemEditActivity.class), ACTIVITY_ADD_CUSTOM_ITEM);
        }
    }

    final void openCustomItemEditor(final int position) {
        if (position >= 0 && position < customItems.size()) {
            final Intent intent = new Intent(this, CustomItemEditActivity.class);
            final CustomItemParcel item = (CustomItemParcel) customItems.get(position);
            intent.putExtra(EXTRA_KEY_CUSTOMITEM_POSITION, position);
            intent.putExtra("name", item.getName());
            intent.putExtra("type", item.getType());
            intent.putExtra("subtype", item.getSubtype());
            intent.putExtra("ci_remember_last", item.getRememberLast());
            startActivityForResult(intent, ACTIVITY_EDIT_CUSTOM_ITEM);
        }
    }

    /**
     * Only positions[0] is used. The method first finds the detail slot showing the item, by id
     * for stored items or by position for unsaved ones. After removal it empties that slot (-4,
     * flag true) and decrements every position reference above the removed index. With detailIds
     * {-1, 2, 4} and flags {true, false, false}, deleting position 2 gives {-1, -4, 3}.
     */
    private void deleteCustomItems(final long[] positions) {
        if (positions != null && positions.length > 0) {
            final int position = (int) positions[0];
            if (position >= 0 && position < customItems.size()) {
                final long itemId = ((CustomItemParcel) customItems.get(position)).getId();

                // find the home screen detail showing this item
                int detailIndex = -1;
                if (itemId >= 0L) {
                    for (int i = 0; i < 3; i++) {
                        if (detailIds[i] == itemId && detailIsId[i]) {
                            detailIndex = i;
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        if (detailIds[i] == position && !detailIsId[i]) {
                            detailIndex = i;
                            break;
                        }
                    }
                }

                // stored items have to be deleted on save
                if (itemId >= 0L) {
                    customItemsToDelete.add(customItems.remove(position));
                } else {
                    customItems.remove(position);
                }

                // The count dropped, so the menu may re-enable the add entry.
                supportInvalidateOptionsMenu();
                refreshCustomItemViews();

                boolean detailsChanged;
                if (detailIndex >= 0 && detailIndex < 3) {
                    detailIds[detailIndex] = -4;
                    detailIsId[detailIndex] = true;
                    detailsChanged = true;
                } else {
                    detailsChanged = false;
                }

                // shift positions behind the removed item
                for (int i = 0; i < 3; i++) {
                    if (!detailIsId[i] && detailIds[i] > position) {
                        detailIds[i]--;
                        detailsChanged = true;
                    }
                }

                if (detailsChanged) {
                    refreshDetailsText();
                }
            }
        }
    }

    // req --------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch changes only in-memory state and the views it affects; saveUser writes the
        // results later.
        switch (requestCode) {
            case ACTIVITY_ADD_WEIGHT_GOAL:
                // bundle extras:
                // weight: goal weight in kilograms
                // date: goal date, iso format
                if (resultCode == RESULT_OK) {
                    final Bundle extras = data.getExtras();
                    if (extras != null) {
                        final double goalWeight = extras.getDouble("weight");
                        final String goalDate = extras.getString("date");

                        // A negative weight is ignored. Ids -1 mark the goal as unsaved, so
                        // saveUser creates it.
                        if (goalWeight >= 0) {
                            weightGoals.add(new WeightGoalParcel(-1L, -1L,
                                    goalWeight, goalDate));
                            activeWeightGoalIndex = -1;
                        }
                    }
                    refreshWeightGoalViews();
                } else if (resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "Activity=" + requestCode + " canceled");
                } else {
                    // should not happen
                    Log.e(TAG, "Activity=" + requestCode + " exited with an unknown result code =" + resultCode);
                }
                break;
            case ACTIVITY_EDIT_WEIGHT_GOAL:
                // bundle extras:
                // weightgoal_POSITION : int
                // weight: goal weight in kilograms
                // date: goal date, iso format
                if (resultCode == RESULT_OK) {
                    final Bundle extras = data.getExtras();
                    if (extras != null) {
                        final int listPosition = extras.getInt(EXTRA_KEY_WEIGHTGOAL_POSITION);
                        final double goalWeight = extras.getDouble("weight");
                        final String goalDate = extras.getString("date");

                        // The returned position is checked against the current list before the
                        // goal is overwritten.
                        if (listPosition >= 0 && listPosition < weightGoals.size() && goalWeight >= 0) {
                            ((WeightGoalParcel) weightGoals.get(listPosition)).setGoal(goalWeight, goalDate);
                            activeWeightGoalIndex = -1;
                        }
                    }

                    refreshWeightGoalViews();
                } else if (resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "Activity=" + requestCode + " canceled");
                } else {
                    // should not happen
                    Log.e(TAG, "Activity=" + requestCode + " exited with an unknown result code =" + resultCode);
                }
                break;
            case ACTIVITY_IDEAL_WEIGHT:
                // idealweight_RESULT : double
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("idealweight_RESULT")) {
                        final double idealWeight = data.getExtras().getDouble("idealweight_RESULT");
                        if (idealWeight >= 0) {
                            // The ideal weight becomes a goal without date, which getMinDate and
                            // getMaxDate skip when bounding other goals.
                            weightGoals.add(new WeightGoalParcel(-1L, -1L, idealWeight, null));
                            activeWeightGoalIndex = -1;
                        }
                        refreshWeightGoalViews();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "Activity=" + requestCode + " canceled");
                } else {
                    // should not happen
                    Log.e(TAG, "Activity=" + requestCode + " exited with an unknown result code =" + resultCode);
                }
                break;
            case ACTIVITY_EDIT_WAIT:
                // photo was written to photoUriTmp
                if (resultCode == RESULT_OK) {
                    // photoUriTmp was set in capturePhoto and survives recreation through the
                    // instance state, so the captured file is found even if the activity was
                    // rebuilt meanwhile.
                    dataUser.setPhotoUri(photoUriTmp);

                    refreshAvatar();
                } else if (resultCode != RESULT_CANCELED) {
                    // Image capture failed, advise user
                    final PositiveMessageDialog diag = PositiveMessageDialog.newInstance(R.drawable.ic_dialog_critical_hl,
                            R.string.ui_general_textError, R.string.general_textSomethingWentWrongPleaseTryAgain, R.string.general_textOK);
                    // Results arrive before onResume, when a normal fragment commit can throw
                    // because state was already saved; commitAllowingStateLoss avoids that for
                    // this error dialog.
                    final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                    trans.add(diag, DIALOG_CONFIRM);
                    trans.commitAllowingStateLoss();
                }
                break;
            case ACTIVITY_ADD_WAIT:
                // picked image uri in data
                if (resultCode == RESULT_OK) {
                    final Uri selectedImage = data.getData();

                    final String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // The gallery Uri is resolved through the MediaStore DATA column to a file
                    // path. The photo is accepted only when the first row exists, exactly one row
                    // came back and the file exists, and it is then stored as a file Uri.
                    final Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToFirst() && cursor.getCount() == 1) {
                            final String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));

                            if (picturePath != null) {
                                final File file = new File(picturePath);
                                if (file.exists()) {
                                    dataUser.setPhotoUri(Uri.fromFile(file).toString());

                                    refreshAvatar();
                                } else {
                                    final Toast t = Toast.makeText(this, R.string.general_textPhotoNotFound, Toast.LENGTH_SHORT);
                                    t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                    t.show();
                                }
                            } else {
                                final Toast t = Toast.makeText(this, R.string.general_textPhotoNotFound, Toast.LENGTH_SHORT);
                                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                t.show();
                            }
                        }
                        cursor.close();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "Activity=" + requestCode + " canceled");
                } else {
                    final PositiveMessageDialog diag = PositiveMessageDialog.newInstance(R.drawable.ic_dialog_critical_hl, R.string.ui_general_textError,
                            R.string.general_textSomethingWentWrongPleaseTryAgain, R.string.general_textOK);
                    final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                    trans.add(diag, DIALOG_CONFIRM);
                    trans.commitAllowingStateLoss();
                }
                break;
            case ACTIVITY_ADD_WAIT_KITKAT:
                // picked document uri in data
                if (resultCode == RESULT_OK) {
                    final Uri selectedImage = data.getData();

                    // Document Uris are turned into a path by WeightMeterUtils.getPathFromUri; a
                    // null path or missing file shows the not-found toast.
                    final String picturePath = WeightMeterUtils.getPathFromUri(this, selectedImage);
                    if (picturePath != null) {
                        final File file = new File(picturePath);
                        if (file.exists()) {
                            dataUser.setPhotoUri(Uri.fromFile(file).toString());

                            refreshAvatar();
                        } else {
                            final Toast t = Toast.makeText(this, R.string.general_textPhotoNotFound, Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            t.show();
                        }
                    } else {
                        final Toast t = Toast.makeText(this, R.string.general_textPhotoNotFound, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        t.show();
                    }
                } else if (resultCode != RESULT_CANCELED) {
                    final PositiveMessageDialog diag = PositiveMessageDialog.newInstance(R.drawable.ic_dialog_critical_hl, R.string.ui_general_textError,
                            R.string.general_textSomethingWentWrongPleaseTryAgain, R.string.general_textOK);
                    final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                    trans.add(diag, DIALOG_CONFIRM);
                    trans.commitAllowingStateLoss();
                }
                break;
            case ACTIVITY_ADD_CUSTOM_ITEM:
                // bundle extras:
                // name : String
                // type : int
                // subtype : int
                // ci_remember_last : int
                if (resultCode == RESULT_OK) {
                    final Bundle extras = data.getExtras();

                    final String name = extras.getString("name");
                    final int type = extras.getInt("type");
                    final int subtype = extras.getInt("subtype");
                    final int rememberlast = extras.getInt("ci_remember_last");

                    // no stored copy yet
                    customItems.add(new CustomItemParcel(-1L, -1L, name, type, subtype, rememberlast));

                    // Refreshes the menu so the add entry reflects the new count.
                    supportInvalidateOptionsMenu();
                    refreshCustomItemViews();
                } else if (resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "Activity=" + requestCode + " canceled");
                } else {
                    // should not happen
                    Log.e(TAG, "Activity=" + requestCode + " exited with an unknown result code =" + resultCode);
                }
                break;
            case ACTIVITY_EDIT_CUSTOM_ITEM:
                // bundle extras:
                // customitem_POSITION : int
                // name, type, subtype, ci_remember_last
                if (resultCode == RESULT_OK) {
                    final Bundle extras = data.getExtras();

                    final int listPosition = extras.getInt(EXTRA_KEY_CUSTOMITEM_POSITION);
                    final String name = extras.getString("name");
                    final int type = extras.getInt("type");
                    final int subtype = extras.getInt("subtype");
                    final int rememberlast = extras.getInt("ci_remember_last");

                    if (listPosition >= 0 && listPosition < customItems.size()) {
                        ((CustomItemParcel) customItems.get(listPosition)).setValues(name, type, subtype, rememberlast);
                    }

                    refreshCustomItemViews();
                    // can be detail, change accordingly
                    refreshDetailsText();
                } else if (resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "Activity=" + requestCode + " canceled");
                } else {
                    // should not happen
                    Log.e(TAG, "Activity=" + requestCode + " exited with an unknown result code =" + resultCode);
                }
                break;
            case ACTIVITY_PASSWORD_GET_LOCK:
                // bundle extras:
                // pattern : char[]
                if (resultCode == RESULT_OK) {
                    // The pattern arrives as a char array and is stored as a String hash in
                    // dataUser, to be written with the user on save; a null array leaves the old
                    // value.
                    if (data.hasExtra(LockPatternActivity.EXTRA_PATTERN)) {
                        final char[] hashArray = data.getExtras().getCharArray(LockPatternActivity.EXTRA_PATTERN);

                        // password set
                        if (hashArray != null) {
                            dataUser.setPasswordHash(new String(hashArray));
                            refreshPasswordText();
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "Activity=" + requestCode + " canceled");
                } else {
                    // should not happen
                    Log.e(TAG, "Activity=" + requestCode + " exited with an unknown result code =" + resultCode);
                }
                break;
            case ACTIVITY_CLOUD_CONNECT:
                if (resultCode == RESULT_OK) {
                    // authAccount is the account-name extra of the picker result. The client is
                    // built for that account with this activity's connection callbacks and failure
                    // listener. Any Throwable during setup is shown as a full stack trace in an
                    // error dialog.
                    if (data.hasExtra("authAccount")) {
                        cloudAccountTmp = data.getStringExtra("authAccount");

                        try {
                            googleApiClient = new GoogleApiClient.Builder(this)
                                    .addApi(Drive.f).addScope(Drive.b)
                                    .setAccountName(cloudAccountTmp)
                                    .addConnectionCallbacks(new UserEditGoogleApiConnectionCallbacks(this))
                                    .addOnConnectionFailedListener(new UserEditConnectionFailedListener(this)).build();
                            if (!googleApiClient.d()) {
                                googleApiClient.b();
                            }
                        } catch (Throwable throwable) {
                            final StringWriter sw = new StringWriter();
                            final PrintWriter pw = new PrintWriter(sw);
                            throwable.printStackTrace(pw);

                            PositiveMessageDialog.newInstance(R.drawable.ic_dialog_error_hl, R.string.ui_general_textError, sw.toString(),
                                    R.string.general_textOK).show(getSupportFragmentManager(), DIALOG_CONFIRM);
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // The canceled picker restores the button text that connectCloud replaced with
                    // the connecting label.
                    refreshCloudAccountText();
                    Log.d(TAG, "Activity=" + requestCode + " canceled");
                } else {
                    refreshCloudAccountText();
                    // should not happen
                    Log.e(TAG, "Activity=" + requestCode + " exited with an unknown result code =" + resultCode);
                }
                break;
            case ACTIVITY_CLOUD_CONNECT_ERROR:
                // An OK from the resolution screen reuses the existing client if there is one. Any
                // other result restores both button texts and drops the client.
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "GoogleApiClient connection error resolved");

                    if (googleApiClient != null) {
                        googleApiClient.b();
                    }
                } else {
                    // should not happen, or user canceled
                    Log.e(TAG, "GoogleApiClient connection error not resolved");

                    refreshCloudAccountText();
                    refreshSyncText();

                    // disconnect
                    disconnectGoogleApi();
                }
                break;
            case ACTIVITY_CLOUD_GET_FOLDER:
                // get the selected DriveId of the folder that holds the synchronization data
                if (resultCode == RESULT_OK) {
                    // The client is released before the download starts. SyncCoordinator receives
                    // a User built from the user id, the cloud account and data from the picked
                    // folder's DriveId, and its status comes back through onStatusUpdate.
                    disconnectGoogleApi();

                    final DriveId driveId = data.getParcelableExtra("response_drive_id");
                    if (driveId != null) {
                        SyncCoordinator.getInstance().startSetupAndDownload(getApplicationContext(),
                                new User(dataUser.getUserId(), dataUser.getCloudAccount(), driveId.b()));
                    } else {
                        refreshSyncText();

                        PositiveLinksDialog.newInstance(R.drawable.ic_dialog_error_hl, R.string.ui_general_textError,
                                "onActivityResult; ACTIVITY_CLOUD_GET_FOLDER, driveId=null", R.string.general_textOK).show(getSupportFragmentManager(), DIALOG_CONFIRM);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "Activity=" + requestCode + " canceled");
                    refreshSyncText();

                    // disconnect
                    disconnectGoogleApi();
                } else {
                    // should not happen
                    Log.e(TAG, "Activity=" + requestCode + " exited with an unknown result code =" + resultCode);
                    refreshSyncText();

                    // disconnect
                    disconnectGoogleApi();
                }
                break;
            case ACTIVITY_GET_START_WEIGHT:
                // DATA
                // _id : long
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("_id")) {
                        final Bundle extras = data.getExtras();
                        // Negative ids become -1 before the record lookup; the returned record's
                        // weight and date become the start values.
                        final long weightRecordId = extras.getLong("_id") > -1L ? extras.getLong("_id") : -1L;

                        final WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
                        final ContentResolver cr = getContentResolver();
                        final WeightRecord record = dataAccess.getWeightRecordOnly(cr, weightRecordId);

                        dataUser.setStartWeightAndDate(record.getWeight(), record.getDate());

                        refreshWeightStartText();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "Activity=" + requestCode + " canceled");
                } else {
                    // should not happen
                    Log.d(TAG, "Activity=" + requestCode + " unknown resultcode");
                }
                break;
            case ACTIVITY_SHOW_ALARM_LIST:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "Activity=" + requestCode + " result ok");
                } else if (resultCode == RESULT_CANCELED) {
                    Log.d(TAG, "Activity=" + requestCode + " canceled");
                } else {
                    // should not happen
                    Log.e(TAG, "Activity=" + requestCode + " exited with an unknown result code =" + resultCode);
                }
                break;
            default:
                break;
        }
    }

    // options for item on photo
    @SuppressLint("InlinedApi")
    final void pickPhoto() {
        // pick from gallery
        if (Build.VERSION.SDK_INT < 19) {
            // API 19 and later use ACTION_OPEN_DOCUMENT. The two paths use different request codes
            // because their Uris are resolved to file paths differently.
            final Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, ACTIVITY_ADD_WAIT);
        } else {
            // Android 4.4 KitKat onwards
            final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, ACTIVITY_ADD_WAIT_KITKAT);
        }
    }

    final void capturePhoto() {
        // take a photo and store its uri

        // first, check if external storage is available
        final String state = Environment.getExternalStorageState();
        // Writing needs MEDIA_MOUNTED; read-only storage, which refreshAvatar accepts for display,
        // is not enough. The Uri from WeightMeterUtils.getOutputMediaUri is passed as EXTRA_OUTPUT
        // so the camera writes the photo to that file.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            final Uri outputUri = WeightMeterUtils.getOutputMediaUri(1);
            photoUriTmp = outputUri != null ? outputUri.toString() : null;

            if (photoUriTmp != null) {
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(photoUriTmp));

                startActivityForResult(intent, ACTIVITY_EDIT_WAIT);
            } else {
                // Something went wrong with the Uri
                final Toast t = Toast.makeText(this, R.string.general_textSomethingWentWrongPleaseTryAgain, Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                t.show();
            }
        } else {
            // no sd card -> error dialog
            PositiveMessageDialog.newInstance(R.drawable.ic_dialog_no_sd_hl, R.string.ui_general_textNoSDCard,
                    getString(R.string.general_textExternalStorageNoWritePermission, state),
                    R.string.general_textOK).show(getSupportFragmentManager(), DIALOG_CONFIRM);
        }
    }

    // -----------------------------------------------------------------
    // gender, weight unit, height unit, date format change -> refresh relevant items
    // -----------------------------------------------------------------
    @Override
    public void onItemSelected(final AdapterView av, final View v, final int pos, final long id) {
        // Fires for the four spinners given this listener, including after programmatic
        // setSelection in loadUser and onIdPicked.
        switch (av.getId()) {
            case R.id.userEdit_spinnerGender:
                // && binds tighter than ||, so the avatar refreshes when dataUser exists without a
                // photo, or whenever storage is unavailable. In both cases the shown image depends
                // on the gender.
                final String state = Environment.getExternalStorageState();
                // default avatar depends on gender
                if (dataUser != null && dataUser.getPhotoUri() == null ||
                        !Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    refreshAvatar();
                }

                break;
            case R.id.userEdit_spinnerWeightUnit:
                // weight format changed - refresh start weight
                refreshWeightStartText();
                // Goal rows show weights too, so they follow the unit change along with the start
                // weight.
                refreshWeightGoalViews();
                break;
            case R.id.userEdit_spinnerHeightUnit:
                // height format changed
                refreshHeightText();
                break;
            case R.id.userEdit_spinnerDateFormat:
                // date format changed

                // all dates have to reflect immediately
                refreshBirthdayText();
                refreshWeightStartText();
                refreshWeightGoalViews();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(final AdapterView parent) {
    }

    // birthday dialog --------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Builds the birthday slider. It starts at the stored birthday, or at 1 January 1975
        // midnight when none is set, has no minimum and the current time as maximum.
        // BirthdayPickedListener receives the chosen date.
        final DateSliderDialog dialog;
        switch (id) {
            case DIALOG_BIRTHDAY_EDITOR: {
                final BirthdayPickedListener listener = new BirthdayPickedListener(this);

                final Calendar initial = Calendar.getInstance();
                initial.setTimeZone(TimeZone.getDefault());

                final String birthday = dataUser.getBirthDay();
                if (birthday == null) {
                    initial.set(Calendar.YEAR, 1975);
                    initial.set(Calendar.DAY_OF_YEAR, 1);
                    initial.set(Calendar.HOUR_OF_DAY, 0);
                    initial.set(Calendar.MINUTE, 0);
                    initial.set(Calendar.SECOND, 0);
                    initial.set(Calendar.MILLISECOND, 0);
                } else {
                    final SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    parser.setTimeZone(TimeZone.getDefault());
                    try {
                        // If parsing fails, the calendar keeps the current date as its start.
                        initial.setTime(parser.parse(birthday));
                    } catch (final ParseException pe) {
                        Log.e(TAG, "Error parsing birthday =" + birthday + "\n" + pe.toString());
                    }
                }

                // birthday can not be in the future
                final Calendar max = Calendar.getInstance();
                max.setTimeZone(TimeZone.getDefault());
                max.setTimeInMillis(System.currentTimeMillis());

                dialog = new DateSliderDialog(this, listener, initial, null, max);
                break;
            }
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    // options --------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On devices whose Build.BRAND matches the checked string, the menu key press is consumed
        // here and onKeyUp opens the options menu itself. Other keys and other brands take the
        // default path.
        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
            // LG devices: menu key handled on key up
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
            // LG devices: open the options menu manually
            openOptionsMenu();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    // clicks -------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(final View view) {
        // Each branch checks the matching ActionMode field, so a tap does nothing while that
        // contextual bar is open, and skips the error mode. Weight goal and custom item buttons
        // read their list position from the tag set when their row was built.
        switch (view.getId()) {
            case R.id.userEdit_userImage:
                if (userImageActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    userImageActionMode = startSupportActionMode(new UserImageActionCallback(this));
                }
                break;
            case R.id.userEdit_buttonBirthDay:
                if (dateActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();

                    showDialog(DIALOG_BIRTHDAY_EDITOR);
                }
                break;
            case R.id.userEdit_buttonStartWeight:
                if (dateActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();

                    openStartWeightPicker();
                }
                break;
            case R.id.userEdit_buttonAddWeightGoal:
                if (activityMode != ERROR_GETTING_USER) {
                    clearFocus();

                    addWeightGoal();
                }
                break;
            case R.id.weightGoal_elementButton:
                if (editActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    openWeightGoalEditor(((Integer) view.getTag()).intValue());
                }
                break;
            case R.id.userEdit_buttonCustom_buttonAdd:
                if (activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    addCustomItem();
                }
                break;
            case R.id.customItem_elementButton:
                if (customItemActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    openCustomItemEditor(((Integer) view.getTag()).intValue());
                }
                break;
            case R.id.userEdit_buttonDetails:
                if (detailsActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();

                    UserEditDetailsDialog.newInstance(this, customItems, detailIds, detailIsId)
                            .show(getSupportFragmentManager(), DIALOG_DIALOG_HOMESCREEN_DETAILS);
                }
                break;
            case R.id.userEdit_buttonPassword:
                if (dateActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    openPasswordLock();
                }
                break;
            case R.id.userEdit_buttonCloudAccount:
                if (dateActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    connectCloud();
                }
                break;
            case R.id.userEdit_buttonSynchronization:
                if (syncActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    showSyncDialog();
                }
                break;
            // Submit is not gated on the error mode, because saveUser itself turns that case into
            // a cancel.
            case R.id.userEdit_buttonSubmit:
                clearFocus();

                saveUser();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(final View view) {
        // Returns true only when a bar was started, so the long press counts as consumed;
        // otherwise it is left unconsumed. The tags set on the modes are what onSaveInstanceState
        // stores to reopen the same bar.
        boolean isAnchor = false;

        switch (view.getId()) {
            case R.id.userEdit_userImage:
                if (userImageActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    userImageActionMode = startSupportActionMode(new UserImageActionCallback(this));

                    isAnchor = true;
                }
                break;
            case R.id.userEdit_buttonBirthDay:
                if (dateActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    dateActionMode = startSupportActionMode(new EditDeleteActionCallback(this, 0));
                    dateActionMode.setTag(0);

                    isAnchor = true;
                }
                break;
            case R.id.userEdit_buttonStartWeight:
                if (dateActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    dateActionMode = startSupportActionMode(new EditDeleteActionCallback(this, 2));
                    dateActionMode.setTag(2);

                    isAnchor = true;
                }
                break;
            case R.id.weightGoal_elementButton:
                if (editActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();

                    // The tag doubles as the goal position handed to WeightGoalActionCallback and
                    // saved with the mode.
                    final int weightIndex = (Integer) view.getTag();
                    editActionMode = startSupportActionMode(new WeightGoalActionCallback(this, weightIndex));
                    editActionMode.setTag(weightIndex);

                    isAnchor = true;
                }
                break;
            case R.id.customItem_elementButton:
                if (customItemActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();

                    final int stickerIndex = (Integer) view.getTag();
                    customItemActionMode = startSupportActionMode(new CustomItemActionCallback(this, stickerIndex));
                    customItemActionMode.setTag(stickerIndex);

                    isAnchor = true;
                }
                break;
            case R.id.userEdit_buttonDetails:
                if (detailsActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    detailsActionMode = startSupportActionMode(new DetailsActionCallback(this));

                    isAnchor = true;
                }
                break;
            case R.id.userEdit_buttonPassword:
                if (dateActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    dateActionMode = startSupportActionMode(new EditDeleteActionCallback(this, 1));
                    dateActionMode.setTag(1);

                    isAnchor = true;
                }
                break;
            case R.id.userEdit_buttonCloudAccount:
                if (dateActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    dateActionMode = startSupportActionMode(new EditDeleteActionCallback(this, 3));
                    dateActionMode.setTag(3);

                    isAnchor = true;
                }
                break;
            case R.id.userEdit_buttonSynchronization:
                if (syncActionMode == null && activityMode != ERROR_GETTING_USER) {
                    clearFocus();
                    syncActionMode = startSupportActionMode(new SyncActionCallback(this));

                    isAnchor = true;
                }
                break;
            default:
                break;
        }

        return isAnchor;
    }

    /**
     * Starts the lock pattern library's create-pattern screen; the pattern it returns is handled
     * under ACTIVITY_PASSWORD_GET_LOCK.
     */
    final void openPasswordLock() {
        final Intent lockPatternActivity = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this, LockPatternActivity.class);
        lockPatternActivity.putExtra(LockPatternActivity.h, true);
        startActivityForResult(lockPatternActivity, ACTIVITY_PASSWORD_GET_LOCK);
    }

    @Override
    public void onPositiveClicked(final DialogFragment diag, final long... dataItems) {
        // Routes by dialog tag. The max-items dialog opens the store link from resources, falling
        // back to the web link when no app can handle it. The delete dialog hands its item
        // positions to deleteCustomItems.
        final String tag = diag.getTag();
        if (tag.equals(DIALOG_DIALOG_MAX_CUSTOM_ITEMS)) {
            try {
                // -----------------------------------------
                // user wants to upgrade to full version
                // -----------------------------------------
                final Uri marketUri = Uri.parse(this.getString(R.string.constant_weightmeterFullMarket));
                final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                startActivity(marketIntent);
            } catch (final ActivityNotFoundException anfe) {
                // no market app, open the web page
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.constant_weightmeterFullUrl))));
            }
        } else if (tag.equals(DIALOG_DIALOG_DELETE_CUSTOM_ITEM)) {
            deleteCustomItems(dataItems);
        }
    }

    // home screen details picked
    @Override
    public void onUserDetailsSaved(final DialogFragment diag, final int[] ids, final boolean[] isId) {
        // Adopts the dialog's arrays as the new slots; saveUser writes them as a ':'-joined
        // string.
        if (diag.getTag().equals(DIALOG_DIALOG_HOMESCREEN_DETAILS)) {
            detailIds = ids;
            detailIsId = isId;
            refreshDetailsText();
        }
    }

    // ads ---------------------------------------------------------------------------------------------------------------------------------------
    private void loadAd() {
        // Requests a smart banner. debug is 0, so the default branch builds the request: it reads
        // the stored user for dataUser's id and adds gender (2 male, 1 female, else unknown) and
        // the birthday when present.
        adView = new AdView(this);

        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new UserEditAdListener(this));

        int debug = 0;
        final AdRequest.Builder requestBuilder = new AdRequest.Builder();
        switch (debug) {
            default:
                // no test device id - use normal
                final WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
                final ContentResolver cr = getContentResolver();

                final User user = dataAccess.getUser(cr, dataUser.getUserId());

                if (user.getGender() == 2) {
                    requestBuilder.setGender(AdRequest.GENDER_MALE);
                } else if (user.getGender() == 1) {
                    requestBuilder.setGender(AdRequest.GENDER_FEMALE);
                } else {
                    requestBuilder.setGender(AdRequest.GENDER_UNKNOWN);
                }

                // An unparsable birthday is left out and the request is sent without it.
                if (user.hasBirthday()) {
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    sdf.setTimeZone(TimeZone.getDefault());
                    try {
                        final Date formattedDate = sdf.parse(user.getBirthday());
                        requestBuilder.setBirthday(formattedDate);
                    } catch (final ParseException pe) {
                        // ignored, ads are then requested without birthday
                    }
                }

                break;
            case 1:
                // test device
                requestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
                break;
            case 2:
                // emulator
                requestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                break;
        }

        // Start loading the ad
        adView.loadAd(requestBuilder.build());
    }

    // life cycle -------------------------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        // SyncCoordinator's listener is this activity only between onResume and onPause. The
        // static hooks of the dialog classes are refreshed on every resume, so dialogs restored by
        // the fragment manager call this instance.
        super.onResume();
        SyncCoordinator.getInstance().setListener(this);
        // reconnect to owner handler
        NegativePositiveIdListDialog.attachListener(this);
        UserEditDetailsDialog.attachListener(this);
        SingleChoiceDialogFragment.bindListener(this);
        ItemPickerDialogFragment.bindListener(this);
        MultiChoiceDialogFragment.bindListener(this);

        if (adView != null) {
            adView.resume();
        }

        // Pairs with the call on the same client in onPause; once disconnectGoogleApi has nulled
        // the field, both are skipped.
        if (googleApiClient != null) {
            googleApiClient.b();
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume: the ad is paused, the client call is paired, and the sync listener is
        // cleared after super.onPause.
        if (adView != null) {
            adView.pause();
        }

        if (googleApiClient != null) {
            googleApiClient.c();
        }

        super.onPause();
        SyncCoordinator.getInstance().clearListener();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Empty lists are not written, and onCreate treats a missing key as empty. The ActionMode
        // tags and flags saved at the end let onRestoreInstanceState reopen the same contextual
        // bars after recreation.
        super.onSaveInstanceState(outState);

        outState.putInt(STATE_KEY_ACTIVITY_MODE, activityMode);

        outState.putParcelable(STATE_KEY_DATAUSER, dataUser);

        if (weightGoals.size() > 0) {
            outState.putParcelableArrayList(STATE_KEY_WEIGHTENTRIES, weightGoals);
        }
        if (weightGoalsToDelete.size() > 0) {
            outState.putParcelableArrayList(STATE_KEY_WEIGHTENTRIES_DELETE, weightGoalsToDelete);
        }

        if (customItems.size() > 0) {
            outState.putParcelableArrayList(STATE_KEY_CUSTOMITEMS, customItems);
        }
        if (customItemsToDelete.size() > 0) {
            outState.putParcelableArrayList(STATE_KEY_CUSTOMITEMS_DELETE, customItemsToDelete);
        }

        outState.putInt(STATE_KEY_ACTIVE_WEIGHTGOAL, activeWeightGoalIndex);

        outState.putString(STATE_KEY_PHOTOURI_TMP, photoUriTmp);
        outState.putString(STATE_KEY_CLOUD_ACCOUNT_TMP, cloudAccountTmp);

        outState.putIntArray(STATE_KEY_DETAIL_IDS, detailIds);
        outState.putBooleanArray(STATE_KEY_DETAIL_ISID, detailIsId);

        // context menus
        if (userImageActionMode != null) {
            outState.putBoolean(STATE_KEY_USERIMAGE_CONTEXT_MENU, true);
        }
        // The (Integer) cast relies on the int tags set in onLongClick and onRestoreInstanceState.
        if (dateActionMode != null && dateActionMode.getTag() != null) {
            outState.putInt(STATE_KEY_EDITDELETE_CONTEXT_MENU, (Integer) dateActionMode.getTag());
        }
        if (editActionMode != null && editActionMode.getTag() != null) {
            outState.putInt(STATE_KEY_EDIT_WEIGHTGOAL_CONTEXT_MENU, (Integer) editActionMode.getTag());
        }
        if (customItemActionMode != null && customItemActionMode.getTag() != null) {
            outState.putInt(STATE_KEY_EDIT_CUSTOMITEM_CONTEXT_MENU, (Integer) customItemActionMode.getTag());
        }
        if (detailsActionMode != null) {
            outState.putBoolean(STATE_KEY_DETAILSDEFAULT_CONTEXT_MENU, true);
        }
        if (syncActionMode != null) {
            outState.putBoolean(STATE_KEY_SYNC_CONTEXT_MENU, true);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Runs after onCreate and onStart, so the lists and views the callbacks use are already
        // restored. Each bar is reopened only while its field is still null. The date, goal and
        // custom item bars get the saved index back as constructor argument and tag.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // restore context menu
            if (savedInstanceState.containsKey(STATE_KEY_USERIMAGE_CONTEXT_MENU)
                    && savedInstanceState.getBoolean(STATE_KEY_USERIMAGE_CONTEXT_MENU)) {
                if (userImageActionMode == null) {
                    userImageActionMode = startSupportActionMode(new UserImageActionCallback(this));
                }
            }
            if (savedInstanceState.containsKey(STATE_KEY_EDITDELETE_CONTEXT_MENU)) {
                if (dateActionMode == null) {
                    final int posBirthdayStartwt = savedInstanceState.getInt(STATE_KEY_EDITDELETE_CONTEXT_MENU);
                    dateActionMode = startSupportActionMode(new EditDeleteActionCallback(this, posBirthdayStartwt));
                    dateActionMode.setTag(posBirthdayStartwt);
                }
            }
            if (savedInstanceState.containsKey(STATE_KEY_EDIT_WEIGHTGOAL_CONTEXT_MENU)) {
                if (editActionMode == null) {
                    final int posWeightgoal = savedInstanceState.getInt(STATE_KEY_EDIT_WEIGHTGOAL_CONTEXT_MENU);
                    editActionMode = startSupportActionMode(new WeightGoalActionCallback(this, posWeightgoal));
                    editActionMode.setTag(posWeightgoal);
                }
            }
            if (savedInstanceState.containsKey(STATE_KEY_EDIT_CUSTOMITEM_CONTEXT_MENU)) {
                if (customItemActionMode == null) {
                    final int posCustomItem = savedInstanceState.getInt(STATE_KEY_EDIT_CUSTOMITEM_CONTEXT_MENU);
                    customItemActionMode = startSupportActionMode(new CustomItemActionCallback(this, posCustomItem));
                    customItemActionMode.setTag(posCustomItem);
                }
            }
            if (savedInstanceState.containsKey(STATE_KEY_DETAILSDEFAULT_CONTEXT_MENU)
                    && savedInstanceState.getBoolean(STATE_KEY_DETAILSDEFAULT_CONTEXT_MENU)) {
                if (detailsActionMode == null) {
                    detailsActionMode = startSupportActionMode(new DetailsActionCallback(this));
                }
            }
            if (savedInstanceState.containsKey(STATE_KEY_SYNC_CONTEXT_MENU)
                    && savedInstanceState.getBoolean(STATE_KEY_SYNC_CONTEXT_MENU)) {
                if (syncActionMode == null) {
                    syncActionMode = startSupportActionMode(new SyncActionCallback(this));
                }
            }
        }
    }

    // main action ---------------------------------------------------------------------------------------------------------------------------------------------------------
    private void saveUser() {
        // In error mode nothing is written and the result is canceled. Otherwise, after
        // validateInput, the order matters: the user row is created or updated first to obtain
        // userId, goals and custom items are then written with that id, deletions follow, and only
        // then can unsaved detail positions be replaced by the new custom item ids.
        if (activityMode == ERROR_GETTING_USER) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        } else {
            if (validateInput()) {
                // BooleanPair(changesInUser, dataModified)
                final BooleanPair changes = new BooleanPair(false, false);

                final String nameText = nameEdit.getText().toString().trim();
                final int genderSelected = genderSpinner.getSelectedItemPosition();
                final int weightUnitSelected = weightUnitSpinner.getSelectedItemPosition();
                final int heightUnitSelected = heightUnitSpinner.getSelectedItemPosition();
                final int dateFormatSelected = dateFormatSpinner.getSelectedItemPosition();
                final int arrowTypeSelected = arrowsSpinner.getSelectedItemPosition();
                final int recordRememberSelected = rememberLastSpinner.getSelectedItemPosition();
                final int recordBodyFatSelected = bodyFatSpinner.getSelectedItemPosition();
                // Unsaved items are still referenced by position in this string; the block after
                // the custom item loops replaces them with ids and stores the string again.
                final String detailIdsJoined = WeightMeterUtils.joinInts(detailIds, ":");

                final WeightMeterDataAccess dataAccess = WeightMeterDataAccess.getInstance();
                final ContentResolver cr = getContentResolver();

                final long userId;

                // this is a new user
                if (activityMode == USER_ADDED) {
                    // store new object into database
                    userId = dataAccess.createUser(cr, nameText, genderSelected, dataUser.getBirthDay(), weightUnitSelected, dataUser.getHeight(),
                            heightUnitSelected, dateFormatSelected, dataUser.getPhotoUri(),
                            arrowTypeSelected, recordRememberSelected, recordBodyFatSelected, detailIdsJoined,
                            dataUser.getPasswordHash(), dataUser.getCloudAccount(), dataUser.getSyncFolder(), dataUser.getSyncSetting(),
                            dataUser.getStartWeight(), dataUser.getStartWeightDate());

                    // The new id is kept in dataUser and returned in the result intent.
                    dataUser.setUserId(userId);

                    // A new user always counts as changed in both flags.
                    changes.set(true, true);
                } else {
                    userId = dataUser.getUserId();

                    // compares initial data with submitted data, returns changes
                    changes.copyFrom(dataUser.checkChanges(nameText, genderSelected,
                            weightUnitSelected, heightUnitSelected, dateFormatSelected, arrowTypeSelected,
                            recordRememberSelected, recordBodyFatSelected, detailIdsJoined));

                    // Only the first flag triggers the user row update; the second is returned to
                    // the caller as dataModified.
                    if (changes.getFirst()) {
                        // user data was changed
                        dataAccess.updateUser(cr, userId, nameText, genderSelected, dataUser.getBirthDay(), weightUnitSelected,
                                dataUser.getHeight(), heightUnitSelected, dateFormatSelected, dataUser.getPhotoUri(),
                                arrowTypeSelected, recordRememberSelected, recordBodyFatSelected, detailIdsJoined,
                                dataUser.getPasswordHash(), dataUser.getCloudAccount(), dataUser.getSyncFolder(), dataUser.getSyncSetting(),
                                dataUser.getStartWeight(), dataUser.getStartWeightDate());
                    }
                }

                // store timestamp in user setting 21 when a password is set
                if (dataUser.getPasswordHash() != null) {
                    dataAccess.updateUserSettingForUser(cr, userId, 21,
                            WeightMeterUtils.getCurrentTimestampGmt());
                }

                // all weight goals: goals to update/create & goals to delete
                // - create: id < 0
                // - update: id >= 0 && modified
                // - delete: goals in the delete list
                for (int i = 0, ii = weightGoals.size(); i < ii; i++) {
                    final WeightGoalParcel entry = (WeightGoalParcel) weightGoals.get(i);

                    // id >= 0 means the goal is stored and is rewritten only if isModified;
                    // otherwise it is created and the parcel gets its new id and user id.
                    if (entry.getId() >= 0) {
                        // update
                        if (entry.isModified()) {
                            dataAccess.updateWeightGoal(cr, entry.getId(), entry.getGoalWeight(), entry.getDate());

                            changes.set(true, true);
                        }
                    } else {
                        // create
                        final long copyId = dataAccess.createWeightGoal(cr, userId, entry.getGoalWeight(), entry.getDate());
                        entry.setIdAndUserId(copyId, userId);

                        changes.set(true, true);
                    }
                }

                for (int i = 0, ii = weightGoalsToDelete.size(); i < ii; i++) {
                    final WeightGoalParcel entry = (WeightGoalParcel) weightGoalsToDelete.get(i);

                    // delete
                    dataAccess.deleteWeightGoal(cr, entry.getId());

                    changes.set(true, true);
                }

                // all custom items: items to update/create & items to delete
                for (int i = 0, ii = customItems.size(); i < ii; i++) {
                    final CustomItemParcel entry = (CustomItemParcel) customItems.get(i);

                    if (entry.getId() >= 0) {
                        // update
                        if (entry.isModified()) {
                            dataAccess.updateCustomItem(cr, entry.getId(),
                                    entry.getName(), entry.getType(), entry.getSubtype(), entry.getRememberLast());

                            changes.set(true, true);
                        }
                    } else {
                        // create
                        final long copyId = dataAccess.createCustomItem(cr, userId,
                                entry.getName(), entry.getType(), entry.getSubtype(), entry.getRememberLast());
                        // setIds records the new id; the detail mapping below reads it back
                        // through getId.
                        entry.setIds(copyId, userId);

                        changes.set(true, true);
                    }
                }

                for (int i = 0, ii = customItemsToDelete.size(); i < ii; i++) {
                    final CustomItemParcel entry = (CustomItemParcel) customItemsToDelete.get(i);

                    // delete
                    dataAccess.deleteCustomItem(cr, entry.getId());

                    changes.set(true, true);
                }

                // home screen details: replace list positions of new custom items by their ids
                boolean updateUserHomeScreenDetails = false;
                int numCustomItems = customItems.size();
                // A slot holding position 1 with flag false takes the id of customItems[1], for
                // example 57 after it was created above. Any rewrite stores the joined string
                // again with updateUserHomeScreenDetails.
                for (int i = 0; i < 3; i++) {
                    if (!detailIsId[i]) {
                        // position/index to id
                        int index = detailIds[i];
                        if (index >= 0 && index < numCustomItems) {
                            detailIds[i] = (int) ((CustomItemParcel) customItems.get(index)).getId();
                            updateUserHomeScreenDetails = true;
                        }
                    }
                }

                if (updateUserHomeScreenDetails) {
                    dataAccess.updateUserHomeScreenDetails(cr, userId, WeightMeterUtils.joinInts(detailIds, ":"));

                    changes.set(true, true);
                }

                // send back to previous screen, add extra data
                final Bundle data = new Bundle();
                data.putLong("_id", userId);
                // The second flag of changes tells the caller whether user, goal, item or detail
                // data was written.
                data.putBoolean("dataModified", changes.getSecond());

                final Intent intent = new Intent();
                intent.putExtras(data);

                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Rejects a name that is empty or only whitespace. After commas become dots, it also rejects a
     * height with anything besides digits and dots: "1,75" passes and "175 cm" fails. Each failure
     * shakes the field and shows a toast. An empty height field is allowed and sets dataUser's
     * height to -1.0.
     */
    private boolean validateInput() {
        // check name if empty/valid
        if (nameEdit.getText().toString().trim().length() == 0) {
            final Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            nameEdit.startAnimation(shake);

            final Toast t = Toast.makeText(this, R.string.userEdit_toastNameInvalid, Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            t.show();

            return false;
        } else {
            // check body height format, if present
            if (heightEdit.length() > 0) {
                final String sHeight = heightEdit.getText().toString().replaceAll(",", ".");

                // correct input format? 123.45
                if (sHeight.matches("^[0-9.]+$")) {
                    // height value itself is taken over by updateBodyHeight
                } else {
                    final Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    heightEdit.startAnimation(shake);

                    final Toast t = Toast.makeText(this, R.string.userEdit_toastHeightInvalid, Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    t.show();

                    return false;
                }
            } else {
                // no body height present -> not a mandatory input
                dataUser.setHeight(-1.0);

            }
        }

        // everything is ok
        return true;
    }

    // height unit picked
    @Override
    public void onIdPicked(final DialogFragment diag, final int selected) {
        // Acts only for the height unit dialog. setSelection fires onItemSelected, which refreshes
        // the height text, so nothing else is needed here.
        final String tag = diag.getTag();
        if (tag.equals(DIALOG_DIALOG_CHOOSE_HEIGHT_UNIT)) {
            if (heightUnitSpinner.getSelectedItemPosition() != selected) {
                heightUnitSpinner.setSelection(selected);
            }
        }
    }

    // --------------------------------------------------------------------------------------------------------------------------- remote synchronization
    final void showSyncDialog() {
        // gDrive synchronization info
        if (dataUser.getCloudAccount() == null) {
            // Without a cloud account only a notice is shown. With one, a picker of initial sync
            // types opens, and the choice returns in onItemPicked.
            PositiveMessageDialog.newInstance(R.drawable.ic_dialog_import_export_hl, R.string.userEdit_synchronization, R.string.userEdit_cloudAccountNotSet,
                    R.string.general_textOK).show(getSupportFragmentManager(), DIALOG_CONFIRM);
        } else {
            ItemPickerDialogFragment.newInstance(this, R.drawable.ic_dialog_import_export_hl, R.string.userEdit_synchronization,
                    R.array.array_syncTypeInit, -1).show(getSupportFragmentManager(), DIALOG_DIALOG_CHOOSE_SYNC_INITTYPE);
        }
    }

    @Override
    public void onItemPicked(final DialogFragment diag, final int selected, final int requestId) {
        // Choice 0 uploads the local data as a new sync copy through SyncCoordinator. Any other
        // choice builds an API client for the account with the drive connection callbacks, showing
        // the connecting label meanwhile; a setup failure shows the stack trace and restores the
        // sync text.
        final String tag = diag.getTag();
        if (tag.equals(DIALOG_DIALOG_CHOOSE_SYNC_INITTYPE)) {
            if (selected == 0) {
                // create copy locally and in cloud

                syncButton.setText(R.string.userEdit_syncingDataSmall);
                SyncCoordinator.getInstance().startSetupAndUpload(getApplicationContext(), new User(dataUser.getUserId(), dataUser.getCloudAccount()));
            } else {
                // make copy available here

                // setup google api
                try {
                    syncButton.setText(R.string.general_textConnectingSmall);

                    // Create the API client for the chosen cloud account
                    googleApiClient = new GoogleApiClient.Builder(this)
                            .addApi(Drive.f).addScope(Drive.b)
                            .setAccountName(dataUser.getCloudAccount())
                            .addConnectionCallbacks(new UserEditDriveConnectionCallbacks(this))
                            .addOnConnectionFailedListener(new UserEditConnectionFailedListener(this)).build();

                    // Connect the client
                    if (!googleApiClient.d()) {
                        googleApiClient.b();
                    }
                } catch (Throwable throwable) {
                    final StringWriter sw = new StringWriter();
                    final PrintWriter pw = new PrintWriter(sw);
                    throwable.printStackTrace(pw);

                    PositiveMessageDialog.newInstance(R.drawable.ic_dialog_error_hl, R.string.ui_general_textError, sw.toString(),
                            R.string.general_textOK).show(getSupportFragmentManager(), DIALOG_CONFIRM);

                    refreshSyncText();
                }
            }
        }
    }

    // sync setting changed
    @Override
    public void onBitMaskPicked(final DialogFragment diag, final int bitMask) {
        // refreshSyncText reads bit 1 as automatic upload and bit 2 as automatic download; an
        // unchanged mask is ignored.
        if (diag.getTag().equals(DIALOG_DIALOG_SYNC_SETTING) && bitMask != dataUser.getSyncSetting()) {
            dataUser.setSyncSetting(bitMask);
            refreshSyncText();
        }
    }

    // account picker for the cloud account
    final void connectCloud() {
        // The intent AccountPicker returns for the "com.google" account type is started under
        // ACTIVITY_CLOUD_CONNECT. The button shows the connecting label until the result arrives,
        // and any Throwable restores the text and shows its stack trace.
        try {
            final Intent intent = AccountPicker.a(null, null, new String[]{"com.google"}, false, null, null, null, null, false, 1, 0);
            startActivityForResult(intent, ACTIVITY_CLOUD_CONNECT);

            cloudAccountButton.setText(R.string.general_textConnectingSmall);
        } catch (Throwable throwable) {
            refreshCloudAccountText();

            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);

            PositiveMessageDialog.newInstance(R.drawable.ic_dialog_error_hl, R.string.ui_general_textError, sw.toString(),
                    R.string.general_textOK).show(getSupportFragmentManager(), DIALOG_CONFIRM);
        }
    }

    // refresh texts for sync info
    final void refreshSyncText() {
        // The folder value is split at ';' and its second part is shown when present, so
        // "abc;Backup" shows "Backup". The next line joins the upload and download modes from bits
        // 1 and 2: setting 3 shows both automatic, 0 both manual.
        final String valueRaw = dataUser.getSyncFolder();
        if (valueRaw == null) {
            syncButton.setText(R.string.general_textNotSetCustomItem);
        } else {
            final StringBuffer sb = new StringBuffer();

            final String[] parts = valueRaw.split(";");
            if (parts.length > 1) {
                sb.append(parts[1]);
            } else {
                sb.append(valueRaw);
            }

            sb.append("\n");

            final int settings = dataUser.getSyncSetting();
            if ((settings & 1) != 0) {
                sb.append(getString(R.string.userEdit_syncingDataUploadAutomaticSmall));
            } else {
                sb.append(getString(R.string.userEdit_syncingDataUploadManualSmall));
            }
            if ((settings & 2) != 0) {
                sb.append(getString(R.string.userEdit_syncingDataDownloadAutomaticSmall));
            } else {
                sb.append(getString(R.string.userEdit_syncingDataDownloadManualSmall));
            }

            syncButton.setText(sb.toString());
        }
    }

    /**
     * Shows dataUser's account, not cloudAccountTmp, so an account whose connection is still
     * pending is not shown as set.
     */
    final void refreshCloudAccountText() {
        final String valueRaw = dataUser.getCloudAccount();
        if (valueRaw == null) {
            cloudAccountButton.setText(R.string.general_textNotSetCustomItem);
        } else {
            cloudAccountButton.setText(valueRaw);
        }
    }

    /**
     * Does nothing to a null client apart from logging. Nulling the field stops onResume and
     * onPause from touching the old client.
     */
    final void disconnectGoogleApi() {
        if (googleApiClient != null) {
            googleApiClient.c();
            googleApiClient = null;
        }

        Log.d(TAG, "GoogleApiClient disconnected and destroyed");
    }

    @Override
    public void onStatusUpdate(final int category, final CharSequence messageTitle, final CharSequence messageText) {
        // Categories as handled here: 21 means setup data uploaded and the title holds the folder
        // value; 19 means an error and the title is the message; 20 means the remote user does not
        // exist; 22 means setup data downloaded and the title holds the local user id. Other
        // categories are ignored.
        switch (category) {
            case 21:
                // setup data uploaded
                if (messageTitle != null) {
                    final String sFileName = messageTitle.toString();

                    // The folder string is kept in dataUser; the dialog names the part after ';',
                    // as refreshSyncText does.
                    dataUser.setSyncFolder(sFileName);
                    final String[] parts = sFileName.split(";");

                    PositiveMessageDialog.newInstance(R.drawable.ic_dialog_import_export_hl, R.string.userEdit_synchronization,
                            getString(R.string.userEdit_syncingDataCreated, parts.length > 1 ? parts[1] : sFileName),
                            R.string.general_textOK).show(getSupportFragmentManager(), DIALOG_CONFIRM);
                } else {
                    PositiveLinksDialog.newInstance(R.drawable.ic_dialog_error_hl, R.string.ui_general_textError,
                            "onTaskMessage; TASK_SYNC_RESULT_SETUP_DATA_UPLOADED, messageTitle=null", R.string.general_textOK).show(getSupportFragmentManager(), DIALOG_CONFIRM);
                }

                // refresh sync text
                refreshSyncText();
                break;

            case 19:
                // error
                refreshSyncText();

                PositiveLinksDialog.newInstance(R.drawable.ic_dialog_error_hl, R.string.ui_general_textError, messageTitle, R.string.general_textOK)
                        .show(getSupportFragmentManager(), DIALOG_CONFIRM);
                break;

            case 20: {
                // remote user does not exist
                refreshSyncText();

                PositiveMessageDialog.newInstance(R.drawable.ic_dialog_user_unknown_hl, R.string.ui_general_textError, R.string.userEdit_syncingUserDoesNotExist,
                        R.string.general_textOK).show(getSupportFragmentManager(), DIALOG_CONFIRM);
                break;
            }
            case 22:
                // setup data downloaded
                if (messageTitle != null) {
                    // userId was from download task -> to get new user data
                    final String sUserId = messageTitle.toString();
                    long userId;
                    try {
                        // The downloaded copy is identified by a user id. loadUser resets all
                        // working lists from it and refreshUi repaints the form, replacing any
                        // unsaved edits.
                        userId = Long.parseLong(sUserId);

                        loadUser(userId);
                        refreshUi();

                        PositiveMessageDialog.newInstance(R.drawable.ic_dialog_import_export_hl, R.string.userEdit_synchronization, R.string.userEdit_syncingDataLoaded,
                                R.string.general_textOK).show(getSupportFragmentManager(), DIALOG_CONFIRM);
                    } catch (final NumberFormatException nfe) {
                        // should not happen
                        refreshSyncText();

                        PositiveLinksDialog.newInstance(R.drawable.ic_dialog_error_hl, R.string.ui_general_textError,
                                "onTaskMessage; TASK_SYNC_RESULT_SETUP_DATA_DOWNLOADED, parsing userId failed, userId=" + sUserId + ", " + nfe.toString(), R.string.general_textOK)
                                .show(getSupportFragmentManager(), DIALOG_CONFIRM);
                    }
                } else {
                    refreshSyncText();

                    PositiveLinksDialog.newInstance(R.drawable.ic_dialog_error_hl, R.string.ui_general_textError,
                            "onTaskMessage; TASK_SYNC_RESULT_SETUP_DATA_DOWNLOADED, messageTitle=null", R.string.general_textOK).show(getSupportFragmentManager(), DIALOG_CONFIRM);
                }
                break;

            default:
                break;
        }
    }
}
