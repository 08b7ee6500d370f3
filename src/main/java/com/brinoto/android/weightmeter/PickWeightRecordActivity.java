package com.brinoto.android.weightmeter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.contentprovider.WeightRecords;
import com.brinoto.android.weightmeter.dialogs.ListWithIconsDialog;
import com.brinoto.android.weightmeter.dialogs.ListWithIconsFragmentListener;
import com.brinoto.android.weightmeter.dialogs.PositiveMessageDialog;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lists the weight records of one user with a selectable sort order, loaded via loader id 3. It
 * also receives the item picked in the sorting dialog.
 */
public class PickWeightRecordActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, ListWithIconsFragmentListener {

  private ListView _listView;
  /** reference to the currently used cursor adapter **/
  private WeightRecordCursorAdapter _adapter;
  /** reference to the AdMob advertising object **/
  AdView adView;
  /** Id of the user from which the weight records are shown **/
  private long _id;
  /** Internal identifier for selected record sorting */
  private int _sortingOrder;
  /** Subtitle for the action bar */
  private String _subtitle;
  /** Selected weight unit */
  private int _weightUnit;

  PickWeightRecordRefreshRunnable controller = new PickWeightRecordRefreshRunnable(this);
  // Handler for posting deferred work
  Handler handler = new Handler();
  String statusText = "";    

