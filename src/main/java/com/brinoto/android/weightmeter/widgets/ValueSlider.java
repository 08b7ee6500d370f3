/*
 * Draws a horizontal track with a round thumb and a label above it, and turns horizontal touch
 * positions into whole steps. Setters for range, format, factor and text size store the value and
 * then redraw, and setTextSize also asks for a new layout. Measuring, drawing and touch handling
 * all work from the same text size: it sets the view's height and insets the track at both ends,
 * so the drawn thumb position and the touched step use the same geometry. The listener is called
 * only when a drag changes the step.
 */
package com.brinoto.android.weightmeter.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Horizontal slider over the whole steps 0..maxValue. It shows step * factor in the display
 * format and reports that number to the listener while the user drags.
 */
public class ValueSlider extends View {
    /**
     * Number of steps across the track. Setting it to 0 is allowed, because drawing divides by at
     * least 1.
     */
    private long maxValue = 1000L;
    private long value = 0L;
    /**
     * Applied to the double value * factor, so it needs a floating-point conversion such as
     * "%.1f".
     */
    private String format = "%.0f";
    private double factor = 1.0;
    private FloatValueChangeListener listener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ValueSlider(Context context) {
        super(context);
        init();
    }

    public ValueSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ValueSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.GRAY);
        linePaint.setColor(Color.GRAY);
        // Three density-independent pixels, scaled to the screen.
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setTextSize(18);
    }

    public void setFloatValueChangeListener(FloatValueChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setDisplayFormatAndFactor(String format, double factor) {
        this.format = format;
        this.factor = factor;
        invalidate();
    }

    /**
     * @param size text size in sp
     */
    public void setTextSize(int size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        // The measured height depends on the text size, so a new layout is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setValue(long value) {
        // Not clamped, and the listener isn't called, so programmatic changes stay silent.
        this.value = value;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three text heights: room for the label, the thumb and the space below the line.
        int height = (int) (textPaint.getTextSize() * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is inset by one text size on each side, so a label centred on the thumb at
        // either end stays inside the view.
        float left = getPaddingLeft() + textPaint.getTextSize();
        float right = getWidth() - getPaddingRight() - textPaint.getTextSize();
        float lineY = getHeight() - getPaddingBottom() - textPaint.getTextSize();
        // With left 50, right 450, maxValue 1000 and value 250, x is 150. Values above maxValue
        // are drawn at the right end.
        float x = left + (right - left) * Math.min(value, maxValue) / Math.max(maxValue, 1L);
        canvas.drawLine(left, lineY, right, lineY, linePaint);
        canvas.drawCircle(x, lineY, textPaint.getTextSize() / 2, linePaint);
        canvas.drawText(String.format(Locale.getDefault(), format, value * factor), x,
                lineY - textPaint.getTextSize(), textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Stops a scrolling parent from taking over the drag once it becomes horizontal.
                getParent().requestDisallowInterceptTouchEvent(true);
                float left = getPaddingLeft() + textPaint.getTextSize();
                float right = getWidth() - getPaddingRight() - textPaint.getTextSize();
                // Clamped to 0..1, so touches past either end select step 0 or maxValue. The track
                // width is floored at 1 pixel so the division is always defined.
                float fraction = Math.max(0f, Math.min(1f, (event.getX() - left) / Math.max(right - left, 1f)));
                // For example, a fraction of 0.5 with maxValue 1000 gives step 500. With a factor
                // of 0.1, the listener receives 50.0.
                long newValue = Math.round(fraction * maxValue);
                if (newValue != value) {
                    value = newValue;
                    invalidate();
                    if (listener != null) {
                        listener.onFloatValueChanged(value * factor);
                    }
                }
                // Consuming DOWN is what makes the view receive the MOVE events that follow.
                return true;
            default:
                // UP and CANCEL fall through to the default handling.
                return super.onTouchEvent(event);
        }
    }
}
