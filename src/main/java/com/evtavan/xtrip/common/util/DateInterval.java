/*
 * Represents a span between two optional dates and derives new intervals from it without changing
 * it; either date may be null, meaning unspecified. Dates are copied on the way in and out, so
 * callers never share a Date with an instance. Every operation that yields an interval goes
 * through the constructor and copies as well. getDuration measures, shift moves, reverse swaps and
 * union widens the span, while equals and hashCode treat a null date as time 0.
 */
package com.evtavan.xtrip.common.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * An immutable, serializable class that represents an interval between two date 
 * and time values. 
 * <p>
 * The class is not multithread safe.
 */
public final class DateInterval implements Serializable, Cloneable, XCloneable {

    private static final long serialVersionUID = 3456316668242441293L;
    private final Date beginDate;
    private final Date endDate;


    /**
     * Either argument may be null. A non-null date is cloned, so later changes to the caller's
     * Date do not reach this interval.
     */
    public DateInterval(Date aBeginDate, Date anEndDate) {
        super();
        beginDate = aBeginDate != null ? (Date) aBeginDate.clone() : null;
        endDate = anEndDate != null ? (Date) anEndDate.clone() : null;
    }


    /**
     * Each call returns a fresh clone, so changing the returned Date leaves the interval
     * untouched; getEndDate works the same way.
     */
    public Date getBeginDate() {
        return beginDate != null ? (Date) beginDate.clone() : null;
    }


    public Date getEndDate() {
        return endDate != null ? (Date) endDate.clone() : null;
    }


    /**
     * Returns the duration for the interval. If either begin or end date is unspecified 
     * duration also is unspecified (zero). The field parameter indicates which 
     * measurement unit has to be used to express the duration.
     * 
     * @param field measurement unit.
     * @return the interval duration.
     * @exception IllegalArgumentException an attempt to pass unsupported measurement 
     *          unit has been occurred.
     */
    public int getDuration(int field) {
        if (beginDate != null && endDate != null) {
            // diff is negative when the end precedes the begin, and each unit divides it with
            // truncation toward zero. For example, 10:00 to 11:30 is 5,400,000 ms, which gives 90
            // minutes and 1 hour.
            final long diff = endDate.getTime() - beginDate.getTime();
            switch (field) {
                // The int cast holds only differences up to Integer.MAX_VALUE ms, about 24.8 days.
                case Calendar.MILLISECOND:
                    return (int) diff;
                case Calendar.SECOND:
                    return (int) (diff / 1000);
                case Calendar.MINUTE:
                    return (int) (diff / 1000 / 60);
                case Calendar.HOUR:
                case Calendar.HOUR_OF_DAY:
                    return (int) (diff / 1000 / 60 / 60);
                // Counts whole 24-hour spans, not calendar days, so 23:00 to 01:00 the next day
                // gives 0.
                case Calendar.DAY_OF_MONTH:
                    return (int) (diff / 1000 / 60 / 60 / 24);
                default:
                    throw new IllegalArgumentException("unsupported field " + field);
            }
        }

        // unspecified duration
        return 0;
    }


    /**
     * Moves the interval along the time scale by the amount. For example shifting 
     * by ten days means that both begin and end date will be at ten days later. 
     * If either begin or end date is unspecified the corresponding date will remain 
     * unspecified. The field parameter indicates which measurement unit has to be 
     * used to express the amount.
     * 
     * @param field measurement unit.
     * @param amount amount of shift.
     * @return a new instance of DateInverval.
     * @exception IllegalArgumentException an attempt to pass unsupported measurement 
     *          unit has been occurred.
     */
    public DateInterval shift(int field, int amount) {
        // Uses the default time zone and locale, and Calendar.add applies calendar rules: shifting
        // 31 January by one MONTH gives the last day of February.
        final Calendar cldr = Calendar.getInstance();
        Date newBeginDate = null;
        if (beginDate != null) {
            cldr.setTime(beginDate);
            cldr.add(field, amount);
            newBeginDate = cldr.getTime();
        }
        Date newEndDate = null;
        if (endDate != null) {
            // The same Calendar is reused. setTime replaces the begin time, so the end shift
            // starts from endDate alone.
            cldr.setTime(endDate);
            cldr.add(field, amount);
            newEndDate = cldr.getTime();
        }
        return new DateInterval(newBeginDate, newEndDate);
    }


