/*
 * Binds weight records from a cursor to list rows for PickWeightRecordActivity.
 * changeCursorWithUnit must be called with each new cursor: it caches the weight and date column
 * indexes and the display unit that bindView relies on. newView inflates a row and stores a
 * WeightRecordRowHolder in its tag. bindView parses the stored date, shows the day, month, year,
 * time, month color and weekday separator, and formats the weight for the chosen unit. As a side
 * effect, bindView writes the month label and translucent month color of the last bound row into
 * static fields of PickWeightRecordActivity, which the scroll overlay reads.
 */
package com.brinoto.android.weightmeter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeterfree.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

class WeightRecordCursorAdapter extends CursorAdapter {

  private final LayoutInflater inflater;
  /**
   * Labels indexed by display unit; the stone-and-pound layout also uses index 4 as a separator
   * and index 1 as its unit label.
   */
  private final String[] unitLabels;
  /**
   * Parses stored text such as "yyyy-MM-dd HH:mm:ss.SSS" as GMT, while calendar renders it in the
   * device zone. For example, 23:30 GMT displays as 01:30 on the next day in a zone two hours
   * ahead.
   */
  private final SimpleDateFormat dateFormat;
  /**
   * Twelve colors indexed by Calendar.MONTH, January being 0; monthTransColors is the translucent
   * set fed to the scroll overlay.
   */
  private final int[] monthColors;
  private final int[] monthTransColors;
  /**
   * One shared Calendar for all rows. If a date cannot be parsed, the row shows the previous row's
   * date, or the construction time for the first row.
   */
  private final Calendar calendar;
  private int weightColumnIndex;
  private int dateColumnIndex;
  private int displayUnit;
  
  public WeightRecordCursorAdapter(final Context context, final Cursor c, final int flags) {
    super(context, c, flags);

    inflater = LayoutInflater.from(context);

    final Resources localResources = context.getResources();
    unitLabels = localResources.getStringArray(R.array.array_weightUnits);
    // NOTE: that dateFormat is used to PARSE the date, its
    // formatting is to interpret the text of the database source.
    // It does not unfortunately match the ISO 8601 specification!
    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    monthColors = new int[]{localResources.getColor(R.color.month_january), localResources.getColor(R.color.month_february), localResources.getColor(R.color.month_march), localResources.getColor(R.color.month_april), localResources.getColor(R.color.month_may), localResources.getColor(R.color.month_june), localResources.getColor(R.color.month_july), localResources.getColor(R.color.month_august), localResources.getColor(R.color.month_september), localResources.getColor(R.color.month_october), localResources.getColor(R.color.month_november), localResources.getColor(R.color.month_december)};
    monthTransColors = new int[]{localResources.getColor(R.color.month_january_trans), localResources.getColor(R.color.month_february_trans), localResources.getColor(R.color.month_march_trans), localResources.getColor(R.color.month_april_trans), localResources.getColor(R.color.month_may_trans), localResources.getColor(R.color.month_june_trans), localResources.getColor(R.color.month_july_trans), localResources.getColor(R.color.month_august_trans), localResources.getColor(R.color.month_september_trans), localResources.getColor(R.color.month_october_trans), localResources.getColor(R.color.month_november_trans), localResources.getColor(R.color.month_december_trans)};
    calendar = Calendar.getInstance();
    calendar.setTimeZone(TimeZone.getDefault());
  }
  
  /**
   * Column lookups happen only for a non-null cursor, so a null cursor keeps the old indexes and
   * unit. swapCursor returns the previous cursor without closing it, so the caller owns it.
   */
  public Cursor changeCursorWithUnit(final Cursor cursor, final int displayUnit) {
    if (cursor != null) {
      weightColumnIndex = cursor.getColumnIndex("weight");
      dateColumnIndex = cursor.getColumnIndex("date");
      this.displayUnit = displayUnit;
    }
    return super.swapCursor(cursor);
  }

