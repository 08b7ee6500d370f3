/*
 * Callback that activities implement to receive task status codes, messages and progress text.
 */
package com.brinoto.android.weightmeter.sync;

public interface TaskMessageListener {
	
	void onStatusUpdate(int retCode, CharSequence message, CharSequence progressInfo);
	
}
