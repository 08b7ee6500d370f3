/*
 * Checks three information screens. The BMI and body fat table highlights the range that holds a
 * given BMI, the about screen's contact page builds a mail intent from the typed message, and its
 * partner page opens a product link. Pages of the about screen are chosen by setting the ViewPager
 * item and idling, and started intents are read from the activity's shadow rather than launched.
 */
package com.brinoto.android.weightmeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.brinoto.android.weightmeter.widgets.NoteEditText;
import com.brinoto.android.weightmeterfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoAboutTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bmiPageMarksTheRangeHoldingTheUsersBmi() {
		// 25.0 is the first value of the overweight range
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BmiBodyfatInfoActivity.class)
				.putExtra("bmiHighlight", 25.0d);
		BmiBodyfatInfoActivity activity = Robolectric.buildActivity(BmiBodyfatInfoActivity.class, intent).setup().get();
		idle();

		assertEquals(Color.parseColor("#20ffff00"), ((ColorDrawable) activity
				.findViewById(R.id.bmiBodyfatInfo_00_layout_overweight).getBackground()).getColor());
		// Only the range holding 25.0 gets the tinted background; the healthy range keeps none.
		assertNull(activity.findViewById(R.id.bmiBodyfatInfo_00_layout_healthyWeight).getBackground());
	}

	@Test
	public void contactPageSendsTheTypedMessageByMail() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.about_pager)).setCurrentItem(1);
		idle();

		// an empty message only shows a hint
		activity.findViewById(R.id.about_view01_buttonSendMail).performClick();
		assertEquals(activity.getString(R.string.general_textNoMessageInput), ShadowToast.getTextOfLatestToast());
		// An empty message starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());

		((NoteEditText) activity.findViewById(R.id.about_view01_edittextMessage)).setText("The chart is great");
		activity.findViewById(R.id.about_view01_buttonSendMail).performClick();
		// The mail intent arrives wrapped in a chooser, so the ACTION_SEND intent is read from its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("The chart is great", send.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] { activity.getString(R.string.constant_emailErrorReport) },
				send.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void partnerProductPickOpensItsLink() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.about_pager)).setCurrentItem(3);
		idle();

		ListView products = (ListView) activity.findViewById(R.id.about_view03_listView);
		// Row 1 is the second product, which opens the action picker dialog.
		products.performItemClick(null, 1, 1);
		idle();
		AlertDialog picker = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("dialog_CHOOSE_PRODUCT_ACTION")).getDialog();
		// third action: the store page of the second product
		picker.getListView().performItemClick(null, 2, 2);
		idle();

		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The store URL at index 1 matches the tapped product row.
		assertEquals(activity.getResources().getStringArray(R.array.array_affiliateProductStoreUrl)[1],
				view.getData().toString());
	}
}
