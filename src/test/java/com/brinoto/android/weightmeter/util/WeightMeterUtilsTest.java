/*
 * Pins the unit, health, date and text rules that WeightMeterUtils and UnitConverter provide, each
 * with worked values. Conversions go in both directions between the stored units and the shown
 * units. Day counts are checked across a DST change, a month end and a leap day, and
 * getYearsMonthsDays runs with GMT as the default zone. applyStyleSpans is checked for how it
 * strips markers and places spans.
 */
package com.brinoto.android.weightmeter.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

/**
 * The rules the screens and jobs rest on: stored units (weight 5 = kg, length 4 = cm), BMI, body
 * fat, day counts and the "##" span markers.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightMeterUtilsTest {
	/**
	 * This tolerance allows for rounding in the conversion factors; the expected values have six
	 * decimals.
	 */
	private static final double EPS = 1e-6;

	@Test
	public void weightConvertsBetweenKgPoundsAndStones() {
		// 100 kg times 2.20462262 gives 220.462262 lb.
		assertEquals(220.462262, UnitConverter.convertWeight(100, 5, 1), EPS);
		assertEquals(100, UnitConverter.convertWeight(220.462262185, 1, 5), EPS);
		// 63.5029318 kg is ten stones at 6.35029318 kg per stone.
		assertEquals(10, UnitConverter.convertWeight(63.5029318, 5, 4), EPS);
		// the fraction of a stone is shown in pounds
		assertEquals(7, UnitConverter.convertWeight(0.5, 4, 1), EPS);
		assertEquals(72.5, UnitConverter.convertWeight(72.5, 5, 0), EPS);
		// Unit 0 keeps the kilogram value as it is, and unit 3 multiplies it by 1000.
		assertEquals(72500, UnitConverter.convertWeight(72.5, 5, 3), EPS);
	}

	@Test
	public void heightConvertsBetweenCmInchesAndFeet() {
		// 180 cm divided by 2.54 gives 70.866 in, and divided by 30.48 gives 5.9055 ft.
		assertEquals(70.866142, UnitConverter.convertLength(180, 4, 0), EPS);
		assertEquals(5.905512, UnitConverter.convertLength(180, 4, 1), EPS);
		assertEquals(180, UnitConverter.convertLength(70.866141732, 0, 4), EPS);
		// Unit 2 divides centimetres by 100.
		assertEquals(1.8, UnitConverter.convertLength(180, 4, 2), EPS);
	}

	@Test
	public void customSubtypesConvertBothWays() {
		assertEquals(236.5882365, UnitConverter.convertVolume(1, 7, 3), EPS);
		assertEquals(2, UnitConverter.convertVolume(2000, 3, 0), EPS);
		// 37 times 9/5 plus 32 gives 98.6, and the reverse call gives 37 again.
		assertEquals(98.6, UnitConverter.convertTemperature(37, 0, 1), EPS);
		assertEquals(37, UnitConverter.convertTemperature(98.6, 1, 0), EPS);
		// 2000 times 4.184 gives 8368.
		assertEquals(8368, UnitConverter.convertEnergy(2000, 2, 1), EPS);
		assertEquals(42.5, UnitConverter.convertPercentage(42.5), EPS);
	}

	@Test
	public void bmiAndBodyFat() {
		double bmi = UnitConverter.calculateBmi(72, 180);
		// BMI is 72 divided by 1.8 squared, which gives 22.2222.
		assertEquals(22.222222, bmi, EPS);
		// Deurenberg: 1.2 * BMI + 0.23 * age - 10.8 * male - 5.4
		assertEquals(17.366667, UnitConverter.estimateBodyfat(bmi, 30, 1), EPS);
		assertEquals(28.166667, UnitConverter.estimateBodyfat(bmi, 30, 0), EPS);
		// User.getGender(): 1 female, 2 male
		assertEquals(UnitConverter.estimateBodyfat(bmi, 30, 1), UnitConverter.calculateBodyFat(bmi, 30, 2), EPS);
		assertEquals(UnitConverter.estimateBodyfat(bmi, 30, 0), UnitConverter.calculateBodyFat(bmi, 30, 1), EPS);
		// Rounding is half up at two places, so 2.675 must round up to 2.68.
		assertEquals(2.68, UnitConverter.round(2.675, 2, BigDecimal.ROUND_HALF_UP), EPS);
	}

	private static Calendar at(String zone, int year, int month, int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(zone));
		// clear() zeros the seconds and milliseconds, so only the given fields count.
		cal.clear();
		cal.set(year, month, day, hour, minute);
		return cal;
	}

	@Test
	public void dayCountsAreCalendarDays() {
		// across the spring DST change (a 23 hour day)
		Calendar before = at("Europe/Berlin", 2023, Calendar.MARCH, 25, 12, 0);
		Calendar after = at("Europe/Berlin", 2023, Calendar.MARCH, 27, 0, 30);
		// Only 35.5 hours pass because the DST change drops one hour, yet the two dates are still
		// two calendar days apart. Swapping the arguments gives the negative count.
		assertEquals(2, WeightMeterUtils.daysBetween(before, after));
		assertEquals(-2, WeightMeterUtils.daysBetween(after, before));
		// across a month end, ten minutes apart
		assertEquals(1, WeightMeterUtils.daysBetween(at("GMT", 2024, Calendar.JANUARY, 31, 23, 55),
				at("GMT", 2024, Calendar.FEBRUARY, 1, 0, 5)));
		// Two times on the same calendar day count as zero days, even 23 hours and 59 minutes
		// apart.
		assertEquals(0, WeightMeterUtils.daysBetween(at("GMT", 2024, 0, 5, 0, 0), at("GMT", 2024, 0, 5, 23, 59)));
		// From one midnight to noon of the next day is 1.5 days, so the leap day counts like any
		// other day.
		assertEquals(1.5, WeightMeterUtils.fractionalDaysBetween("2024-02-28 00:00:00.000", "2024-02-29 12:00:00.000"), EPS);
		assertEquals(36, WeightMeterUtils.hoursBetween(at("GMT", 2024, 0, 1, 0, 0), at("GMT", 2024, 0, 2, 12, 0)), EPS);
		assertEquals(20, WeightMeterUtils.yearsBetween(at("GMT", 2000, Calendar.FEBRUARY, 29, 0, 0),
				at("GMT", 2021, Calendar.FEBRUARY, 28, 0, 0)));
		TimeZone zone = TimeZone.getDefault();
		// The split depends on the default time zone, so it is fixed to GMT and restored in the
		// finally block, which keeps other tests on their own zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		try {
			// Expect 1 year, 1 month and 1 day, although the end's clock time is one hour earlier
			// than the start's.
			assertArrayEquals(new int[] { 1, 1, 1 },
					WeightMeterUtils.getYearsMonthsDays("2020-01-31 10:00:00.000", "2021-03-01 09:00:00.000"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void timestampsAreGmt() {
		assertTrue(WeightMeterUtils.getCurrentTimestampGmt().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
		// A time 20 minutes ago, measured against now, is 20/1440 of a day, with one second of
		// tolerance.
		double days = WeightMeterUtils.fractionalDaysBetween(WeightMeterUtils.formatTimeWithOffset(-20 * 60 * 1000L),
				WeightMeterUtils.getCurrentTimestampGmt());
		assertEquals(20.0 / (24 * 60), days, 1.0 / (24 * 3600));
	}

	@Test
	public void spanMarkersAreStrippedAndSurplusSpansGoOnTheLastRange() {
		Object bold = new StyleSpan(1), size = new RelativeSizeSpan(0.75f), red = new ForegroundColorSpan(0xffff0000);
		// Two ranges are marked, but three spans are given, so the spare span must go on the last
		// range.
		Spanned text = (Spanned) WeightMeterUtils.applyStyleSpans("a ##bc## d ##ef##", "##", bold, size, red);
		assertEquals("a bc d ef", text.toString());
		// Once the first "##" is stripped, "bc" spans indices 2 to 4 in "a bc d ef".
		assertEquals(2, text.getSpanStart(bold));
		assertEquals(4, text.getSpanEnd(bold));
		assertEquals(7, text.getSpanStart(size));
		// The size and red spans both cover "ef", indices 7 to 9.
		assertEquals(9, text.getSpanEnd(red));
		// Text without markers comes back unchanged.
		assertEquals("no markers", WeightMeterUtils.applyStyleSpans("no markers", "##", bold).toString());
	}
}
