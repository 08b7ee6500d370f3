/*
 * Creates one shared WeightMeterDataAccess object when this class is first initialized.
 */
package com.brinoto.android.weightmeter.contentprovider;

class InstanceHolder {
	public static final WeightMeterDataAccess instance = new WeightMeterDataAccess();
}
