package com.brinoto.android.weightmeter.widgets;

/**
 * A list entry with a title and an icon; value holds the icon's drawable id.
 */
public class DisplayItem {
    public final String title;
    public int value;

    public DisplayItem(String title, int iconResId) {
        this.title = title;
        this.value = iconResId;
    }

    @Override
    public String toString() {
        return title;
    }
}
