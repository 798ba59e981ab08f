/*
 * Shifts a point in time by the difference between two zones' UTC offsets. The result, read in the
 * source zone, shows the wall-clock time the target zone showed at the original instant. Joda-Time
 * zones go through convertTime and convertDateTime; java.time and TimeZone zones go through
 * convert.
 */
package com.evtavan.xtrip.common.util;

import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DateTimeConverter {

    private DateTimeConverter() {
    }


    public static DateTime convertDateTime(Date sourceTime, DateTimeZone sourceTimeZone, DateTimeZone targetTimeZone) {
        if(sourceTime == null) {
            return null;
        }
        // The returned DateTime is in the JVM default zone; only its instant is converted.
        return new DateTime(convertTime(sourceTime, sourceTimeZone, targetTimeZone));
    }


    public static Date convertTime(Date sourceTime, DateTimeZone sourceTimeZone, DateTimeZone targetTimeZone) {
        if(sourceTime == null) {
            return null;
        }
        Date convertedTime;
        // Null zones or equal offsets return sourceTime itself, not a copy. Both offsets are taken
        // at the original instant.
        if (sourceTimeZone != null && targetTimeZone != null
                && sourceTimeZone.getOffset(sourceTime.getTime()) != targetTimeZone.getOffset(sourceTime.getTime())) {
            DateTime timeInSourceTimeZone = new DateTime(sourceTime, sourceTimeZone);
            // With source UTC and target at +02:00, offset is 7,200,000, so 12:00 UTC becomes
            // 14:00 UTC.
            int offset = targetTimeZone.getOffset(sourceTime.getTime()) - sourceTimeZone.getOffset(sourceTime.getTime());
            convertedTime = timeInSourceTimeZone.plusMillis(offset).toDate();
        } else {
            convertedTime = sourceTime;
        }
        return convertedTime;
    }

    public static Date convert(Date from, ZoneId fromZoneId, ZoneId toZoneId) {
        if (from == null) {
            return null;
        }
        // Both zones must be non-null here. Equal ids return from itself, while different ids with
        // the same offset give a new Date holding the same time.
        if (fromZoneId.equals(toZoneId)) {
            return from;
        }
        long fromOffset = fromZoneId.getRules().getOffset(from.toInstant()).getTotalSeconds() * 1000L;
        long toOffset = toZoneId.getRules().getOffset(from.toInstant()).getTotalSeconds() * 1000L;
        long delta = toOffset - fromOffset;
        return new Date(from.getTime() + delta);
    }

    public static Date convert(Date timelimit, TimeZone fromZone, TimeZone toZone) {
        return convert(timelimit, fromZone.toZoneId(), toZone.toZoneId());
    }
}
