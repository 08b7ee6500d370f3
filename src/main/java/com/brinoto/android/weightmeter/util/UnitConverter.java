package com.brinoto.android.weightmeter.util;

import java.math.BigDecimal;

/**
 * Unit conversions, BMI, body fat and rounding. A unit is its index in the unit array of its
 * quantity (array_weightUnits, customItem_subtype_N); each table holds the size of one unit in
 * the stored unit.
 */
public final class UnitConverter {
	/** kg, lb, oz, g, st, kg (stored) */
	private static final double[] WEIGHT = { 1.0, 0.45359237, 0.028349523125, 0.001, 6.35029318, 1.0 };
	/** in, ft, m, mm, cm (stored), dm, yd, km */
	private static final double[] LENGTH = { 2.54, 30.48, 100.0, 0.1, 1.0, 10.0, 91.44, 100000.0 };
	/** J, kJ, kcal (stored), cal */
	private static final double[] ENERGY = { 1.0 / 4184.0, 1.0 / 4.184, 1.0, 0.001 };
	/** l, dl, cl, ml (stored), US gal, US qt, US pt, US cup, US fl oz, imp gal, imp qt, imp pt, imp cup, imp fl oz */
	private static final double[] VOLUME = { 1000.0, 100.0, 10.0, 1.0, 3785.411784, 946.352946, 473.176473,
			236.5882365, 29.5735295625, 4546.09, 1136.5225, 568.26125, 284.130625, 28.4130625 };
	/** m (stored), yd, ft, km, mi */
	private static final double[] DISTANCE = { 1.0, 0.9144, 0.3048, 1000.0, 1609.344 };
	/** mmHg, kPa, psi, Pa (stored) */
	private static final double[] PRESSURE = { 133.322387415, 1000.0, 6894.757293168, 1.0 };

	private UnitConverter() {
	}

	private static double convert(double value, int fromUnit, int toUnit, double[] units) {
		return value * units[fromUnit] / units[toUnit];
	}

	public static double convertWeight(double value, int fromUnit, int toUnit) {
		return convert(value, fromUnit, toUnit, WEIGHT);
	}

	/** Custom item type 1: percentages have a single unit. */
	public static double convertPercentage(double value) {
		return value;
	}

	/** Body height and custom item type 2. */
	public static double convertLength(double value, int fromUnit, int toUnit) {
		return convert(value, fromUnit, toUnit, LENGTH);
	}

	/** Custom item type 4. */
	public static double convertEnergy(double value, int fromUnit, int toUnit) {
		return convert(value, fromUnit, toUnit, ENERGY);
	}

	/** Custom item type 5. */
	public static double convertVolume(double value, int fromUnit, int toUnit) {
		return convert(value, fromUnit, toUnit, VOLUME);
	}

	/** Custom item type 6. */
	public static double convertDistance(double value, int fromUnit, int toUnit) {
		return convert(value, fromUnit, toUnit, DISTANCE);
	}

	/** Custom item type 7. */
	public static double convertPressure(double value, int fromUnit, int toUnit) {
		return convert(value, fromUnit, toUnit, PRESSURE);
	}

	/** Custom item type 8: 0 degrees Celsius (stored), 1 degrees Fahrenheit. */
	public static double convertTemperature(double value, int fromUnit, int toUnit) {
		double celsius = fromUnit == 1 ? (value - 32.0) / 1.8 : value;
		return toUnit == 1 ? celsius * 1.8 + 32.0 : celsius;
	}

	/** BMI in kg/m² from the weight in kg and the height in cm. */
	public static double calculateBmi(double weight, double height) {
		double meters = height / 100.0;
		return weight / (meters * meters);
	}

	/** Body fat percentage after Deurenberg; genderIndex 0 female, 1 male (User.getGenderIndex). */
	public static double estimateBodyfat(double bmi, int age, int genderIndex) {
		return 1.2 * bmi + 0.23 * age - 10.8 * (genderIndex == 1 ? 1 : 0) - 5.4;
	}

	/** As estimateBodyfat, with gender 1 female, 2 male (User.getGender). */
	public static double calculateBodyFat(double bmi, int age, int gender) {
		return estimateBodyfat(bmi, age, gender - 1);
	}

	/** Rounds to the given decimals with a BigDecimal rounding mode. */
	public static double round(double value, int decimals, int roundingMode) {
		return BigDecimal.valueOf(value).setScale(decimals, roundingMode).doubleValue();
	}
}
