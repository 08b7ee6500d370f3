/*
 * Shows the affiliate partner products in a list and opens web pages for them. Tapping a row makes
 * AffiliateListItemClickListener show a picker dialog tagged "dialog_CHOOSE_PRODUCT_ACTION". The
 * picked choice and product index come back in onItemPicked. There the choice selects one of three
 * parallel URL arrays (info, video, store), and the index selects the URL, which is opened with an
 * ACTION_VIEW intent. The options menu offers Up and a help dialog, and LG hardware menu keys are
 * handled by hand.
 */
package com.brinoto.android.weightmeter;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.brinoto.android.weightmeter.dialogs.ItemPickListener;
import com.brinoto.android.weightmeter.dialogs.ItemPickerDialogFragment;
import com.brinoto.android.weightmeter.dialogs.PositiveMessageDialog;
import com.brinoto.android.weightmeterfree.R;

public class AffiliateListActivity extends AppCompatActivity implements ItemPickListener {

    private static final String TAG = AffiliateListActivity.class.getSimpleName();
    private ListView listView;

    @Override
    public void onItemPicked(final DialogFragment dialog, final int dialogResource, final int selectedItem) {
        // Only results from the product-action picker are handled. Results from dialogs with any
        // other tag are ignored.
        if (dialog.getTag().equals("dialog_CHOOSE_PRODUCT_ACTION")) {
            // dialogResource picks the URL array: 0 is info, 1 is video and 2 is store. Any other
            // value opens nothing.
            switch (dialogResource) {
                case 0:
                    String[] infoUrls = getResources().getStringArray(R.array.array_affiliateProductInfoUrl);
                    // The bounds check means an index outside the array, for example 5 with a
                    // three-entry array, opens nothing instead of throwing
                    // ArrayIndexOutOfBoundsException.
                    if ((selectedItem >= 0) && (selectedItem < infoUrls.length)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(infoUrls[selectedItem])));
                    }
                    break;
                case 1:
                    String[] videoUrls = getResources().getStringArray(R.array.array_affiliateProductVideoUrl);
                    if ((selectedItem >= 0) && (selectedItem < videoUrls.length)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrls[selectedItem])));
                    }
                    break;
                case 2:
                    String[] shopUrls = getResources().getStringArray(R.array.array_affiliateProductStoreUrl);
                    if ((selectedItem >= 0) && (selectedItem < shopUrls.length)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shopUrls[selectedItem])));
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_affiliate_list);

        // Enables the Up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.affiliate_partnerOffers);

        listView = (ListView) findViewById(R.id.affiliate_listView);
        // The adapter's item ids equal row positions, so the listener receives the product index
        // as the position.
        listView.setOnItemClickListener(new AffiliateListItemClickListener(this));
        listView.setAdapter(new AffiliateProductAdapter(this));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ui_affiliate_list, menu);
        return true;
    }

    /**
     * On LGE-branded devices the menu key-down is consumed here so that only onKeyUp reacts to it.
     * Both methods must test the same condition, or the menu opens twice or not at all.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On LG devices the hardware menu key is consumed here and handled in onKeyUp

        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On LG devices the hardware menu key opens the options menu manually

        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
            // Opens the options menu explicitly instead of leaving the key to the default
            // handling.
            openOptionsMenu();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Stays true for the items handled here. Only the default branch takes the superclass
        // result.
        boolean result = true;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes the activity and reports RESULT_CANCELED with an empty intent to the
                // caller.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.affiliateList_menu_help:
                // Display help
                PositiveMessageDialog.newInstance(R.drawable.ic_dialog_help_hl, R.string.general_textHelp,
                        R.string.affiliate_helpText, R.string.general_textOK)
                        .show(getSupportFragmentManager(), "dialog_CONFIRM");
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes this activity to ItemPickerDialogFragment.bindListener on each resume, so picker
        // results reach the current instance, including one recreated after a configuration
        // change.
        ItemPickerDialogFragment.bindListener(this);
    }
}
