/*
 * Draws notepad-style ruled lines behind editable text, one under each text line and continuing
 * down to fill the view's height, in the color_notepad_line colour.
 */
package com.brinoto.android.weightmeter.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.brinoto.android.weightmeterfree.R;

public class NoteEditText extends AppCompatEditText {
    private Rect textBounds = new Rect();
    private Paint linePaint = new Paint();

    public NoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(this.getResources().getColor(R.color.color_notepad_line));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Number of lines to draw
        int count = this.getHeight() / this.getLineHeight();
        // At least as many rules as fit the height, more when the text has more lines: height 400
        // with line height 50 gives 8, raised to 10 for 10 text lines.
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

        // Drawn after the rules so the text lies on top of them.
        super.onDraw(canvas);
    }
}
