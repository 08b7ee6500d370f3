package com.brinoto.android.weightmeter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinoto.android.weightmeter.util.ImageLoader;
import com.brinoto.android.weightmeter.util.UnitConverter;
import com.brinoto.android.weightmeterfree.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The cursor adapter for the list of user photos.
 * 
 */
class UserPhotoListAdapter extends CursorAdapter {

	/**
	 * Parses the stored timestamps, which are GMT strings in the form "yyyy-MM-dd HH:mm:ss.SSS".
	 * The constructor sets it to GMT.
	 */
	private final SimpleDateFormat timestampFormat;
	private final LayoutInflater inflater;
	private ImageLoader imageLoader;

	/**
	 * Shared by every thumbnail. A size change replaces this object instead of changing it, so a
	 * view keeps its old params until it is bound again.
	 */
	private FrameLayout.LayoutParams imageLayoutParams;
	private final String[] weightUnits;

	/**
	 * Column indices are cached once per cursor in changeCursorWithOptions, and bindView reads
	 * them without a lookup. A missing column gives -1.
	 */
	private int photoUriColumn;
	private int dateColumn;
	private int weightColumn;

	private int dateStyle = 0; // 0=dd. MMM yyyy; 1=MMM dd. yyyy; 2=yyyy MMM dd.
	/**
	 * Holds the parsed date in the device's default zone, so the day shown is the local one. One
	 * instance is reused for every row.
	 */
	final Calendar calendar;

	private boolean showDate = true;
	private boolean showWeight = false;

	/**
	 * Used as an index into weightUnits, so it must lie inside that array, also for values above
	 * 4.
	 */
	private int weightUnit; // the selected weight unit

	private int thumbnailSize = 0;
	private int itemSpacing = 0;