  @SuppressLint("DefaultLocale")
  @Override
  public void bindView(final View view, final Context context, final Cursor cursor) {
    // The indexes come from changeCursorWithUnit; getColumnIndex gives -1 if the column is
    // missing.
    final double weight = cursor.getDouble(weightColumnIndex);
    final String datestr = cursor.getString(dateColumnIndex);

    final WeightRecordRowHolder holder = (WeightRecordRowHolder) view.getTag();
    try {
      calendar.setTime(dateFormat.parse(datestr));
    } catch (ParseException ignoreMe) {
      // keep the previously set date
    }
    // Clamped to 0..11 so it always indexes the twelve-entry color arrays.
    int dayColor = calendar.get(Calendar.MONTH);
    if (dayColor < 0) {
      dayColor = 0;
    }
    if (dayColor > 11) {
      dayColor = 11;
    }
    holder.monthColorView.setBackgroundColor(monthColors[dayColor]);
    // Static fields hold whatever row was bound last, which is what the scroll overlay shows.
    PickWeightRecordActivity.sessionCount = monthTransColors[dayColor];
    holder.dayText.setText(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
    // %tb gives the abbreviated month name in the default locale, the reason for the DefaultLocale
    // suppression.
    final String montStr = String.format("%tb", calendar);
    holder.monthText.setText(montStr);
    final String yearStr = String.format("%04d", calendar.get(Calendar.YEAR));
    holder.yearText.setText(yearStr);
    PickWeightRecordActivity.pendingMessage = montStr + " " + yearStr;
    holder.timeMainText.setText(String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)));
    holder.timeSubText.setText(String.format(":%02d", calendar.get(Calendar.MINUTE)));

    // Any value other than Monday to Saturday falls through to the Sunday separator.
    switch (calendar.get(Calendar.DAY_OF_WEEK)) {
      case Calendar.MONDAY:
        holder.dateDelimiterView.setBackgroundResource(R.drawable.separator_01_mon);
        break;
      case Calendar.TUESDAY:
        holder.dateDelimiterView.setBackgroundResource(R.drawable.separator_02_tue);
        break;
      case Calendar.WEDNESDAY:
        holder.dateDelimiterView.setBackgroundResource(R.drawable.separator_03_wed);
        break;
      case Calendar.THURSDAY:
        holder.dateDelimiterView.setBackgroundResource(R.drawable.separator_04_thu);
        break;
      case Calendar.FRIDAY:
        holder.dateDelimiterView.setBackgroundResource(R.drawable.separator_05_fri);
        break;
      case Calendar.SATURDAY:
        holder.dateDelimiterView.setBackgroundResource(R.drawable.separator_06_sat);
        break;
      case Calendar.SUNDAY:
      default:
        holder.dateDelimiterView.setBackgroundResource(R.drawable.separator_07_sun);
        break;
    }

