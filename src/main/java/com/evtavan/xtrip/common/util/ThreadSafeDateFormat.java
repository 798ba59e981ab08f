/*
 * Wraps one configured SimpleDateFormat and lets several threads use it at the same time. Every
 * format and parse call works on a fresh clone, so the shared instance is never used directly for
 * formatting or parsing. Its pattern and zone are set only in the constructors, and every clone
 * inherits them.
 */
package com.evtavan.xtrip.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The thread safe implementation of {@link SimpleDateFormat} class.
 *
 */
public class ThreadSafeDateFormat {

    private final SimpleDateFormat format;

    /**
     * Constructor.
     *
     * @param pattern
     *        the format pattern
     */
    public ThreadSafeDateFormat(String pattern) {
        // The pattern is checked here, so an invalid pattern fails at construction rather than on
        // first use.
        format = new SimpleDateFormat(pattern);
    }

    /**
     * Constructor.
     *
     * @param pattern
     *        the format pattern
     * @param zone
     *        the time zone
     */
    public ThreadSafeDateFormat(String pattern, TimeZone zone) {
        format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone);
    }

    /**
     * Formats date.
     *
     * @param date
     *        the date
     * @return the formatted date
     */
    public final String format(Date date) {
        // Cloning per call means concurrent callers never share the mutable calendar inside
        // SimpleDateFormat; the cost is one clone per call.
        return ((SimpleDateFormat) format.clone()).format(date);
    }

    /**
     * Formats date in the given time zone.
     *
     * @param date
     *        the date
     * @param timeZone
     *        the time zone
     * @return the formatted date
     */
    public final String format(Date date, TimeZone timeZone) {
        // The time zone is changed only on the clone, so the zone given to the constructor stays
        // in effect for all other calls.
        SimpleDateFormat formater = (SimpleDateFormat) format.clone();
        formater.setTimeZone(timeZone);
        return formater.format(date);
    }

    /**
     * @see SimpleDateFormat#parse(String)
     * @param source
     *        source
     * @return date
     * @throws ParseException
     *         exception
     */
    public Date parse(String source) throws ParseException {
        // Parses with a clone as well, so leniency and zone are taken from the shared instance
        // while its internal state is never touched.
        return ((SimpleDateFormat) format.clone()).parse(source);
    }

}
