/*
 * Imports a CSV file into a new data set. onCreate lists the .csv files found in the downloads
 * folder and then in its weightmeter folder. updateCurrentRow reads up to five rows and sizes
 * parcels to the widest one, and showFields lists one line per column. Tapping a line starts a
 * chain of dialogs that share editPosition and end in CsvParcel.setValues. startImport then hands
 * a list of the parcels, the quoted separator and the height in cm to CsvImportTask, whose status
 * arrives in onStatusUpdate.
 */
package com.brinoto.android.weightmeter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinoto.android.weightmeter.dialogs.ChoiceListener;
import com.brinoto.android.weightmeter.dialogs.DateTimeFormatDialogFragment;
import com.brinoto.android.weightmeter.dialogs.DateTimeFormatListener;
import com.brinoto.android.weightmeter.dialogs.FilteredIdListDialogFragment;
import com.brinoto.android.weightmeter.dialogs.IdPickListener;
import com.brinoto.android.weightmeter.dialogs.PositiveMessageDialog;
import com.brinoto.android.weightmeter.dialogs.SingleChoiceDialogFragment;
import com.brinoto.android.weightmeter.parcel.CsvParcel;
import com.brinoto.android.weightmeter.sync.CsvImportTask;
import com.brinoto.android.weightmeter.sync.TaskMessageListener;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeter.widgets.DrawableClickListener.DrawablePosition;
import com.brinoto.android.weightmeter.widgets.EditTextCompoundBack;
import com.brinoto.android.weightmeterfree.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Imports a CSV file as a new data set: the user picks a file from the downloads folder (or its
 * "weightmeter" folder) and the separator, sees the first rows, says what each column holds (one
 * CsvParcel per column), names the data set and gives the default height; CsvImportTask then runs
 * and reports. Returns RESULT_OK once a data set was imported.
 */