	/**
	 * Creates a new user photo list adapter.
	 * 
	 * @param context
	 *            the context
	 * @param c
	 *            the cursor
	 * @param flags
	 *            the adapter flags
	 * @param imageLoader the image loader to load the images
	 */
	public UserPhotoListAdapter(Context context, Cursor c, int flags, ImageLoader imageLoader) {
		super(context, c, flags);
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
		weightUnits = context.getResources().getStringArray(R.array.array_weightUnits);
		imageLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		// Parsing in GMT and reading the fields through the local calendar can shift the day. For
		// example, 23:30 GMT shows as the next day in a zone two hours ahead.
		timestampFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getDefault());
	}

	public int getItemSpacing() {
		return itemSpacing;
	}
	
	/**
	 * Changes the cursor and sets several options.
	 * 
	 * @param cursor the new cursor
	 * @param weightUnit the weight unit
	 * @param dateStyle the date style to use
	 * @param showDate 1 to show the date, 0 otherwise
	 * @param showWeight 1 to show the weight, 0 otherwise
	 * @return the old cursor
	 */
	public Cursor changeCursorWithOptions(Cursor cursor, int weightUnit, int dateStyle, int showDate, int showWeight) {
		// A null cursor is still swapped in, but the cached indices and options stay unchanged.
		if (cursor != null) {
			this.photoUriColumn = cursor.getColumnIndex("photo_uri");
			this.dateColumn = cursor.getColumnIndex("date");			
			this.weightColumn = cursor.getColumnIndex("weight");
			this.weightUnit = weightUnit;
			this.dateStyle = dateStyle;
			this.showDate = showDate == 1 ? true : false;
			this.showWeight = showWeight == 1 ? true : false;
		}
		// The old cursor is returned without being closed; closing it is up to the caller.
		return this.swapCursor(cursor);
	}
	
	/**
	 * Sets the thumbnail size.
	 * 
	 * @param thumbnailSize the new thumbnail size
	 */
	public void setThumbnailSize(int thumbnailSize) {
		// The same size skips building new params and refreshing the list.
		if (thumbnailSize != this.thumbnailSize) {
			this.thumbnailSize = thumbnailSize;
			imageLayoutParams = new FrameLayout.LayoutParams(this.thumbnailSize, this.thumbnailSize);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Whether to show the date text view or not.
	 * 
	 * @param showDate true to show the date text view, false otherwise
	 */
	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Sets the space between two items.
	 * 
	 * @param itemSpacing the space between two items
	 */
	public void setItemSpacing(int itemSpacing) {
		// Only stored for getItemSpacing; no refresh is triggered.
		this.itemSpacing = itemSpacing;
	}
	
	/**
	 * Whether to show the weight text view or not.
	 * 
	 * @param showWeight true to show the weight text view, false otherwise
	 */
	public void setShowWeight(boolean showWeight) {
		this.showWeight = showWeight;
		this.notifyDataSetChanged();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.widget.CursorAdapter#bindView(android.view.View,
	 * android.content.Context, android.database.Cursor)
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final String photoUri = cursor.getString(photoUriColumn);
		final String dateTime = cursor.getString(dateColumn);
		final double weight = cursor.getDouble(weightColumn);

		final UserPhotoViewHolder holder = (UserPhotoViewHolder) view.getTag();
		
		// Params are set only when the height differs, so recycled views that already have the
		// right size keep theirs. Before any size is set, the params are MATCH_PARENT and
		// thumbnailSize is 0.
		if (holder.thumbnail.getLayoutParams().height != thumbnailSize) {
			holder.thumbnail.setLayoutParams(imageLayoutParams);
		}
		imageLoader.loadImage(photoUri, holder.thumbnail);

		if (showDate) {
			try {
				// If parsing fails, the calendar keeps the date of the previously bound row.
				calendar.setTime(timestampFormat.parse(dateTime));
			} catch (ParseException e) {
				// ignore
			}
			
			// The month name comes from %tb in the default locale. Unknown styles fall back to the
			// day-first form.
			switch (dateStyle) {
			case 1:
				holder.dateText
						.setText(String.format("%tb %02d. %04d", calendar,
								calendar.get(Calendar.DAY_OF_MONTH),
								calendar.get(Calendar.YEAR)));
				break;
			case 2:
				holder.dateText
						.setText(String.format("%04d %tb %02d.",
								calendar.get(Calendar.YEAR),
								calendar,
								calendar.get(Calendar.DAY_OF_MONTH)));
				break;
			default:
				holder.dateText
						.setText(String.format("%02d. %tb %04d",
								calendar.get(Calendar.DAY_OF_MONTH),
								calendar,
								calendar.get(Calendar.YEAR)));
			}
			holder.dateText.setVisibility(View.VISIBLE);
		} else {
			holder.dateText.setVisibility(View.GONE);
		}
		
		if (showWeight) {
			// A negative weight means no value, so it is shown as a dash followed by the unit.
			if (weight >= 0) {
				switch (weightUnit) {
				case 0:
					holder.weightText.setText(String.format("%.2f %s",
							UnitConverter.convertWeight(weight, 5, 0),
							weightUnits[0]));
					break;
				case 1:
					holder.weightText.setText(String.format("%.2f %s",
							UnitConverter.convertWeight(weight, 5, 1),
							weightUnits[1]));
					break;
				case 2:
					holder.weightText.setText(String.format("%.1f %s",
							UnitConverter.convertWeight(weight, 5, 2),
							weightUnits[2]));
					break;
				case 3:
					holder.weightText.setText(String.format("%.0f %s",
							UnitConverter.convertWeight(weight, 5, 3),
							weightUnits[3]));
					break;
				case 4: // whole part in unit 4, remainder converted to unit 1
					final double kgForStAnLb = UnitConverter.convertWeight(
							weight, 5, 4);
					// Splits off the whole part. For example, 12.4 in unit 4 gives 12, and the
					// remaining 0.4 is converted from unit 4 to unit 1.
					final double kgStPart = Math.floor(kgForStAnLb);
					final double lbPart = UnitConverter.convertWeight(
							kgForStAnLb - kgStPart, 4, 1);
					holder.weightText.setText(String.format("%.0f %s %.1f %s",
							kgStPart, weightUnits[4], lbPart, weightUnits[1]));
					break;
				// Other units print the raw stored weight without conversion.
				default:
					holder.weightText.setText(String.format("%.0f %s", weight,
							weightUnits[weightUnit]));
				}
			} else {
				// negative values are shown as a dash
				switch (weightUnit) {
				// Two dashes keep the two-part layout of unit 4.
				case 4:
					holder.weightText.setText(String.format("- %s - %s",
							weightUnits[4], weightUnits[1]));
					break;
				default:
					holder.weightText.setText(String.format("- %s",
							weightUnits[weightUnit]));
				}
			}
			holder.weightText.setVisibility(View.VISIBLE);
		} else {
			holder.weightText.setVisibility(View.GONE);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list view adds the item itself.
		final View view = inflater.inflate(R.layout.ui_user_photo_list_item, parent, false);
		
		final UserPhotoViewHolder holder = new UserPhotoViewHolder();
		holder.thumbnail = (ImageView) view.findViewById(R.id.userPhotoList_itemImage);
		holder.dateText = (TextView) view.findViewById(R.id.userPhotoList_itemDate);
		holder.weightText = (TextView) view.findViewById(R.id.userPhotoList_itemWeight);
		
		// bindView reads this holder back from the tag, so every item view must carry one.
		view.setTag(holder);
		return view;
	}
}
