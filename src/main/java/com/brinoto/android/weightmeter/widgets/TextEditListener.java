package com.brinoto.android.weightmeter.widgets;

/**
 * Receives the text of an EditTextCompoundBack when the user leaves it with the back key.
 */
public interface TextEditListener {
    void onTextEntered(EditTextCompoundBack editText, String text);
}
