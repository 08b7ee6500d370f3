/*
 * A text view with the same ruled lines as the note editor, plus its own word-boundary ellipsis
 * for a maximum line count. Text changes and setMaxLines only record the original text and mark
 * the ellipsis as pending; onDraw, when the width is known, trims the text with applyEllipsis and
 * sets it back while settingText stops onTextChanged from taking it as new original text.
 * Registered ellipsis listeners hear when the truncated state flips.
 */
package com.brinoto.android.weightmeter.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brinoto.android.common.Styleable;
import com.brinoto.android.weightmeterfree.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NoteTextView extends TextView {
    private final List ellipsisListeners = new ArrayList();
    private String originalText;
    private boolean ellipsized;
    private boolean settingText;
    private boolean ellipsisPending;
    /**
     * -1 means no limit; set from the style attribute at index 0 or by setMaxLines. The
     * one-argument constructor keeps -1.
     */
    private int maxLinesSetting = -1;
    /**
     * Kept in step with setLineSpacing so buildLayout wraps lines the way the view does.
     */
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private Rect textBounds = new Rect();
    private Paint linePaint = new Paint();

    public NoteTextView(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(this.getResources().getColor(R.color.color_notepad_line));
    }

    public NoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(this.getResources().getColor(R.color.color_notepad_line));

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, Styleable.NoteTextView, 0, 0);
        maxLinesSetting = styledAttrs.getInt(0, -1);
        styledAttrs.recycle();
    }

    public NoteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(this.getResources().getColor(R.color.color_notepad_line));

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, Styleable.NoteTextView, defStyle, 0);
        maxLinesSetting = styledAttrs.getInt(0, -1);
        styledAttrs.recycle();
    }

    /**
     * Wraps to the content width, the view width less horizontal padding, so its line counts are
     * meaningful only after layout.
     */
    private Layout buildLayout(String s) {
        return new StaticLayout(s, this.getPaint(),
                this.getWidth() - this.getPaddingLeft() - this.getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    private void applyEllipsis() {
        int maxLines = getRequestedMaxLines();
        String ellipsizedText = originalText;
        boolean truncated = false;

        if (maxLines != -1) {
            Layout layout = buildLayout(ellipsizedText);

            // Example with maxLines 2: cut at the end of the second wrapped line and trim, then
            // drop the last word while the text plus "..." still needs a third line. Text with no
            // space left stops the loop and keeps the overflowing cut.
            if (layout.getLineCount() > maxLines) {
                // We are rebuilding sections of the text, so preserve the original,
                // then iterate over smaller portions until we get the longest amount
                // of text that fits in the maxLines provided.

                ellipsizedText = originalText.substring(0, layout.getLineEnd(
                        maxLines - 1)).trim();

                while (buildLayout(ellipsizedText + "...").getLineCount() > maxLines) {
                    int lastSpace = ellipsizedText.lastIndexOf(' ');

                    if (lastSpace == -1) {
                        break;
                    }

                    ellipsizedText = ellipsizedText.substring(0, lastSpace);
                }

                ellipsizedText = ellipsizedText + "...";
                truncated = true;
            }
        }

        // setText runs inside settingText so onTextChanged keeps originalText as the untruncated
        // string; the finally clears the flag even if setText throws.
        if (!ellipsizedText.equals(this.getText())) {
            settingText = true;

            try {
                setText(ellipsizedText);
            } finally {
                settingText = false;
            }
        }

        ellipsisPending = false;

        if (truncated != ellipsized) {
            ellipsized = truncated;

            Iterator i = ellipsisListeners.iterator();
            while (i.hasNext()) {
                EllipsisListener listener = (EllipsisListener) i.next();
                listener.ellipsisStateChanged(truncated);
            }
        }
    }

    public int getRequestedMaxLines() {
        return maxLinesSetting;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ellipsisPending) {
            // Clears any platform ellipsize through the superclass, since this class's
            // setEllipsize ignores calls, so it cannot cut the text before this ellipsis runs.
            super.setEllipsize(null);
            applyEllipsis();
        }

        // Number of lines to draw
        int count = this.getHeight() / this.getLineHeight();
        if (this.getLineCount() > count)
            count = this.getLineCount();

        Rect textBounds = this.textBounds;
        Paint linePaint = this.linePaint;

        // Get the baseline
        int baseline = getLineBounds(0, textBounds);

        for (int i = 0; i < count; i++) {
            canvas.drawLine(textBounds.left, baseline + 1, textBounds.right,
                    baseline + 1, linePaint);
            baseline += getLineHeight();
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence s, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(s, start, lengthBefore, lengthAfter);

        // Changes made by applyEllipsis itself are skipped here; any other change becomes the new
        // original text.
        if (!settingText) {
            originalText = s.toString();
            ellipsisPending = true;
        }
    }

    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        // Ellipsize is not supported
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        lineSpacingExtra = add;
        lineSpacingMultiplier = mult;

        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);

        maxLinesSetting = maxlines;
        // Re-trim from originalText on the next draw with the new limit.
        ellipsisPending = true;
    }
}
