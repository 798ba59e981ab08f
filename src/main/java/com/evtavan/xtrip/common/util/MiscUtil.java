/*
 * Gathers small static helpers: null-safe equality, ordering and defaults, a value Pair, Date and
 * LocalDate conversions in the system time zone, date periods relative to today, and MD5
 * checksums. getStartDecade and getEndDecade both go through period(sel), which finds today's slot
 * in a table of month-day starts; the interval helpers build DateInterval values from these or
 * from endOfDay. Each date helper reads the clock again, so two calls made around midnight can see
 * different days.
 */
package com.evtavan.xtrip.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.io.BaseEncoding;

/**
 * Miscellaneous helpers: null-safe equality and comparison, dates and periods, checksums.
 */
public final class MiscUtil {

	private static final Logger log = LoggerFactory.getLogger(MiscUtil.class);

	/** Period starts (day of month) of the ten-day decades and of the BSP weeks. */
	private static final int[] DECADE_STARTS = {1, 11, 21};
	/**
	 * Both tables must be ascending and start with 1, so the backward scan in period(day, starts)
	 * always stops at a valid index for any day of the month.
	 */
	private static final int[] BSP_WEEK_STARTS = {1, 8, 16, 24};

	private MiscUtil() {
	}

	/**
	 * Two values of possibly different types, compared by value.
	 */
	public static class Pair<A, B> implements Serializable {

		private static final long serialVersionUID = -3187262553311052517L;

		private final A first;
		private final B second;

		public Pair(A first, B second) {
			this.first = first;
			this.second = second;
		}

		public static <A, B> Pair<A, B> of(A first, B second) {
			return new Pair<>(first, second);
		}

		public A getFirst() {
			return first;
		}

