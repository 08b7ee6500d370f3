/*
 * Edits a custom item's name, type and subtype and hands the result back to the caller. onCreate
 * reads the starting values from the launching intent's extras, or from the saved state after
 * recreation. It selects the type, lets updateSubtypeOptions swap in the subtype array for that
 * type, and only then selects the subtype. saveItem checks the name and returns the fields under
 * the same keys onCreate reads, so a returned bundle can be passed straight back in as extras. A
 * banner ad is built in initAdView and is resumed, paused and destroyed along with the activity.
 */
package com.brinoto.android.weightmeter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brinoto.android.weightmeter.dialogs.PositiveMessageDialog;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * This activity is used to edit a CustomItem in terms of name, type and subtype.
 * The main trick is in loading the proper arrays for the selected type into
 * the subtype spinner.
 * 
 * Data is received in onCreate via the extras bundle of the intent and the
 * edited item is sent back as result when submitted.
 */
public class CustomItemEditActivity extends AppCompatActivity {

	private static final String classTag = CustomItemEditActivity.class.getSimpleName();

	private TextView 		unitLabel;

	private EditText 		nameEdit;
	private Spinner 		typeSpinner;
	private Spinner 		subtypeSpinner;
	/**
	 * Index of the item being edited in the caller's list; -1 means a new item and selects the
	 * new-item subtitle instead of the editing one.
	 */
	private int				position;
	/**
	 * When true the remember-last row is hidden; the flag is written in onSaveInstanceState so it
	 * survives recreation.
	 */
	private boolean			rememberLast;
	int selectedType;

