/*
 * Binds alarm rows from a cursor into list views and tracks which alarm ids are selected for
 * multi-select. swapCursor caches the column indexes, newView inflates a row and stores a view
 * holder in its tag, and bindView fills the holder from the current cursor row. startSelection,
 * toggleSelection, setSelection and clearSelection change the selection state. bindView reads that
 * state to pick each row's background and arrow visibility. The action-mode callback reads it
 * through getSelectedCount, getSelectedIds and getFirstSelectedId.
 */
package com.brinoto.android.weightmeter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinoto.android.weightmeterfree.R;
import com.brinoto.android.weightmeter.util.WeightMeterUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

class AlarmListAdapter extends CursorAdapter {
    
    /**
     * Column indexes are assigned only in swapCursor when it gets a non-null cursor; until then
     * they hold their default of 0.
     */
    private int idColumn;
    private int activeColumn;
    private int timeColumn;
    private int repeatColumn;
    
    private final LayoutInflater inflater;
    
    private final String[] weekdayNames;
    private final String everyDayText;
    private final String neverText;
    
    /**
     * Holds boxed Long ids, because add and contains with a long autobox it to Long, so lookups
     * from bindView match stored entries.
     */
    private HashSet selectedIds = new HashSet();
    /**
     * When true, bindView hides row arrows and shows selected backgrounds.
     */
    private boolean selectionMode = false;

