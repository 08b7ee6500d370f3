package com.brinoto.android.common;

import com.brinoto.android.weightmeterfree.R;

/**
 * Attribute index arrays of the custom views, declared in res/values/attrs.xml.
 */
public final class Styleable {

	public static final int[] NoteTextView = R.styleable.NoteTextView;
	public static final int[] AnimatedLinearLayout = R.styleable.AnimatedLinearLayout;
	public static final int[] AnalogClockStaticTime = R.styleable.AnalogClockStaticTime;
	public static final int[] Nx1Layout = R.styleable.Nx1Layout;

	private Styleable() {
	}
}