	AdView adView;


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On devices whose Build.BRAND matches this value, ignoring case, the menu key press is
		// consumed here so that only the release in onKeyUp opens the options menu.
		if ("LGE".equalsIgnoreCase(Build.BRAND)) {
			if (keyCode == KeyEvent.KEYCODE_MENU) return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ("LGE".equalsIgnoreCase(Build.BRAND)) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				openOptionsMenu();
				return true;
			}
		}

		return super.onKeyUp(keyCode, event);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.ui_custom_item_edit);    
	    
	    // get ActionBar instance
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
	    // A single space keeps the title area blank, leaving the subtitle to say whether an item
	    // is new or being edited.
	    actionBar.setTitle(" ");
	    
		this.nameEdit = (EditText)findViewById(R.id.customItemEdit_itemName);
		this.unitLabel = (TextView)findViewById(R.id.customItemEdit_titleSubtype);
                
		// Spinners
		// Architecture: for every type, there is a pre-defined array for subtype.
		// the array resources are stored and ready to use. When the user invokes the Activity and
		// loads the previous settings, the choice is loaded from ints (type,subtype).
		// updateSubtypeOptions loads the proper resources for a type and sets them on the adapter.

		// Type		@array customItem_types
		this.typeSpinner = (Spinner)findViewById(R.id.customItemEdit_type);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.customItem_types, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		this.typeSpinner.setAdapter(adapter);
		this.typeSpinner.setOnItemSelectedListener(new CustomItemSpinnerListener(this));
		
		// displays subtypes, the arrays are loaded and set in updateSubtypeOptions
		this.subtypeSpinner = (Spinner)findViewById(R.id.customItemEdit_subtype);
			
		((Button)findViewById(R.id.customItemEdit_buttonSubmit)).setOnClickListener(new CustomItemEditClickListener(this));
		// After recreation the saved state wins over the intent extras; the name field and the
		// checkbox are not written in onSaveInstanceState.
		if (savedInstanceState != null) {
			this.position = savedInstanceState.containsKey("customitem_POSITION") ? savedInstanceState.getInt("customitem_POSITION") : -1;
			int t = savedInstanceState.containsKey("type") ? savedInstanceState.getInt("type") : 0;
			int st = savedInstanceState.containsKey("subtype") ? savedInstanceState.getInt("subtype") : 0;
			selectedType = t;
			typeSpinner.setSelection(t);
			// Order matters: the subtype adapter for type t must be in place before st is
			// selected, otherwise the index would apply to the previous adapter.
			updateSubtypeOptions(t);
			this.subtypeSpinner.setSelection(st);
			
			this.rememberLast = savedInstanceState.containsKey("customitem_REMEMBERLAST_INVISIBLE") ? 
					savedInstanceState.getBoolean("customitem_REMEMBERLAST_INVISIBLE") : false;
			// The remember-last row is hidden only when the flag is true, both here and in the
			// intent branch.
			if (this.rememberLast) ((LinearLayout)findViewById(R.id.customItemEdit_layoutRememberLast)).setVisibility(View.GONE);
		} else {
			Bundle extras = getIntent().getExtras();
		
			// Each value falls back on its own: no bundle or a missing key gives position -1, type
			// 0 and subtype 0. For example position 3 later shows the editing subtitle, while -1
			// shows the new-item one.
			this.position = extras == null ? -1 : (extras.containsKey("customitem_POSITION") ? extras.getInt("customitem_POSITION") : -1);
			if (extras != null && extras.containsKey("name")) this.nameEdit.setText(extras.getString("name"));
			int type = extras == null ? 0 : (extras.containsKey("type") ? extras.getInt("type") : 0);
			int subtype = extras == null ? 0 : (extras.containsKey("subtype") ? extras.getInt("subtype") : 0);
			selectedType = type;
			this.typeSpinner.setSelection(type);
			this.updateSubtypeOptions(type);
			this.subtypeSpinner.setSelection(subtype);
			
			this.rememberLast = extras == null ? false : (extras.containsKey("customitem_REMEMBERLAST_INVISIBLE") ? 
					extras.getBoolean("customitem_REMEMBERLAST_INVISIBLE") : false);
			if (this.rememberLast) ((LinearLayout)findViewById(R.id.customItemEdit_layoutRememberLast)).setVisibility(View.GONE);
			
			// Only the value 1 checks the box and any other value unchecks it; a missing key
			// leaves the checkbox as the layout defines it.
			if (extras != null && extras.containsKey("ci_remember_last")) {
				if (extras.getInt("ci_remember_last") == 1) {
					((CheckBox)findViewById(R.id.customItemEdit_checkRememberLast)).setChecked(true);
				} else {
					((CheckBox)findViewById(R.id.customItemEdit_checkRememberLast)).setChecked(false);
				}
			}
		}
		
		// set title
		if (this.position > -1) actionBar.setSubtitle(R.string.customItemEdit_editingItem);
		else actionBar.setSubtitle(R.string.customItemEdit_newItem);

        initAdView();
	}

    private void initAdView(){

        adView = new AdView(this);
        // The banner is created in code with a fixed unit id and smart banner size, and its
        // listener is given this activity.
        adView.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new CustomItemEditAdListener(this));

        // The request mode is fixed at 0, so only the default branch runs and no test device is
        // added to the request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // ad request mode: 0 = live, 1 = test device, 2 = emulator
        switch(0) {
            case 1:
                adRequestBuilder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
                break;
            case 2:
                adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                break;
            default:
                break;
        }
        adView.loadAd(adRequestBuilder.build());
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Spinner positions are saved rather than selectedType, so a type the user changed after
		// startup survives recreation.
		outState.putInt("customitem_POSITION", this.position);
		outState.putInt("type", typeSpinner.getSelectedItemPosition());
		outState.putInt("subtype", subtypeSpinner.getSelectedItemPosition());
		outState.putBoolean("customitem_REMEMBERLAST_INVISIBLE", rememberLast);
	}
	
	
	/**
	 * Inflates the menu whose help entry is handled in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ui_custom_item_edit, menu);
		return true;
	}


	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so each handled case reports the event as consumed; only unknown ids take
		// the superclass's answer.
		boolean returnVal = true;
		switch (item.getItemId()) {
			case android.R.id.home:
		        // Up navigation cancels with an empty intent, so any edits are discarded.
		        setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
				break;
			case R.id.customItemEdit_menu_help:
				PositiveMessageDialog dialogWarning = PositiveMessageDialog.newInstance(R.drawable.ic_dialog_help_hl, 
						R.string.general_textHelp, R.string.customItemEdit_helpText, R.string.general_textOK);
				dialogWarning.show(getSupportFragmentManager(), "dialog_CONFIRM");
                break;
			default:
				returnVal = super.onOptionsItemSelected(item);
		}
		
		return returnVal;
	}
	
	
	/**
	 * Loads the subtype array and the label matching the given type.
	 * 
	 * @param type	selected type position
	 */
	final void updateSubtypeOptions(int type) {
		ArrayAdapter<CharSequence> adapter;
		// Types 1 to 8 each load their own array and set the unit label; 0 and any other value,
		// for example 9 or -1, load subtype_0 with the subtype label. Type 3, for instance, loads
		// the weight units array.
		switch (type) {
			case 1:
				adapter= ArrayAdapter.createFromResource(this, R.array.customItem_subtype_1, android.R.layout.simple_spinner_item);
				unitLabel.setText(R.string.customItemEdit_unit);
				break;
			case 2:
				adapter = ArrayAdapter.createFromResource(this, R.array.customItem_subtype_2WithDescription, android.R.layout.simple_spinner_item);
				unitLabel.setText(R.string.customItemEdit_unit);
				break;
			case 3:
				adapter = ArrayAdapter.createFromResource(this, R.array.array_weightUnitsWithDescription, android.R.layout.simple_spinner_item);
				unitLabel.setText(R.string.customItemEdit_unit);
				break;
			case 4:
				adapter = ArrayAdapter.createFromResource(this, R.array.customItem_subtype_4WithDescription, android.R.layout.simple_spinner_item);
				unitLabel.setText(R.string.customItemEdit_unit);
				break;
			case 5: 
				adapter = ArrayAdapter.createFromResource(this, R.array.customItem_subtype_5WithDescription, android.R.layout.simple_spinner_item);
				unitLabel.setText(R.string.customItemEdit_unit);
				break;
			case 6: 
				adapter = ArrayAdapter.createFromResource(this, R.array.customItem_subtype_6WithDescription, android.R.layout.simple_spinner_item);
				unitLabel.setText(R.string.customItemEdit_unit);
				break;
			case 7: 
				adapter = ArrayAdapter.createFromResource(this, R.array.customItem_subtype_7WithDescription, android.R.layout.simple_spinner_item);
				unitLabel.setText(R.string.customItemEdit_unit);
				break;
			case 8: 
				adapter = ArrayAdapter.createFromResource(this, R.array.customItem_subtype_8WithDescription, android.R.layout.simple_spinner_item);
				unitLabel.setText(R.string.customItemEdit_unit);
				break;
			case 0:
			default:
				adapter = ArrayAdapter.createFromResource(this, R.array.customItem_subtype_0, android.R.layout.simple_spinner_item);
				unitLabel.setText(R.string.customItemEdit_subtype);
		}
		// A fresh adapter replaces the previous one on every call, which is why callers set the
		// subtype selection only after this method returns.
		adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		subtypeSpinner.setAdapter(adapter);
		
	}
	
	
	final void saveItem() {
		// The name is trimmed before the check, so input of only spaces counts as empty: the field
		// shakes, a centered toast shows and the activity stays open.
		if (nameEdit.getText().toString().trim().length() == 0) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			nameEdit.startAnimation(shake);
			Toast toast = Toast.makeText(this, R.string.userEdit_toastNameInvalid, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			
		} else {
			CheckBox check = ((CheckBox)findViewById(R.id.customItemEdit_checkRememberLast));
			// Stored as 1 or 0 to match how onCreate reads ci_remember_last, where only 1 checks
			// the box.
			int box = check.isChecked() ? 1 : 0; 
			Intent data = new Intent();
			Bundle extras = new Bundle();
			// Keys match those read in onCreate; position is passed back unchanged so the caller
			// knows which item was edited, or gets -1 for a new one.
			extras.putInt("customitem_POSITION", position);
			extras.putString("name", nameEdit.getText().toString().trim());
			extras.putInt("type", typeSpinner.getSelectedItemPosition());
			extras.putInt("subtype", subtypeSpinner.getSelectedItemPosition());
			extras.putInt("ci_remember_last", box);
			data.putExtras(extras);
			
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {

        // The ad is paused before super.onPause and destroyed before super.onDestroy, while resume
        // runs after super.onResume.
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
