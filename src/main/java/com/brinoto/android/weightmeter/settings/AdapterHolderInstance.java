package com.brinoto.android.weightmeter.settings;

// Holds the single AdapterHolder instance, created when this class is first loaded.
class AdapterHolderInstance {
	/**
	 * The JVM initializes a class at most once, so concurrent first calls to getInstance() still
	 * see the same holder.
	 */
	public static final AdapterHolder instance = new AdapterHolder();
}