    // stored weights are in unit 5 and get converted to the display unit
    if (weight >= 0) {
      switch (displayUnit) {
        case 0:
          // "%.2f" always leaves a separator and two digits, so the last three characters split
          // off the fraction. For example, 72.456 becomes "72.46", shown as "72" and ".46".
          final String kgStr = String.format("%.2f", UnitConverter.convertWeight(weight, 5, 0));
          holder.weightMainText.setText(kgStr.substring(0, kgStr.length() - 3));
          holder.weightSubText.setVisibility(View.VISIBLE);
          holder.weightSubText.setText(kgStr.substring(kgStr.length() - 3));
          holder.weightUnitText.setText(unitLabels[0]);
          break;
        case 1:
          final String lbStr = String.format("%.2f", UnitConverter.convertWeight(weight, 5, 1));
          holder.weightMainText.setText(lbStr.substring(0, lbStr.length() - 3));
          holder.weightSubText.setVisibility(View.VISIBLE);
          holder.weightSubText.setText(lbStr.substring(lbStr.length() - 3));
          holder.weightUnitText.setText(unitLabels[1]);
          break;
        case 2:
          // One decimal here, so two characters are split off; 11.4 becomes "11" and ".4".
          final String stStr = String.format("%.1f", UnitConverter.convertWeight(weight, 5, 2));
          holder.weightMainText.setText(stStr.substring(0, stStr.length() - 2));
          holder.weightSubText.setVisibility(View.VISIBLE);
          holder.weightSubText.setText(stStr.substring(stStr.length() - 2));
          holder.weightUnitText.setText(unitLabels[2]);
          break;
        case 3:
          holder.weightMainText.setText(String.format("%.0f", UnitConverter.convertWeight(weight, 5, 3)));
          holder.weightSubText.setVisibility(View.GONE);
          holder.weightUnitText.setText(unitLabels[3]);
          break;
        case 4:
          // The whole part goes in the main text. The fractional remainder is converted from unit
          // 4 to unit 1 and shown with one decimal after the unitLabels[4] separator.
          final double stlbsG = UnitConverter.convertWeight(weight, 5, 4);
          final double stlbsG0 = Math.floor(stlbsG);
          final double stlbsG1 = UnitConverter.convertWeight(stlbsG - stlbsG0, 4, 1);
          holder.weightMainText.setText(String.format("%.0f", stlbsG0));
          holder.weightSubText.setVisibility(View.VISIBLE);
          holder.weightSubText.setText(String.format(" %s %.1f", unitLabels[4], stlbsG1));
          holder.weightUnitText.setText(unitLabels[1]);
          break;
        // An unknown display unit shows the stored value rounded to a whole number, with label 5.
        default:
          holder.weightMainText.setText(String.format("%.0f", weight));
          holder.weightSubText.setVisibility(View.GONE);
          holder.weightUnitText.setText(unitLabels[5]);
          break;
      }
    } else {
      switch (displayUnit) {
        case 0:
          holder.weightMainText.setText("-");
          holder.weightSubText.setVisibility(View.GONE);
          holder.weightUnitText.setText(unitLabels[0]);
          break;
        case 1:
          holder.weightMainText.setText("-");
          holder.weightSubText.setVisibility(View.GONE);
          holder.weightUnitText.setText(unitLabels[1]);
          break;
        case 2:
          holder.weightMainText.setText("-");
          holder.weightSubText.setVisibility(View.GONE);
          holder.weightUnitText.setText(unitLabels[2]);
          break;
        case 3:
          holder.weightMainText.setText("-");
          holder.weightSubText.setVisibility(View.GONE);
          holder.weightUnitText.setText(unitLabels[3]);
          break;
        // This keeps the separator visible, so the row layout matches the positive case for unit
        // 4.
        case 4:
          holder.weightMainText.setText("-");
          holder.weightSubText.setVisibility(View.VISIBLE);
          holder.weightSubText.setText(String.format(" %s -", unitLabels[4]));
          holder.weightUnitText.setText(unitLabels[1]);
          break;
        default:
          holder.weightMainText.setText("-");
          holder.weightSubText.setVisibility(View.GONE);
          holder.weightUnitText.setText(unitLabels[5]);
          break;
      }
    }
  }

  @Override
  public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
    // The row is inflated without attaching it to the list; the ListView attaches it itself.
    final View localView = inflater.inflate(R.layout.ui_pick_weight_record_entry_row, parent, false);
    final WeightRecordRowHolder holder = new WeightRecordRowHolder();
    holder.monthColorView = localView.findViewById(R.id.pickWeightRecord_rowMonthColor);
    holder.dayText = (TextView) localView.findViewById(R.id.pickWeightRecord_rowDateDay);
    holder.monthText = (TextView) localView.findViewById(R.id.pickWeightRecord_rowDateMonth);
    holder.yearText = (TextView) localView.findViewById(R.id.pickWeightRecord_rowDateYear);
    holder.timeMainText = (TextView) localView.findViewById(R.id.pickWeightRecord_rowDateTimeMain);
    holder.timeSubText = (TextView) localView.findViewById(R.id.pickWeightRecord_rowDateTimeSub);
    holder.weightMainText = (TextView) localView.findViewById(R.id.pickWeightRecord_rowWeightMain);
    holder.weightSubText = (TextView) localView.findViewById(R.id.pickWeightRecord_rowWeightSub);
    holder.weightUnitText = (TextView) localView.findViewById(R.id.pickWeightRecord_rowWeightUnit);
    holder.dateDelimiterView = localView.findViewById(R.id.pickWeightRecord_rowDateDelimiter);
    // bindView reads this holder back from the tag instead of looking up each view again.
    localView.setTag(holder);
    return localView;
  }
}
