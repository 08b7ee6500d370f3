/*
 * Lays visible children out in one row or one column of equal cells. onMeasure measures each
 * visible child within the available size, records the largest width and height in childMaxWidth
 * and childMaxHeight, and remeasures every visible child at exactly that size; onLayout relies on
 * those fields to spread the cells with equal gaps. On the first measure it may also show the
 * photo-list button when the space allows. horizontal comes from a style attribute and can be
 * switched with setScreenOrientation.
 */
package com.brinoto.android.weightmeter.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.brinoto.android.common.Styleable;
import com.brinoto.android.weightmeterfree.R;

public class Nx1Layout extends ViewGroup {
    private int childMaxWidth = 0;
    private int childMaxHeight = 0;
    private boolean horizontal = true;
    /**
     * Pixels; 0 disables the photo-list button check in onMeasure.
     */
    private int minItemSize = 0;
    /**
     * Cleared after the first check in onMeasure, so the button is considered once per instance.
     */
    private boolean pendingVisibilityCheck = true;

    public Nx1Layout(Context context) {
        // Use `horizontal` orientation by default
        super(context, null);
    }

    public Nx1Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0);
    }

    public Nx1Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                Styleable.Nx1Layout, defStyle, 0);
        horizontal = styledAttributes.getBoolean(0, true);
        minItemSize = styledAttributes.getDimensionPixelSize(1, 0);
        styledAttributes.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;

        final int childCount = getChildCount();
        int visibleChildren = 0;
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                visibleChildren++;
            }
        }
        // Returning here also keeps the divisions below from dividing by zero.
        if (visibleChildren == 0) {
            // Nothing to do here
            return;
        }

        // Get value of rows/columns
        int rows;
        int columns;
        if (horizontal) {
            columns = visibleChildren;
            rows = 1;
        } else {
            columns = 1;
            rows = visibleChildren;
        }

        // Calculate padding
        final int hPadding = (width - childMaxWidth * columns) / (columns + 1);
        final int vPadding = (height - childMaxHeight * rows) / (rows + 1);

        // Calculate margin
        final int hMargin = Math.max(0, hPadding);
        final int vMargin = Math.max(0, vPadding);

        // Calculate max width and height
        final int horizontalSpacing = (width - hMargin * (columns + 1)) / columns;
        final int verticalSpacing = (height - vMargin * (rows + 1)) / rows;

        int visibleChildOffset = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int row  = visibleChildOffset / columns;
                int column = visibleChildOffset % columns;

                int start = column * horizontalSpacing +
                        ((column + 1) * hMargin);
                int top = row * verticalSpacing +
                        ((row + 1) * vMargin);

                // With no margin the last cell reaches the edge, taking the pixels lost to integer
                // division.
                int end = hMargin == 0 && column == columns - 1 ?
                        width : start + horizontalSpacing;
                int bottom = vMargin == 0 && row == rows - 1 ?
                        height : top + verticalSpacing;

                child.layout(start, top, end, bottom);
                visibleChildOffset++;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        childMaxHeight = childMaxWidth = 0;
        final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        // Children get the full size as an upper limit whatever the parent's mode, so each reports
        // its natural size.
        final int actualWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthSize,
                View.MeasureSpec.AT_MOST);
        final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSize,
                View.MeasureSpec.AT_MOST);
        final int childCount = getChildCount();

        // Scans from the last child toward the first and stops at the first child with the
        // photo-list button id; that child is made visible when five minimum item sizes fit in the
        // length along the orientation, e.g. minItemSize 60 needs 300 px. A button that does not
        // fit keeps its current visibility.
        if(pendingVisibilityCheck && minItemSize > 0) {
            if (horizontal) {
                final int size = MeasureSpec.getSize(actualWidthMeasureSpec);
                for(int i = childCount - 1, visibleCount = 0; i >= 0; i--) {
                    final View child = getChildAt(i);
                    // Only the photo list button is displayed conditionally
                    if(child.getId() == R.id.home_buttonCreatePhotoList) {
                        visibleCount++;
                        if(minItemSize * 5 <= size) {
                            child.setVisibility(View.VISIBLE);
                        }
                    }
                    if(visibleCount >= 1) {
                        break;
                    }
                }
            } else {
                final int size = MeasureSpec.getSize(actualHeightMeasureSpec);
                for(int i = childCount - 1, visibleCount = 0; i >= 0; i--) {
                    final View child = getChildAt(i);
                    // Only the photo list button is displayed conditionally
                    if(child.getId() == R.id.home_buttonCreatePhotoList) {
                        visibleCount++;
                        if(minItemSize * 5 <= size) {
                            child.setVisibility(View.VISIBLE);
                        }
                    }
                    if(visibleCount >= 1) {
                        break;
                    }
                }
            }
            pendingVisibilityCheck = false;
        }

        // Step 1 - we measure the biggest entry
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.measure(actualWidthMeasureSpec, actualHeightMeasureSpec);
                childMaxWidth = Math.max(childMaxWidth, child.getMeasuredWidth());
                childMaxHeight = Math.max(childMaxHeight, child.getMeasuredHeight());
            }
        }

        // Step 2 - we use the maximums
        final int exactWidthSpec = View.MeasureSpec.makeMeasureSpec(childMaxWidth,
                View.MeasureSpec.EXACTLY);
        final int exactHeightSpec = View.MeasureSpec.makeMeasureSpec(childMaxHeight,
                View.MeasureSpec.EXACTLY);
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.measure(exactWidthSpec, exactHeightSpec);
            }
        }

        // The layout asks for one cell's size; resolveSize returns the spec size under EXACTLY,
        // the smaller of the two under AT_MOST and the cell size under UNSPECIFIED.
        setMeasuredDimension(
                resolveSize(childMaxWidth, widthMeasureSpec),
                resolveSize(childMaxHeight, heightMeasureSpec));
    }

    /**
     * 1 selects a single row and any other value a single column; the change takes effect in the
     * next layout pass.
     */
    public void setScreenOrientation(int value) {
        if(value == 1) {
            horizontal = true;
        } else {
            horizontal = false;
        }

        requestLayout();
    }
}
