/*
 * Shows a note editor filled from the intent's header and text extras and returns the edited text
 * to the caller. Back and the OK menu entry both go through saveNote, which sets a RESULT_OK
 * intent and finishes. Home and the cancel entry finish with RESULT_CANCELED and no text. A banner
 * ad is created in initAdView and follows the activity's resume, pause and destroy calls.
 */
package com.brinoto.android.weightmeter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.brinoto.android.weightmeter.widgets.NoteEditText;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The EditNoteActivity displays a large EditText widget with the contents previously
 * entered as note when entered by user or retrieved from DB.
 * 
 * Back and OK return the note as result; cancel and home discard it.
 */
public class EditNoteActivity extends AppCompatActivity {
	
	private static final String classTag = EditNoteActivity.class.getSimpleName();
	
	private NoteEditText noteEdit;

	AdView adView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.ui_edit_note);

		// get ActionBar instance
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(" ");

		actionBar.setSubtitle(R.string.weightEdit_note);
	    
		// note editor
		this.noteEdit = (NoteEditText)findViewById(R.id.editNote_note);
		// set header
		Bundle extras = getIntent().getExtras();
		// Each extra is optional; with no bundle or a missing key the header and the note keep
		// their layout defaults.
		if (extras != null && extras.containsKey("editnote_HEADER")) {
			((TextView)findViewById(R.id.editNote_timeAndDate)).setText(extras.getString("editnote_HEADER"));
		}
		// set note
		if (extras != null && extras.containsKey("editnote_TEXT")) {
			noteEdit.setText(extras.getString("editnote_TEXT"));
		}

        initAdView();
	}

    private void initAdView(){

        adView = new AdView(this);
        adView.setAdUnitId("AD_UNIT_ID_PLACEHOLDER");
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new EditNoteAdListener(this));

        // The request mode is fixed at 0, so only the default branch runs and the request carries
        // no test device.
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
	public void onBackPressed() {
		// saveNote sets the result and calls finish before the superclass handles back, so the
		// result is already in place by then.
		saveNote();
		super.onBackPressed();
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_ui_edit_note, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ("LGE".equalsIgnoreCase(Build.BRAND)) {
			// On a matching brand, compared ignoring case, the menu key press is swallowed so that
			// the release in onKeyUp opens the options menu.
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

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled ids return true; only unknown ids defer to the superclass.
		boolean returnVal = true;
	    switch (item.getItemId()) {
	    	case android.R.id.home:
			    setResult(Activity.RESULT_CANCELED, new Intent());
			    finish();
			    break;
	    	// Cancel behaves like home: the note is dropped and the caller gets RESULT_CANCELED
	    	// with an empty intent.
	    	case R.id.editNote_cancel:
			    setResult(Activity.RESULT_CANCELED, new Intent());
			    finish();
			    break;
	    	case R.id.editNote_ok:
			    saveNote();
			    break;
	    	default:
	            returnVal = super.onOptionsItemSelected(item);
	    }
	    return returnVal;
	}



	private void saveNote() {
		// Any non-empty note is returned under editnote_TEXT, even whitespace only, since it is
		// not trimmed. An empty note still gives RESULT_OK but carries no extras, so the caller
		// finds no editnote_TEXT key.
		if (noteEdit.getText().length() > 0) {
			Bundle extras = new Bundle();
			extras.putString("editnote_TEXT", noteEdit.getText().toString());
			Intent data = new Intent();
			data.putExtras(extras);
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
		    setResult(Activity.RESULT_OK, new Intent());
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

        // Ad pause and destroy run before the superclass calls, while resume runs after
        // super.onResume.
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
