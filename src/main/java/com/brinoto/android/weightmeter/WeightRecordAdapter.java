/*
 * Binds each row of a weight-record cursor to a recycled list row. A row shows the date parts, a
 * month-coloured divider, the weight split into main and decimal text, up to three detail values,
 * a change label on the first or last row and a trend arrow. updateCursor has to run with each new
 * cursor before its rows are bound: it looks up the column indexes, copies the user's unit, age,
 * gender, height and start weight, and pairs the still existing custom items with the customdetail
 * columns that bindView reads. newView inflates a row once and stores a RecordViewHolder as its
 * tag, and bindView then sets every text and visibility on that holder. A set of ids and a
 * selection flag change how selected rows are coloured, and formatWeight turns a stored custom
 * item value into text using the label table built in the constructor.
 */
package com.brinoto.android.weightmeter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.pojos.CustomItem;
import com.brinoto.android.weightmeter.pojos.User;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeterfree.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Custom CursorAdapter class.
 * This adapter displays the weight records of the home list, each with up to three detail values,
 * the change of the weight and a trend indicator.
 */
class WeightRecordAdapter extends CursorAdapter{

	/**
	 * Used only by newView to inflate new rows.
	 */
	private final LayoutInflater inflater;
	private final ContentResolver contentResolver;
	/**
	 * Store that updateCursor asks whether a custom item id still exists and for its type and
	 * subtype.
	 */
	private final WeightMeterDataAccess customItemStore;
	/**
	 * Label rows indexed by custom item type, each row indexed by subtype. Row 1 holds a single
	 * percent label. Row 3 holds the weight unit labels, which also label the main weight, the
	 * change label and the trend value.
	 */
	private final String[][] unitLabels;
	/**
	 * Parses the stored date column; it is shared by all rows and is only used on the main thread
	 * through bindView.
	 */
	private final SimpleDateFormat dateFormat;
	/**
	 * Indexed by Calendar.MONTH, so index 0 is January and 11 is December; bindView clamps the
	 * month into that range before indexing.
	 */
	private final int[] monthColors;
	/**
	 * Divider colour for rows whose id is in selectedIds while selection mode is on.
	 */
	private final int selectedColor;
	/**
	 * Reused by every bindView call. It is set to the record's date first and read again later in
	 * the same call for the record year when estimating body fat, so that order of steps must
	 * stay.
	 */
	private final Calendar calendar;
	/**
	 * Taken once when the adapter is built; the age adjustment for estimated body fat subtracts
	 * the record's year from this value.
	 */
	private final int currentYear;
	
	/**
	 * Column indexes cached by updateCursor for the cursor it was given. They stay 0 until
	 * updateCursor runs with a non-null cursor, and bindView reads them without any further
	 * lookup.
	 */
	private int idColumn;
	private int weightColumn;
	private int heightColumn;
	private int bodyfatColumn;
	private int dateColumn;
	private int noteColumn;
	private int photoCountColumn;
	private int customItemCountColumn;
	/**
	 * Per detail slot, the cursor column that holds that slot's custom item value; slots without a
	 * custom item hold the id column instead.
	 */
	private int[] customDetailColumns;
	
	/**
	 * Trend indicator style from the user's arrow type: 1 shows a number with an arrow, 2 a
	 * moving-average arrow, 3 nothing, and any other value an arrow only.
	 */
	private int displayMode = 0;
	/**
	 * Index into unitLabels[3] and the third argument passed to convertWeight for the main weight
	 * and the changes; the value 4 takes a separate path that prints whole units plus a remainder.
	 */
	private int weightUnit;
	
	/**
	 * -1 marks an age or gender that is not known; estimated body fat is only computed when age is
	 * 0 or more and gender is not -1.
	 */
	private int age = -1;
	private int gender = -1;
	/**
	 * Fallback height used when a record stores no positive height of its own.
	 */
	private double userHeight = -1;
	/**
	 * When false, bindView hides the detail container and the change label.
	 */
	private boolean showDetails = true;
	/**
	 * Picks the row that carries the change label and the direction of the neighbour search: modes
	 * 0 and 3 label the first row, modes 1 and 2 label the last row.
	 */
	private int trendMode = 0;
	/**
	 * A negative value means no start weight is set; the change label then compares against the
	 * weighted row at the other end of the list.
	 */
	private double startWeight = -1;
	
	/**
	 * Holds boxed Long ids; toggleSelection and bindView both box to Long, so contains and remove
	 * match the same entries.
	 */
	private HashSet selectedIds = new HashSet();
	
	/**
	 * Set by enterSelectionMode and cleared by clearSelection; while set, bindView hides the badge
	 * icon and colours selected rows.
	 */
	private boolean selectionMode = false;
	
	/**
	 * Per slot either a custom item id (0 or more) or a built-in: -1 BMI, -2 estimated body fat,
	 * -3 saved body fat, -4 deactivated. The defaults show the three built-ins until updateCursor
	 * replaces them with the user's choice.
	 */
	private int[] customItemIds = {-1, -2, -3};
	/**
	 * Type and subtype per slot, passed to formatWeight; they stay 0 for slots that hold no custom
	 * item.
	 */
	private int[] customItemTypes = new int[3];
	private int[] customItemSubtypes = new int[3];
	
	public WeightRecordAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		
		this.inflater = LayoutInflater.from(context);
		
		// All zeros until updateCursor computes the real columns.
		this.customDetailColumns = new int[3];
		
		this.customItemStore = WeightMeterDataAccess.getInstance();
		
		this.contentResolver = context.getContentResolver();
		
		Resources res = context.getResources();
		
		// The row position is the custom item type that formatWeight switches on. Row 1 is a
		// one-element array because a percentage uses the same label for every subtype.
		this.unitLabels = new String[][] {
				res.getStringArray(R.array.customItem_subtype_0),
				{ res.getString(R.string.general_textPercentage) },
				res.getStringArray(R.array.customItem_subtype_2),
				/* Weight units */
				res.getStringArray(R.array.array_weightUnits),
				res.getStringArray(R.array.customItem_subtype_4),
				res.getStringArray(R.array.customItem_subtype_5),
				res.getStringArray(R.array.customItem_subtype_6),
				res.getStringArray(R.array.customItem_subtype_7),
				res.getStringArray(R.array.customItem_subtype_8),
				};
		
		// Stored dates are parsed with a fixed pattern, the US locale and the GMT zone, so the
		// same text is read the same way on every device.
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		this.dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		this.monthColors = new int[]{
				res.getColor(R.color.month_january),
				res.getColor(R.color.month_february),
				res.getColor(R.color.month_march),
				res.getColor(R.color.month_april),
				res.getColor(R.color.month_may),
				res.getColor(R.color.month_june),
				res.getColor(R.color.month_july),
				res.getColor(R.color.month_august),
				res.getColor(R.color.month_september),
				res.getColor(R.color.month_october),
				res.getColor(R.color.month_november),
				res.getColor(R.color.month_december),
		};
		
		this.selectedColor = res.getColor(R.color.listview_rounded_end_color_pressed);
		
