/*
 * Extends an AppCompat EditText in three ways: taps on a left or right compound drawable are
 * reported to a DrawableClickListener, releasing the back key before the input method handles it
 * passes the current text to a TextEditListener, and setCompoundText turns a string into a bitmap
 * drawable on one side. The setCompoundDrawables override caches the drawables so onTouchEvent can
 * hit-test them; setCompoundText also goes through it. Listeners, consumeEvent and fuzz are set by
 * the caller and read at event time.
 */
package com.brinoto.android.weightmeter.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextCompoundBack extends android.support.v7.widget.AppCompatEditText {
    private Drawable rightDrawable;
    private Drawable leftDrawable;
    private Drawable topDrawable;
    private Drawable bottomDrawable;
    /**
     * When true, a tap that hits a drawable is not passed on to the EditText's own touch handling.
     */
    private boolean consumeEvent = false;
    /**
     * Pixels added on every side of a drawable's hit zone; 0 limits the zone to the drawable's own
     * band.
     */
    private int fuzz = 0;
    private com.brinoto.android.weightmeter.widgets.DrawableClickListener drawableClickListener;
    private com.brinoto.android.weightmeter.widgets.TextEditListener imeBackListener;

    public EditTextCompoundBack(Context context) {
        super(context);
    }

    public EditTextCompoundBack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextCompoundBack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCompoundText(String text, com.brinoto.android.weightmeter.widgets.DrawableClickListener.DrawablePosition position) {
        // Null or empty text clears all four compound drawables, not only the one at position.
        if(text == null || text.length() == 0) {
            setCompoundDrawables(null, null, null, null);
            return;
        }
        // A fresh EditText supplies the default text size, independent of this view's own size;
        // the label is drawn 1.3 times larger.
        float textSize = new EditText(getContext()).getTextSize();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.SERIF);
        paint.setTextSize((int)(textSize + 0.3f * textSize));

        // Get text dimensions
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Half the average glyph width, with the integer division done first: text of 4 characters
        // 100 px wide gives 25, then 12; margin becomes 14, so the bitmap is 114 px wide.
        int leftMargin = (int) (bounds.width() / text.length() * 0.5);

        // Extra width added after the text
        int margin = (int) (leftMargin * 1.2);

        // Create bitmap and draw
        Bitmap drawable = Bitmap.createBitmap(bounds.width() + margin, bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawable);
        // Text bounds are relative to the baseline with a negative top, so a baseline at height
        // minus bottom puts the glyph tops at the bitmap's top edge.
        canvas.drawText(text, leftMargin, bounds.height() - bounds.bottom, paint);

        // Create drawable from bitmap and set compound drawable
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), drawable);
        // Drawables passed to setCompoundDrawables need explicit bounds; the bitmap's intrinsic
        // size is used.
        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
        switch(position) {
            case TOP:
                setCompoundDrawables(null, bitmapDrawable, null, null);
                break;
            case BOTTOM:
                setCompoundDrawables(null, null, null, bitmapDrawable);
                break;
            case LEFT:
                setCompoundDrawables(bitmapDrawable, null, null, null);
                break;
            default:
                // RIGHT
                setCompoundDrawables(null, null, bitmapDrawable, null);
                break;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Clear drawables
        rightDrawable = null;
        bottomDrawable = null;
        leftDrawable = null;
        topDrawable = null;

        super.finalize();
    }

    /**
     *
     * @return the rectangle region to count as part of the hit testing of the drawable.
     */
    public int getFuzz() {
        return fuzz;
    }

    // Override dispatch key to listen for IME_BACK
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of the back key triggers the listener, so one press reports once; the
        // event is then given to dispatchKeyEvent and its result returned.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (imeBackListener != null)
                imeBackListener.onTextEntered(this, getText().toString());
        }
        return super.dispatchKeyEvent(event);
    }

    // Override touch event to listen for clicking on drawables
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean result = false;

        // Only ACTION_DOWN is hit-tested; other actions go straight to the superclass.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // The left zone runs from the left padding to the drawable's right edge and between
            // top and bottom padding, each widened by fuzz. The right zone is tested only when no
            // left drawable is cached.
            int eventX = (int) event.getX();
            int eventY = (int) event.getY();

            // Check for drawable clicked
            if(leftDrawable != null && drawableClickListener != null)
            {
                // Left Drawable Click
                if(eventX >= (getPaddingLeft() - fuzz) && eventX <= (getPaddingLeft() + leftDrawable.getBounds().width() + fuzz) &&
                        eventY >= (getPaddingTop() - fuzz) && eventY <= (getHeight() - getPaddingBottom() + fuzz))
                {
                    drawableClickListener.onDrawableClick(com.brinoto.android.weightmeter.widgets.DrawableClickListener.DrawablePosition.LEFT);

                    if(consumeEvent) {
                        // With consumeEvent the action becomes ACTION_CANCEL and false is returned
                        // without calling the superclass, so the tap does not reach the
                        // text-editing handling.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return result;
                    }
                }
            } else if(rightDrawable != null && drawableClickListener != null)
            {
                // Right Drawable Click
                Rect bounds = rightDrawable.getBounds();

                // Right zone: from the view width less the drawable width and fuzz, to the right
                // padding edge plus fuzz; same vertical band as the left.
                if (eventX >= (getWidth() - bounds.width() - fuzz) && eventX <= (getWidth() - getPaddingRight() + fuzz) &&
                        eventY >= (getPaddingTop()-fuzz) && eventY <= (getHeight() - getPaddingBottom()+fuzz)) {
                    drawableClickListener.onDrawableClick(com.brinoto.android.weightmeter.widgets.DrawableClickListener.DrawablePosition.RIGHT);

                    if(consumeEvent) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return result;
                    }
                }
            }
        }
        result = super.onTouchEvent(event);
        return result;
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top,
                                     Drawable right, Drawable bottom) {
        // Each side's cached drawable follows its argument, null included. The cached fields drive
        // the touch hit tests.
        rightDrawable = right;

        leftDrawable = left;

        topDrawable = top;

        bottomDrawable = bottom;

        super.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * Set true to disable touch event propagation
     */
    public void setConsumeEvent(boolean consumeEvent) {
        this.consumeEvent = consumeEvent;
    }

    /**
     * Set drawable click listener
     * @param drawableClickListener
     */
    public void setDrawableClickListener(com.brinoto.android.weightmeter.widgets.DrawableClickListener drawableClickListener) {
        this.drawableClickListener = drawableClickListener;
    }

    /**
     * The rectangle region around (on the inward side of) the drawable to count as part of the hit testing of the drawable.
     * @param fuzz
     */
    public void setFuzz(int fuzz) {
        this.fuzz = fuzz;
    }

    /**
     * Set back button listener
     * @param imeBackListener
     */
    public void setImeBackListener(TextEditListener imeBackListener) {
        this.imeBackListener = imeBackListener;
    }
}
