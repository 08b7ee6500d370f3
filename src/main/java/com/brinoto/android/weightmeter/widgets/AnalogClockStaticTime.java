/*
 * Draws a clock face with hour and minute hands fixed at a time the caller supplies rather than
 * the system time. The time setters store fractional hour and minute values and invalidate; onDraw
 * rotates each hand about the view centre from them. onMeasure asks for the face's intrinsic size
 * shrunk to fit, and onDraw scales the canvas when the view is still smaller. timeChanged, set by
 * the setters and by onSizeChanged, makes the next draw recentre all three drawables.
 */
package com.brinoto.android.weightmeter.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

import com.brinoto.android.weightmeterfree.R;

@RemoteViews.RemoteView
public class AnalogClockStaticTime extends View {
	private Drawable faceDrawable;
    private Drawable minuteHandDrawable;
    private Drawable hourHandDrawable;
    private int faceWidth;
    private int faceHeight;
    private float hourFraction;
    private float minuteFraction;
    /**
     * Cleared by onDraw once the bounds are recentred, so later redraws reuse the same bounds.
     */
    private boolean timeChanged;

    public AnalogClockStaticTime(Context context)
    {
        this(context, null);
    }

    public AnalogClockStaticTime(Context context, AttributeSet attributeset) {
        this(context, attributeset, 0);
    }

    public AnalogClockStaticTime(Context context, AttributeSet attributeset, int defStyle)
    {
        super(context, attributeset, defStyle);

        Resources resources = context.getResources();
        // Indices 0, 1 and 2 give the face, hour hand and minute hand; each one that is missing
        // falls back to a bundled drawable.
        TypedArray typedarray = context.obtainStyledAttributes(attributeset, com.brinoto.android.common.Styleable.AnalogClockStaticTime, defStyle, 0);
        faceDrawable = typedarray.getDrawable(0);
        if(faceDrawable == null) {
			faceDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_clock, null);
        }
        hourHandDrawable = typedarray.getDrawable(1);
        if(hourHandDrawable == null) {
            hourHandDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_clock_handle_hour, null);
        }
        minuteHandDrawable = typedarray.getDrawable(2);
        if(minuteHandDrawable == null) {
			minuteHandDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_clock_handle_minute, null);
        }
        typedarray.recycle();
        faceWidth = faceDrawable.getIntrinsicWidth();
        faceHeight = faceDrawable.getIntrinsicHeight();
    }

    public void setTime(int i, int j)
    {
        setTimeWithSeconds(i, j, 0);
    }

    public void setTimeWithSeconds(int i, int j, int k)
    {
        // Seconds fold into minutes and minutes into hours, so 3:30:30 gives minuteFraction 30.5
        // and hourFraction about 3.51, moving both hands smoothly between marks.
        minuteFraction = (float)j + (float)k / 60;
        hourFraction = (float)i + minuteFraction / 60;
        timeChanged = true;
        invalidate();
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        boolean flag = timeChanged;
        if(flag)
            timeChanged = false;
        int i = getWidth();
        int j = getHeight();
        int k = i / 2;
        int l = j / 2;
        Drawable drawable = faceDrawable;
        int i1 = drawable.getIntrinsicWidth();
        int j1 = drawable.getIntrinsicHeight();
        int k1 = 0;
        // When the view is smaller than the face in either direction, scale about the centre by
        // the smaller ratio, e.g. 0.5 for a 100x150 view and a 200x200 face; k1 records this extra
        // save for the final restore.
        if(i < i1 || j < j1)
        {
            k1 = 1;
            float f = Math.min((float)i / (float)i1, (float)j / (float)j1);
            canvas.save();
            canvas.scale(f, f, k, l);
        }
        if(flag)
            drawable.setBounds(k - i1 / 2, l - j1 / 2, k + i1 / 2, l + j1 / 2);
        drawable.draw(canvas);
        canvas.save();
        // hourFraction 3.5 gives 105 degrees; 24-hour values wrap, as 15.5 gives 465, the same
        // angle.
        canvas.rotate((hourFraction / 12F) * 360F, k, l);
        drawable = hourHandDrawable;
        if(flag)
        {
            i1 = drawable.getIntrinsicWidth();
            j1 = drawable.getIntrinsicHeight();
            drawable.setBounds(k - i1 / 2, l - j1 / 2, k + i1 / 2, l + j1 / 2);
        }
        drawable.draw(canvas);
        canvas.restore();
        canvas.save();
        // minuteFraction 30 gives 180 degrees.
        canvas.rotate((minuteFraction / 60F) * 360F, k, l);
        drawable = minuteHandDrawable;
        if(flag)
        {
            i1 = drawable.getIntrinsicWidth();
            j1 = drawable.getIntrinsicHeight();
            drawable.setBounds(k - i1 / 2, l - j1 / 2, k + i1 / 2, l + j1 / 2);
        }
        drawable.draw(canvas);
        canvas.restore();
        if(k1 != 0)
            canvas.restore();
    }

    protected void onMeasure(int i, int j)
    {
        int k = MeasureSpec.getMode(i);
        int l = MeasureSpec.getSize(i);
        int i1 = MeasureSpec.getMode(j);
        int j1 = MeasureSpec.getSize(j);
        float f;
        // Mode 0 is UNSPECIFIED, with no limit; otherwise shrink only if the spec size is below
        // the face size.
        if(k == 0 || l >= faceWidth)
            f = 1.0F;
        else
            f = (float)l / (float)faceWidth;
        float f1;
        if(i1 == 0 || j1 >= faceHeight)
            f1 = 1.0F;
        else
            f1 = (float)j1 / (float)faceHeight;
        // One common factor keeps the aspect ratio: a 200x200 face offered 100 wide and 300 high
        // gives 0.5, asking for 100x100.
        f = Math.min(f, f1);
        setMeasuredDimension(resolveSize((int)((float)faceWidth * f), i), resolveSize((int)((float)faceHeight * f), j));
    }

    protected void onSizeChanged(int i, int j, int k, int l)
    {
        super.onSizeChanged(i, j, k, l);
        // New dimensions move the centre, so the next draw must recompute the drawable bounds.
        timeChanged = true;
    }
}
