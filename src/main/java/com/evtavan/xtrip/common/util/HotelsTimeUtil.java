/*
 * Converts between java.util.Date, Joda-Time local types, java.time types, XML and Gregorian
 * calendars, and minutes-of-day integers. Every converter except yearsBetween and the two compare
 * helpers returns null for a null input. Conversions through Date or an instant use the JVM
 * default zone, so their results depend on that setting. Several methods chain others, passing
 * through a Date.
 */
package com.evtavan.xtrip.common.util;

import java.time.OffsetDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Optional;
import java.util.function.Function;

import javax.xml.datatype.XMLGregorianCalendar;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class HotelsTimeUtil {

	public static final String TIME_FORMAT = "HH:mm";
	public static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern(TIME_FORMAT);

	/**
	 * Unwraps the mapped Optional and gives null when the input is empty or when the function
	 * returns null.
	 */
	static <I, O> O map (
		Optional<I> inputOptional,
		Function<I, O> function
	) {
		return inputOptional.map(function).orElse(null);
	}

	protected static Optional<ZonedDateTime> offsetDateTimeToZonedDateTimeOptional(
		OffsetDateTime offsetDateTime
	){
		return offsetDateTime != null ? Optional.of(offsetDateTime.toZonedDateTime()) : Optional.empty();
	}

	protected static Date zonedDateTimeOptionalToDate(
		Optional<ZonedDateTime> zonedDateTimeOptional
	){
		return map(zonedDateTimeOptional, zonedDateTime -> Date.from(zonedDateTime.toInstant()));
	}

	public static LocalDate dateToJodaLocalDate(Date date) {
		return date != null ? new LocalDate(date) : null;
	}

	public static LocalDateTime dateToJodaLocalDateTime(Date date) {
		return date != null ? new LocalDateTime(date) : null;
	}

	public static LocalTime dateToJodaLocalTime(Date date) {
		return date != null ? new LocalTime(date) : null;
	}

	public static java.time.LocalDate dateToLocalDate(Date date) {
		// The instant is read in the system default zone, so one Date can map to different
		// calendar days on machines in different zones.
		return date != null ? java.time.LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).toLocalDate() : null;
	}

	public static java.time.LocalDateTime dateToLocalDateTime(Date date) {
		return date != null ? java.time.LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()) : null;
	}

	public static java.time.LocalTime dateToLocalTime(Date date) {
		return date != null ? java.time.LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).toLocalTime() : null;
	}

	public static java.time.LocalDate gregorianCalendarToLocalDate(GregorianCalendar gregorianCalendar) {
		// Uses the calendar's own time zone, not the JVM default.
		return gregorianCalendar != null ? gregorianCalendar.toZonedDateTime().toLocalDate() : null;
	}

	public static java.time.LocalTime gregorianCalendarToLocalTime(GregorianCalendar gregorianCalendar) {
		return gregorianCalendar != null ? gregorianCalendar.toZonedDateTime().toLocalTime() : null;
	}

	public static java.time.LocalTime integerToLocalTime(Integer integer) {
		if (integer == null) {
			return null;
		}
		// The integer counts minutes since midnight: 570 gives 9:30. Values outside 0..1439 make
		// LocalTime.of throw.
		return java.time.LocalTime.of(integer / 60, integer % 60);
	}

	/**
	 * With inclusive set, equal times count as after. one must not be null.
	 */
	public static boolean isAfter(LocalTime one, LocalTime another, boolean inclusive){
		return inclusive ? !one.isBefore(another) : one.isAfter(another);
	}

	/**
	 * With inclusive set, equal times count as before.
	 */
	public static boolean isBefore(LocalTime one, LocalTime another, boolean inclusive){
		return inclusive ? !one.isAfter(another) : one.isBefore(another);
	}

	public static Date jodaLocalDateTimeToDate(LocalDateTime jodaLocalDateTime) {
		return jodaLocalDateTime != null ? jodaLocalDateTime.toDate() : null;
	}

	public static java.time.LocalDateTime jodaLocalDateTimeToLocalDateTime(LocalDateTime jodaLocalDateTime) {
		// Goes from Joda to Date to java.time, both steps in the default zone. A local time
		// skipped by a daylight-saving jump can therefore come back shifted.
		return dateToLocalDateTime(jodaLocalDateTimeToDate(jodaLocalDateTime));
	}

	public static java.time.LocalDate jodaLocalDateToLocalDate(LocalDate jodaLocalDate) {
		// Copies year, month and day directly, so no zone is involved.
		return jodaLocalDate != null ?
			java.time.LocalDate.of(jodaLocalDate.getYear(), jodaLocalDate.getMonthOfYear(), jodaLocalDate.getDayOfMonth()) :
			null;
	}

	public static Date jodaLocalDateToDate(LocalDate jodaLocalDate) {
		return jodaLocalDate != null ?  MiscUtil.clearTime(jodaLocalDate.toDate()) : null;
	}

	public static Integer jodaLocalTimeToInteger(LocalTime jodaLocalTime) {
		// Seconds and milliseconds are dropped: 9:30:45 gives 570.
		return jodaLocalTime != null ? jodaLocalTime.getHourOfDay() * 60 + jodaLocalTime.getMinuteOfHour() : null;
	}

	public static java.time.LocalTime jodaLocalTimeToLocalTime(LocalTime jodaLocalTime) {
		// Keeps only hour and minute, so seconds are lost as above.
		return jodaLocalTime != null ? java.time.LocalTime.of(jodaLocalTime.getHourOfDay(), jodaLocalTime.getMinuteOfHour()) : null;
	}

	public static Date localDateTimeToDate(java.time.LocalDateTime localDateTime) {
		return localDateTime != null ? Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant()) : null;
	}

	public static LocalDateTime localDateTimeToJodaLocalDateTime(java.time.LocalDateTime localDateTime) {
		return dateToJodaLocalDateTime(localDateTimeToDate(localDateTime));
	}

	public static Date localDateToDate(java.time.LocalDate localDate) {
		// Uses the start of the day in the default zone, which is not always midnight when
		// daylight saving begins at midnight.
		return localDate != null ? Date.from(localDate.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant()) : null;
	}

	public static LocalDate localDateToJodaLocalDate(java.time.LocalDate localDate) {
		return dateToJodaLocalDate(localDateToDate(localDate));
	}

	public static Date localTimeToDate(java.time.LocalTime localTime) {
		// The time is anchored on epoch day 0 in the default zone, so the Date carries only a
		// meaningful time of day.
		return localTime != null ? Date.from(
			localTime.atDate(java.time.LocalDate.ofEpochDay(0)).atZone(ZoneId.systemDefault()).toInstant()
		) : null;
	}

	public static Integer localTimeToInteger(java.time.LocalTime localTime) {
		return localTime != null ? localTime.getHour() * 60 + localTime.getMinute() : null;
	}

	public static LocalTime localTimeToJodaLocalTime(java.time.LocalTime localTime) {
		return dateToJodaLocalTime(localTimeToDate(localTime));
	}

	public static Date offsetDateTimeToDate(OffsetDateTime offsetDateTime){
		// A null OffsetDateTime becomes an empty Optional and then null. Otherwise its instant is
		// kept.
		return zonedDateTimeOptionalToDate(offsetDateTimeToZonedDateTimeOptional(offsetDateTime));
	}

	public static java.time.LocalDate xmlGregorianCalendarToLocalDate(XMLGregorianCalendar xmlGregorianCalendar) {
		return xmlGregorianCalendar != null ? gregorianCalendarToLocalDate(xmlGregorianCalendar.toGregorianCalendar()) : null;
	}

	public static java.time.LocalTime xmlGregorianCalendarToLocalTime(XMLGregorianCalendar xmlGregorianCalendar) {
		return xmlGregorianCalendar != null ? gregorianCalendarToLocalTime(xmlGregorianCalendar.toGregorianCalendar()) : null;
	}

	public static int yearsBetween(java.time.LocalDate startDate, java.time.LocalDate endDate) {
		// Counts whole years only, so a span one day short of three years gives 2. An end before
		// the start gives a negative result, and both dates must be non-null.
		return Period.between(startDate, endDate).getYears();
	}

	public static Date zonedDateTimeToDate(ZonedDateTime zonedDateTime){
		// Wraps the possibly null value so the shared Optional path handles null.
		return zonedDateTimeOptionalToDate(Optional.ofNullable(zonedDateTime));
	}
}