    public AlarmListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        
        inflater = LayoutInflater.from(context);
        everyDayText = context.getString(R.string.alarm_everyDay);
        neverText = context.getString(R.string.alarm_never);
        weekdayNames = WeightMeterUtils.getShortWeekdayNames(Locale.getDefault());
    }
    
    /**
     * Bit i of repeat selects weekdayNames[i] for bits 0 to 6, and names are joined with ", ".
     * firstDay means a name has already been written, so the separator goes before every name but
     * the first; for example, repeat 5 (bits 0 and 2) gives weekdayNames[0] + ", " +
     * weekdayNames[2].
     */
    private String repeatText(int repeat) {
        boolean firstDay = false;
        StringBuffer repeatText = new StringBuffer();
        
        // 127 has all seven day bits set.
        if (repeat == 127) {
            // Alarm repeats everyday
            repeatText.append(this.everyDayText);
        } else {
            if ((repeat & (1 << 0)) != 0) {
                repeatText.append(weekdayNames[0]);
                firstDay = true;
            }
            
            if ((repeat & (1 << 1)) != 0) {
                if (firstDay) {
                    repeatText.append(", ");
                }
                repeatText.append(weekdayNames[1]);
                firstDay = true;
            }
            
            if ((repeat & (1 << 2)) != 0) {
                if (firstDay) {
                    repeatText.append(", ");
                }
                repeatText.append(weekdayNames[2]);
                firstDay = true;
            }
            
            if ((repeat & (1 << 3)) != 0) {
                if (firstDay) {
                    repeatText.append(", ");
                }
                repeatText.append(weekdayNames[3]);
                firstDay = true;
            }
            
            if ((repeat & (1 << 4)) != 0) {
                if (firstDay) {
                    repeatText.append(", ");
                }
                repeatText.append(weekdayNames[4]);
                firstDay = true;
            }
            
            if ((repeat & (1 << 5)) != 0) {
                if (firstDay) {
                    repeatText.append(", ");
                }
                repeatText.append(weekdayNames[5]);
                firstDay = true;
            }
            
            // The last day does not set firstDay, since no name can follow it.
            if ((repeat & (1 << 6)) != 0) {
                if (firstDay) {
                    repeatText.append(", ");
                }
                repeatText.append(weekdayNames[6]);
            }
        }
        
        // Empty when no bit 0 to 6 is set, for example repeat 0 or 128, which shows the "never"
        // text.
        if (repeatText.length() > 0) {
            return repeatText.toString();
        } else {
            return neverText;
        }
    }
    
    /**
     * Only sets the flag; it does not redraw, so visible rows keep their look until the next
     * refresh.
     */
    public void startSelection() {
        selectionMode = true;
    }
    
    /**
     * Adds the id if absent, removes it if present, then redraws so bindView updates backgrounds.
     */
    public void toggleSelection(long id) {
        if (!selectedIds.contains(id)) {
            selectedIds.add(id);
        } else {
            selectedIds.remove(id);
        }
        
        AlarmListAdapter.this.notifyDataSetChanged();
    }
    
    /**
     * Replaces the whole set with the given ids, with duplicates collapsing to one entry; it
     * neither redraws nor changes selectionMode.
     */
    public void setSelection(long[] ids) {
        HashSet newSelection = new HashSet();
        
        for (int i = 0; i < ids.length; i++) {
            if (!newSelection.contains(ids[i])) {
                newSelection.add(ids[i]);
            }
        }
        
        selectedIds = newSelection;
    }
    
    /**
     * Leaves selection mode and empties the set, then redraws so every row returns to the plain
     * background with a visible arrow.
     */
    public void clearSelection() {
        selectionMode = false;
        selectedIds.clear();
        AlarmListAdapter.this.notifyDataSetChanged();
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long id = cursor.getLong(this.idColumn);
        // Only a stored 1 counts as active; any other value shows the inactive icon.
        boolean isActive = (cursor.getInt(this.activeColumn) == 1)  ? true : false;
        String alarmTime = cursor.getString(this.timeColumn);
        int repeatValue = cursor.getInt(this.repeatColumn);
        
        AlarmRowViewHolder viewHolder = (AlarmRowViewHolder) view.getTag();

        if (isActive) {
            viewHolder.thumbnail.setImageResource(R.drawable.ic_list_alarm_active);
        } else {
            viewHolder.thumbnail.setImageResource(R.drawable.ic_list_alarm_inactive);
        }
        
        // Keeps the first five characters, so "07:30:00" shows as "07:30"; shorter strings are
        // shown whole.
        if (alarmTime.length() >= 5) {
            viewHolder.timeText.setText(alarmTime.substring(0, 5));
        } else {
            viewHolder.timeText.setText(alarmTime);
        }
        viewHolder.repeatText.setText(this.repeatText(repeatValue));

        // INVISIBLE hides the arrow but keeps its space, so the row layout does not shift when
        // selection mode starts.
        if (selectionMode) {
            viewHolder.arrow.setVisibility(View.INVISIBLE);
            if (this.selectedIds.contains(id)) {
                view.setBackgroundResource(R.drawable.listitem_rounded_selected);
            } else {
                view.setBackgroundResource(R.drawable.listitem_rounded);
            }
        } else {
            viewHolder.arrow.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.listitem_rounded);
        }
    }
    
    public int getSelectedCount() {
        return this.selectedIds.size();
    }
    
    /**
     * Ids come out in HashSet iteration order, not list order.
     */
    public long[] getSelectedIds() {
        long[] selectedIdsAsLong = new long[this.selectedIds.size()];
        
        int i = 0;
        Iterator it = this.selectedIds.iterator();
        while (it.hasNext()) {
            selectedIdsAsLong[i] = (Long) it.next();
            i++;
        }
        
        return selectedIdsAsLong;
    }
    
    /**
     * Returns -1 when nothing is selected. Otherwise it returns whichever id the set iterates
     * first, which is the only one when the count is 1, the sole case in which edit is enabled.
     */
    public long getFirstSelectedId() {
        long firstSelectedId = -1;
        
        Iterator it = this.selectedIds.iterator();
        while (it.hasNext()) {
            firstSelectedId = (Long) it.next();
            break;
        }
        
        return firstSelectedId;
    }

    /**
     * The view holder stored in the tag lets bindView reach the child views without a lookup on
     * each bind.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.ui_alarm_list_alarm_row, parent, false);
       
        // Save ViewHolder
        AlarmRowViewHolder viewHolder = new AlarmRowViewHolder();
        viewHolder.thumbnail = (ImageView) view.findViewById(R.id.alarmList_rowAlarmThumbnail);
        viewHolder.timeText = (TextView) view.findViewById(R.id.alarmList_rowTime);
        viewHolder.repeatText = (TextView) view.findViewById(R.id.alarmList_rowRepeat);
        viewHolder.arrow = (ImageView) view.findViewById(R.id.alarmList_rowArrow);
        view.setTag(viewHolder);

        return view;
    }

    /**
     * Column indexes are refreshed before the cursor is handed to the superclass, which notifies
     * the list; a null cursor keeps the previous indexes.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        if (cursor != null) {
            this.idColumn = cursor.getColumnIndex("_id");
            this.activeColumn = cursor.getColumnIndex("active");
            this.timeColumn = cursor.getColumnIndex("time");
            this.repeatColumn = cursor.getColumnIndex("repeat");
        }
        
        return super.swapCursor(cursor);
    }
    
}