  /** Called when the activity is first created. */
  @Override
  @SuppressLint("NewApi")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ui_pick_weight_record);

    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

    // Set support ActionBar
    ActionBar actionBar = getSupportActionBar();
    // Set Home icon
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setTitle(" ");
        
    // Get the listview component 
    _listView = (ListView) findViewById(R.id.pickWeightRecord_listView);
    // Attach listener for list item clicks
    _listView.setOnItemClickListener(new RecordClickListener(this));
    // Enable fast scrolling on the ListView
    _listView.setFastScrollEnabled(true);
    // Keep the FastScrollbar always visible, only if it's KitKat
    if(Build.VERSION.SDK_INT == 19) _listView.setFastScrollAlwaysVisible(true);
    // Set a custom scroll listener
    _listView.setOnScrollListener(new PickWeightRecordScrollListener(this));
    // Set view, which will be displayed if list is empty
    _listView.setEmptyView(this.findViewById(R.id.pickWeightRecord_emptyListLayout));

    // Initialize the cursor adapter first
    _adapter = new WeightRecordCursorAdapter(this, null, 0);
    // Set cursor adapter for the list view
    _listView.setAdapter(_adapter);
    
    //  Initialize Textview representing the overlay
    LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // Set up overlay textview
    overlayView = (TextView) li.inflate(R.layout.ui_pick_weight_record_overlay, null);
    // The overlay starts hidden. The runnable is posted so it runs on the main thread after the
    // current message, i.e. after onCreate has finished.
    overlayView.setVisibility(View.INVISIBLE);
    // Post the overlay runnable to the handler
    handler.post(new PickWeightRecordOverlayRunnable(this));


    // Restore data from savedInstanceState, if there is one...
    if(savedInstanceState != null) {
      // Any stored id of -1 or below is normalised to exactly -1, which stands for "no user" here.
      if(!savedInstanceState.containsKey("_id") || savedInstanceState.getLong("_id") <= -1) _id = -1;
      else _id = savedInstanceState.getLong("_id");

      if(!savedInstanceState.containsKey("recordSorting")) _sortingOrder = 0;
      else _sortingOrder = savedInstanceState.getInt("recordSorting");

      if(!savedInstanceState.containsKey("pickweightrecord_SUBTITLE") || savedInstanceState.getString("pickweightrecord_SUBTITLE") == null) _subtitle = "";
      else _subtitle = savedInstanceState.getString("pickweightrecord_SUBTITLE");
      
      if(!savedInstanceState.containsKey("pickweightrecord_WEIGHT_UNIT")) _weightUnit = 0; // set DEFAULT
      else _weightUnit = savedInstanceState.getInt("pickweightrecord_WEIGHT_UNIT");
    } else {
      WeightMeterDataAccess data = WeightMeterDataAccess.getInstance();
      ContentResolver resolver = this.getContentResolver();
      Bundle b = this.getIntent().getExtras();

      // Restore data from intent
      if(b == null || !b.containsKey("_id") || b.getLong("_id") <= -1) _id = (long) -1;
      else _id = b.getLong("_id");

      if(b == null || !b.containsKey("pickweightrecord_SUBTITLE") || b.getString("pickweightrecord_SUBTITLE") == null) _subtitle = ""; 
      else _subtitle = b.getString("pickweightrecord_SUBTITLE");
      
      // A weight unit passed in the intent overrides the unit stored for the user; only when it is
      // absent is the user read from the database.
      if(b == null || !b.containsKey("pickweightrecord_WEIGHT_UNIT")) {
        // If no weight unit was passed in, retrieve it from the current user
        User user = data.getUser(resolver, _id);
        _weightUnit = user.getWeightUnit(); 
      } else {
        _weightUnit = b.getInt("pickweightrecord_WEIGHT_UNIT");
      }
      
      // Retrieve sorting setting for the current user
      try {
        // User setting 2 holds the sorting order as text. A null or non-numeric value makes
        // Integer.valueOf throw NumberFormatException, and the order then falls back to 0 (newest
        // date first).
        _sortingOrder = Integer.valueOf(data.getUserSetting(resolver, _id, 2));
      } catch (NumberFormatException e) {
        Log.d(logTag, "Error parsing user setting from db:\n"+ e.toString());
        _sortingOrder = 0;
      }
    }
    
    // Set subtitle for the action bar
    getSupportActionBar().setSubtitle(_subtitle);

    // Finally, initialize loader for the list of weight records (starts the loading process)
    getSupportLoaderManager().initLoader(3, null, this);
    
    // Load advertisement
    loadAds();
  }

  // Loads the AdMob advertisement
  private void loadAds() {
    // Create an new ad banner view
    adView = new AdView(this);
    adView.setAdUnitId("YOUR_AD_UNIT_ID");
    adView.setAdSize(AdSize.SMART_BANNER);
    adView.setAdListener(new PickWeightRecordAdListener(this));

    AdRequest.Builder builder = new AdRequest.Builder();
    // Ad debug level (0 = no test mode)
    switch (0) {
      // Online test device
      case 1:
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        break;

      // Emulator test mode
      case 2:
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        break;

      // No test mode
      default:
        User user = WeightMeterDataAccess.getInstance().getUser(getContentResolver(), _id);

        // Set gender for the - eventually - personalized advert
        if(user.getGender() == 2) builder.setGender(AdRequest.GENDER_MALE);
        else if(user.getGender() == 1) builder.setGender(AdRequest.GENDER_FEMALE);
        else builder.setGender(AdRequest.GENDER_UNKNOWN);

        // Set birthday for the - eventually - personalized advert
        if(user.hasBirthday()) {
          // Birthdays are stored as "yyyy-MM-dd" text and read in the device time zone. A value
          // that fails to parse leaves the ad request without a birthday.
          SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
          dateFormat.setTimeZone(TimeZone.getDefault());
          try {
            builder.setBirthday(dateFormat.parse(user.getBirthday()));
          } catch (ParseException e) {}
        }
        break;
    }

    // Load the ad
    adView.loadAd(builder.build());
  }

  // Window manager holding the overlay, and resume status
  WindowManager windowManager;
  boolean resumed;

  @Override
  protected void onDestroy() {
    // Destroy ad object
    if(adView != null) adView.destroy();
    // Delete overlay view
    if (windowManager != null && overlayView != null) {
      // The overlay is removed synchronously so the window does not keep a view of a destroyed
      // activity.
      windowManager.removeViewImmediate(overlayView);
      resumed = false;
    }
    super.onDestroy();
  }

  // On LG devices the menu key is handled manually
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event){
    // Both key handlers must test the same condition. The down event is swallowed here so that
    // only onKeyUp opens the menu, once per press.
    if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(android.os.Build.BRAND)){
      // Consume the event; the menu is opened in onKeyUp
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event){
    if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(android.os.Build.BRAND)){
      openOptionsMenu();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  // Creates a CursorLoader for the weight records of the current user
  @Override
   public Loader onCreateLoader(int id, Bundle args) {
    // Show loading status while the data is loaded
    TextView tv = (TextView) findViewById(R.id.pickWeightRecord_emptyListTextview);
    // Shown through the empty view while loading; onRecordsLoaded replaces it with the "no
    // records" text.
    tv.setText(R.string.general_textStatusLoadingData);

    // Select the desired sort order
    String sort = null;
    // Each case index must match the position of the entry in R.array.weightRecord_sorting,
    // because the sorting dialog's item index is stored directly as _sortingOrder. Any value
    // outside 0–3 leaves sort null, so the provider's default order applies.
    switch (_sortingOrder)  {
      case 0:
        sort = "date DESC";
        break;
      case 1:
        sort = "date ASC";
        break;
      case 2:
        sort = "weight DESC";
        break;
      case 3:
        sort = "weight ASC";
        break;
    }

    // Return the actual Cursor loader (set proper table uri and projection)
    return new CursorLoader(this,
        WeightRecords.contentUri, PROJECTION, "_id_user=?", new String[]{String.valueOf(_id)}, sort);
  }

  // Inflate the options menu
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_ui_pick_weight_record, menu);
    return true;
  }


  ///////////////////
  /// EVENT LOGIC ///
  ///////////////////

  @Override
  public void onItemSelected(DialogFragment dialog, int item) {
    // The tag must equal the one used in onOptionsItemSelected. Picking the order that is already
    // active skips the reload.
    if(dialog.getTag().equals("dialog_CHOOSE_SORTING") && item != _sortingOrder) {
      _sortingOrder = item;

      // Reload the records with the new sorting
      getSupportLoaderManager().restartLoader(3, null, this);
    }
  }

  @Override
  public void onLoadFinished(Loader loader, Object data) {
    // The untyped callback only casts and forwards to onRecordsLoaded.
    onRecordsLoaded((Loader) loader, (Cursor) data);
  }

  // Called when the weight records are fully loaded
   public void onRecordsLoaded(Loader loader, Cursor data) {
    // Set the text shown when the list is empty
    ((TextView) findViewById(R.id.pickWeightRecord_emptyListTextview)).setText(R.string.general_textNoRecords);
    // The unit is handed over together with the cursor so rows are shown in the unit chosen for
    // this screen.
    _adapter.changeCursorWithUnit(data, _weightUnit);
  }

  // Called when the data of the cursor adapter needs to be cleared
  @Override
   public void onLoaderReset(Loader loader) {
    // swapCursor does not close the old cursor; the loader owns and closes it. Here the adapter
    // only drops its reference so no row is read from a closed cursor.
    _adapter.swapCursor(null);
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    // Action bar: Home symbol clicked
    if(item.getItemId() == android.R.id.home) {
      // Leaving via the Home/Up button counts as cancelling the pick. The empty intent carries no
      // record.
      setResult(RESULT_CANCELED, new Intent());
      finish();
      handled = true;
    }

    // Options menu: Sorting
    else if(item.getItemId() == R.id.pickWeightRecord_menu_sorting) {
      // Display density for the dialog
      float density = getResources().getDisplayMetrics().density;
      // Show the sorting dialog
      ListWithIconsDialog f = ListWithIconsDialog.newInstance(this, density, R.drawable.ic_dialog_sort_bullet_hl, R.string.general_textSortBy, R.array.weightRecord_sorting, R.array.weightRecord_sorting_Icons, _sortingOrder);
      // This tag is what onItemSelected checks before applying the chosen index as the sorting
      // order.
      f.show(getSupportFragmentManager(), "dialog_CHOOSE_SORTING");
      handled = true;
    }

    // Options menu: Help
    else if(item.getItemId() == R.id.pickWeightRecord_menu_help) {
      // Show help dialog
      PositiveMessageDialog dialog = PositiveMessageDialog.newInstance(R.drawable.ic_dialog_help_hl, R.string.general_textHelp, R.string.pickWeightRecord_helpText, R.string.general_textOK);
      dialog.show(getSupportFragmentManager(), "dialog_CONFIRM");
      handled = true;
    }

    // Else allow default actions
    if(!handled) handled = super.onOptionsItemSelected(item);
    return handled;
  }

  @Override
  protected void onPause() {
    // Pause advertisement
    if(adView != null) adView.pause();

    // Do the onPause clean up
    super.onPause();

    // Hide the overlay
    hideOverlay();
    // Cleared after the overlay is hidden; onResume sets it again.
    resumed = false;
  }

  @Override
  protected void onResume() {
    // Resume Android default implementation
    super.onResume();
    // Attach this listener
    ListWithIconsDialog.attachListener(this);
    // Set resume status
    resumed = true;
    // Resume advertisement
    if(adView != null) adView.resume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys must stay identical to the ones read back in onCreate, or restored state falls
    // back to defaults.
    outState.putLong("_id", _id);
    outState.putInt("recordSorting", _sortingOrder);
    outState.putString("pickweightrecord_SUBTITLE", _subtitle);
    outState.putInt("pickweightrecord_WEIGHT_UNIT", _weightUnit);
  }



  ////////////////////////
  ///// OVERLAY LOGIC ////
  ////////////////////////

  boolean overlayShowing;
  TextView overlayView;

  // Hide the overlay
  final void hideOverlay() {
    // The flag avoids touching the view when the overlay is already hidden, so repeated calls from
    // onPause are harmless.
    if (overlayShowing) {
      overlayShowing = false;
      overlayView.setVisibility(View.INVISIBLE);
    }
  }

  // Constants
  private static final String logTag = PickWeightRecordActivity.class.getSimpleName();

  // Columns of the weight record cursor
  static final String[] PROJECTION = new String[] {
    "_id",
    "weight",
    "date"
  };

  static int sessionCount = 0;
  static String pendingMessage = "";
}