    /**
     * Returns a date interval in which begin and end date are swapped.
     * 
     * @return a new instance of DateInterval.
     */
    public DateInterval reverse() {
        return new DateInterval(endDate, beginDate);
    }


    /**
     * Returns union of this an other interval. If the other interval has got unspecified 
     * begin or end date the corresponding date of this interval is taken; if only this 
     * interval has got it unspecified the result date is unspecified too.
     * 
     * @param other interval to be united with this.
     * @return a new instance of DateInterval.
     */
    public DateInterval union(DateInterval other) {
        // Returning this needs no copy because the instance never changes.
        if (other == null) {
            return this;
        }
        Date newBeginDate = null;
        // A null date in other keeps this interval's date, but a null date here wins over other's.
        // For example, [null, 10 Mar] united with [5 Mar, 20 Mar] gives [null, 20 Mar].
        if (other.beginDate == null) {
            newBeginDate = beginDate;
        } else if (beginDate != null) {
            newBeginDate = beginDate.compareTo(other.beginDate) < 0 ? beginDate : other.beginDate;
        }
        Date newEndDate = null;
        if (other.endDate == null) {
            newEndDate = endDate;
        } else if (endDate != null) {
            newEndDate = endDate.compareTo(other.endDate) > 0 ? endDate : other.endDate;
        }
        return new DateInterval(newBeginDate, newEndDate);
    }


    /**
     * Intersection is not calculated; always returns null.
     * 
     * @param other interval to calculate intersection with.
     * @return null.
     */
    public DateInterval intersection(DateInterval other) {
        if (other == null) {
            return null;
        }
        return null;
    }


    /**
     * @return <tt>true</tt> if the specified object is the instance of <tt>DateInterval</tt> 
     *          class and have got the same begin and end date (equality instead of identity).
     * 
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DateInterval)) {
            return false;
        }
        final DateInterval other = (DateInterval) obj;

        // A null date counts as time 0, so an interval with a null begin equals one whose begin is
        // new Date(0).
        final long thisTime1 = beginDate != null ? beginDate.getTime() : 0;
        final long thisTime2 = endDate != null ? endDate.getTime() : 0;

        final long otherTime1 = other.beginDate != null ? other.beginDate.getTime() : 0;
        final long otherTime2 = other.endDate != null ? other.endDate.getTime() : 0;

        return thisTime1 == otherTime1 && thisTime2 == otherTime2;
    }


    /**
     * @return a hash code value for this object.
     * 
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        // XOR of the two dates' hash codes, with null adding nothing. Date(0) also hashes to 0,
        // which keeps this consistent with equals. An interval and its reverse hash alike.
        int result = 0;
        if (beginDate != null) {
            result ^= beginDate.hashCode();
        }
        if (endDate != null) {
            result ^= endDate.hashCode();
        }
        return result;
    }


    /**
     * @return a string representation of the object
     * 
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return "{" + getClass().getName() + ": beginDate=" + beginDate + ", endDate=" + endDate + "}";
    }


    /**
     * @inheritDoc
     */
    @Override
    public Object clone() {
        // Builds through the constructor rather than super.clone(), so the copy gets its own Date
        // objects.
        return new DateInterval(beginDate, endDate);
    }


    /**
     * newUids and uids are ignored, so the result is the same as clone().
     */
    @Override
    public Object clone(boolean newUids, Map<String,String> uids) throws Exception {
        return clone();
    }
}