		public B getSecond() {
			return second;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Pair<?, ?>)) {
				return false;
			}
			Pair<?, ?> other = (Pair<?, ?>) obj;
			// Compared part by part with Objects.equals, so null parts are allowed and two nulls
			// are equal; hashCode hashes the same two fields, so the two methods stay consistent.
			return MiscUtil.equals(first, other.first) && MiscUtil.equals(second, other.second);
		}

		@Override
		public int hashCode() {
			return Objects.hash(first, second);
		}

		@Override
		public String toString() {
			return "(" + first + ", " + second + ")";
		}
	}

	public static boolean equals(Object o1, Object o2) {
		return Objects.equals(o1, o2);
	}

	public static int hash(Object... values) {
		return Objects.hash(values);
	}

	/**
	 * Null-safe natural order, nulls first. Values must be {@link Comparable}.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T> int compare(T a, T b) {
		// Two nulls compare as 0; a value that is not Comparable fails with ClassCastException.
		return ObjectUtils.compare((Comparable) a, (Comparable) b);
	}

	/**
	 * Inclusive; a null bound is open; a null value is never between.
	 */
	public static <T> boolean isBetween(T begin, T end, T value) {
		if (value == null) {
			return false;
		}
		// Example: with begin 5 and end 10, the values 5 and 10 pass and 11 fails; with begin
		// null, any value up to 10 passes.
		return (begin == null || compare(begin, value) <= 0) && (end == null || compare(value, end) <= 0);
	}

	/**
	 * The class name without the package (nested classes keep the "Outer$Inner" form).
	 */
	public static String getSimpleClassName(Class<?> cls) {
		String name = cls.getName();
		// When the name has no dot, lastIndexOf gives -1 and the whole name is returned.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static Date clearTime(Date date) {
		return clearTime(date, true, true, true, true);
	}

	/**
	 * Zeroes the flagged time fields.
	 */
	public static Date clearTime(Date date, boolean hours, boolean minutes, boolean seconds, boolean millis) {
		return setTime(date, hours, minutes, seconds, millis, false);
	}

	public static Date setDayEndTime(Date date) {
		return setDayEndTime(date, true, true, true, true);
	}

	/**
	 * Sets the flagged time fields to their maximum (23:59:59.999).
	 */
	public static Date setDayEndTime(Date date, boolean hours, boolean minutes, boolean seconds, boolean millis) {
		return setTime(date, hours, minutes, seconds, millis, true);
	}

	private static Date setTime(Date date, boolean hours, boolean minutes, boolean seconds, boolean millis, boolean max) {
		if (date == null) {
			return null;
		}
		// Works on a Calendar in the default time zone and locale, and unflagged fields keep their
		// values, so clearTime(d, false, false, true, true) turns 14:35:12.250 into 14:35:00.000.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if (hours) {
			cal.set(Calendar.HOUR_OF_DAY, max ? 23 : 0);
		}
		if (minutes) {
			cal.set(Calendar.MINUTE, max ? 59 : 0);
		}
		if (seconds) {
			cal.set(Calendar.SECOND, max ? 59 : 0);
		}
		if (millis) {
			cal.set(Calendar.MILLISECOND, max ? 999 : 0);
		}
		return cal.getTime();
	}

	public static Date cloneDate(Date date) {
		return XCloneHelper.cloneDate(date);
	}

	/**
	 * Start (00:00:00.000) of a period: 1 current decade (days 1-10, 11-20, 21-end of month),
	 * 2 previous decade, 3 current BSP week (days 1-7, 8-15, 16-23, 24-end), 4 previous BSP week,
	 * 5 current month, 6 previous month.
	 */
	public static Date getStartDecade(int sel) {
		return HotelsTimeUtil.localDateToDate(period(sel)[0]);
	}

	/**
	 * End (23:59:59.999) of the period chosen as in {@link #getStartDecade(int)}.
	 */
	public static Date getEndDecade(int sel) {
		return endOfDay(period(sel)[1]);
	}

	private static LocalDate[] period(int sel) {
		LocalDate today = LocalDate.now();
		switch (sel) {
			case 1:
				return period(today, DECADE_STARTS);
			case 2:
				// The day before the current decade's start lies in the previous decade, possibly
				// in the previous month: on March 5 that day is the last day of February, giving
				// February 21 to the end of February.
				return period(period(today, DECADE_STARTS)[0].minusDays(1), DECADE_STARTS);
			case 3:
				return period(today, BSP_WEEK_STARTS);
			case 4:
				// Works the same way for BSP weeks: on the 10th the current week starts on the
				// 8th, and the 7th falls in the week of the 1st to the 7th.
				return period(period(today, BSP_WEEK_STARTS)[0].minusDays(1), BSP_WEEK_STARTS);
			case 5:
				return period(today, new int[] {1});
			case 6:
				// The last day of the previous month, looked up with the single start 1, gives
				// that whole month.
				return period(today.withDayOfMonth(1).minusDays(1), new int[] {1});
			default:
				throw new IllegalArgumentException("Unknown period selector: " + sel);
		}
	}

	/** The period of the month containing the day; starts are the first days of the periods. */
	private static LocalDate[] period(LocalDate day, int[] starts) {
		int i = starts.length - 1;
		// Scans from the last start down to the first one that is not after the day: day 15 with
		// BSP starts 1, 8, 16, 24 skips 24 and 16 and stops at 8, giving the 8th to the 15th.
		while (starts[i] > day.getDayOfMonth()) {
			i--;
		}
		LocalDate begin = day.withDayOfMonth(starts[i]);
		LocalDate end = i + 1 < starts.length ? day.withDayOfMonth(starts[i + 1] - 1)
				: day.withDayOfMonth(day.lengthOfMonth());
		return new LocalDate[] {begin, end};
	}

	private static Date endOfDay(LocalDate day) {
		// One millisecond before the next day starts, so March 5 ends just before March 6 begins,
		// at 23:59:59.999.
		return new Date(HotelsTimeUtil.localDateToDate(day.plusDays(1)).getTime() - 1);
	}

	/**
	 * The last n days including today: start of today-(n-1) to the end of today.
	 */
	public static DateInterval getLastDays(int n) {
		LocalDate today = LocalDate.now();
		// n=1 covers only today and n=7 starts six days back; n must be at least 1, or the start
		// falls after the end.
		return new DateInterval(HotelsTimeUtil.localDateToDate(today.minusDays(n - 1)), endOfDay(today));
	}

	/**
	 * Start of today minus six months to the end of today.
	 */
	public static DateInterval getLastHalfYear() {
		LocalDate today = LocalDate.now();
		// minusMonths clamps the day to the month's length, so on August 31 the start is the last
		// day of February.
		return new DateInterval(HotelsTimeUtil.localDateToDate(today.minusMonths(6)), endOfDay(today));
	}

	public static DateInterval getCurrentMonth() {
		return new DateInterval(getStartDecade(5), getEndDecade(5));
	}

	public static DateInterval getPreviousMonth() {
		return new DateInterval(getStartDecade(6), getEndDecade(6));
	}

	public static LocalDateTime toLocalDateTime(Date date) {
		// Reads the millisecond instant in the system default zone; toLocalDate depends on that
		// zone as well.
		return date == null ? null : LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
	}

	public static LocalDate toLocalDate(Date date) {
		return date == null ? null : toLocalDateTime(date).toLocalDate();
	}

	public static Date toDate(LocalDateTime dateTime) {
		return HotelsTimeUtil.localDateTimeToDate(dateTime);
	}

	public static XMLGregorianCalendar toXmlDateTimeSafe(Date date) {
		if (date == null) {
			return null;
		}
		// GregorianCalendar takes the default time zone, so the XML value carries that zone's
		// offset; a DatatypeFactory configuration failure comes out as an unchecked
		// IllegalStateException.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * "true" ignoring case; null is false.
	 */
	public static boolean isTrue(String s) {
		return "true".equalsIgnoreCase(s);
	}

	public static boolean isZero(BigDecimal value, boolean ifNull) {
		// signum ignores scale, so 0.00 counts as zero, which BigDecimal.equals(ZERO) would not
		// treat as equal.
		return value == null ? ifNull : value.signum() == 0;
	}

	/**
	 * Exact sum; null values are skipped.
	 */
	public static BigDecimal sum(BigDecimal... values) {
		// Starts at ZERO, so no arguments or only nulls give 0; add keeps the larger scale, so 1.5
		// plus 2 gives 3.5.
		BigDecimal result = BigDecimal.ZERO;
		for (BigDecimal value : values) {
			if (value != null) {
				result = result.add(value);
			}
		}
		return result;
	}

	/**
	 * Logs "msg: elapsed ms" since startMillis.
	 */
	public static void logTiming(long startMillis, String msg) {
		// The placeholders put off building the message until debug logging is on, but the elapsed
		// time is still computed on every call.
		log.debug("{}: {} ms", msg, System.currentTimeMillis() - startMillis);
	}

	/**
	 * Hex MD5 of the UTF-8 bytes.
	 */
	public static String md5(String s) {
		// The 16-byte digest becomes 32 lower-case hex characters.
		return BaseEncoding.base16().lowerCase().encode(digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	private static byte[] digest(byte[] data) {
		return newDigest().digest(data);
	}

	private static MessageDigest newDigest() {
		// A new MessageDigest is made for each call because an instance holds state between
		// updates; MD5 is required on every Java platform, so the catch is not expected to run.
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Base64 text of the MD5 digest.
	 */
	public static String getCheckSum(byte[] data) {
		// The 16-byte digest encodes to 24 Base64 characters, the last two of which are padding.
		return Base64.encode(digest(data));
	}

	/**
	 * Checksum of the stream content (not closed); a null stream (a directory entry) gives null.
	 * The name only appears in the error message.
	 */
	public static String getCheckSum(String name, InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		MessageDigest md = newDigest();
		byte[] buf = new byte[8192];
		int n;
		try {
			// Reads 8 KB blocks until the end of the stream, so content of any size is hashed
			// without being held in memory; the result matches getCheckSum(byte[]) for the same
			// bytes.
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
		} catch (IOException e) {
			throw new IOException("Unable to calculate the checksum of " + name, e);
		}
		return Base64.encode(md.digest());
	}

	/**
	 * Checksum of the resource content; {@code noCache}: open the URL without connection caches
	 * (no locked jar files).
	 */
	public static String getCheckSum(URL url, boolean noCache) throws IOException {
		// try-with-resources closes the stream in both cases; the URL text names the resource in
		// any read error.
		try (InputStream in = noCache ? IoUtil.getResourceInputStream(url) : url.openStream()) {
			return getCheckSum(url.toString(), in);
		}
	}

	/**
	 * The value for the locale, else for its language only, else null.
	 */
	public static <V> V findByLocale(Map<Locale, V> map, Locale locale) {
		if (map == null || locale == null) {
			return null;
		}
		V result = map.get(locale);
		// A null stored under the full locale counts as missing, so de_CH falls back to de when
		// its own entry is absent or null.
		return result != null ? result : map.get(new Locale(locale.getLanguage()));
	}

	public static <T> T orElse(T value, T dflt) {
		return value != null ? value : dflt;
	}

	/**
	 * {@code toString()} of the object; null stays null.
	 */
	public static String toString(Object obj) {
		return obj == null ? null : obj.toString();
	}

	public static <T> List<T> guarded(List<T> list) {
		// The fallback list is immutable, so callers must not add to the result when the input was
		// null.
		return list != null ? list : Collections.<T>emptyList();
	}

	public static <T> Collection<T> guarded(Collection<T> coll, Collection<T> dflt) {
		return coll != null ? coll : dflt;
	}

	/**
	 * Gets the value of obj; when it is null, creates one by the factory, sets and returns it.
	 */
	@SuppressWarnings("unchecked")
	public static <O, V, R extends V> R computeIfNull(O obj, Function<? super O, ? extends V> get,
			BiConsumer<? super O, ? super R> set, Supplier<? extends R> factory) {
		// The getter's result is cast to R without a check, so a stored value of another subtype
		// of V fails with ClassCastException only where the caller uses it; the factory and setter
		// run only when the getter returns null.
		R value = (R) get.apply(obj);
		if (value == null) {
			value = factory.get();
			set.accept(obj, value);
		}
		return value;
	}
}
