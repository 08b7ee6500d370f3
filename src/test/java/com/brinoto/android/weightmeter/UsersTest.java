/*
 * Drives the user screens end to end. It covers the user list with its checked-row action bar and
 * the editor with its weight goal, custom item, pattern and cloud sub-screens, and reads the
 * stored results back through WeightMeterDataAccess. Helpers pass intents between Robolectric
 * activities as the system would: the started intent is taken from the caller's shadow, the next
 * screen is built from it, and its result is fed back with receiveResult. External storage reports
 * mounted before every test.
 */
package com.brinoto.android.weightmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.pojos.CustomItem;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeterfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import com.google.android.gms.common.AccountPickerActivity;

import haibison.android.lockpattern.LockPatternActivity;

import java.io.File;

/** Native graphics: the height field draws its unit text into a bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsersTest {

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	private final WeightMeterDataAccess wmda = WeightMeterDataAccess.getInstance();

	@Before
	public void setUp() {
		// Reports external storage as mounted, so code that checks the storage state finds it
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The list as the main screen opens it. */
	private UserListActivity openList() {
		// Built from a plain intent without extras, the list comes up as the main screen opens it.
		return Robolectric.buildActivity(UserListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class)).setup().get();
	}

	/** Checks the row of the user and clicks an item of the list's action bar. */
	private void act(UserListActivity list, long userId, int itemId) {
		// Clicking the row whose item id matches checks that user; an id with no row clicks
		// nothing.
		ListView listView = (ListView) list.findViewById(R.id.userList_listView);
		for (int i = 0; i < list.adapter.getCount(); i++) {
			if (list.adapter.getItemId(i) == userId) {
				listView.performItemClick(null, i, userId);
			}
		}
		// The action item goes straight to a new callback over list.actionMode, so no action bar
		// view has to be found; RoboMenuItem supplies only the id.
		new UserListActionModeCallback(list).onActionItemClicked(list.actionMode, new RoboMenuItem(itemId));
	}

	private UserEditActivity openEditor(Activity caller, Class<?> expected) {
		// Takes the caller's next started intent, checks its target class and builds the editor
		// from that same intent, so extras such as _id arrive unchanged.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(UserEditActivity.class, intent).setup().get();
	}

	/** Answers the screen the editor started with the given result. */
	private void answer(UserEditActivity editor, Class<?> expected, Intent result) {
		// The reply always carries RESULT_OK, and the result's extras are what the editor reads
		// back from the sub-screen.
		Intent started = shadowOf(editor).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		shadowOf(editor).receiveResult(started, Activity.RESULT_OK, result);
	}

	private void type(UserEditActivity editor, String name, String height) {
		((EditText) editor.findViewById(R.id.userEdit_editTextName)).setText(name);
		EditText heightEdit = (EditText) editor.findViewById(R.id.userEdit_editHeightValue);
		heightEdit.setText(height);
		// Sends the IME done action after the height text, as the keyboard's done key would.
		heightEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private long submit(UserEditActivity editor) {
		// Submitting must finish the editor with RESULT_OK. The returned _id is the stored user's
		// id, or −1 when the result has none.
		editor.findViewById(R.id.userEdit_buttonSubmit).performClick();
		assertTrue(editor.isFinishing());
		ShadowActivity shadow = shadowOf(editor);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		return shadow.getResultIntent().getLongExtra("_id", -1L);
	}

	@Test
	public void createAndEditUserThroughListAndEditor() {
		UserListActivity list = openList();
		shadowOf(list).clickMenuItem(R.id.userList_menu_addUser);
		// peek leaves the intent queued so openEditor can take it; its _id of −1 marks a new user.
		Intent add = shadowOf(list).peekNextStartedActivity();
		assertEquals(-1L, add.getLongExtra("_id", 0L));
		UserEditActivity editor = openEditor(list, UserEditActivity.class);
		((Spinner) editor.findViewById(R.id.userEdit_spinnerHeightUnit)).setSelection(4);
		((Spinner) editor.findViewById(R.id.userEdit_spinnerWeightUnit)).setSelection(1);
		// "180,5" is stored as 180.5, so a comma is accepted as the decimal separator.
		type(editor, "Bob", "180,5");
		editor.findViewById(R.id.userEdit_buttonAddWeightGoal).performClick();
		// The goal screen answers with a weight and a date; the custom item screen below answers
		// with name, type, subtype and the remember-last flag.
		answer(editor, WeightGoalEditActivity.class, new Intent().putExtra("weight", 70.0).putExtra("date", "2027-01-01"));
		editor.findViewById(R.id.userEdit_buttonCustom_buttonAdd).performClick();
		answer(editor, CustomItemEditActivity.class, new Intent().putExtra("name", "Waist")
				.putExtra("type", 2).putExtra("subtype", 0).putExtra("ci_remember_last", 1));
		long id = submit(editor);

		User user = wmda.getUser(cr, id);
		assertEquals("Bob", user.getName());
		assertEquals(180.5, user.getHeight(), 0.001);
		// Spinner positions 1 and 4 come back as unit codes 1 and 4.
		assertEquals(1, user.getWeightUnit());
		assertEquals(4, user.getHeightUnit());
		assertEquals(70.0, user.getWeightGoal(0).getGoalWeight(), 0.001);
		assertEquals("Waist", ((CustomItem) wmda.getCustomItemsForUser(cr, id).get(0)).getName());
		// Feeding the editor's own result to the list's pending add request refreshes the list to
		// one row.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK,
				shadowOf(editor).getResultIntent());
		assertEquals(1, list.adapter.getCount());

		// edit: the action bar opens the editor for the checked user
		act(list, id, R.id.userList_contextmenu_editUser);
		editor = openEditor(list, UserEditActivity.class);
		assertEquals("Bob", ((EditText) editor.findViewById(R.id.userEdit_editTextName)).getText().toString());
		type(editor, "Robert", "175");
		assertEquals(id, submit(editor));
		assertEquals("Robert", wmda.getUser(cr, id).getName());
		assertEquals(175.0, wmda.getUser(cr, id).getHeight(), 0.001);
		// Editing keeps the single custom item rather than adding it again.
		assertEquals(1, wmda.getCustomItemsForUser(cr, id).size());
	}

	@Test
	public void emptyNameKeepsTheEditorOpenAndStoresNothing() {
		UserEditActivity editor = Robolectric.buildActivity(UserEditActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserEditActivity.class)).setup().get();
		// An empty name and a name of only spaces both leave the editor open and store no user.
		type(editor, "", "180");
		editor.findViewById(R.id.userEdit_buttonSubmit).performClick();
		assertFalse(editor.isFinishing());
		type(editor, "   ", "180");
		editor.findViewById(R.id.userEdit_buttonSubmit).performClick();
		assertFalse(editor.isFinishing());
		assertEquals(0, wmda.countUsers(cr));
	}

	@Test
	public void deleteCheckedUsersWithTheirRecords() {
		long ann = wmda.createUser(cr, "Ann", 1, null, 0, 170.0, 0, 0, null, 0, 0, 0, "-1:-2:-3", null, null, null, 0, -1, null);
		long ben = wmda.createUser(cr, "Ben", 2, null, 0, 180.0, 0, 0, null, 0, 0, 0, "-1:-2:-3", null, null, null, 0, -1, null);
		long cat = wmda.createUser(cr, "Cat", 1, null, 0, 160.0, 0, 0, null, 0, 0, 0, "-1:-2:-3", null, null, null, 0, -1, null);
		wmda.createWeightRecord(cr, ann, 60.0, 170.0, -1, "2026-01-01 07:00:00.000", 700, null);
		wmda.createWeightRecord(cr, ben, 80.0, 180.0, -1, "2026-01-01 07:00:00.000", 700, null);
		UserListActivity list = openList();
		ListView listView = (ListView) list.findViewById(R.id.userList_listView);
		// Row 0 is checked first and act then checks the second user as well, so the delete covers
		// both.
		listView.performItemClick(null, 0, ann);
		act(list, ben, R.id.userList_contextmenu_deleteUser);
		// Idling shows the confirmation fragment under the tag dialog_DELETE_USER, and its
		// positive answer is then called directly with both ids.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog_DELETE_USER");
		assertNotNull(dialog);
		list.onPositiveClicked(dialog, new long[] { ann, ben });

		assertFalse(wmda.hasUser(cr, ann));
		assertFalse(wmda.hasUser(cr, ben));
		assertTrue(wmda.hasUser(cr, cat));
		// Their weight records are removed with them, and the list keeps one row for the third
		// user.
		assertEquals(0, wmda.countWeightRecordsForUser(cr, ann) + wmda.countWeightRecordsForUser(cr, ben));
		assertEquals(1, list.adapter.getCount());
	}

	/** Draws a pattern of cells 0..8 on the stand-in pattern screen. */
	private void draw(LockPatternActivity screen, String cells) {
		// The pattern grid is the second child of the content root's first child; laying it out at
		// 900 × 900 gives 300-pixel cells.
		View grid = ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 900, 900);
		long t = SystemClock.uptimeMillis();
		for (int n = 0; n < cells.length(); n++) {
			// Cell n is centred at column n % 3 and row n / 3, so cell 4 is touched at (450, 450)
			// and cell 8 at (750, 750). The first cell is a down, the rest are moves, and an up at
			// (0, 0) ends the pattern.
			int cell = cells.charAt(n) - '0';
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, n == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					150 + 300 * (cell % 3), 150 + 300 * (cell / 3), 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void patternSetInTheEditorGuardsSelection() {
		long dan = wmda.createUser(cr, "Dan", 2, null, 0, 180.0, 0, 0, null, 0, 0, 0, "-1:-2:-3", null, null, null, 0, -1, null);
		UserEditActivity editor = Robolectric.buildActivity(UserEditActivity.class,
				new Intent().putExtra("_id", dan)).setup().get();
		editor.findViewById(R.id.userEdit_buttonPassword).performClick();
		Intent create = shadowOf(editor).getNextStartedActivity();
		LockPatternActivity creator = Robolectric.buildActivity(LockPatternActivity.class, create).setup().get();
		// The same pattern drawn twice, to set and then to confirm, finishes the creating screen.
		// Its result goes back to the editor, and submit stores a hash for the user.
		draw(creator, "0148");
		draw(creator, "0148");
		assertTrue(creator.isFinishing());
		shadowOf(editor).receiveResult(create, shadowOf(creator).getResultCode(), shadowOf(creator).getResultIntent());
		submit(editor);
		assertTrue(wmda.hasPasswordHash(cr, dan));

		UserListActivity list = openList();
		// Selecting a user with a pattern keeps the list open and starts a pattern check instead
		// of returning at once.
		act(list, dan, R.id.userList_contextmenu_selectUser);
		assertFalse(list.isFinishing());
		Intent compare = shadowOf(list).getNextStartedActivity();
		assertEquals(LockPatternActivity.b, compare.getAction());
		LockPatternActivity checker = Robolectric.buildActivity(LockPatternActivity.class, compare).setup().get();
		// A wrong pattern leaves the checker open, and the right one ends it with RESULT_OK.
		draw(checker, "0124");
		assertFalse(checker.isFinishing());
		draw(checker, "0148");
		assertEquals(Activity.RESULT_OK, shadowOf(checker).getResultCode());
		wmda.updateUserSettingForUser(cr, dan, 21, "2000-01-01 00:00:00.000");
		shadowOf(list).receiveResult(compare, Activity.RESULT_OK, shadowOf(checker).getResultIntent());
		// Once the check has passed, the list finishes with the chosen user's _id, and the user no
		// longer needs a password check.
		assertTrue(list.isFinishing());
		assertEquals(dan, shadowOf(list).getResultIntent().getLongExtra("_id", -1L));
		assertFalse(wmda.requiresPasswordCheck(cr, dan));
	}

	@Test
	public void cloudAccountAndSyncUploadFromTheEditorFillTheDrive() throws InterruptedException {
		// Registers one account of type com.google, so the picker has a single row to choose.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("eve@example.com", "com.google"));
		long eve = wmda.createUser(cr, "Eve", 1, null, 0, 165.0, 4, 0, null, 0, 0, 0, "-1:-2:-3", null, null, null, 0, -1, null);
		wmda.createWeightRecord(cr, eve, 58.0, 165.0, -1, "2026-01-01 07:00:00.000", 700, null);
		UserEditActivity editor = Robolectric.buildActivity(UserEditActivity.class, new Intent().putExtra("_id", eve)).setup().get();
		editor.findViewById(R.id.userEdit_buttonCloudAccount).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivity();
		// The picker is built from a copy of the editor's intent, and row 0's result goes back to
		// the editor.
		AccountPickerActivity picker = Robolectric.buildActivity(AccountPickerActivity.class, new Intent(pick)).setup().get();
		shadowOf(picker.getListView()).performItemClick(0);
		shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("eve@example.com", editor.dataUser.getCloudAccount());

		editor.findViewById(R.id.userEdit_buttonSynchronization).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The sync setup dialog is found by its tag and answered with item 0 directly. The upload
		// runs in the background and is polled for up to 1000 rounds of an idle plus 10 ms, until
		// the sync folder is set.
		editor.onItemPicked((DialogFragment) editor.getSupportFragmentManager()
				.findFragmentByTag("dialog_DIALOG_CHOOSE_SYNC_INITTYPE"), 0, -1);
		for (int i = 0; i < 1000 && editor.dataUser.getSyncFolder() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		submit(editor);
		User stored = wmda.getUser(cr, eve);
		assertEquals("eve@example.com", stored.getCloudAccount());
		assertTrue(stored.getSyncFolder(), stored.getSyncFolder().endsWith("weightmeter/sync_Eve"));
		// After the upload, the account's drive directory under the files dir must hold more than
		// one entry.
		File drive = new File(RuntimeEnvironment.getApplication().getFilesDir(), "drive_standin/eve@example.com");
		assertTrue(drive.list().length > 1);
	}
}