		// The calendar works in the device zone, so the day, hour and minute shown are local
		// values of the GMT instant that was parsed.
		this.calendar = Calendar.getInstance();
		this.calendar.setTimeZone(TimeZone.getDefault());
		this.currentYear = this.calendar.get(Calendar.YEAR);
	}
	
	/**
	 * Formats the value of a custom item depending on its type and subtype.
	 * @param value The value to display.
	 * @param unitType The type of the custom item.
	 * @param unit The subtype (unit) of the custom item.
	 * @return The formatted value.
	 */
	@SuppressLint("DefaultLocale")
	private String formatWeight(double value, int unitType, int unit) {
		String result;
		
		// The outer switch picks the unit family by type. Each inner case passes the subtype to
		// that family's UnitConverter method and picks the number of decimals. The subtype equal
		// to the family's fixed second argument has no case and falls to default, which prints the
		// stored value unconverted with the label at that subtype index.
		switch (unitType) {
		case 1:
			// Percent values ignore the subtype and always use the single label in row 1.
			result = String.format("%.1f %s", UnitConverter.convertPercentage(value), this.unitLabels[1][0]);
			
			break;
		case 2:
			// Subtypes 6 and 7 print two decimals and the others one; subtype 4 matches the second
			// argument and is printed raw by the default case.
			switch (unit) {
			case 0:
				result = String.format("%.1f %s", UnitConverter.convertLength(value, 4, 0),
						this.unitLabels[2][unit]);
				break;
			case 1:
				result = String.format("%.1f %s", UnitConverter.convertLength(value, 4, 1),
						this.unitLabels[2][unit]);
				break;
			case 2:
				result = String.format("%.1f %s", UnitConverter.convertLength(value, 4, 2),
						this.unitLabels[2][unit]);
				break;
			case 3:
				result = String.format("%.1f %s", UnitConverter.convertLength(value, 4, 3),
						this.unitLabels[2][unit]);
				break;
			case 5:
				result = String.format("%.1f %s", UnitConverter.convertLength(value, 4, 5),
						this.unitLabels[2][unit]);
				break;
			case 6:
				result = String.format("%.2f %s", UnitConverter.convertLength(value, 4, 6),
						this.unitLabels[2][unit]);
				break;
			case 7:
				result = String.format("%.2f %s", UnitConverter.convertLength(value, 4, 7),
						this.unitLabels[2][unit]);
				break;
			default:
				result = String.format("%.0f %s", value, this.unitLabels[2][unit]);
				break;
			}
			
			break;
		// Same unit row as the main weight display, so these labels match those in bindView.
		case 3:
			/* Weight units */
			
			switch (unit) {
			case 0:
				result = String.format("%.2f %s", UnitConverter.convertWeight(value, 5, 0),
						this.unitLabels[3][unit]);
				break;
			case 1:
				result = String.format("%.2f %s", UnitConverter.convertWeight(value, 5, 1),
						this.unitLabels[3][unit]);
				break;
			case 2:
				result = String.format("%.1f %s", UnitConverter.convertWeight(value, 5, 2),
						this.unitLabels[3][unit]);
				break;
			case 3:
				result = String.format("%.0f %s", UnitConverter.convertWeight(value, 5, 3),
						this.unitLabels[3][unit]);
				break;
			// Example: if the conversion gives 11.4, fullStone is 11 and the fractional 0.4 is
			// passed with 4 and 1 to get the remainder, printed as "11 <label 4> x.x <label 1>".
			case 4:
				{
					/* Whole units of subtype 4, remainder in subtype 1 */
					double stone = UnitConverter.convertWeight(value, 5, 4);
					double fullStone = Math.floor(stone);
					double pound = UnitConverter.convertWeight(stone - fullStone, 4, 1);
					
					result = String.format("%.0f %s %.1f %s", fullStone, this.unitLabels[3][4],
							pound, this.unitLabels[3][1]);
				}
				break;
			default:
				result = String.format("%.0f %s", value, this.unitLabels[3][unit]);
				break;
			}
			
			break;
		case 4:
			switch (unit) {
			case 0:
				result = String.format("%.0f %s", UnitConverter.convertEnergy(value, 2, 0),
						this.unitLabels[4][unit]);
				break;
			case 1:
				result = String.format("%.0f %s", UnitConverter.convertEnergy(value, 2, 1),
						this.unitLabels[4][unit]);
				break;
			case 3:
				result = String.format("%.0f %s", UnitConverter.convertEnergy(value, 2, 3),
						this.unitLabels[4][unit]);
				break;
			default:
				result = String.format("%.0f %s", value, this.unitLabels[4][unit]);
				break;
			}
			
			break;
		case 5:
			switch (unit) {
			case 0:
				result = String.format("%.2f %s", UnitConverter.convertVolume(value, 3, 0),
						this.unitLabels[5][unit]);
				break;
			case 1:
				result = String.format("%.1f %s", UnitConverter.convertVolume(value, 3, 1),
						this.unitLabels[5][unit]);
				break;
			case 2:
				result = String.format("%.1f %s", UnitConverter.convertVolume(value, 3, 2),
						this.unitLabels[5][unit]);
				break;
			case 4:
				result = String.format("%.2f %s", UnitConverter.convertVolume(value, 3, 4),
						this.unitLabels[5][unit]);
				break;
			case 5:
				result = String.format("%.2f %s", UnitConverter.convertVolume(value, 3, 5),
						this.unitLabels[5][unit]);
				break;
			case 6:
				result = String.format("%.2f %s", UnitConverter.convertVolume(value, 3, 6),
						this.unitLabels[5][unit]);
				break;
			case 7:
				result = String.format("%.1f %s", UnitConverter.convertVolume(value, 3, 7),
						this.unitLabels[5][unit]);
				break;
			case 8:
				result = String.format("%.0f %s", UnitConverter.convertVolume(value, 3, 8),
						this.unitLabels[5][unit]);
				break;
			case 9:
				result = String.format("%.2f %s", UnitConverter.convertVolume(value, 3, 9),
						this.unitLabels[5][unit]);
				break;
			case 10:
				result = String.format("%.2f %s", UnitConverter.convertVolume(value, 3, 10),
						this.unitLabels[5][unit]);
				break;
			case 11:
				result = String.format("%.2f %s", UnitConverter.convertVolume(value, 3, 11),
						this.unitLabels[5][unit]);
				break;
			case 12:
				result = String.format("%.1f %s", UnitConverter.convertVolume(value, 3, 12),
						this.unitLabels[5][unit]);
				break;
			case 13:
				result = String.format("%.0f %s", UnitConverter.convertVolume(value, 3, 13),
						this.unitLabels[5][unit]);
				break;
			default:
				result = String.format("%.0f %s", value, this.unitLabels[5][unit]);
				break;
			}
			
			break;
		// Distance keeps more decimals for higher subtypes, up to three for subtype 4; subtype 0
		// has no case and prints raw.
		case 6:
			switch (unit) {
			case 1:
				result = String.format("%.1f %s", UnitConverter.convertDistance(value, 0, 1),
						this.unitLabels[6][unit]);
				break;
			case 2:
				result = String.format("%.1f %s", UnitConverter.convertDistance(value, 0, 2),
						this.unitLabels[6][unit]);
				break;
			case 3:
				result = String.format("%.2f %s", UnitConverter.convertDistance(value, 0, 3),
						this.unitLabels[6][unit]);
				break;
			case 4:
				result = String.format("%.3f %s", UnitConverter.convertDistance(value, 0, 4),
						this.unitLabels[6][unit]);
				break;
			default:
				result = String.format("%.0f %s", value, this.unitLabels[6][unit]);
				break;
			}
			
			break;
		case 7:
			switch (unit) {
			case 0:
				result = String.format("%.1f %s", UnitConverter.convertPressure(value, 3, 0),
						this.unitLabels[7][unit]);
				break;
			case 1:
				result = String.format("%.1f %s", UnitConverter.convertPressure(value, 3, 1),
						this.unitLabels[7][unit]);
				break;
			case 2:
				result = String.format("%.2f %s", UnitConverter.convertPressure(value, 3, 2),
						this.unitLabels[7][unit]);
				break;
			default:
				result = String.format("%.0f %s", value, this.unitLabels[7][unit]);
				break;
			}
			
			break;
		case 8:
			switch (unit) {
			case 1:
				result = String.format("%.1f %s", UnitConverter.convertTemperature(value, 0, 1),
						this.unitLabels[8][unit]);
				break;
			// Subtype 0 prints the raw value with two decimals, unlike the whole-number default of
			// the other families.
			default:
				result = String.format("%.2f %s", value, this.unitLabels[8][unit]);
				break;
			}
			
			break;
		// Types with no case here, type 0 among them, print only the number: one decimal for
		// subtype 1, no decimals otherwise, and no label.
		default:
			/* Unknown type: value without unit */
			
			switch (unit) {
			case 1:
				result = String.format("%.1f", value);
				break;
			default:
				result = String.format("%.0f", value);
				break;
			}
			
			break;
		}
		
		return result;
	}
	
	/**
	 * Updates the cursor.
	 * @param cursor Contains the cursor of the query containing the values to display.
	 * @param user The user including weight unit, age, gender and height.
	 * @param show 1 shows the details, any other value hides them.
	 * @param trend The trend setting.
	 * @return The previously set cursor, as returned by swapCursor.
	 */
	@SuppressLint("UseSparseArrays")
	public Cursor updateCursor(Cursor cursor, User user, int show, int trend) {
		// A null cursor skips all of the setup and is only swapped in, so the previous column
		// indexes and user settings stay in effect.
		if (cursor != null) {
			/* Select columns which shall be shown */
			this.idColumn = cursor.getColumnIndex("_id");
			this.weightColumn = cursor.getColumnIndex("weight");
			this.heightColumn = cursor.getColumnIndex("height");
			this.bodyfatColumn = cursor.getColumnIndex("bodyfat");
			this.dateColumn = cursor.getColumnIndex("date");
			this.noteColumn = cursor.getColumnIndex("note");
			this.photoCountColumn = cursor.getColumnIndex("photo_count_record");
			this.customItemCountColumn = cursor.getColumnIndex("custom_item_count_record");
			
			/* Set record variables */
			this.weightUnit = user.getWeightUnit();
			// Age, gender and height feed BMI and estimated body fat; the arrow type becomes
			// displayMode.
			this.age = user.getAge();
			this.gender = user.getGenderIndex();
			this.userHeight = user.getHeight();
			this.displayMode = user.getArrowType();
			
			/* Get items to show as details */
			this.customItemIds = user.getHomeScreenDetailIds();
			
			/* Set start weight for the change label */
			this.startWeight = user.getStartWeight();
			
			/* Check if selected custom items do exist - maximum of 3 */
			HashSet save = new HashSet();
			
			// Keeps the distinct ids that still exist in the store. A missing id is turned into -4
			// so that bindView hides its slot. A repeated id is left unchanged and later shares
			// the column of its first occurrence. Built-ins below 0 are not checked.
			for (int i = 0; i < 3; i++) {
				if (this.customItemIds[i] >= 0 && !save.contains(this.customItemIds[i])) {
					if (this.customItemStore.hasCustomItem(this.contentResolver, this.customItemIds[i])) {
						save.add(this.customItemIds[i]);
					} else {
						/* CI does not exist -> deactivate it */
						this.customItemIds[i] = -4;
					}
				}
			}
			
			// The number of distinct existing custom items decides how many customdetail columns
			// are used. Unused positions, and all three when there are none, get the id column, so
			// a read from them is never out of range.
			int[] fetchPositions = new int[3];
			
			/* Select columns of custom items to fetch - maximum of 3 */
			switch (save.size()) {
			case 1:
				fetchPositions[0] = cursor.getColumnIndex("customdetail_one");
				/* Unused positions get the id column */
				fetchPositions[1] = this.idColumn;
				fetchPositions[2] = this.idColumn;
				
				break;
			case 2:
				fetchPositions[0] = cursor.getColumnIndex("customdetail_one");
				fetchPositions[1] = cursor.getColumnIndex("customdetail_two");
				fetchPositions[2] = this.idColumn;
				
				break;
			case 3:
				fetchPositions[0] = cursor.getColumnIndex("customdetail_one");
				fetchPositions[1] = cursor.getColumnIndex("customdetail_two");
				fetchPositions[2] = cursor.getColumnIndex("customdetail_three");
				
				break;
			default:
				fetchPositions[0] = this.idColumn;
				fetchPositions[1] = this.idColumn;
				fetchPositions[2] = this.idColumn;
				
				break;
			}
			
			// Maps each distinct custom item id to its column in slot order. Example: ids {12, -1,
			// 12} with 12 existing give save size 1 and fetch positions [one, id, id]. The map
			// holds 12 -> customdetail_one, so slots 0 and 2 both read that column later, while
			// slot 1 keeps the id column.
			Map map = new HashMap();
			
			/* Map fetch positions */
			for (int i = 0, e = 0; i < 3; i += 1) {
				/* Check if CI is selected */
				if (!save.contains(this.customItemIds[i]) || map.containsKey(this.customItemIds[i])) {
					continue;
				}
				
				// e only advances on a new id, because built-ins, deactivated slots and repeats
				// were skipped above; this way the n-th distinct id always gets the n-th
				// customdetail column with no gaps.
				map.put(Integer.valueOf(this.customItemIds[i]), Integer.valueOf(fetchPositions[e]));
				e += 1;
			}
			
			/* Set fetch positions according to selection */
			fetchPositions = new int[] { this.idColumn, this.idColumn, this.idColumn };
			// Per-slot arrays rebuilt so each slot index lines up with its own column, type and
			// subtype; slots not found in the map keep the id column and type and subtype 0.
			int[] unitTypes = new int[3];
			int[] units = new int[3];
			
			for (int i = 0; i < 3; i++) {
				Integer get = ((Integer) map.get(Integer.valueOf(this.customItemIds[i])));
				
				if (get != null) {
					/* CI is used and was checked before, so no null check is needed */
					CustomItem customItem = this.customItemStore.getCustomItem(this.contentResolver,
							this.customItemIds[i]);
					
					// A repeated id finds the same map entry, so both slots get the same column,
					// type and subtype.
					fetchPositions[i] = get.intValue();
					unitTypes[i] = customItem.getType();
					units[i] = customItem.getSubtype();
				}
			}
			
			// The three arrays are replaced together so bindView never mixes the column of one
			// slot with the type of another.
			this.customDetailColumns = fetchPositions;
			this.customItemTypes = unitTypes;
			this.customItemSubtypes = units;
			
			/* Update view depending on the show option */
			if (show == 1) {
				// Any value other than 1 hides the details.
				this.showDetails = true;
			} else {
				/* Shows minimal information */
				this.showDetails = false;
			}
			
			// Stored as given; bindView treats values outside 0 to 3 as having no change label.
			this.trendMode = trend;
		}
		
		// Returns the previous cursor without closing it, as swapCursor does, so the caller
		// decides when it is closed.
		return this.swapCursor(cursor);
	}
	
	/**
	 * Only sets the flag; visible rows pick it up when they are next bound.
	 */
	public void enterSelectionMode() {
		this.selectionMode = true;
	}
	
	/**
	 * The long is boxed to Long, matching the Long lookup in bindView and the cast in
	 * getSelectedIds; a second toggle of the same id removes it again.
	 */
	public void toggleSelection(long id) {
		if (!this.selectedIds.contains(id)) {
			this.selectedIds.add(id);
		} else {
			this.selectedIds.remove(id);
		}
		
		// Rebinds the visible rows so the selected colour follows right away.
		this.notifyDataSetChanged();
	}
	
	/**
	 * Also rebinds the rows, since detail visibility is only applied in bindView.
	 */
	public void setShowDetails(boolean showDetails) {
		this.showDetails = showDetails;
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the selected entries.
	 * @param value The selected entries.
	 */
	public void setSelectedIds(long[] value) {
		// Builds a new set, so the caller's array is not kept; duplicate ids in the array collapse
		// to one entry.
		HashSet save = new HashSet();
		
		for (int i = 0, e = value.length; i < e; i++) {
			if (!save.contains(value[i])) {
				save.add(value[i]);
			}
		}
		
		// The old set is replaced, not merged, so earlier selections not in the array are dropped.
		this.selectedIds = save;
	}
	
	/**
	 * Leaving selection mode and emptying the set together lets the next bind restore the normal
	 * backgrounds and the badge icon.
	 */
	public void clearSelection() {
		this.selectionMode = false;
		
		// The set is cleared in place rather than replaced.
		this.selectedIds.clear();
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Draws one row. CursorAdapter positions the cursor on that row before calling, and the change
	 * label and trend code move it to other rows while reading neighbours.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		/* View variables */
		long id = cursor.getLong(this.idColumn);
		// Fields are read through the column indexes cached by updateCursor. Every view touched
		// below is set in each branch, because a recycled row otherwise keeps what it showed for
		// its previous record.
		double weight = cursor.getDouble(this.weightColumn);
		double bodyCalcHeight = cursor.getDouble(this.heightColumn);
		String dateString = cursor.getString(this.dateColumn);
		String note = cursor.getString(this.noteColumn);
		int photoCount = cursor.getInt(this.photoCountColumn);
		int customItemCount = cursor.getInt(this.customItemCountColumn);
		
		/* Holder object containing all views for recycling */
		RecordViewHolder holder = (RecordViewHolder) view.getTag();
		
		// The stored date is parsed as GMT into the shared calendar, and every later date read in
		// this call depends on that.
		try {
			this.calendar.setTime(this.dateFormat.parse(dateString));
		} catch (ParseException e) {
			/* Do nothing */
		}
		
		// Calendar.MONTH counts from 0 for January.
		int month = this.calendar.get(Calendar.MONTH);
		
		// Together with the next check this keeps the monthColors index within 0 to 11.
		if (month < 0) {
			month = 0;
		}
		
		if (month > 11) {
			month = 11;
		}
		
		// Day, year, hour and minute are zero-padded; %tb prints the short month name of the
		// calendar in the default locale.
		holder.dateView.setText(String.format("%02d", this.calendar.get(Calendar.DAY_OF_MONTH)));
		holder.monthView.setText(String.format("%tb", this.calendar));
		holder.yearView.setText(String.format("%04d", this.calendar.get(Calendar.YEAR)));
		holder.hourView.setText(String.format("%02d", this.calendar.get(Calendar.HOUR_OF_DAY)));
		holder.minuteView.setText(String.format(":%02d", this.calendar.get(Calendar.MINUTE)));
		
		/* Separator depending on the day of the week */
		switch (this.calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			holder.separatorView.setBackgroundResource(R.drawable.separator_01_mon);
			break;
		case Calendar.TUESDAY:
			holder.separatorView.setBackgroundResource(R.drawable.separator_02_tue);
			break;
		case Calendar.WEDNESDAY:
			holder.separatorView.setBackgroundResource(R.drawable.separator_03_wed);
			break;
		case Calendar.THURSDAY:
			holder.separatorView.setBackgroundResource(R.drawable.separator_04_thu);
			break;
		case Calendar.FRIDAY:
			holder.separatorView.setBackgroundResource(R.drawable.separator_05_fri);
			break;
		case Calendar.SATURDAY:
			holder.separatorView.setBackgroundResource(R.drawable.separator_06_sat);
			break;
		// Sunday, and any value not matched above, use the last separator drawable.
		default:
			holder.separatorView.setBackgroundResource(R.drawable.separator_07_sun);
			break;
		}
		
		// In selection mode the badge icon is hidden, and a selected row swaps to the selected
		// background and the selectedColor divider while the other rows keep their month colour.
		if (this.selectionMode) {
			holder.badgeIcon.setVisibility(View.INVISIBLE);
			
			// id is boxed to Long so it matches the entries that toggleSelection and
			// setSelectedIds store.
			if (this.selectedIds.contains(Long.valueOf(id))) {
				/* Change color for selected entries */
				view.setBackgroundResource(R.drawable.listitem_rounded_right_selected);
				holder.dividerView.setBackgroundColor(this.selectedColor);
			} else {
				view.setBackgroundResource(R.drawable.listitem_rounded_right);
				holder.dividerView.setBackgroundColor(this.monthColors[month]);
			}
		} else {
			holder.badgeIcon.setVisibility(View.VISIBLE);
			
			/* Set color of the small line at the start of the entry */
			view.setBackgroundResource(R.drawable.listitem_rounded_right);
			holder.dividerView.setBackgroundColor(this.monthColors[month]);
		}
		
		// Any non-null note shows the note icon.
		if (note == null) {
            holder.noteIcon.setVisibility(View.GONE);
        } else {
        	holder.noteIcon.setVisibility(View.VISIBLE);
        }
		
		/* Small icon to display picture */
		if (photoCount > 0) {
            holder.leftIcon.setVisibility(View.VISIBLE);
        } else {
        	holder.leftIcon.setVisibility(View.GONE);
        }
		
		/* Small icon to display custom items */
		if (customItemCount > 0) {
            holder.rightIcon.setVisibility(View.VISIBLE);
        } else {
        	holder.rightIcon.setVisibility(View.GONE);
        }
		
		/* Show weight */
		if (weight >= 0) {
			// A negative weight means the record has no weight; that case is handled by the outer
			// else branch further down, which shows dashes. decimals is the pattern matching the
			// main weight's precision and is reused for the change label and the numeric trend
			// value; it is empty for unit 4, whose texts are built with their own patterns.
			String decimals;
			
			// Units 0 to 4 are converted with convertWeight; any other unit shows the stored value
			// as it is.
			switch (this.weightUnit) {
			case 0:
				{
					decimals = "%.2f";
					
					/* Split the value into main part and decimals */
					String test = String.format("%.2f", UnitConverter.convertWeight(weight, 5, 0));
					
					// Example: a converted 72.35 formats as "72.35"; the last three characters
					// ".35" go to weightSubView and "72" to weightView. Counting from the end
					// keeps this working whatever decimal separator the default locale produces.
					holder.weightView.setText(test.substring(0, test.length() - 3));
					holder.weightSubView.setVisibility(View.VISIBLE);
					holder.weightSubView.setText(test.substring(test.length() - 3));
					
					holder.unitView.setText(this.unitLabels[3][0]);
				}
				break;
			case 1:
				{
					decimals = "%.2f";
					
					String test2 = String.format("%.2f", UnitConverter.convertWeight(weight, 5, 1));
					
					holder.weightView.setText(test2.substring(0, test2.length() - 3));
					holder.weightSubView.setVisibility(View.VISIBLE);
					holder.weightSubView.setText(test2.substring(test2.length() - 3));
					
					holder.unitView.setText(this.unitLabels[3][1]);
				}
				break;
			case 2:
				{
					decimals = "%.1f";
					
					// One decimal here, so the last two characters are split off: "72.4" gives
					// "72" and ".4".
					String intermed = String.format("%.1f", UnitConverter.convertWeight(weight, 5, 2));
					
					holder.weightView.setText(intermed.substring(0, intermed.length() - 2));
					holder.weightSubView.setVisibility(View.VISIBLE);
					holder.weightSubView.setText(intermed.substring(intermed.length() - 2));
					
					holder.unitView.setText(this.unitLabels[3][2]);
				}
				break;
			case 3:
				// With no decimals there is nothing to split, so the sub view is hidden.
				decimals = "%.0f";
				
				holder.weightView.setText(String.format("%.0f", UnitConverter.convertWeight(weight, 5, 3)));
				holder.weightSubView.setVisibility(View.GONE);
				
				holder.unitView.setText(this.unitLabels[3][3]);
				
				break;
			case 4:
				{
					/* Whole units of subtype 4, remainder in subtype 1 */
					decimals = "";
					// Whole units go to weightView. The remainder, converted with 4 and 1, follows
					// the label at index 4 in weightSubView, and unitView shows the label at index
					// 1.
					double stone = UnitConverter.convertWeight(weight, 5, 4);
					
					double fullStone = Math.floor(stone);
					double pound = UnitConverter.convertWeight(stone - fullStone, 4, 1);
					
					holder.weightView.setText(String.format("%.0f", fullStone));
					holder.weightSubView.setVisibility(View.VISIBLE);
					
					holder.weightSubView.setText(String.format(" %s %.1f", this.unitLabels[3][4], pound));
					holder.unitView.setText(this.unitLabels[3][1]);
				}
				break;
			default:
				// Any other unit shows the unconverted weight with the label at index 5 of the
				// weight row.
				decimals = "%.0f";
				holder.weightView.setText(String.format("%.0f", weight));
				holder.weightSubView.setVisibility(View.GONE);
				
				holder.unitView.setText(this.unitLabels[3][5]);
				
				break;
			}
			
			/* Show custom items */
			if (!this.showDetails) {
				// Both the details and the change label are hidden when details are off, whatever
				// the trend mode.
				holder.containerLayout.setVisibility(View.GONE);
				holder.labelView.setVisibility(View.GONE);
			} else {
				holder.containerLayout.setVisibility(View.VISIBLE);
				
				// A record height of 0 or less counts as missing. If the user height is not
				// positive either, BMI and estimated body fat show "-".
				if (bodyCalcHeight <= 0) {
					/* If height was not saved inside record */
					bodyCalcHeight = this.userHeight;
				}
				
				// All three slots are drawn the same way. One of four icons per slot marks the
				// kind (0 BMI, 1 estimated body fat, 2 saved body fat, 3 custom item), and
				// extraViews holds the value or "-". Each case sets all four icons so a recycled
				// row loses its old icon.
				switch (this.customItemIds[0]) {
				case -4:
					/* Deactivated item */
					
					holder.iconGrid[0][0].setVisibility(View.GONE);
					holder.iconGrid[0][1].setVisibility(View.GONE);
					holder.iconGrid[0][2].setVisibility(View.GONE);
					holder.iconGrid[0][3].setVisibility(View.GONE);
					holder.extraViews[0].setVisibility(View.GONE);
					
					break;
				case -3:
					/* Saved bodyfat */
					
					double bodyfat = cursor.getDouble(this.bodyfatColumn);
					
					// A saved body fat of 0 or less counts as not saved.
					if (bodyfat > 0) {
						holder.extraViews[0].setText(String.format("%.1f%%", bodyfat));
					} else {
						/* No body fat saved in field */
						holder.extraViews[0].setText("-");
					}
					
					holder.iconGrid[0][0].setVisibility(View.GONE);
					holder.iconGrid[0][1].setVisibility(View.GONE);
					holder.iconGrid[0][2].setVisibility(View.VISIBLE);
					holder.iconGrid[0][3].setVisibility(View.GONE);
					holder.extraViews[0].setVisibility(View.VISIBLE);
					
					break;
				// Estimated body fat needs a positive height, a known age and a gender. It is
				// computed from the BMI and an age moved back to the record's year.
				case -2:
					/* Estimated bodyfat */
					
					if (bodyCalcHeight > 0 && this.age >= 0 && this.gender != -1) {
						int currentAge = this.age;
						/* Age at the year of the record */
						int usableAge = this.age - (this.currentYear - this.calendar.get(Calendar.YEAR));
						
						// Example: age 40 and a record whose year is three before currentYear
						// gives 37. If the result would drop below 0, the current age is used
						// instead.
						if (usableAge < 0) {
							usableAge = this.age;
						}
						
						holder.extraViews[0].setText(String.format("%.1f%%",
								UnitConverter.estimateBodyfat(UnitConverter.calculateBmi(weight, bodyCalcHeight),
										usableAge, this.gender)));
					} else {
						holder.extraViews[0].setText("-");
					}
					
					holder.iconGrid[0][0].setVisibility(View.GONE);
					holder.iconGrid[0][1].setVisibility(View.VISIBLE);
					holder.iconGrid[0][2].setVisibility(View.GONE);
					holder.iconGrid[0][3].setVisibility(View.GONE);
					holder.extraViews[0].setVisibility(View.VISIBLE);
					
					break;
				case -1:
					/* BMI */
					
					if (bodyCalcHeight > 0) {
						// BMI comes from this row's weight and the record or fallback height,
						// printed with one decimal.
						holder.extraViews[0].setText(String.format("%.1f", UnitConverter
								.calculateBmi(weight, bodyCalcHeight)));
					} else {
						/* BMI could not be calculated */
						holder.extraViews[0].setText("-");
					}
					
					holder.iconGrid[0][0].setVisibility(View.VISIBLE);
					holder.iconGrid[0][1].setVisibility(View.GONE);
					holder.iconGrid[0][2].setVisibility(View.GONE);
					holder.iconGrid[0][3].setVisibility(View.GONE);
					holder.extraViews[0].setVisibility(View.VISIBLE);
					
					break;
				default:
					/* Custom item */
					
					double customItem = cursor.getDouble(this.customDetailColumns[0]);
					
					// Reads the column paired with this slot by updateCursor; a negative stored
					// value counts as no value.
					if (customItem >= 0) {
						holder.extraViews[0].setText(this.formatWeight(customItem, this.customItemTypes[0],
								this.customItemSubtypes[0]));
					} else {
						/* If no value available */
						holder.extraViews[0].setText("-");
					}
					
					holder.iconGrid[0][0].setVisibility(View.GONE);
					holder.iconGrid[0][1].setVisibility(View.GONE);
					holder.iconGrid[0][2].setVisibility(View.GONE);
					holder.iconGrid[0][3].setVisibility(View.VISIBLE);
					holder.extraViews[0].setVisibility(View.VISIBLE);
					
					break;
				}
				
				// Slot 1 repeats the slot 0 logic with its own views, column, type and subtype.
				switch (this.customItemIds[1]) {
				case -4:
					/* Deactivated item */
					
					holder.iconGrid[1][0].setVisibility(View.GONE);
					holder.iconGrid[1][1].setVisibility(View.GONE);
					holder.iconGrid[1][2].setVisibility(View.GONE);
					holder.iconGrid[1][3].setVisibility(View.GONE);
					holder.extraViews[1].setVisibility(View.GONE);
					
					break;
				case -3:
					/* Saved bodyfat */
					
					double bodyfat = cursor.getDouble(this.bodyfatColumn);
					
					if (bodyfat > 0) {
						holder.extraViews[1].setText(String.format("%.1f%%", bodyfat));
					} else {
						holder.extraViews[1].setText("-");
					}
					
					holder.iconGrid[1][0].setVisibility(View.GONE);
					holder.iconGrid[1][1].setVisibility(View.GONE);
					holder.iconGrid[1][2].setVisibility(View.VISIBLE);
					holder.iconGrid[1][3].setVisibility(View.GONE);
					holder.extraViews[1].setVisibility(View.VISIBLE);
					
					break;
				case -2:
					/* Estimated bodyfat */
					
					if (bodyCalcHeight > 0 && this.age >= 0 && this.gender != -1) {
						int currentAge = this.age;
						/* Age at the year of the record */
						int usableAge = this.age - (this.currentYear - this.calendar.get(Calendar.YEAR));
						
						if (usableAge < 0) {
							usableAge = this.age;
						}
						
						holder.extraViews[1].setText(String.format("%.1f%%",
								UnitConverter.estimateBodyfat(UnitConverter.calculateBmi(weight, bodyCalcHeight),
										usableAge, this.gender)));
					} else {
						holder.extraViews[1].setText("-");
					}
					
					holder.iconGrid[1][0].setVisibility(View.GONE);
					holder.iconGrid[1][1].setVisibility(View.VISIBLE);
					holder.iconGrid[1][2].setVisibility(View.GONE);
					holder.iconGrid[1][3].setVisibility(View.GONE);
					holder.extraViews[1].setVisibility(View.VISIBLE);
					
					break;
				case -1:
					/* BMI */
					
					if (bodyCalcHeight > 0) {
						holder.extraViews[1].setText(String.format("%.1f", UnitConverter.calculateBmi(weight,
								bodyCalcHeight)));
					} else {
						holder.extraViews[1].setText("-");
					}
					
					holder.iconGrid[1][0].setVisibility(View.VISIBLE);
					holder.iconGrid[1][1].setVisibility(View.GONE);
					holder.iconGrid[1][2].setVisibility(View.GONE);
					holder.iconGrid[1][3].setVisibility(View.GONE);
					holder.extraViews[1].setVisibility(View.VISIBLE);
					
					break;
				default:
					/* Custom item */
					
					double customItem = cursor.getDouble(this.customDetailColumns[1]);
					
					if (customItem >= 0) {
						holder.extraViews[1].setText(this.formatWeight(customItem, this.customItemTypes[1],
								this.customItemSubtypes[1]));
					} else {
						holder.extraViews[1].setText("-");
					}
					
					holder.iconGrid[1][0].setVisibility(View.GONE);
					holder.iconGrid[1][1].setVisibility(View.GONE);
					holder.iconGrid[1][2].setVisibility(View.GONE);
					holder.iconGrid[1][3].setVisibility(View.VISIBLE);
					holder.extraViews[1].setVisibility(View.VISIBLE);
					
					break;
				}
				
				// Slot 2 repeats the slot 0 logic with its own views, column, type and subtype.
				switch (this.customItemIds[2]) {
				case -4:
					/* Deactivated item */
					
					holder.iconGrid[2][0].setVisibility(View.GONE);
					holder.iconGrid[2][1].setVisibility(View.GONE);
					holder.iconGrid[2][2].setVisibility(View.GONE);
					holder.iconGrid[2][3].setVisibility(View.GONE);
					holder.extraViews[2].setVisibility(View.GONE);
					
					break;
				case -3:
					/* Saved bodyfat */
					
					double bodyfat = cursor.getDouble(this.bodyfatColumn);
					
					if (bodyfat > 0) {
						holder.extraViews[2].setText(String.format("%.1f%%", bodyfat));
					} else {
						holder.extraViews[2].setText("-");
					}
					
					holder.iconGrid[2][0].setVisibility(View.GONE);
					holder.iconGrid[2][1].setVisibility(View.GONE);
					holder.iconGrid[2][2].setVisibility(View.VISIBLE);
					holder.iconGrid[2][3].setVisibility(View.GONE);
					holder.extraViews[2].setVisibility(View.VISIBLE);
					
					break;
				case -2:
					/* Estimated bodyfat */
					
					if (bodyCalcHeight > 0 && this.age >= 0 && this.gender != -1) {
						int currentAge = this.age;
						/* Age at the year of the record */
						int usableAge = this.age - (this.currentYear - this.calendar.get(Calendar.YEAR));
						
						if (usableAge < 0) {
							usableAge = this.age;
						}
						
						holder.extraViews[2].setText(String.format("%.1f%%",
								UnitConverter.estimateBodyfat(UnitConverter.calculateBmi(weight, bodyCalcHeight),
										usableAge, this.gender)));
					} else {
						holder.extraViews[2].setText("-");
					}
					
					holder.iconGrid[2][0].setVisibility(View.GONE);
					holder.iconGrid[2][1].setVisibility(View.VISIBLE);
					holder.iconGrid[2][2].setVisibility(View.GONE);
					holder.iconGrid[2][3].setVisibility(View.GONE);
					holder.extraViews[2].setVisibility(View.VISIBLE);
					
					break;
				case -1:
					/* BMI */
					
					if (bodyCalcHeight > 0) {
						holder.extraViews[2].setText(String.format("%.1f", UnitConverter.calculateBmi(weight,
								bodyCalcHeight)));
					} else {
						holder.extraViews[2].setText("-");
					}
					
					holder.iconGrid[2][0].setVisibility(View.VISIBLE);
					holder.iconGrid[2][1].setVisibility(View.GONE);
					holder.iconGrid[2][2].setVisibility(View.GONE);
					holder.iconGrid[2][3].setVisibility(View.GONE);
					holder.extraViews[2].setVisibility(View.VISIBLE);
					
					break;
				default:
					/* Custom item */
					
					double customItem = cursor.getDouble(this.customDetailColumns[2]);
					
					if (customItem >= 0) {
						holder.extraViews[2].setText(this.formatWeight(customItem, this.customItemTypes[2],
								this.customItemSubtypes[2]));
					} else {
						holder.extraViews[2].setText("-");
					}
					
					holder.iconGrid[2][0].setVisibility(View.GONE);
					holder.iconGrid[2][1].setVisibility(View.GONE);
					holder.iconGrid[2][2].setVisibility(View.GONE);
					holder.iconGrid[2][3].setVisibility(View.VISIBLE);
					holder.extraViews[2].setVisibility(View.VISIBLE);
					
					break;
				}
				
				/*
				 * Change label: shown on the first or last record only, containing the change since the
				 * start weight or, if no start weight is set, since the record at the other end of the list.
				 */
				switch (this.trendMode) {
				// Mode 0 puts the label on the first row and falls back to the last weighted row.
				case 0:
					/* Check if this record is the first one */
					if (cursor.isFirst()) {
						double lastWeight = 0;
						double difference = 0;
						
						// The backward walk from the last row always ends on a weight, because
						// this first row has one; at worst it reaches this row and the difference
						// is 0.
						if (this.startWeight < 0) {
							/* Move to the end of dataset */
							cursor.moveToLast();
							
							/* Get the last weight which is not < 0 */
							lastWeight = cursor.getDouble(this.weightColumn);
							
							while (lastWeight < 0) {
								if (cursor.moveToPrevious()) {
									lastWeight = cursor.getDouble(this.weightColumn);
								} else {
									/* Stop if no more values are available */
									break;
								}
							}
							
							difference = weight - lastWeight;
							
							// Moves back to this row so the trend code that follows reads
							// neighbours relative to it.
							cursor.moveToFirst();
						} else {
							difference = weight - this.startWeight;
						}
						
						// For units other than 4 the text is the decimals pattern plus the label.
						// Example with "%.2f": a converted change of 1.5 prints "+1.50 <label>". A
						// negative change keeps the formatter's minus, and a change of exactly 0
						// takes the last branch and prints without a sign.
						if (this.weightUnit == 4) {
							double sumGS = UnitConverter.convertWeight(difference, 5, 4);
							
							String stTest1;
							
							// Example: a change that converts to 2.5 in subtype 4 shows "+2" whole
							// units, and the 0.5 remainder converted with 4 and 1.
							if (difference > 0) {
								double diffFpT = Math.floor(sumGS);
								
								/* Positive change -> add + */
								stTest1 = String.format("+%.0f %s %.1f %s", diffFpT, this.unitLabels[3][4],
										UnitConverter.convertWeight(sumGS - diffFpT, 4, 1), this.unitLabels[3][1]);
							} else if (difference < 0) {
								// Math.ceil rounds toward zero for negatives. Example: -2.5 gives
								// -2 whole units and a -0.5 remainder; both are printed as
								// absolute values after a leading "-".
								double fpT = Math.ceil(sumGS);
								
								stTest1 = String.format("-%.0f %s %.1f %s", Math.abs(fpT), this.unitLabels[3][4],
										Math.abs(UnitConverter.convertWeight(sumGS - fpT, 4, 1)),
										this.unitLabels[3][1]);
							} else {
								/* No change */
								stTest1 = String.format("0 %s 0.0 %s", this.unitLabels[3][4], this.unitLabels[3][1]);
							}
							
							holder.labelView.setText(stTest1);
						} else if (difference > 0) {
							/* Positive change -> add + */
							holder.labelView.setText(String.format("+" + decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						} else {
							/* Negative change -> use minus coming from number formatter */
							holder.labelView.setText(String.format(decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						}
						
						holder.labelView.setVisibility(View.VISIBLE);
					} else {
						holder.labelView.setVisibility(View.GONE);
					}
					
					break;
				// Mode 1 mirrors mode 0: the label is on the last row, and without a start weight
				// it compares against the nearest weighted row walking forward from the first row.
				case 1:
					/* Check if this record is the last one */
					if (cursor.isLast()) {
						double lastWeight = 0;
						double difference = 0;
						
						if (this.startWeight < 0) {
							/* Move to the start of dataset */
							cursor.moveToFirst();
							
							/* Get the first weight which is not < 0 */
							lastWeight = cursor.getDouble(this.weightColumn);
							
							while (lastWeight < 0) {
								if (cursor.moveToNext()) {
									lastWeight = cursor.getDouble(this.weightColumn);
								} else {
									/* Stop if no more values are available */
									break;
								}
							}
							
							difference = weight - lastWeight;
							
							// Returns to this last row before the trend code reads its neighbours.
							cursor.moveToLast();
						} else {
							difference = weight - this.startWeight;
						}
						
						if (this.weightUnit == 4) {
							double sumGS = UnitConverter.convertWeight(difference, 5, 4);
							
							String stTest1;
							
							if (difference > 0) {
								double diffFpT = Math.floor(sumGS);
								
								/* Positive change -> add + */
								stTest1 = String.format("+%.0f %s %.1f %s", diffFpT, this.unitLabels[3][4],
										UnitConverter.convertWeight(sumGS - diffFpT, 4, 1), this.unitLabels[3][1]);
							} else if (difference < 0) {
								double fpT = Math.ceil(sumGS);
								
								stTest1 = String.format("-%.0f %s %.1f %s", Math.abs(fpT), this.unitLabels[3][4],
										Math.abs(UnitConverter.convertWeight(sumGS - fpT, 4, 1)),
										this.unitLabels[3][1]);
							} else {
								/* No change */
								stTest1 = String.format("0 %s 0.0 %s", this.unitLabels[3][4], this.unitLabels[3][1]);
							}
							
							holder.labelView.setText(stTest1);
						} else if (difference > 0) {
							/* Positive change -> add + */
							holder.labelView.setText(String.format("+" + decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						} else {
							/* Negative change -> use minus coming from number formatter */
							holder.labelView.setText(String.format(decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						}
						
						holder.labelView.setVisibility(View.VISIBLE);
					} else {
						holder.labelView.setVisibility(View.GONE);
					}
					
					break;
				// Mode 2 runs the same steps as mode 1.
				case 2:
					/* Check if this record is the last one */
					if (cursor.isLast()) {
						double lastWeight = 0;
						double difference = 0;
						
						if (this.startWeight < 0) {
							/* Move to the start of dataset */
							cursor.moveToFirst();
							
							/* Get the first weight which is not < 0 */
							lastWeight = cursor.getDouble(this.weightColumn);
							
							while (lastWeight < 0) {
								if (cursor.moveToNext()) {
									lastWeight = cursor.getDouble(this.weightColumn);
								} else {
									/* Stop if no more values are available */
									break;
								}
							}
							
							difference = weight - lastWeight;
							
							cursor.moveToLast();
						} else {
							difference = weight - this.startWeight;
						}
						
						if (this.weightUnit == 4) {
							double sumGS = UnitConverter.convertWeight(difference, 5, 4);
							
							String stTest1;
							
							if (difference > 0) {
								double diffFpT = Math.floor(sumGS);
								
								/* Positive change -> add + */
								stTest1 = String.format("+%.0f %s %.1f %s", diffFpT, this.unitLabels[3][4],
										UnitConverter.convertWeight(sumGS - diffFpT, 4, 1), this.unitLabels[3][1]);
							} else if (difference < 0) {
								double fpT = Math.ceil(sumGS);
								
								stTest1 = String.format("-%.0f %s %.1f %s", Math.abs(fpT), this.unitLabels[3][4],
										Math.abs(UnitConverter.convertWeight(sumGS - fpT, 4, 1)),
										this.unitLabels[3][1]);
							} else {
								/* No change */
								stTest1 = String.format("0 %s 0.0 %s", this.unitLabels[3][4], this.unitLabels[3][1]);
							}
							
							holder.labelView.setText(stTest1);
						} else if (difference > 0) {
							/* Positive change -> add + */
							holder.labelView.setText(String.format("+" + decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						} else {
							/* Negative change -> use minus coming from number formatter */
							holder.labelView.setText(String.format(decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						}
						
						holder.labelView.setVisibility(View.VISIBLE);
					} else {
						holder.labelView.setVisibility(View.GONE);
					}
					
					break;
				// Mode 3 runs the same steps as mode 0.
				case 3:
					/* Check if this record is the first one */
					if (cursor.isFirst()) {
						double lastWeight = 0;
						double difference = 0;
						
						if (this.startWeight < 0) {
							/* Move to the end of dataset */
							cursor.moveToLast();
							
							/* Get the last weight which is not < 0 */
							lastWeight = cursor.getDouble(this.weightColumn);
							
							while (lastWeight < 0) {
								if (cursor.moveToPrevious()) {
									lastWeight = cursor.getDouble(this.weightColumn);
								} else {
									/* Stop if no more values are available */
									break;
								}
							}
							
							difference = weight - lastWeight;
							
							cursor.moveToFirst();
						} else {
							difference = weight - this.startWeight;
						}
						
						if (this.weightUnit == 4) {
							double sumGS = UnitConverter.convertWeight(difference, 5, 4);
							
							String stTest1;
							
							if (difference > 0) {
								double diffFpT = Math.floor(sumGS);
								
								/* Positive change -> add + */
								stTest1 = String.format("+%.0f %s %.1f %s", diffFpT, this.unitLabels[3][4],
										UnitConverter.convertWeight(sumGS - diffFpT, 4, 1), this.unitLabels[3][1]);
							} else if (difference < 0) {
								double fpT = Math.ceil(sumGS);
								
								stTest1 = String.format("-%.0f %s %.1f %s", Math.abs(fpT), this.unitLabels[3][4],
										Math.abs(UnitConverter.convertWeight(sumGS - fpT, 4, 1)),
										this.unitLabels[3][1]);
							} else {
								/* No change */
								stTest1 = String.format("0 %s 0.0 %s", this.unitLabels[3][4], this.unitLabels[3][1]);
							}
							
							holder.labelView.setText(stTest1);
						} else if (difference > 0) {
							/* Positive change -> add + */
							holder.labelView.setText(String.format("+" + decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						} else {
							/* Negative change -> use minus coming from number formatter */
							holder.labelView.setText(String.format(decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						}
						
						holder.labelView.setVisibility(View.VISIBLE);
					} else {
						holder.labelView.setVisibility(View.GONE);
					}
					
					break;
				// Other modes never show a change label.
				default:
					holder.labelView.setVisibility(View.GONE);
					
					break;
				}
			}
			
			/* Trend indicator: numbers with arrow, trend line arrow or nothing */
			switch (this.displayMode) {
			// Shows the change to the neighbouring weighted row as a number next to the arrow.
			case 1:
				{
					/* Displays numbers at a small text view */
					
					holder.valueView.setVisibility(View.VISIBLE);
					
					// Stays 0 when no neighbour has a weight, which selects the no-change icon and
					// a zero value.
					double difVal = 0;
					
					/* Difference to the neighbouring record with a weight */
					switch (this.trendMode) {
					// Modes 1 to 3 compare with the nearest earlier row that has a weight, and any
					// other mode with the nearest later one. Rows with negative weights are
					// skipped.
					case 1:
						{
							double lastWeightTREE = -1;
							
							while (lastWeightTREE < 0 && cursor.moveToPrevious()) {
								lastWeightTREE = cursor.getDouble(this.weightColumn);
							}
							
							if (lastWeightTREE >= 0) {
								difVal = weight - lastWeightTREE;
							}
						}
						break;
					case 2:
						{
							double lastWeightTREE = -1;
							
							while (lastWeightTREE < 0 && cursor.moveToPrevious()) {
								lastWeightTREE = cursor.getDouble(this.weightColumn);
							}
							
							if (lastWeightTREE >= 0) {
								difVal = weight - lastWeightTREE;
							}
						}
						break;
					case 3:
						{
							double lastWeightTREE = -1;
							
							while (lastWeightTREE < 0 && cursor.moveToPrevious()) {
								lastWeightTREE = cursor.getDouble(this.weightColumn);
							}
							
							if (lastWeightTREE >= 0) {
								difVal = weight - lastWeightTREE;
							}
						}
						break;
					default:
						{
							double lastWeightTREE = -1;
							
							while (lastWeightTREE < 0 && cursor.moveToNext()) {
								lastWeightTREE = cursor.getDouble(this.weightColumn);
							}
							
							if (lastWeightTREE >= 0) {
								difVal = weight - lastWeightTREE;
							}
						}
						break;
					}
					
					// Icons run from iconViews[0] (large fall) to iconViews[4] (large rise),
					// following the ids set in newView. A change beyond 1E06 either way picks the
					// large icon and any other non-zero change the small one. Example: difVal
					// 1500000 shows iconViews[4], and -300 shows iconViews[1].
					if (difVal > 1E06) {
						holder.iconViews[0].setVisibility(View.GONE);
						holder.iconViews[1].setVisibility(View.GONE);
						holder.iconViews[2].setVisibility(View.GONE);
						holder.iconViews[3].setVisibility(View.GONE);
						holder.iconViews[4].setVisibility(View.VISIBLE);
						
						// For unit 4 the value is whole units, a colon, then the remainder
						// converted with 4 and 1, without unit labels.
						if (this.weightUnit == 4) {
							double sumGS = UnitConverter.convertWeight(difVal, 5, 4);
							double diffFpT = Math.floor(sumGS);
							
							/* Positive change -> add + */
							holder.valueView.setText(String.format("+%.0f : %.1f", Double.valueOf(diffFpT),
									Double.valueOf(UnitConverter.convertWeight(sumGS - diffFpT, 4, 1))));
						} else {
							holder.valueView.setText(String.format("+" + decimals,
									UnitConverter.convertWeight(difVal, 5, this.weightUnit)));
						}
					} else if (difVal > 0) {
						holder.iconViews[0].setVisibility(View.GONE);
						holder.iconViews[1].setVisibility(View.GONE);
						holder.iconViews[2].setVisibility(View.GONE);
						holder.iconViews[3].setVisibility(View.VISIBLE);
						holder.iconViews[4].setVisibility(View.GONE);
						
						if (this.weightUnit == 4) {
							double sumGS = UnitConverter.convertWeight(difVal, 5, 4);
							double diffFpT = Math.floor(sumGS);
							
							/* Positive change -> add + */
							holder.valueView.setText(String.format("+%.0f : %.1f", Double.valueOf(diffFpT),
									Double.valueOf(UnitConverter.convertWeight(sumGS - diffFpT, 4, 1))));
						} else {
							holder.valueView.setText(String.format("+" + decimals,
									UnitConverter.convertWeight(difVal, 5, this.weightUnit)));
						}
					} else if (difVal < -1E06) {
						holder.iconViews[0].setVisibility(View.VISIBLE);
						holder.iconViews[1].setVisibility(View.GONE);
						holder.iconViews[2].setVisibility(View.GONE);
						holder.iconViews[3].setVisibility(View.GONE);
						holder.iconViews[4].setVisibility(View.GONE);
						
						if (this.weightUnit == 4) {
							double sumGS = UnitConverter.convertWeight(difVal, 5, 4);
							double fpT = Math.ceil(sumGS);
							
							holder.valueView.setText(String.format("-%.0f : %.1f", Math.abs(fpT),
									Math.abs(UnitConverter.convertWeight(sumGS - fpT, 4, 1))));
						} else {
							// Negative values keep the minus produced by the formatter, so no sign
							// is added.
							holder.valueView.setText(String.format(decimals,
									UnitConverter.convertWeight(difVal, 5, this.weightUnit)));
						}
					} else if (difVal < 0) {
						holder.iconViews[0].setVisibility(View.GONE);
						holder.iconViews[1].setVisibility(View.VISIBLE);
						holder.iconViews[2].setVisibility(View.GONE);
						holder.iconViews[3].setVisibility(View.GONE);
						holder.iconViews[4].setVisibility(View.GONE);
						
						if (this.weightUnit == 4) {
							double sumGS = UnitConverter.convertWeight(difVal, 5, 4);
							double fpT = Math.ceil(sumGS);
							
							holder.valueView.setText(String.format("-%.0f : %.1f", Math.abs(fpT),
									Math.abs(UnitConverter.convertWeight(sumGS - fpT, 4, 1))));
						} else {
							holder.valueView.setText(String.format(decimals,
									UnitConverter.convertWeight(difVal, 5, this.weightUnit)));
						}
					} else {
						holder.iconViews[0].setVisibility(View.GONE);
						holder.iconViews[1].setVisibility(View.GONE);
						holder.iconViews[2].setVisibility(View.VISIBLE);
						holder.iconViews[3].setVisibility(View.GONE);
						holder.iconViews[4].setVisibility(View.GONE);
						
						if (this.weightUnit == 4) {
							// Zero change prints a fixed zero in the unit 4 style; other units
							// format 0 with the decimals pattern.
							holder.valueView.setText("0 : 0.0");
						} else {
							holder.valueView.setText(String.format(decimals, Double.valueOf(difVal)));
						}
					}
				}
				break;
			// The number view is hidden; the arrow comes from a smoothed series of up to eight
			// weights.
			case 2:
				/* Trend from a moving average (factor 0.2) of the last 8 weights */
				
				holder.valueView.setVisibility(View.GONE);
				
				// Only trend modes 0 and 1 compute this arrow; the others hide all icons.
				switch (this.trendMode) {
				case 0:
					{
						// This weight sits in slot 7, and up to seven later rows fill slots 6
						// downward. oldest ends on the farthest row read, and slots below it stay
						// unused.
						double[] weights = new double[8];
						int oldest = 7;
						weights[7] = weight;
						
						for (int i = 0; i < 7 && cursor.moveToNext(); i++) {
							oldest--;
							weights[oldest] = cursor.getDouble(this.weightColumn);
						}
						
						// Double.MAX_VALUE marks that no average exists yet. The first
						// non-negative weight from oldest toward slot 7 seeds it, and each later
						// one moves it 20% of the way; negative weights are skipped.
						double average = Double.MAX_VALUE;
						
						for (int i = oldest; i < 8; i++) {
							if (weights[i] >= 0) {
								if (average == Double.MAX_VALUE) {
									average = weights[i];
								} else {
									average += 0.2 * (weights[i] - average);
								}
							}
						}
						
						// Skips to the farthest row that has a weight. The loop stops at slot 7 at
						// the latest, because this row's weight is not negative in this branch.
						while (weights[oldest] < 0) {
							oldest++;
						}
						
						// Example: 100000 on the farthest row and 90000 on this row give an
						// average of 100000 + 0.2 × (90000 - 100000) = 98000. roc is then 98000 -
						// 100000 = -2000, which lies between -200000 and 200000, so the no-change
						// icon shows.
						double roc = average - weights[oldest];
						
						// Beyond ±600000 the large icons are chosen, beyond ±200000 the small
						// ones, and anything in between shows no change.
						if (roc > 600000.0) {
							holder.iconViews[0].setVisibility(View.GONE);
							holder.iconViews[1].setVisibility(View.GONE);
							holder.iconViews[2].setVisibility(View.GONE);
							holder.iconViews[3].setVisibility(View.GONE);
							holder.iconViews[4].setVisibility(View.VISIBLE);
						} else if (roc > 200000.0) {
							holder.iconViews[0].setVisibility(View.GONE);
							holder.iconViews[1].setVisibility(View.GONE);
							holder.iconViews[2].setVisibility(View.GONE);
							holder.iconViews[3].setVisibility(View.VISIBLE);
							holder.iconViews[4].setVisibility(View.GONE);
						} else if (roc < -600000.0) {
							holder.iconViews[0].setVisibility(View.VISIBLE);
							holder.iconViews[1].setVisibility(View.GONE);
							holder.iconViews[2].setVisibility(View.GONE);
							holder.iconViews[3].setVisibility(View.GONE);
							holder.iconViews[4].setVisibility(View.GONE);
						} else if (roc < -200000.0) {
							holder.iconViews[0].setVisibility(View.GONE);
							holder.iconViews[1].setVisibility(View.VISIBLE);
							holder.iconViews[2].setVisibility(View.GONE);
							holder.iconViews[3].setVisibility(View.GONE);
							holder.iconViews[4].setVisibility(View.GONE);
						} else {
							holder.iconViews[0].setVisibility(View.GONE);
							holder.iconViews[1].setVisibility(View.GONE);
							holder.iconViews[2].setVisibility(View.VISIBLE);
							holder.iconViews[3].setVisibility(View.GONE);
							holder.iconViews[4].setVisibility(View.GONE);
						}
					}
					break;
				// Same smoothing as mode 0, but the neighbours are read from earlier rows.
				case 1:
					{
						double[] weights = new double[8];
						int oldest = 7;
						weights[7] = weight;
						
						for (int i = 0; i < 7 && cursor.moveToPrevious(); i++) {
							oldest--;
							weights[oldest] = cursor.getDouble(this.weightColumn);
						}
						
						double average = Double.MAX_VALUE;
						
						for (int i = oldest; i < 8; i++) {
							if (weights[i] >= 0) {
								if (average == Double.MAX_VALUE) {
									average = weights[i];
								} else {
									average += 0.2 * (weights[i] - average);
								}
							}
						}
						
						while (weights[oldest] < 0) {
							oldest++;
						}
						
						double roc = average - weights[oldest];
						
						if (roc > 600000.0) {
							holder.iconViews[0].setVisibility(View.GONE);
							holder.iconViews[1].setVisibility(View.GONE);
							holder.iconViews[2].setVisibility(View.GONE);
							holder.iconViews[3].setVisibility(View.GONE);
							holder.iconViews[4].setVisibility(View.VISIBLE);
						} else if (roc > 200000.0) {
							holder.iconViews[0].setVisibility(View.GONE);
							holder.iconViews[1].setVisibility(View.GONE);
							holder.iconViews[2].setVisibility(View.GONE);
							holder.iconViews[3].setVisibility(View.VISIBLE);
							holder.iconViews[4].setVisibility(View.GONE);
						} else if (roc < -600000.0) {
							holder.iconViews[0].setVisibility(View.VISIBLE);
							holder.iconViews[1].setVisibility(View.GONE);
							holder.iconViews[2].setVisibility(View.GONE);
							holder.iconViews[3].setVisibility(View.GONE);
							holder.iconViews[4].setVisibility(View.GONE);
						} else if (roc < -200000.0) {
							holder.iconViews[0].setVisibility(View.GONE);
							holder.iconViews[1].setVisibility(View.VISIBLE);
							holder.iconViews[2].setVisibility(View.GONE);
							holder.iconViews[3].setVisibility(View.GONE);
							holder.iconViews[4].setVisibility(View.GONE);
						} else {
							holder.iconViews[0].setVisibility(View.GONE);
							holder.iconViews[1].setVisibility(View.GONE);
							holder.iconViews[2].setVisibility(View.VISIBLE);
							holder.iconViews[3].setVisibility(View.GONE);
							holder.iconViews[4].setVisibility(View.GONE);
						}
					}
					break;
				// Other trend modes have no moving-average arrow, so all five icons are hidden.
				default:
					holder.iconViews[0].setVisibility(View.GONE);
					holder.iconViews[1].setVisibility(View.GONE);
					holder.iconViews[2].setVisibility(View.GONE);
					holder.iconViews[3].setVisibility(View.GONE);
					holder.iconViews[4].setVisibility(View.GONE);
					
					break;
				}
				
				break;
			// Hides the number and all five icons.
			case 3:
				/* Show no trend */
				
				holder.valueView.setVisibility(View.GONE);
				
				holder.iconViews[0].setVisibility(View.GONE);
				holder.iconViews[1].setVisibility(View.GONE);
				holder.iconViews[2].setVisibility(View.GONE);
				holder.iconViews[3].setVisibility(View.GONE);
				holder.iconViews[4].setVisibility(View.GONE);
				
				break;
			// Same neighbour search and icon thresholds as the numeric mode, without the number.
			default:
				{
					/* Arrow only */
					
					holder.valueView.setVisibility(View.GONE);
					
					double difVal = 0;
					
					switch (this.trendMode) {
					case 1:
						{
							double lastWeightTREE = -1;
							
							while (lastWeightTREE < 0 && cursor.moveToPrevious()) {
								lastWeightTREE = cursor.getDouble(this.weightColumn);
							}
							
							if (lastWeightTREE >= 0) {
								difVal = weight - lastWeightTREE;
							}
						}
						break;
					case 2:
						{
							double lastWeightTREE = -1;
							
							while (lastWeightTREE < 0 && cursor.moveToPrevious()) {
								lastWeightTREE = cursor.getDouble(this.weightColumn);
							}
							
							if (lastWeightTREE >= 0) {
								difVal = weight - lastWeightTREE;
							}
						}
						break;
					case 3:
						{
							double lastWeightTREE = -1;
							
							while (lastWeightTREE < 0 && cursor.moveToPrevious()) {
								lastWeightTREE = cursor.getDouble(this.weightColumn);
							}
							
							if (lastWeightTREE >= 0) {
								difVal = weight - lastWeightTREE;
							}
						}
						break;
					default:
						{
							double lastWeightTREE = -1;
							
							while (lastWeightTREE < 0 && cursor.moveToNext()) {
								lastWeightTREE = cursor.getDouble(this.weightColumn);
							}
							
							if (lastWeightTREE >= 0) {
								difVal = weight - lastWeightTREE;
							}
						}
						break;
					}
					
					if (difVal > 1E06) {
						holder.iconViews[0].setVisibility(View.GONE);
						holder.iconViews[1].setVisibility(View.GONE);
						holder.iconViews[2].setVisibility(View.GONE);
						holder.iconViews[3].setVisibility(View.GONE);
						holder.iconViews[4].setVisibility(View.VISIBLE);
					} else if (difVal > 0) {
						holder.iconViews[0].setVisibility(View.GONE);
						holder.iconViews[1].setVisibility(View.GONE);
						holder.iconViews[2].setVisibility(View.GONE);
						holder.iconViews[3].setVisibility(View.VISIBLE);
						holder.iconViews[4].setVisibility(View.GONE);
					} else if (difVal < -1E06) {
						holder.iconViews[0].setVisibility(View.VISIBLE);
						holder.iconViews[1].setVisibility(View.GONE);
						holder.iconViews[2].setVisibility(View.GONE);
						holder.iconViews[3].setVisibility(View.GONE);
						holder.iconViews[4].setVisibility(View.GONE);
					} else if (difVal < 0) {
						holder.iconViews[0].setVisibility(View.GONE);
						holder.iconViews[1].setVisibility(View.VISIBLE);
						holder.iconViews[2].setVisibility(View.GONE);
						holder.iconViews[3].setVisibility(View.GONE);
						holder.iconViews[4].setVisibility(View.GONE);
					} else {
						holder.iconViews[0].setVisibility(View.GONE);
						holder.iconViews[1].setVisibility(View.GONE);
						holder.iconViews[2].setVisibility(View.VISIBLE);
						holder.iconViews[3].setVisibility(View.GONE);
						holder.iconViews[4].setVisibility(View.GONE);
					}
				}
				break;
			}
		} else {
			/* Weight is < 0 -> no value */
			
			String decimals;
			
			// With no weight every unit shows "-" with its label, and unit 4 keeps the sub view to
			// show "<label 4> -". decimals is still chosen because the change label below prints a
			// difference taken from other rows.
			switch (this.weightUnit) {
			case 0:
			case 1:
				decimals = "%.2f";
				
				holder.weightView.setText("-");
				holder.weightSubView.setVisibility(View.GONE);
				
				holder.unitView.setText(this.unitLabels[3][this.weightUnit]);
				
				break;
			case 2:
				decimals = "%.1f";
				
				holder.weightView.setText("-");
				holder.weightSubView.setVisibility(View.GONE);
				
				holder.unitView.setText(this.unitLabels[3][2]);
				
				break;
			// Unit 4 uses its own whole-and-remainder texts, so its pattern stays empty.
			case 4:
				decimals = "";
				
				holder.weightView.setText("-");
				holder.weightSubView.setVisibility(View.VISIBLE);
				
				holder.weightSubView.setText(String.format(" %s -", this.unitLabels[3][4]));
				holder.unitView.setText(this.unitLabels[3][1]);
				
				break;
			// Unit 3 and any other unit fall here and take their label from the weight row by the
			// unit index.
			default:
				decimals = "%.0f";
				
				holder.weightView.setText("-");
				holder.weightSubView.setVisibility(View.GONE);
				
				holder.unitView.setText(this.unitLabels[3][this.weightUnit]);
				
				break;
			}
			
			// Details and the change label follow showDetails the same way as for rows with a
			// weight.
			if (!this.showDetails) {
				holder.containerLayout.setVisibility(View.GONE);
				holder.labelView.setVisibility(View.GONE);
			} else {
				holder.containerLayout.setVisibility(View.VISIBLE);
				
				// BMI and estimated body fat need a weight, so they show "-". Saved body fat and
				// custom items come from their own columns and are shown as usual.
				switch (this.customItemIds[0]) {
				case -4:
					/* Deactivated item */
					
					holder.iconGrid[0][0].setVisibility(View.GONE);
					holder.iconGrid[0][1].setVisibility(View.GONE);
					holder.iconGrid[0][2].setVisibility(View.GONE);
					holder.iconGrid[0][3].setVisibility(View.GONE);
					holder.extraViews[0].setVisibility(View.GONE);
					
					break;
				case -3:
					/* Saved bodyfat */
					
					double bodyfat = cursor.getDouble(this.bodyfatColumn);
					
					if (bodyfat > 0) {
						holder.extraViews[0].setText(String.format("%.1f%%", Double.valueOf(bodyfat)));
					} else {
						holder.extraViews[0].setText("-");
					}
					
					holder.iconGrid[0][0].setVisibility(View.GONE);
					holder.iconGrid[0][1].setVisibility(View.GONE);
					holder.iconGrid[0][2].setVisibility(View.VISIBLE);
					holder.iconGrid[0][3].setVisibility(View.GONE);
					holder.extraViews[0].setVisibility(View.VISIBLE);
					
					break;
				case -2:
					/* Estimated bodyfat - needs a weight */
					
					holder.extraViews[0].setText("-");
					holder.iconGrid[0][0].setVisibility(View.GONE);
					holder.iconGrid[0][1].setVisibility(View.VISIBLE);
					holder.iconGrid[0][2].setVisibility(View.GONE);
					holder.iconGrid[0][3].setVisibility(View.GONE);
					holder.extraViews[0].setVisibility(View.VISIBLE);
					
					break;
				case -1:
					/* BMI - needs a weight */
					
					holder.extraViews[0].setText("-");
					
					holder.iconGrid[0][0].setVisibility(View.VISIBLE);
					holder.iconGrid[0][1].setVisibility(View.GONE);
					holder.iconGrid[0][2].setVisibility(View.GONE);
					holder.iconGrid[0][3].setVisibility(View.GONE);
					holder.extraViews[0].setVisibility(View.VISIBLE);
					
					break;
				default:
					double customItem = cursor.getDouble(this.customDetailColumns[0]);
					
					if (customItem >= 0) {
						holder.extraViews[0].setText(this.formatWeight(customItem, this.customItemTypes[0],
								this.customItemSubtypes[0]));
					} else {
						holder.extraViews[0].setText("-");
					}
					
					holder.iconGrid[0][0].setVisibility(View.GONE);
					holder.iconGrid[0][1].setVisibility(View.GONE);
					holder.iconGrid[0][2].setVisibility(View.GONE);
					holder.iconGrid[0][3].setVisibility(View.VISIBLE);
					holder.extraViews[0].setVisibility(View.VISIBLE);
					
					break;
				}
				
				switch (this.customItemIds[1]) {
				case -4:
					/* Deactivated item */
					
					holder.iconGrid[1][0].setVisibility(View.GONE);
					holder.iconGrid[1][1].setVisibility(View.GONE);
					holder.iconGrid[1][2].setVisibility(View.GONE);
					holder.iconGrid[1][3].setVisibility(View.GONE);
					holder.extraViews[1].setVisibility(View.GONE);
					
					break;
				case -3:
					/* Saved bodyfat */
					
					double bodyfat = cursor.getDouble(this.bodyfatColumn);
					
					if (bodyfat > 0) {
						holder.extraViews[1].setText(String.format("%.1f%%", Double.valueOf(bodyfat)));
					} else {
						holder.extraViews[1].setText("-");
					}
					
					holder.iconGrid[1][0].setVisibility(View.GONE);
					holder.iconGrid[1][1].setVisibility(View.GONE);
					holder.iconGrid[1][2].setVisibility(View.VISIBLE);
					holder.iconGrid[1][3].setVisibility(View.GONE);
					holder.extraViews[1].setVisibility(View.VISIBLE);
					
					break;
				case -2:
					/* Estimated bodyfat - needs a weight */
					
					holder.extraViews[1].setText("-");
					
					holder.iconGrid[1][0].setVisibility(View.GONE);
					holder.iconGrid[1][1].setVisibility(View.VISIBLE);
					holder.iconGrid[1][2].setVisibility(View.GONE);
					holder.iconGrid[1][3].setVisibility(View.GONE);
					holder.extraViews[1].setVisibility(View.VISIBLE);
					
					break;
				case -1:
					/* BMI - needs a weight */
					
					holder.extraViews[1].setText("-");
					
					holder.iconGrid[1][0].setVisibility(View.VISIBLE);
					holder.iconGrid[1][1].setVisibility(View.GONE);
					holder.iconGrid[1][2].setVisibility(View.GONE);
					holder.iconGrid[1][3].setVisibility(View.GONE);
					holder.extraViews[1].setVisibility(View.VISIBLE);
					
					break;
				default:
					double customItem = cursor.getDouble(this.customDetailColumns[1]);
					
					if (customItem >= 0) {
						holder.extraViews[1].setText(this.formatWeight(customItem, this.customItemTypes[1],
								this.customItemSubtypes[1]));
					} else {
						holder.extraViews[1].setText("-");
					}
					
					holder.iconGrid[1][0].setVisibility(View.GONE);
					holder.iconGrid[1][1].setVisibility(View.GONE);
					holder.iconGrid[1][2].setVisibility(View.GONE);
					holder.iconGrid[1][3].setVisibility(View.VISIBLE);
					holder.extraViews[1].setVisibility(View.VISIBLE);
					
					break;
				}
				
				switch (this.customItemIds[2]) {
				case -4:
					/* Deactivated item */
					
					holder.iconGrid[2][0].setVisibility(View.GONE);
					holder.iconGrid[2][1].setVisibility(View.GONE);
					holder.iconGrid[2][2].setVisibility(View.GONE);
					holder.iconGrid[2][3].setVisibility(View.GONE);
					holder.extraViews[2].setVisibility(View.GONE);
					
					break;
				case -3:
					/* Saved bodyfat */
					
					double bodyfat = cursor.getDouble(this.bodyfatColumn);
					
					if (bodyfat > 0) {
						holder.extraViews[2].setText(String.format("%.1f%%", Double.valueOf(bodyfat)));
					} else {
						holder.extraViews[2].setText("-");
					}
					
					holder.iconGrid[2][0].setVisibility(View.GONE);
					holder.iconGrid[2][1].setVisibility(View.GONE);
					holder.iconGrid[2][2].setVisibility(View.VISIBLE);
					holder.iconGrid[2][3].setVisibility(View.GONE);
					holder.extraViews[2].setVisibility(View.VISIBLE);
					
					break;
				case -2:
					/* Estimated bodyfat - needs a weight */
					
					holder.extraViews[2].setText("-");
					
					holder.iconGrid[2][0].setVisibility(View.GONE);
					holder.iconGrid[2][1].setVisibility(View.VISIBLE);
					holder.iconGrid[2][2].setVisibility(View.GONE);
					holder.iconGrid[2][3].setVisibility(View.GONE);
					holder.extraViews[2].setVisibility(View.VISIBLE);
					
					break;
				case -1:
					/* BMI - needs a weight */
					
					holder.extraViews[2].setText("-");
					
					holder.iconGrid[2][0].setVisibility(View.VISIBLE);
					holder.iconGrid[2][1].setVisibility(View.GONE);
					holder.iconGrid[2][2].setVisibility(View.GONE);
					holder.iconGrid[2][3].setVisibility(View.GONE);
					holder.extraViews[2].setVisibility(View.VISIBLE);
					
					break;
				default:
					double customItem = cursor.getDouble(this.customDetailColumns[2]);
					
					if (customItem >= 0) {
						holder.extraViews[2].setText(this.formatWeight(customItem, this.customItemTypes[2],
								this.customItemSubtypes[2]));
					} else {
						holder.extraViews[2].setText("-");
					}
					
					holder.iconGrid[2][0].setVisibility(View.GONE);
					holder.iconGrid[2][1].setVisibility(View.GONE);
					holder.iconGrid[2][2].setVisibility(View.GONE);
					holder.iconGrid[2][3].setVisibility(View.VISIBLE);
					holder.extraViews[2].setVisibility(View.VISIBLE);
					
					break;
				}
				
				/*
				 * Change label: as this record has no weight, the nearest following record with a weight
				 * is compared with the start weight or the record at the other end of the list.
				 */
				switch (this.trendMode) {
				case 0:
					// nextWeight is the nearest later record with a weight. It stays -1 when there
					// is none, and then no record has a weight and the difference is 0.
					if (cursor.isFirst()) {
						double nextWeight = -1;
						
						// The walk leaves the cursor on that later row; moveToFirst below brings
						// it back.
						while (nextWeight < 0 && cursor.moveToNext()) {
							nextWeight = cursor.getDouble(this.weightColumn);
						}
						
						double difference;
						
						// Falls back to the weighted row nearest the other end when there is no
						// start weight or no later weight.
						if (this.startWeight < 0 || nextWeight < 0) {
							cursor.moveToLast();
							
							double lastWeight = cursor.getDouble(this.weightColumn);
							
							while (lastWeight < 0 && cursor.moveToPrevious()) {
								lastWeight = cursor.getDouble(this.weightColumn);
							}
							
							difference = nextWeight - lastWeight;
						} else {
							difference = nextWeight - this.startWeight;
						}
						
						// Returns to this first row, whichever path ran, before the trend code.
						cursor.moveToFirst();
						
						if (this.weightUnit == 4) {
							double sumGS = UnitConverter.convertWeight(difference, 5, 4);
							
							String stTest1;
							
							if (difference > 0) {
								double diffFpT = Math.floor(sumGS);
								
								/* Positive change -> add + */
								stTest1 = String.format("+%.0f %s %.1f %s", diffFpT, this.unitLabels[3][4],
										UnitConverter.convertWeight(sumGS - diffFpT, 4, 1), this.unitLabels[3][1]);
							} else if (difference < 0) {
								double fpT = Math.ceil(sumGS);
								
								stTest1 = String.format("-%.0f %s %.1f %s", Math.abs(fpT), this.unitLabels[3][4],
										Math.abs(UnitConverter.convertWeight(sumGS - fpT, 4, 1)),
										this.unitLabels[3][1]);
							} else {
								/* No change */
								stTest1 = String.format("0 %s 0.0 %s", this.unitLabels[3][4], this.unitLabels[3][1]);
							}
							
							holder.labelView.setText(stTest1);
						} else if (difference > 0) {
							/* Positive change -> add + */
							holder.labelView.setText(String.format("+" + decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						} else {
							/* Negative change -> use minus coming from number formatter */
							holder.labelView.setText(String.format(decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						}
						
						holder.labelView.setVisibility(View.VISIBLE);
					} else {
						holder.labelView.setVisibility(View.GONE);
					}
					
					break;
				// Mode 1 mirrors mode 0 for the last row: nextWeight is the nearest earlier row
				// with a weight, and the fallback walks forward from the first row.
				case 1:
					if (cursor.isLast()) {
						double nextWeight = -1;
						
						while (nextWeight < 0 && cursor.moveToPrevious()) {
							nextWeight = cursor.getDouble(this.weightColumn);
						}
						
						double difference;
						
						if (this.startWeight < 0 || nextWeight < 0) {
							cursor.moveToFirst();
							
							double lastWeight = cursor.getDouble(this.weightColumn);
							
							while (lastWeight < 0 && cursor.moveToNext()) {
								lastWeight = cursor.getDouble(this.weightColumn);
							}
							
							difference = nextWeight - lastWeight;
						} else {
							difference = nextWeight - this.startWeight;
						}
						
						// Returns to this last row, whichever path ran.
						cursor.moveToLast();
						
						if (this.weightUnit == 4) {
							double sumGS = UnitConverter.convertWeight(difference, 5, 4);
							
							String stTest1;
							
							if (difference > 0) {
								double diffFpT = Math.floor(sumGS);
								
								/* Positive change -> add + */
								stTest1 = String.format("+%.0f %s %.1f %s", diffFpT, this.unitLabels[3][4],
										UnitConverter.convertWeight(sumGS - diffFpT, 4, 1), this.unitLabels[3][1]);
							} else if (difference < 0) {
								double fpT = Math.ceil(sumGS);
								
								stTest1 = String.format("-%.0f %s %.1f %s", Math.abs(fpT), this.unitLabels[3][4],
										Math.abs(UnitConverter.convertWeight(sumGS - fpT, 4, 1)),
										this.unitLabels[3][1]);
							} else {
								/* No change */
								stTest1 = String.format("0 %s 0.0 %s", this.unitLabels[3][4], this.unitLabels[3][1]);
							}
							
							holder.labelView.setText(stTest1);
						} else if (difference > 0) {
							/* Positive change -> add + */
							holder.labelView.setText(String.format("+" + decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						} else {
							/* Negative change -> use minus coming from number formatter */
							holder.labelView.setText(String.format(decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						}
						
						holder.labelView.setVisibility(View.VISIBLE);
					} else {
						holder.labelView.setVisibility(View.GONE);
					}
					
					break;
				// Mode 2 runs the same steps as mode 1.
				case 2:
					if (cursor.isLast()) {
						double nextWeight = -1;
						
						while (nextWeight < 0 && cursor.moveToPrevious()) {
							nextWeight = cursor.getDouble(this.weightColumn);
						}
						
						double difference;
						
						if (this.startWeight < 0 || nextWeight < 0) {
							cursor.moveToFirst();
							
							double lastWeight = cursor.getDouble(this.weightColumn);
							
							while (lastWeight < 0 && cursor.moveToNext()) {
								lastWeight = cursor.getDouble(this.weightColumn);
							}
							
							difference = nextWeight - lastWeight;
						} else {
							difference = nextWeight - this.startWeight;
						}
						
						cursor.moveToLast();
						
						if (this.weightUnit == 4) {
							double sumGS = UnitConverter.convertWeight(difference, 5, 4);
							
							String stTest1;
							
							if (difference > 0) {
								double diffFpT = Math.floor(sumGS);
								
								/* Positive change -> add + */
								stTest1 = String.format("+%.0f %s %.1f %s", diffFpT, this.unitLabels[3][4],
										UnitConverter.convertWeight(sumGS - diffFpT, 4, 1), this.unitLabels[3][1]);
							} else if (difference < 0) {
								double fpT = Math.ceil(sumGS);
								
								stTest1 = String.format("-%.0f %s %.1f %s", Math.abs(fpT), this.unitLabels[3][4],
										Math.abs(UnitConverter.convertWeight(sumGS - fpT, 4, 1)),
										this.unitLabels[3][1]);
							} else {
								/* No change */
								stTest1 = String.format("0 %s 0.0 %s", this.unitLabels[3][4], this.unitLabels[3][1]);
							}
							
							holder.labelView.setText(stTest1);
						} else if (difference > 0) {
							/* Positive change -> add + */
							holder.labelView.setText(String.format("+" + decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						} else {
							/* Negative change -> use minus coming from number formatter */
							holder.labelView.setText(String.format(decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						}
						
						holder.labelView.setVisibility(View.VISIBLE);
					} else {
						holder.labelView.setVisibility(View.GONE);
					}
					
					break;
				// Mode 3 runs the same steps as mode 0.
				case 3:
					if (cursor.isFirst()) {
						double nextWeight = -1;
						
						while (nextWeight < 0 && cursor.moveToNext()) {
							nextWeight = cursor.getDouble(this.weightColumn);
						}
						
						double difference;
						
						if (this.startWeight < 0 || nextWeight < 0) {
							cursor.moveToLast();
							
							double lastWeight = cursor.getDouble(this.weightColumn);
							
							while (lastWeight < 0 && cursor.moveToPrevious()) {
								lastWeight = cursor.getDouble(this.weightColumn);
							}
							
							difference = nextWeight - lastWeight;
						} else {
							difference = nextWeight - this.startWeight;
						}
						
						cursor.moveToFirst();
						
						if (this.weightUnit == 4) {
							double sumGS = UnitConverter.convertWeight(difference, 5, 4);
							
							String stTest1;
							
							if (difference > 0) {
								double diffFpT = Math.floor(sumGS);
								
								/* Positive change -> add + */
								stTest1 = String.format("+%.0f %s %.1f %s", diffFpT, this.unitLabels[3][4],
										UnitConverter.convertWeight(sumGS - diffFpT, 4, 1), this.unitLabels[3][1]);
							} else if (difference < 0) {
								double fpT = Math.ceil(sumGS);
								
								stTest1 = String.format("-%.0f %s %.1f %s", Math.abs(fpT), this.unitLabels[3][4],
										Math.abs(UnitConverter.convertWeight(sumGS - fpT, 4, 1)),
										this.unitLabels[3][1]);
							} else {
								/* No change */
								stTest1 = String.format("0 %s 0.0 %s", this.unitLabels[3][4], this.unitLabels[3][1]);
							}
							
							holder.labelView.setText(stTest1);
						} else if (difference > 0) {
							/* Positive change -> add + */
							holder.labelView.setText(String.format("+" + decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						} else {
							/* Negative change -> use minus coming from number formatter */
							holder.labelView.setText(String.format(decimals + " " +
									this.unitLabels[3][this.weightUnit],
									UnitConverter.convertWeight(difference, 5, this.weightUnit)));
						}
						
						holder.labelView.setVisibility(View.VISIBLE);
					} else {
						holder.labelView.setVisibility(View.GONE);
					}
					
					break;
				default:
					holder.labelView.setVisibility(View.GONE);
					
					break;
				}
			}
			
			// Without a weight there is no trend, so every mode except 3 hides the number and
			// shows only the no-change icon.
			switch (this.displayMode) {
			case 3:
				/* Show no trend */
				holder.valueView.setVisibility(View.GONE);
				
				holder.iconViews[0].setVisibility(View.GONE);
				holder.iconViews[1].setVisibility(View.GONE);
				holder.iconViews[2].setVisibility(View.GONE);
				holder.iconViews[3].setVisibility(View.GONE);
				holder.iconViews[4].setVisibility(View.GONE);
				
				break;
			default:
				holder.valueView.setVisibility(View.GONE);
				
				/* No weight -> show the no change icon */
				holder.iconViews[0].setVisibility(View.GONE);
				holder.iconViews[1].setVisibility(View.GONE);
				holder.iconViews[2].setVisibility(View.VISIBLE);
				holder.iconViews[3].setVisibility(View.GONE);
				holder.iconViews[4].setVisibility(View.GONE);
				
				break;
			}
		}
	}
	
	/**
	 * Count of selected entries.
	 * @return The amount of currently selected entries.
	 */
	public int getSelectedCount() {
		return this.selectedIds.size();
	}
	
	/**
	 * Ids of all selected entries.
	 * @return Long-Array containing the stored ids.
	 */
	public long[] getSelectedIds() {
		// Copies the ids into a new array in HashSet iteration order, which is not the order in
		// which they were selected.
		HashSet set = this.selectedIds;
		long[] result = new long[set.size()];
		
		int i = 0;
		
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			// Entries are boxed Long values, as stored by toggleSelection and setSelectedIds.
			result[i] = ((Long) iterator.next()).longValue();
			i++;
		}
		
		return result;
	}
	
	/**
	 * Id of the selected entry.
	 * @return The id of the first selected entry, or -1 if none is selected.
	 */
	public long getFirstSelectedId() {
		// Returned unchanged when nothing is selected.
		long result = -1L;
		
		// Takes whichever id the HashSet iterator yields first, so with several ids selected the
		// choice follows the set's order, not the order of selection.
		for (Iterator iterator = selectedIds.iterator(); iterator.hasNext();) {
			Long id = ((Long) iterator.next());
			result = id.longValue();
            break;
		}
		
		return result;
	}
	
	/**
	 * Inflates the row without attaching it to parent and caches every child view in a
	 * RecordViewHolder, so bindView can reach them without repeated lookups.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = this.inflater.inflate(R.layout.ui_home_list_entry_row, parent, false);
		
		/* Holder object containing all views for recycling */
		RecordViewHolder holder = new RecordViewHolder();
		
		holder.dateView = (TextView) view.findViewById(R.id.home_rowDateDay);
		holder.monthView = (TextView) view.findViewById(R.id.home_rowDateMonth);
		holder.yearView = (TextView) view.findViewById(R.id.home_rowDateYear);
		
		holder.hourView = (TextView) view.findViewById(R.id.home_rowDateTimeMain);
		holder.minuteView = (TextView) view.findViewById(R.id.home_rowDateTimeSub);
		
		holder.weightView = (TextView) view.findViewById(R.id.home_rowWeightMain);
		holder.weightSubView = (TextView) view.findViewById(R.id.home_rowWeightSub);
		holder.unitView = (TextView) view.findViewById(R.id.home_rowWeightUnit);
		
		// Detail text views by slot, matching the slot order of customItemIds.
		holder.extraViews = new TextView[3];
		
		holder.extraViews[0] = (TextView) view.findViewById(R.id.home_rowDetailOne);
		holder.extraViews[1] = (TextView) view.findViewById(R.id.home_rowDetailTwo);
		holder.extraViews[2] = (TextView) view.findViewById(R.id.home_rowDetailThree);
		
		holder.labelView = (TextView) view.findViewById(R.id.home_rowGainLoss);
		holder.valueView = (TextView) view.findViewById(R.id.home_rowGainLossEntries);
		
		holder.dividerView = view.findViewById(R.id.home_rowMonthColor);
		holder.separatorView = view.findViewById(R.id.home_rowDateDelimiter);
		
		holder.containerLayout = (LinearLayout) view.findViewById(R.id.home_rowLayoutAdditionalInfo);
		holder.noteIcon = (ImageView) view.findViewById(R.id.home_rowNote);
		
		holder.leftIcon = (ImageView) view.findViewById(R.id.home_rowPhoto);
		holder.rightIcon = (ImageView) view.findViewById(R.id.home_rowCustomItem);
		
		// The index order matters: bindView treats 0 as a large fall, 2 as no change and 4 as a
		// large rise.
		holder.iconViews = new ImageView[5];
		holder.iconViews[0] = (ImageView) view.findViewById(R.id.home_rowTrendMajorDown);
		holder.iconViews[1] = (ImageView) view.findViewById(R.id.home_rowTrendMinorDown);
		holder.iconViews[2] = (ImageView) view.findViewById(R.id.home_rowTrendNoChange);
		holder.iconViews[3] = (ImageView) view.findViewById(R.id.home_rowTrendMinorUp);
		holder.iconViews[4] = (ImageView) view.findViewById(R.id.home_rowTrendMajorUp);
		
		// The first index is the detail slot. The second is the kind: 0 BMI, 1 estimated body fat,
		// 2 saved body fat, 3 custom item, matching the cases in bindView.
		holder.iconGrid = new ImageView[3][];
		
		holder.iconGrid[0] = new ImageView[4];
		holder.iconGrid[0][0] = (ImageView) view.findViewById(R.id.home_rowDetailOneIconBmi);
		holder.iconGrid[0][1] = (ImageView) view.findViewById(R.id.home_rowDetailOneIconBodyfatEst);
		holder.iconGrid[0][2] = (ImageView) view.findViewById(R.id.home_rowDetailOneIconBodyfatCalc);
		holder.iconGrid[0][3] = (ImageView) view.findViewById(R.id.home_rowDetailOneIconCustom);
		
		holder.iconGrid[1] = new ImageView[4];
		holder.iconGrid[1][0] = (ImageView) view.findViewById(R.id.home_rowDetailTwoIconBmi);
		holder.iconGrid[1][1] = (ImageView) view.findViewById(R.id.home_rowDetailTwoIconBodyfatEst);
		holder.iconGrid[1][2] = (ImageView) view.findViewById(R.id.home_rowDetailTwoIconBodyfatCalc);
		holder.iconGrid[1][3] = (ImageView) view.findViewById(R.id.home_rowDetailTwoIconCustom);
		
		holder.iconGrid[2] = new ImageView[4];
		holder.iconGrid[2][0] = (ImageView) view.findViewById(R.id.home_rowDetailThreeIconBmi);
		holder.iconGrid[2][1] = (ImageView) view.findViewById(R.id.home_rowDetailThreeIconBodyfatEst);
		holder.iconGrid[2][2] = (ImageView) view.findViewById(R.id.home_rowDetailThreeIconBodyfatCalc);
		holder.iconGrid[2][3] = (ImageView) view.findViewById(R.id.home_rowDetailThreeIconCustom);
		
		// Hidden by bindView while selection mode is on.
		holder.badgeIcon = (ImageView) view.findViewById(R.id.home_rowArrow);
		
		/* Set holder as view object tag, to get field easy without find View by id */
		view.setTag(holder);
		
		// The tag set here is what bindView casts back to reach the cached views.
		return view;
	}
	
}
