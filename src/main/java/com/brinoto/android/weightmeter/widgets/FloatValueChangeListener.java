package com.brinoto.android.weightmeter.widgets;

/**
 * Receives the value a ValueSlider shows whenever the user moves it.
 */
public interface FloatValueChangeListener {
    void onFloatValueChanged(double value);
}
