package com.brinoto.android.weightmeter.widgets;

/**
 * Told by NoteTextView whether its text is shown truncated.
 */
public interface EllipsisListener {
    void ellipsisStateChanged(boolean ellipsized);
}