public class ImportCsvActivity extends AppCompatActivity implements ChoiceListener, IdPickListener,
		DateTimeFormatListener, TaskMessageListener {

	/**
	 * Indexed by the separator spinner's position, so it must keep the order of
	 * array_separatorsWithDescription.
	 */
	static final String[] SEPARATORS = { ";", ",", "\t" };
	/**
	 * The column count comes only from these first rows.
	 */
	static final int PREVIEW_ROWS = 5;
	/** custom item type -> its unit list (customItem_types order) */
	static final int[] CUSTOM_ITEM_SUBTYPES = { R.array.customItem_subtype_0, R.array.customItem_subtype_1,
			R.array.customItem_subtype_2WithDescription, R.array.array_weightUnitsWithDescription,
			R.array.customItem_subtype_4WithDescription, R.array.customItem_subtype_5WithDescription,
			R.array.customItem_subtype_6WithDescription, R.array.customItem_subtype_7WithDescription,
			R.array.customItem_subtype_8WithDescription };

	AdView adView;
	ActionMode actionMode;
	/**
	 * Starts at 4, the same unit startImport converts to.
	 */
	int heightUnit = 4;
	/**
	 * -1 means no valid height. startImport passes -1 on for any height not above zero.
	 */
	double height = -1;
	final List<File> files = new ArrayList<File>();
	/**
	 * One parcel per column, by column index. A new CsvParcel is the ignored state that
	 * removeField restores.
	 */
	final ArrayList<CsvParcel> parcels = new ArrayList<CsvParcel>();
	List<String[]> rows = new ArrayList<String[]>();
	/**
	 * The column the dialog chain is editing. editField sets it and the later dialog callbacks
	 * read it, so only one column is edited at a time.
	 */
	int editPosition;
	/**
	 * Name and type are held between the custom item dialogs until the unit dialog writes all
	 * three into the parcel.
	 */
	String customItemName;
	int customItemType;
	Spinner fileSpinner;
	Spinner separatorSpinner;
	EditText nameEditText;
	EditTextCompoundBack heightEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_import_csv);
		setTitle(R.string.importCsv_title);

		File downloads = WeightMeterUtils.getDownloadsDirectoryPath();
		addCsvFiles(downloads);
		addCsvFiles(new File(downloads, "weightmeter"));
		// Built in the same order as files, so a spinner position indexes files directly.
		List<String> names = new ArrayList<String>();
		for (File file : files) {
			names.add(file.getName());
		}
		fileSpinner = (Spinner) findViewById(R.id.importCsv_fileSpinner);
		ArrayAdapter<String> fileAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		fileAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		fileSpinner.setAdapter(fileAdapter);
		fileSpinner.setOnItemSelectedListener(new ImportCsvItemSelectedListener(this));

		separatorSpinner = (Spinner) findViewById(R.id.importCsv_separatorSpinner);
		ArrayAdapter<CharSequence> separatorAdapter = ArrayAdapter.createFromResource(this,
				R.array.array_separatorsWithDescription, android.R.layout.simple_spinner_item);
		separatorAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		separatorSpinner.setAdapter(separatorAdapter);
		separatorSpinner.setOnItemSelectedListener(new ImportCsvItemSelectedListener(this));

		nameEditText = (EditText) findViewById(R.id.importCsv_nameEditText);
		heightEditText = (EditTextCompoundBack) findViewById(R.id.importCsv_heightEditText);
		heightEditText.setDrawableClickListener(new ImportCsvDrawableClickListener(this));
		heightEditText.setImeBackListener(new ImportCsvCompoundBackListener(this));
		heightEditText.setOnEditorActionListener(new ImportCsvEditorActionListener(this));
		heightEditText.setOnFocusChangeListener(new ImportCsvFocusListener(this));
		showHeightUnit();

		findViewById(R.id.importCsv_importButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startImport();
			}
		});

		// The message names the downloads path that was searched.
		if (files.isEmpty()) {
			((TextView) findViewById(R.id.importCsv_status)).setText(getString(R.string.importCsv_noCsvFiles, downloads.getAbsolutePath()));
		}

		adView = new AdView(this);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new ImportCsvAdListener(this));
		adView.loadAd(new AdRequest.Builder().build());
	}

	private void addCsvFiles(File dir) {
		// listFiles gives null for a missing or unreadable folder, so a missing weightmeter folder
		// adds nothing.
		File[] found = dir.listFiles();
		if (found != null) {
			// File sorts by path name, so each folder's files are listed alphabetically, downloads
			// first.
			Arrays.sort(found);
			for (File file : found) {
				// The extension check ignores case, so data.CSV is taken too.
				if (file.isFile() && file.getName().toLowerCase().endsWith(".csv")) {
					files.add(file);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		CsvImportTask.clearListener();
		super.onDestroy();
	}

	/** Reads the first rows of the chosen file with the chosen separator and shows the columns. */
	void updateCurrentRow() {
		// Reset on every call. With no file selected, rows stays empty and every parcel is
		// removed.
		rows = new ArrayList<String[]>();
		StringBuilder preview = new StringBuilder();
		int selected = fileSpinner.getSelectedItemPosition();
		if (selected >= 0 && selected < files.size()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(files.get(selected)));
				String line;
				// The size check comes first, so no sixth line is read.
				while (rows.size() < PREVIEW_ROWS && (line = reader.readLine()) != null) {
					// The separator is quoted, so it is split literally. split drops trailing
					// empty fields: "a;b;;" with ";" gives 2 columns.
					rows.add(line.split(Pattern.quote(SEPARATORS[separatorSpinner.getSelectedItemPosition()])));
					preview.append(line).append('\n');
				}
				reader.close();
			} catch (IOException e) {
				// The error text is shown as the preview. Rows read before the failure are kept.
				preview.append(e.toString());
			}
		}
		((TextView) findViewById(R.id.importCsv_preview)).setText(preview.toString());
		// The widest row sets the count: rows with 3 and 4 fields give 4 parcels.
		int columns = 0;
		for (String[] row : rows) {
			columns = Math.max(columns, row.length);
		}
		// Parcels are grown or trimmed only at the end, so earlier columns keep their types when
		// the file or separator changes.
		while (parcels.size() < columns) {
			parcels.add(new CsvParcel());
		}
		while (parcels.size() > columns) {
			parcels.remove(parcels.size() - 1);
		}
		showFields();
	}

	/** One line per column: its value in the first row and what it holds. */
	void showFields() {
		LinearLayout list = (LinearLayout) findViewById(R.id.importCsv_fieldList);
		list.removeAllViews();
		String[] types = getResources().getStringArray(R.array.importCsv_columnTypes);
		for (int i = 0; i < parcels.size(); i++) {
			CsvParcel parcel = parcels.get(i);
			// parcels has entries only when rows has a row, so the first row exists here. A
			// shorter first row shows an empty value.
			String value = rows.get(0).length > i ? rows.get(0)[i] : "";
			// For example, the second column reads "2: 70.5 → " followed by its type name.
			StringBuilder text = new StringBuilder().append(i + 1).append(": ").append(value).append(" \u2192 ")
					.append(types[parcel.getType()]);
			// The text data set by the dialogs, such as a date pattern or a custom item name.
			if (parcel.getDataStr() != null) {
				text.append(" (").append(parcel.getDataStr()).append(")");
			}
			TextView field = new TextView(this);
			field.setText(text);
			field.setPadding(0, 12, 0, 12);
			final int position = i;
			field.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editField(position);
				}
			});
			field.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Only one column action mode is started at a time.
					if (actionMode == null) {
						actionMode = startSupportActionMode(new ImportCsvActionModeCallback(ImportCsvActivity.this, position));
					}
					return true;
				}
			});
			list.addView(field);
		}
	}

	/** Asks what column pos holds; date, time, weight and height can be held by one column only. */
	void editField(int pos) {
		// Focus and the keyboard are cleared before the dialog covers the form.
		clearEditorFocus();
		editPosition = pos;
		List<Integer> used = new ArrayList<Integer>();
		for (int i = 0; i < parcels.size(); i++) {
			int type = parcels.get(i).getType();
			// Types 0 to 3 taken by other columns are hidden. If column 1 holds the date, no other
			// column can pick date, but column 1 can pick it again. Types above 3 may repeat.
			if (i != pos && type <= 3) {
				used.add(type);
			}
		}
		int[] hidden = new int[used.size()];
		for (int i = 0; i < hidden.length; i++) {
			hidden[i] = used.get(i);
		}
		FilteredIdListDialogFragment.newInstance(this, 0, R.string.importCsv_columnType, R.array.importCsv_columnTypes,
				new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 }, hidden).show(getSupportFragmentManager(), "dialog_CHOOSE_COLUMN_TYPE");
	}

	/** The column is ignored again. */
	void removeField(int pos) {
		parcels.set(pos, new CsvParcel());
		showFields();
	}

	void parseHeight() {
		try {
			// A comma is accepted as the decimal mark: "1,75" gives 1.75.
			height = Double.parseDouble(heightEditText.getText().toString().trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			// Blank or non-numeric input gives -1.
			height = -1;
		}
	}

	void clearEditorFocus() {
		nameEditText.clearFocus();
		heightEditText.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(heightEditText.getWindowToken(), 0);
	}

	private void showHeightUnit() {
		heightEditText.setCompoundText(getResources().getStringArray(R.array.customItem_subtype_2)[heightUnit], DrawablePosition.RIGHT);
	}

	private void showTextDialog(int hint, String text, String tag) {
		// editPosition travels through the dialog and comes back as pos in
		// onDateTimeFormatEntered.
		DateTimeFormatDialogFragment.newInstance(this, 0, R.string.ui_general_textCancel, R.string.general_textOK, 0, hint,
				text, editPosition).show(getSupportFragmentManager(), tag);
	}

	private void showChoiceDialog(int titleId, int arrayId, String tag) {
		SingleChoiceDialogFragment.newInstance(this, 0, titleId, -1, arrayId).show(getSupportFragmentManager(), tag);
	}

	@Override
	public void onIdPicked(DialogFragment dialog, int which) {
		String tag = dialog.getTag();
		// The height unit is not tied to a column, so it is handled before any parcel is read.
		if ("dialog_CHOOSE_HEIGHT_UNIT".equals(tag)) {
			heightUnit = which;
			showHeightUnit();
			return;
		}
		// Branches that open a further dialog return without changing this parcel, so it is only
		// set once the chain ends.
		CsvParcel parcel = parcels.get(editPosition);
		if ("dialog_CHOOSE_COLUMN_TYPE".equals(tag)) {
			switch (which) {
				case 0:
					showTextDialog(R.string.importCsv_datePattern, "dd.MM.yyyy", "dialog_DATE_PATTERN");
					return;
				case 1:
					showTextDialog(R.string.importCsv_timePattern, "HH:mm", "dialog_TIME_PATTERN");
					return;
				case 2:
					showChoiceDialog(R.string.importCsv_unit, R.array.array_weightUnitsWithDescription, "dialog_WEIGHT_UNIT");
					return;
				case 3:
					showChoiceDialog(R.string.importCsv_unit, R.array.array_heightUnitsWithDescription, "dialog_HEIGHT_COLUMN_UNIT");
					return;
				case 7:
					// The first row's cell is offered as the name, so a header such as "Waist"
					// becomes the default.
					showTextDialog(R.string.importCsv_customItemName, rows.get(0).length > editPosition ? rows.get(0)[editPosition].trim() : null,
							"dialog_CUSTOM_ITEM_NAME");
					return;
				default:
					// Column types that need no extra data are set at once, with -1 for both
					// numbers.
					parcel.setValues(which, null, -1, -1);
					break;
			}
		} else if ("dialog_WEIGHT_UNIT".equals(tag)) {
			// The chosen weight unit index is stored as the parcel's first number.
			parcel.setValues(2, null, which, -1);
		} else if ("dialog_HEIGHT_COLUMN_UNIT".equals(tag)) {
			parcel.setValues(3, null, which, -1);
		} else if ("dialog_CUSTOM_ITEM_TYPE".equals(tag)) {
			customItemType = which;
			// The chosen type picks its unit list, so type 3 offers the weight units.
			showChoiceDialog(R.string.importCsv_unit, CUSTOM_ITEM_SUBTYPES[which], "dialog_CUSTOM_ITEM_SUBTYPE");
			return;
		} else if ("dialog_CUSTOM_ITEM_SUBTYPE".equals(tag)) {
			// Name, type and unit are stored together. If an earlier dialog is cancelled, the
			// column keeps its old value.
			parcel.setValues(7, customItemName, customItemType, which);
		}
		showFields();
	}

	@Override
	public void onDateTimeFormatEntered(DialogFragment dialog, String textEnteredByUser, int pos) {
		String tag = dialog.getTag();
		if ("dialog_DATE_PATTERN".equals(tag)) {
			parcels.get(pos).setValues(0, textEnteredByUser, -1, -1);
		} else if ("dialog_TIME_PATTERN".equals(tag)) {
			parcels.get(pos).setValues(1, textEnteredByUser, -1, -1);
		} else if ("dialog_CUSTOM_ITEM_NAME".equals(tag)) {
			// The column is not changed yet; the type and unit dialogs come next.
			customItemName = textEnteredByUser;
			showChoiceDialog(R.string.importCsv_columnType, R.array.customItem_types, "dialog_CUSTOM_ITEM_TYPE");
			return;
		}
		showFields();
	}

	/** Runs CsvImportTask on the chosen file; the height is handed on in cm. */
	void startImport() {
		// Without a chosen file nothing starts.
		int selected = fileSpinner.getSelectedItemPosition();
		if (selected < 0 || selected >= files.size()) {
			return;
		}
		// The height is parsed again here, so text still being edited counts.
		parseHeight();
		File file = files.get(selected);
		String name = nameEditText.getText().toString().trim();
		if (name.length() == 0) {
			// An empty name falls back to the file name without .csv: "weights.CSV" gives
			// "weights".
			name = file.getName().replaceAll("\\.[cC][sS][vV]$", "");
		}
		double heightCm = height > 0 ? UnitConverter.convertLength(height, heightUnit, 4) : -1;
		// A new list is passed, so later column changes do not resize the task's list. The
		// CsvParcel objects themselves are shared.
		new CsvImportTask(this, getApplicationContext(), file.getAbsolutePath(),
				Pattern.quote(SEPARATORS[separatorSpinner.getSelectedItemPosition()]), name, heightCm, heightUnit,
				new ArrayList<CsvParcel>(parcels)).execute();
	}

	@Override
	public void onStatusUpdate(int retCode, CharSequence message, CharSequence progressInfo) {
		TextView status = (TextView) findViewById(R.id.importCsv_status);
		// 0 is a progress report. 7 means the import finished. Any other code is shown as an
		// error.
		if (retCode == 0) {
			status.setText(progressInfo + " " + message);
		} else {
			status.setText("");
			if (retCode == 7) {
				// RESULT_OK is set only for code 7. Other codes leave the result as it was.
				setResult(RESULT_OK);
			}
			PositiveMessageDialog.newInstance(retCode == 7 ? R.drawable.ic_dialog_import_export_hl : R.drawable.ic_dialog_error_hl,
					retCode == 7 ? R.string.importCsv_title : R.string.ui_general_textError, message, R.string.general_textOK)
					.show(getSupportFragmentManager(), "dialog_CONFIRM");
		}
	}
}
