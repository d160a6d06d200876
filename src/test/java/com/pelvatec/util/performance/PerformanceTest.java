/*
 * Tests PerfMon's recording and the Data comparators and formatting. Started captures a start
 * time, and finished adds the time elapsed since then to the data point for an id. getDataPoints
 * returns the points sorted by a given comparator. TimeUtil and Interval are checked on fixed
 * nanosecond and millisecond values, including rounding that carries into the next unit.
 */
package com.pelvatec.util.performance;

import static org.junit.Assert.*;

import com.pelvatec.util.dates.TimeUtil;

import java.util.Arrays;

import org.junit.Test;

public class PerformanceTest {
	@Test
	public void perfMonListsTimingsSortedByCount() throws Exception {
		PerfMon perfMon = new PerfMon();
		perfMon.finished("idle", new PerfMon.Started());
		for (int i = 0; i < 3; i++) {
			PerfMon.Started started = new PerfMon.Started();
			// Sleeping 0, 1 and 2 ms makes the three timings differ, so min < max < total holds.
			Thread.sleep(i);
			perfMon.finished("busy", started);
		}
		Data[] data = perfMon.getDataPoints(new SortByCount());
		assertEquals("busy", data[0].id);
		assertEquals(3, data[0].count);
		assertEquals("idle", data[1].id);
		assertEquals(1, data[1].count);
		assertTrue(data[0].min < data[0].max && data[0].max < data[0].total);
		// The total is the sum of three timings, and none of them exceeds max, so the total is at
		// most min + 2 * max.
		assertTrue(data[0].total <= data[0].min + 2 * data[0].max);
		data[0].count = 99;
		// getDataPoints returns copies, so changing a returned count leaves the monitor's count at
		// 3.
		assertEquals(3, perfMon.getDataPoints(new SortByID())[0].count);
	}

	/**
	 * Builds a Data by adding each later time to count, total, min and max.
	 */
	private static Data data(String id, long... times) {
		Data data = new Data(id, times[0]);
		for (int i = 1; i < times.length; i++) {
			data.count++;
			data.total += times[i];
			data.min = Math.min(data.min, times[i]);
			data.max = Math.max(data.max, times[i]);
		}
		return data;
	}

	private static String ids(Data[] data, java.util.Comparator<Data> sortBy) {
		Arrays.sort(data, sortBy);
		StringBuilder s = new StringBuilder();
		for (Data d : data)
			s.append(d.id);
		return s.toString();
	}

	@Test
	public void comparatorsSortEachFigureInItsOwnDirection() {
		// a: total 10, avg 10, min 10, max 10; b: total 12, avg 4, min 1, max 9; c: total 6, avg 6, min 6, max 6
		Data[] data = {data("b", 1, 2, 9), data("c", 6), data("a", 10)};
		assertEquals("abc", ids(data, new SortByID()));
		// Total sorts largest first (b 12, a 10, c 6), average largest first (a 10, c 6, b 4), min
		// smallest first (b 1, c 6, a 10) and max largest first (a 10, b 9, c 6).
		assertEquals("bac", ids(data, new SortByTotal()));
		assertEquals("acb", ids(data, new SortByAverage()));
		assertEquals("bca", ids(data, new SortByMin()));
		assertEquals("abc", ids(data, new SortByMax()));
	}

	@Test
	public void elapsedTimesFormatToTheirPrecision() {
		assertEquals("01:02:03.004.005.006", TimeUtil.formatNanoTime(3723004005006L));
		assertEquals("00:01:30.000.000", TimeUtil.formatMicroTime(90000000L));
		assertEquals("01:01:01.001", TimeUtil.formatMilliTime(3661001L));
		// 360000000 ms is 100 hours. The hours do not wrap into days here, unlike Interval.
		assertEquals("100:00:00.000", TimeUtil.formatMilliTime(360000000L));
		assertEquals("01:02:03.004", Interval.format(3723004000000L));
		assertEquals("01:02:03.004,005,006", Interval.format(3723004005006L, Precision.NANOSECONDS));
		// Interval moves whole years and days into their own fields before the clock part.
		assertEquals("1y,0d,00:00:00", Interval.format(365L * 86400 * 1000000000L, Precision.SECONDS));
		// -1.5 ms rounds to -2 ms. The rounding works on the magnitude and the sign is printed in
		// front.
		assertEquals("-00:00:00.002", Interval.format(-1500000L));
	}

	@Test
	public void intervalRoundingCarriesIntoTheNextUnit() {
		// 86399.5 s rounds to 86400 s, which carries all the way up to 1 day.
		assertEquals("1d,00:00:00", Interval.format(86399500000000L, Precision.SECONDS));
		assertEquals("00:01:00.000", Interval.format(59999500000L, Precision.MILLISECONDS));
		assertEquals("01:00:00.000,000", Interval.format(3599999999500L, Precision.MICROSECONDS));
		// The double form also rounds: 499.9 ns is below half a microsecond, so it shows as zero.
		assertEquals("00:00:00.000,000", Interval.format(499.9, Precision.MICROSECONDS));
	}
}
