/*
 * Tests values against a Pair used as a closed range, where a null bound is open and a null value
 * never matches. It also derives day and minute facts from date pairs.
 */
package com.evtavan.xtrip.common.util;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public final class PairUtil {

	public static <T extends Comparable<T>> boolean match(Pair<T> pair, T value) {
		if (value == null) {
			return false;
		}
		if (pair.getFirst() != null && value.compareTo(pair.getFirst()) < 0) {
			return false;
		}
		if (pair.getLast() != null && value.compareTo(pair.getLast()) > 0) {
			return false;
		}
		return true;
	}

	public static <T> boolean match(Pair<T> pair, T value, Comparator<T> comparator) {
		if (value == null) {
			return false;
		}
		if (pair.getFirst() != null && comparator.compare(value, pair.getFirst()) < 0) {
			return false;
		}
		if (pair.getLast() != null && comparator.compare(value, pair.getLast()) > 0) {
			return false;
		}
		return true;
	}

	public static boolean matchDate(Pair<Date> pair, Date value) {
		if (value == null) {
			return false;
		}
		long val = MiscUtil.clearTime(value).getTime();
		if (pair.getFirst() != null && val < MiscUtil.clearTime(pair.getFirst()).getTime()) {
			return false;
		}
		if (pair.getLast() != null && val > MiscUtil.clearTime(pair.getLast()).getTime()) {
			return false;
		}
		return true;
	}

	/**
	 * Compares only minutes of the day, so 09:30 is 570. A range whose start minute exceeds its
	 * end minute, such as 22:00 to 02:00, matches nothing.
	 */
	public static boolean matchTime(Pair<Date> pair, Date value) {
		if (value == null) {
			return false;
		}
		Calendar cldr = Calendar.getInstance();
		cldr.setTime(value);
		int val = cldr.get(Calendar.HOUR_OF_DAY) * 60 + cldr.get(Calendar.MINUTE);
		if (pair.getFirst() != null) {
			cldr.setTime(pair.getFirst());
			if (val < (cldr.get(Calendar.HOUR_OF_DAY) * 60 + cldr.get(Calendar.MINUTE))) {
				return false;
			}
		}
		if (pair.getLast() != null) {
			cldr.setTime(pair.getLast());
			if (val > (cldr.get(Calendar.HOUR_OF_DAY) * 60 + cldr.get(Calendar.MINUTE))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the two ends fall on different days after MiscUtil.clearTime; a missing end gives
	 * false.
	 */
	public static boolean isOvernight(Pair<Date> pair) {
		if (pair.getFirst() == null || pair.getLast() == null) {
			return false;
		}
		return MiscUtil.compare(MiscUtil.clearTime(pair.getFirst()), MiscUtil.clearTime(pair.getLast())) != 0;
	}


	/**
	 * Truncates toward zero, so 90.5 minutes gives 90. The result is negative when last precedes
	 * first, and a missing end gives 0.
	 */
	public static int getDurationInMinutes(Pair<Date> pair) {
		if (pair.getFirst() == null || pair.getLast() == null) {
			return 0;
		}
		long diff = pair.getLast().getTime() - pair.getFirst().getTime();
		return (int) (diff / 1000 / 60);
	}

	private PairUtil() {

	}

}
