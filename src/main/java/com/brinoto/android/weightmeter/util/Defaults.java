package com.brinoto.android.weightmeter.util;

/**
 * Default values shared by the pojos, parcels and database schemas.
 */
public final class Defaults {
	/** Home screen details of a user: the three detail slots, each an unset marker. */
	public static final String HOMESCREEN_DEFAULT = "-1:-2:-3";

	private Defaults() {
	}
}
