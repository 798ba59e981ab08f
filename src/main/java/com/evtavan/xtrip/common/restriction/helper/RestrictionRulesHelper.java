/*
 * Evaluates restriction rules in two parallel ways. The is* predicates test one in-memory value
 * against a condition and return a boolean, the create* builders turn the same conditions into
 * SearchCriterion trees for a query, and getInfo renders a rule as readable text. Both families
 * share the identity-compared VOID_* markers and EMPTY_RESULT_CRITERION. The relative date helpers
 * rebuild their interval from the current clock on every call, so their results depend on when
 * they run. For interval and unknown-condition cases, where a predicate returns false outright its
 * builder returns EMPTY_RESULT_CRITERION, and where it returns true outright its builder returns
 * null.
 */
package com.evtavan.xtrip.common.restriction.helper;

import com.evtavan.xtrip.common.restriction.model.DateCorrection;
import com.evtavan.xtrip.common.restriction.model.DateCorrectionUnit;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.util.CollectionUtil;
import com.evtavan.xtrip.common.util.DateInterval;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.Pair;
import com.evtavan.xtrip.common.util.TextUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds no instance state: every method is static and reads only its arguments, the constants
 * below, the system clock and the MiscUtil, TextUtil and CollectionUtil helpers.
 */
public class RestrictionRulesHelper {

    // Marker intervals, compared by identity
    public final static Pair<?> VOID_NUMBER_INTERVAL = new Pair<>(null, null);
    /**
     * Only this exact instance selects the void branches of isDateInterval and
     * createDateIntervalCriterion. A separately built new DateInterval(null, null) fails the ==
     * test and takes the ordinary null-bound branches, so WITHIN then gives null from the builder
     * rather than EMPTY_RESULT_CRITERION.
     */
    public final static DateInterval VOID_DATE_INTERVAL = new DateInterval(null, null);
    /**
     * Returned by every multi-value builder given an empty collection, and by interval builders
     * whose predicate counterpart returns false outright. It is built as an equality of
     * containerUid to null, so what it actually filters is decided by the query layer.
     */
    public final static SearchCriterion EMPTY_RESULT_CRITERION = SearchCriterion.eq("containerUid", null);

    public enum BooleanCondition {EQUALS, NOT_EQUALS}
    public enum NumberCondition {EQUALS, NOT_EQUALS, GREATER, GREATER_OR_EQUALS, LOWER, LOWER_OR_EQUALS}
    /**
     * In both interval enums, GREATER and LOWER_OR_EQUALS compare against the upper bound (last or
     * end date), GREATER_OR_EQUALS and LOWER compare against the lower bound (first or begin
     * date), and WITHIN and BEYOND use both bounds.
     */
    public enum NumberIntervalCondition {WITHIN, BEYOND, GREATER, GREATER_OR_EQUALS, LOWER, LOWER_OR_EQUALS}
    public enum DateCondition {EQUALS, NOT_EQUALS, GREATER, GREATER_OR_EQUALS, LOWER, LOWER_OR_EQUALS}
    public enum DateIntervalCondition {WITHIN, BEYOND, GREATER, GREATER_OR_EQUALS, LOWER, LOWER_OR_EQUALS}



    /**
     * True when data equals at least one element under MiscUtil.equals. An empty values collection
     * gives false, and a null collection throws NullPointerException at stream().
     */
    public static <E> boolean isEquals(E data, Collection<E> values) {
        return values.stream().anyMatch(value -> MiscUtil.equals(data, value));
    }

    /**
     * Matches when any value is found inside data by TextUtil.contains, so {"ab", "xy"} against
     * "cabd" is true through "ab". No values means false.
     */
    public static boolean isContains(String data, Collection<String> values) {
        return values.stream().anyMatch(value -> TextUtil.contains(data, value));
    }

    /**
     * True when at least one value occurs somewhere in data, with each pair compared by
     * MiscUtil.equals. If either collection is empty the result is false. Example: data [1, 2, 3]
     * and values [5, 3] give true because 3 is found. The cost grows with values times data.
     */
    public static <E> boolean isContainsCollection(Collection<E> data, Collection<E> values) {
        return values.stream().map(value -> data.stream().anyMatch(item->MiscUtil.equals(item, value))).anyMatch(item->item);
    }

    /**
     * Prefix match through TextUtil.startsWith against any of the values. An empty values
     * collection gives false.
     */
    public static boolean isBegins(String data, Collection<String> values) {
        return values.stream().anyMatch(value -> TextUtil.startsWith(data, value));
    }

    /**
     * Copies data into a list so its first element can be read by position. The answer follows the
     * collection's iteration order, so for an unordered set "first" is whatever its iterator
     * yields. Empty data short-circuits to false before values are scanned. Example: data [7, 8]
     * with values [7] gives true.
     */
    public static <E> boolean isBeginsCollection(Collection<E> data, Collection<E> values) {
        List<E> list = data.stream().collect(Collectors.toList());
        return list.size() > 0 && values.stream().anyMatch(value -> MiscUtil.equals(list.get(0), value));
    }

    /**
     * Suffix match through TextUtil.endsWith against any of the values. An empty values collection
     * gives false.
     */
    public static boolean isEnds(String data, Collection<String> values) {
        return values.stream().anyMatch(value -> TextUtil.endsWith(data, value));
    }

    /**
     * Uses the same copy as isBeginsCollection but reads the last element at index size-1. Data
     * [7, 8] gives true against values [8] and false against [7].
     */
    public static <E> boolean isEndsCollection(Collection<E> data, Collection<E> values) {
        List<E> list = data.stream().collect(Collectors.toList());
        return list.size() > 0 && values.stream().anyMatch(value -> MiscUtil.equals(list.get(list.size()-1), value));
    }

    /**
     * Blankness is decided by TextUtil.isBlank, called with false as its second argument.
     */
    public static boolean isEmpty(String data) {
        return TextUtil.isBlank(data, false);
    }

    public static <E> boolean isEmptyCollection(Collection<E> data) {
        return CollectionUtil.isEmpty(data);
    }


    /**
     * Any condition other than EQUALS or NOT_EQUALS, including null, counts as satisfied and
     * returns true. The equality test itself is MiscUtil.compare, so how a null data or value is
     * ordered is that helper's rule.
     */
    public static boolean isBoolean(Boolean data, Boolean value, BooleanCondition condition) {
        if (condition == BooleanCondition.EQUALS) {
            return MiscUtil.compare(data, value) == 0;
        } else if (condition == BooleanCondition.NOT_EQUALS) {
            return MiscUtil.compare(data, value) != 0;
        }
        return true;
    }

    /**
     * Every branch casts both numbers to raw Comparable and orders them with MiscUtil.compare. An
     * unmatched or null condition returns true. Example: data 5, value 3 and GREATER_OR_EQUALS
     * give compare > 0, which is true.
     */
    public static <E extends Number> boolean isNumber(E data, E value, NumberCondition condition) {
        if (condition == NumberCondition.EQUALS) {
            return MiscUtil.compare((Comparable) data, (Comparable) value) == 0;
        } else if (condition == NumberCondition.NOT_EQUALS) {
            return MiscUtil.compare((Comparable) data, (Comparable) value) != 0;
        } else if (condition == NumberCondition.GREATER) {
            return MiscUtil.compare((Comparable) data, (Comparable) value) > 0;
        } else if (condition == NumberCondition.GREATER_OR_EQUALS) {
            return MiscUtil.compare((Comparable) data, (Comparable) value) >= 0;
        } else if (condition == NumberCondition.LOWER) {
            return MiscUtil.compare((Comparable) data, (Comparable) value) < 0;
        } else if (condition == NumberCondition.LOWER_OR_EQUALS) {
            return MiscUtil.compare((Comparable) data, (Comparable) value) <= 0;
        }
        return true;
    }

    /**
     * The pair holds the lower bound in getFirst and the upper bound in getLast, and either may be
     * null for an open side. WITHIN and BEYOND delegate to MiscUtil.isBetween, while the other
     * conditions test a single bound. The void marker gives false for WITHIN and true for every
     * other condition.
     */
    public static <E extends Number> boolean isNumberInterval(E data, Pair<E> value, NumberIntervalCondition condition) {
        if (condition == NumberIntervalCondition.WITHIN) {
            if (value == VOID_NUMBER_INTERVAL) return false;
            return MiscUtil.isBetween(value.getFirst(), value.getLast(), data);
        } else if (condition == NumberIntervalCondition.BEYOND) {
            if (value == VOID_NUMBER_INTERVAL) return true;
            return !MiscUtil.isBetween(value.getFirst(), value.getLast(), data);
        } else if (condition == NumberIntervalCondition.GREATER) {
            if (value == VOID_NUMBER_INTERVAL) return true;
            // A missing upper bound means the interval is open above, so nothing lies above it and
            // the result is false. Example: value (1, 10) with data 12 gives 12 > 10, which is
            // true.
            if (value.getLast() != null) return MiscUtil.compare((Comparable) data, value.getLast()) > 0;
            return false;
        } else if (condition == NumberIntervalCondition.GREATER_OR_EQUALS) {
            if (value == VOID_NUMBER_INTERVAL) return true;
            // With an open lower side, every data counts as at or above the interval, hence the
            // true fallback.
            if (value.getFirst() != null) return MiscUtil.compare((Comparable) data, value.getFirst()) >= 0;
            return true;
        } else if (condition == NumberIntervalCondition.LOWER) {
            if (value == VOID_NUMBER_INTERVAL) return true;
            // With an open lower side nothing can lie below the interval, so the result is false.
            // Example: value (5, null) with data 3 gives 3 < 5, which is true.
            if (value.getFirst() != null) return MiscUtil.compare((Comparable) data, value.getFirst()) < 0;
            return false;
        } else if (condition == NumberIntervalCondition.LOWER_OR_EQUALS) {
            if (value == VOID_NUMBER_INTERVAL) return true;
            // With an open upper side, every data counts as at or below the interval.
            if (value.getLast() != null) return MiscUtil.compare((Comparable) data, value.getLast()) <= 0;
            return true;
        }
        return true;
    }

    /**
     * Applies the same comparison table as isNumber to Dates, using MiscUtil.compare. A null or
     * unmatched condition returns true.
     */
    public static boolean isDate(Date data, Date value, DateCondition condition) {
        if (condition == DateCondition.EQUALS) {
            return MiscUtil.compare(data, value) == 0;
        } else if (condition == DateCondition.NOT_EQUALS) {
            return MiscUtil.compare(data, value) != 0;
        } else if (condition == DateCondition.GREATER) {
            return MiscUtil.compare(data, value) > 0;
        } else if (condition == DateCondition.GREATER_OR_EQUALS) {
            return MiscUtil.compare(data, value) >= 0;
        } else if (condition == DateCondition.LOWER) {
            return MiscUtil.compare(data, value) < 0;
        } else if (condition == DateCondition.LOWER_OR_EQUALS) {
            return MiscUtil.compare(data, value) <= 0;
        }
        return true;
    }

    /**
     * Date counterpart of isNumberInterval, with begin and end dates in place of first and last.
     * When LOWER_OR_EQUALS has no end date it falls through to the final return true, which gives
     * the same answer as the explicit true in the number version.
     */
    public static boolean isDateInterval(Date data, DateInterval value, DateIntervalCondition condition) {
        if (condition == DateIntervalCondition.WITHIN) {
            if (value == VOID_DATE_INTERVAL) return false;
            return MiscUtil.isBetween(value.getBeginDate(), value.getEndDate(), data);
        } else if (condition == DateIntervalCondition.BEYOND) {
            if (value == VOID_DATE_INTERVAL) return true;
            return !MiscUtil.isBetween(value.getBeginDate(), value.getEndDate(), data);
        } else if (condition == DateIntervalCondition.GREATER) {
            if (value == VOID_DATE_INTERVAL) return true;
            // Example: an interval ending at 10:00 with data at 10:30 and GREATER gives true. An
            // interval with no end date gives false.
            if (value.getEndDate() != null) return MiscUtil.compare(data, value.getEndDate()) > 0;
            return false;
        } else if (condition == DateIntervalCondition.GREATER_OR_EQUALS) {
            if (value == VOID_DATE_INTERVAL) return true;
            if (value.getBeginDate() != null) return MiscUtil.compare(data, value.getBeginDate()) >= 0;
            return true;
        } else if (condition == DateIntervalCondition.LOWER) {
            if (value == VOID_DATE_INTERVAL) return true;
            if (value.getBeginDate() != null) return MiscUtil.compare(data, value.getBeginDate()) < 0;
            return false;
        } else if (condition == DateIntervalCondition.LOWER_OR_EQUALS) {
            if (value == VOID_DATE_INTERVAL) return true;
            if (value.getEndDate() != null) return MiscUtil.compare(data, value.getEndDate()) <= 0;
        }
        return true;
    }

    public static boolean isYes(Boolean data) {
        return isBoolean(data, true, BooleanCondition.EQUALS);
    }

    public static boolean isNo(Boolean data) {
        return isBoolean(data, false, BooleanCondition.EQUALS);
    }

    /**
     * The reference time is the moment of the call, shifted by the correction. DAY adds calendar
     * days, HOUR adds hours, and a null correction or any other unit leaves it unshifted.
     * Calendar.add carries across month and year limits, so -1 DAY on the first of March lands on
     * the last day of February. Example: correction (-2, DAY) with GREATER requires date to be
     * later than now minus two days.
     */
    public static boolean isNow(Date date, DateCorrection correction, DateCondition condition) {
        Calendar c = Calendar.getInstance();
        if (correction != null) {
            int value = correction.getValue();
            DateCorrectionUnit unit = correction.getUnit();
            if (unit == DateCorrectionUnit.DAY) {
                c.add(Calendar.DATE, value);
            } else if (unit == DateCorrectionUnit.HOUR) {
                c.add(Calendar.HOUR_OF_DAY, value);
            }
        }
        return isDate(date, c.getTime(), condition);
    }

    /**
     * Builds today's interval from MiscUtil.clearTime and MiscUtil.setDayEndTime, both applied to
     * the current time from Calendar.getInstance in the default time zone. It then reuses
     * isDateInterval, so every interval condition applies.
     */
    public static boolean isToday(Date date, DateIntervalCondition condition) {
        Calendar c = Calendar.getInstance();
        DateInterval dateInterval = new DateInterval(MiscUtil.clearTime(c.getTime()),
                MiscUtil.setDayEndTime(c.getTime()));
        return isDateInterval(date, dateInterval, condition);
    }

    public static boolean isYesterday(Date date, DateIntervalCondition condition) {
        Calendar c = Calendar.getInstance();
        // Shifting before the interval is built lets Calendar handle month and year rollovers. On
        // the first of January the interval covers the last day of the prior year.
        c.add(Calendar.DATE, -1);
        DateInterval dateInterval = new DateInterval(MiscUtil.clearTime(c.getTime()),
                MiscUtil.setDayEndTime(c.getTime()));
        return isDateInterval(date, dateInterval, condition);
    }

    public static boolean isCurrentWeekBsp(Date date, DateIntervalCondition condition) {
        // Both bounds come from MiscUtil.getStartDecade and getEndDecade with selector 3. The
        // relative-period helpers below differ only in that selector (1 to 6) or in the MiscUtil
        // range function they call, such as getLastDays or getLastHalfYear.
        DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(3), MiscUtil.getEndDecade(3));
        return isDateInterval(date, dateInterval, condition);
    }

    public static boolean isPreviousWeekBsp(Date date, DateIntervalCondition condition) {
        DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(4), MiscUtil.getEndDecade(4));
        return isDateInterval(date, dateInterval, condition);
    }

    public static boolean isCurrentDecade(Date date, DateIntervalCondition condition) {
        DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(1), MiscUtil.getEndDecade(1));
        return isDateInterval(date, dateInterval, condition);
    }

    public static boolean isPreviousDecade(Date date, DateIntervalCondition condition) {
        DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(2), MiscUtil.getEndDecade(2));
        return isDateInterval(date, dateInterval, condition);
    }

    public static boolean isCurrentMonth(Date date, DateIntervalCondition condition) {
        DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(5), MiscUtil.getEndDecade(5));
        return isDateInterval(date, dateInterval, condition);
    }

    public static boolean isPreviousMonth(Date date, DateIntervalCondition condition) {
        DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(6), MiscUtil.getEndDecade(6));
        return isDateInterval(date, dateInterval, condition);
    }

    public static boolean isLast7Days(Date date, DateIntervalCondition condition) {
        // The whole interval comes from MiscUtil.getLastDays, so its exact edges are set there and
        // this method only applies the condition.
        DateInterval dateInterval = MiscUtil.getLastDays(7);
        return isDateInterval(date, dateInterval, condition);
    }

    public static boolean isLast30Days(Date date, DateIntervalCondition condition) {
        DateInterval dateInterval = MiscUtil.getLastDays(30);
        return isDateInterval(date, dateInterval, condition);
    }

    public static boolean isLast6Months(Date date, DateIntervalCondition condition) {
        DateInterval dateInterval = MiscUtil.getLastHalfYear();
        return isDateInterval(date, dateInterval, condition);
    }

    public static <E> boolean isNull(E data) {
        return data == null;
    }

    /**
     * Zero values give EMPTY_RESULT_CRITERION, one value gives a bare eq, and several give one eq
     * per value joined with or. Example: property p with {1, 2} gives or(eq(p, 1), eq(p, 2)). A
     * null collection throws NullPointerException at size().
     */
    public static SearchCriterion createEqualsCriterion(String propertyId, Collection<?> values) {
        if (values.size() == 0) return EMPTY_RESULT_CRITERION;
        if (values.size() == 1) {
            return SearchCriterion.eq(propertyId, values.iterator().next());
        } else {
            List<SearchCriterion> criterions = values.stream().map(value -> SearchCriterion.eq(propertyId, value)).collect(Collectors.toList());
            return SearchCriterion.or(criterions.toArray(new SearchCriterion[criterions.size()]));
        }
    }

    /**
     * Negated counterpart: ne terms joined with and, which matches only values equal to none of
     * the list. Example: {1, 2} gives and(ne(p, 1), ne(p, 2)). An empty list also returns
     * EMPTY_RESULT_CRITERION here.
     */
    public static SearchCriterion createNotEqualsCriterion(String propertyId, Collection<?> values) {
        if (values.size() == 0) return EMPTY_RESULT_CRITERION;
        if (values.size() == 1) {
            return SearchCriterion.ne(propertyId, values.iterator().next());
        } else {
            List<SearchCriterion> criterions = values.stream().map(value -> SearchCriterion.ne(propertyId, value)).collect(Collectors.toList());
            return SearchCriterion.and(criterions.toArray(new SearchCriterion[criterions.size()]));
        }
    }

    /**
     * With collection true, this uses the contains operator on a collection property. Otherwise a
     * like pattern wraps the value in % on both sides, so "ab" becomes "%ab%". The (String) cast
     * means every value must be a String in like mode, or a ClassCastException is thrown. A null
     * element becomes "%null%" through string concatenation.
     */
    public static SearchCriterion createContainsCriterion(String propertyId, Collection<?> values, boolean collection) {
        if (values.size() == 0) return EMPTY_RESULT_CRITERION;
        if (values.size() == 1) {
            return collection ? SearchCriterion.contains(propertyId, values.iterator().next())
                    : SearchCriterion.like(propertyId, "%"+(String) values.iterator().next()+"%");
        } else {
            List<SearchCriterion> criterions = values.stream().map(value -> collection
                    ? SearchCriterion.contains(propertyId, value)
                    : SearchCriterion.like(propertyId, "%" + (String) value + "%")).collect(Collectors.toList());
            return SearchCriterion.or(criterions.toArray(new SearchCriterion[criterions.size()]));
        }
    }

    /**
     * Each value is negated on its own and the negations are joined with and, so the result holds
     * only when no pattern matches. Example: values {"a", "b"} give and(not(like "%a%"), not(like
     * "%b%")).
     */
    public static SearchCriterion createNotContainsCriterion(String propertyId, Collection<?> values, boolean collection) {
        if (values.size() == 0) return EMPTY_RESULT_CRITERION;
        if (values.size() == 1) {
            return collection ? SearchCriterion.not(SearchCriterion.contains(propertyId, values.iterator().next()))
                    : SearchCriterion.not(SearchCriterion.like(propertyId, "%"+(String) values.iterator().next()+"%"));
        } else {
            List<SearchCriterion> criterions = values.stream().map(value -> collection
                    ? SearchCriterion.not(SearchCriterion.contains(propertyId, value))
                    : SearchCriterion.not(SearchCriterion.like(propertyId, "%"+(String) value+"%"))).collect(Collectors.toList());
            return SearchCriterion.and(criterions.toArray(new SearchCriterion[criterions.size()]));
        }
    }

    /**
     * Prefix form: the pattern gets only a trailing %, so "ab" becomes "ab%". With collection true
     * the begins operator is used instead. Non-String values in like mode hit the same
     * ClassCastException as in createContainsCriterion.
     */
    public static SearchCriterion createBeginsCriterion(String propertyId, Collection<?> values, boolean collection) {
        if (values.size() == 0) return EMPTY_RESULT_CRITERION;
        if (values.size() == 1) {
            return collection ? SearchCriterion.begins(propertyId, values.iterator().next())
                    : SearchCriterion.like(propertyId, (String) values.iterator().next()+"%");
        } else {
            List<SearchCriterion> criterions = values.stream().map(value -> collection
                    ? SearchCriterion.begins(propertyId, value)
                    : SearchCriterion.like(propertyId, (String) value + "%")).collect(Collectors.toList());
            return SearchCriterion.or(criterions.toArray(new SearchCriterion[criterions.size()]));
        }
    }

    /**
     * Same negate-then-and shape as createNotContainsCriterion, applied to the prefix patterns.
     */
    public static SearchCriterion createNotBeginsCriterion(String propertyId, Collection<?> values, boolean collection) {
        if (values.size() == 0) return EMPTY_RESULT_CRITERION;
        if (values.size() == 1) {
            return collection ? SearchCriterion.not(SearchCriterion.begins(propertyId, values.iterator().next()))
                    : SearchCriterion.not(SearchCriterion.like(propertyId, (String) values.iterator().next()+"%"));
        } else {
            List<SearchCriterion> criterions = values.stream().map(value -> collection
                    ? SearchCriterion.not(SearchCriterion.begins(propertyId, value))
                    : SearchCriterion.not(SearchCriterion.like(propertyId, (String) value+"%"))).collect(Collectors.toList());
            return SearchCriterion.and(criterions.toArray(new SearchCriterion[criterions.size()]));
        }
    }

    /**
     * Suffix form: only a leading % is added, so "ab" becomes "%ab". Unlike the contains and
     * begins builders, it calls toString() instead of casting, so non-String values are accepted
     * in like mode. A null element throws NullPointerException.
     */
    public static SearchCriterion createEndsCriterion(String propertyId, Collection<?> values, boolean collection) {
        if (values.size() == 0) return EMPTY_RESULT_CRITERION;
        if (values.size() == 1) {
            return collection ? SearchCriterion.ends(propertyId, values.iterator().next())
                    : SearchCriterion.like(propertyId, "%" + values.iterator().next().toString());
        } else {
            List<SearchCriterion> criterions = values.stream().map(value -> collection
                            ? SearchCriterion.ends(propertyId, value)
                            : SearchCriterion.like(propertyId, "%" + value.toString())).collect(Collectors.toList());
            return SearchCriterion.or(criterions.toArray(new SearchCriterion[criterions.size()]));
        }
    }

    /**
     * Negated suffix rule: each term is wrapped in not and the terms are joined with and, as in
     * the other negative builders.
     */
    public static SearchCriterion createNotEndsCriterion(String propertyId, Collection<?> values, boolean collection) {
        if (values.size() == 0) return EMPTY_RESULT_CRITERION;
        if (values.size() == 1) {
            return collection ? SearchCriterion.not(SearchCriterion.ends(propertyId, values.iterator().next()))
                    : SearchCriterion.not(SearchCriterion.like(propertyId, "%" + values.iterator().next().toString()));
        } else {
            List<SearchCriterion> criterions = values.stream().map(value -> collection
                    ? SearchCriterion.not(SearchCriterion.ends(propertyId, value))
                    : SearchCriterion.not(SearchCriterion.like(propertyId, "%"+value.toString())))
                    .collect(Collectors.toList());
            return SearchCriterion.and(criterions.toArray(new SearchCriterion[criterions.size()]));
        }
    }

    public static SearchCriterion createEmptyCriterion(String propertyId, boolean collection) {
        return collection ? SearchCriterion.isEmpty(propertyId) : SearchCriterion.isEmpty(propertyId);
    }

    public static SearchCriterion createNotEmptyCriterion(String propertyId, boolean collection) {
        return collection ? SearchCriterion.isNotEmpty(propertyId) : SearchCriterion.isNotEmpty(propertyId);
    }

    /**
     * Passes a singleton to the collection builders, which always takes their one-value branch and
     * yields a single eq or ne. An unlisted or null condition returns null.
     */
    public static SearchCriterion createBooleanCriterion(String propertyId, Boolean value, BooleanCondition condition) {
        if (condition == BooleanCondition.EQUALS) {
            return createEqualsCriterion(propertyId, Collections.singleton(value));
        } else if (condition == BooleanCondition.NOT_EQUALS) {
            return createNotEqualsCriterion(propertyId, Collections.singleton(value));
        }
        return null;
    }

    /**
     * Equality goes through the same singleton path as createBooleanCriterion. Each ordering
     * condition maps to the matching gt, ge, lt or le wrapper. A null condition returns null.
     */
    public static SearchCriterion createNumberCriterion(String propertyId, Number number, NumberCondition condition) {
        if (condition == NumberCondition.EQUALS) {
            return createEqualsCriterion(propertyId, Collections.singleton(number));
        } else if (condition == NumberCondition.NOT_EQUALS) {
            return createNotEqualsCriterion(propertyId, Collections.singleton(number));
        } else if (condition == NumberCondition.GREATER) {
            return createGreaterCriterion(propertyId, number);
        } else if (condition == NumberCondition.GREATER_OR_EQUALS) {
            return createGreaterOrEqualsCriterion(propertyId, number);
        } else if (condition == NumberCondition.LOWER) {
            return createLowerCriterion(propertyId, number);
        } else if (condition == NumberCondition.LOWER_OR_EQUALS) {
            return createLowerOrEqualsCriterion(propertyId, number);
        }
        return null;
    }

    /**
     * WITHIN maps a one-sided interval onto the bound it has: (null, 10) gives le(p, 10), (5,
     * null) gives ge(p, 5), and both bounds give between. A non-marker interval with both bounds
     * null returns null, which adds no restriction.
     */
    public static SearchCriterion createNumberIntervalCriterion(String propertyId, Pair<Number> numberInterval, NumberIntervalCondition condition) {
        if (condition == NumberIntervalCondition.WITHIN) {
            if (numberInterval == VOID_NUMBER_INTERVAL) return EMPTY_RESULT_CRITERION;
            if (numberInterval.getFirst() == null && numberInterval.getLast() == null) return null;
            if (numberInterval.getFirst() == null) return createLowerOrEqualsCriterion(propertyId, numberInterval.getLast());
            if (numberInterval.getLast() == null) return createGreaterOrEqualsCriterion(propertyId, numberInterval.getFirst());
            return createBetweenCriterion(propertyId, numberInterval.getFirst(), numberInterval.getLast());
        } else if (condition == NumberIntervalCondition.BEYOND) {
            // BEYOND is the complement: (null, 10) gives gt(p, 10), (5, null) gives lt(p, 5), and
            // both bounds give notbetween. A non-marker interval with both bounds null gives
            // EMPTY_RESULT_CRITERION.
            if (numberInterval == VOID_NUMBER_INTERVAL) return null;
            if (numberInterval.getFirst() == null && numberInterval.getLast() == null) return EMPTY_RESULT_CRITERION;
            if (numberInterval.getFirst() == null) return createGreaterCriterion(propertyId, numberInterval.getLast());
            if (numberInterval.getLast() == null) return createLowerCriterion(propertyId, numberInterval.getFirst());
            return createNotBetweenCriterion(propertyId, numberInterval.getFirst(), numberInterval.getLast());
        } else if (condition == NumberIntervalCondition.GREATER) {
            // GREATER uses the upper bound, so (5, 10) gives gt(p, 10). An interval open above has
            // nothing beyond it and yields EMPTY_RESULT_CRITERION, matching the false in
            // isNumberInterval.
            if (numberInterval == VOID_NUMBER_INTERVAL) return null;
            if (numberInterval.getLast() != null) return createGreaterCriterion(propertyId, numberInterval.getLast());
            return EMPTY_RESULT_CRITERION;
        } else if (condition == NumberIntervalCondition.GREATER_OR_EQUALS) {
            if (numberInterval == VOID_NUMBER_INTERVAL) return null;
            if (numberInterval.getFirst() != null) return createGreaterOrEqualsCriterion(propertyId, numberInterval.getFirst());
            return null;
        } else if (condition == NumberIntervalCondition.LOWER) {
            // LOWER uses the lower bound, so (5, 10) gives lt(p, 5). An interval open below yields
            // EMPTY_RESULT_CRITERION.
            if (numberInterval == VOID_NUMBER_INTERVAL) return null;
            if (numberInterval.getFirst() != null) return createLowerCriterion(propertyId, numberInterval.getFirst());
            return EMPTY_RESULT_CRITERION;
        } else if (condition == NumberIntervalCondition.LOWER_OR_EQUALS) {
            if (numberInterval == VOID_NUMBER_INTERVAL) return null;
            if (numberInterval.getLast() != null) return createLowerOrEqualsCriterion(propertyId, numberInterval.getLast());
            return null;
        }
        return null;
    }

    /**
     * Date counterpart of createNumberCriterion. The date is passed on unchanged to the eq, ne or
     * comparison wrapper.
     */
    public static SearchCriterion createDateCriterion(String propertyId, Date date, DateCondition condition) {
        if (condition == DateCondition.EQUALS) {
            return createEqualsCriterion(propertyId, Collections.singleton(date));
        } else if (condition == DateCondition.NOT_EQUALS) {
            return createNotEqualsCriterion(propertyId, Collections.singleton(date));
        } else if (condition == DateCondition.GREATER) {
            return createGreaterCriterion(propertyId, date);
        } else if (condition == DateCondition.GREATER_OR_EQUALS) {
            return createGreaterOrEqualsCriterion(propertyId, date);
        } else if (condition == DateCondition.LOWER) {
            return createLowerCriterion(propertyId, date);
        } else if (condition == DateCondition.LOWER_OR_EQUALS) {
            return createLowerOrEqualsCriterion(propertyId, date);
        }
        return null;
    }

    /**
     * Uses the same mapping as createNumberIntervalCriterion with begin and end dates. Example:
     * WITHIN an interval with both dates set gives between(p, begin, end). The two methods carry
     * parallel branches, so a change to one should be mirrored in the other to keep them in step.
     */
    public static SearchCriterion createDateIntervalCriterion(String propertyId, DateInterval dateInterval, DateIntervalCondition condition) {
        if (condition == DateIntervalCondition.WITHIN) {
            if (dateInterval == VOID_DATE_INTERVAL) return EMPTY_RESULT_CRITERION;
            if (dateInterval.getBeginDate() == null && dateInterval.getEndDate() == null) return null;
            if (dateInterval.getBeginDate() == null) return createLowerOrEqualsCriterion(propertyId, dateInterval.getEndDate());
            if (dateInterval.getEndDate() == null) return createGreaterOrEqualsCriterion(propertyId, dateInterval.getBeginDate());
            return createBetweenCriterion(propertyId, dateInterval.getBeginDate(), dateInterval.getEndDate());
        } else if (condition == DateIntervalCondition.BEYOND) {
            if (dateInterval == VOID_DATE_INTERVAL) return null;
            if (dateInterval.getBeginDate() == null && dateInterval.getEndDate() == null) return EMPTY_RESULT_CRITERION;
            if (dateInterval.getBeginDate() == null) return createGreaterCriterion(propertyId, dateInterval.getEndDate());
            if (dateInterval.getEndDate() == null) return createLowerCriterion(propertyId, dateInterval.getBeginDate());
            return createNotBetweenCriterion(propertyId, dateInterval.getBeginDate(), dateInterval.getEndDate());
        } else if (condition == DateIntervalCondition.GREATER) {
            if (dateInterval == VOID_DATE_INTERVAL) return null;
            if (dateInterval.getEndDate() != null) return createGreaterCriterion(propertyId, dateInterval.getEndDate());
            return EMPTY_RESULT_CRITERION;
        } else if (condition == DateIntervalCondition.GREATER_OR_EQUALS) {
            // An interval open below puts no limit on GREATER_OR_EQUALS, so null is returned, in
            // line with the true in isDateInterval.
            if (dateInterval == VOID_DATE_INTERVAL) return null;
            if (dateInterval.getBeginDate() != null) return createGreaterOrEqualsCriterion(propertyId, dateInterval.getBeginDate());
            return null;
        } else if (condition == DateIntervalCondition.LOWER) {
            if (dateInterval == VOID_DATE_INTERVAL) return null;
            if (dateInterval.getBeginDate() != null) return createLowerCriterion(propertyId, dateInterval.getBeginDate());
            return EMPTY_RESULT_CRITERION;
        } else if (condition == DateIntervalCondition.LOWER_OR_EQUALS) {
            if (dateInterval == VOID_DATE_INTERVAL) return null;
            if (dateInterval.getEndDate() != null) return createLowerOrEqualsCriterion(propertyId, dateInterval.getEndDate());
            return null;
        }
        return null;
    }

    public static SearchCriterion createYesCriterion(String propertyId, BooleanCondition condition) {
        return createBooleanCriterion(propertyId, true, condition);
    }

    public static SearchCriterion createNoCriterion(String propertyId, BooleanCondition condition) {
        return createBooleanCriterion(propertyId, false, condition);
    }

    /**
     * Both interval builders and both single-value builders reach SearchCriterion through these
     * wrappers. Changing an operator here therefore changes it for numbers and dates alike.
     */
    public static SearchCriterion createGreaterCriterion(String propertyId, Object value) {
        return SearchCriterion.gt(propertyId, value);
    }

    public static SearchCriterion createGreaterOrEqualsCriterion(String propertyId, Object value) {
        return SearchCriterion.ge(propertyId, value);
    }

    public static SearchCriterion createLowerCriterion(String propertyId, Object value) {
        return SearchCriterion.lt(propertyId, value);
    }

    public static SearchCriterion createLowerOrEqualsCriterion(String propertyId, Object value) {
        return SearchCriterion.le(propertyId, value);
    }

    /**
     * value1 is the lower bound and value2 the upper. Callers pass first or begin, then last or
     * end.
     */
    public static SearchCriterion createBetweenCriterion(String propertyId, Object value1, Object value2) {
        return SearchCriterion.between(propertyId, value1, value2);
    }

    public static SearchCriterion createNotBetweenCriterion(String propertyId, Object value1, Object value2) {
        return SearchCriterion.notbetween(propertyId, value1, value2);
    }

    /**
     * Applies the same shift rule as isNow, computed separately. The time is captured once when
     * the criterion is built, so a criterion reused later still compares against that earlier
     * moment.
     */
    public static SearchCriterion createNowCriterion(String propertyId, DateCorrection correction, DateCondition condition) {
        Calendar c = Calendar.getInstance();
        if (correction != null) {
            int value = correction.getValue();
            DateCorrectionUnit unit = correction.getUnit();
            if (unit == DateCorrectionUnit.DAY) {
                c.add(Calendar.DATE, value);
            } else if (unit == DateCorrectionUnit.HOUR) {
                c.add(Calendar.HOUR_OF_DAY, value);
            }
        }
        return createDateCriterion(propertyId, c.getTime(), condition);
    }

    public static SearchCriterion createTodayCriterion(String propertyId, DateIntervalCondition condition) {
        // Today's bounds are fixed when the criterion is built, as in createNowCriterion. The
        // mapping to operators is left to createDateIntervalCriterion.
        Calendar c = Calendar.getInstance();
        DateInterval dateInterval = new DateInterval(MiscUtil.clearTime(c.getTime()),
                MiscUtil.setDayEndTime(c.getTime()));
        return createDateIntervalCriterion(propertyId, dateInterval, condition);
    }

    public static SearchCriterion createYesterdayCriterion(String propertyId, DateIntervalCondition condition) {
        Calendar c = Calendar.getInstance();
        // Moving back one day before the bounds are computed lets Calendar roll across month and
        // year limits.
        c.add(Calendar.DATE, -1);
        DateInterval dateInterval = new DateInterval(MiscUtil.clearTime(c.getTime()),
                MiscUtil.setDayEndTime(c.getTime()));
        return createDateIntervalCriterion(propertyId, dateInterval, condition);
    }

    public static SearchCriterion createCurrentWeekBspCriterion(String propertyId, DateIntervalCondition condition) {
        // Uses the same selectors as the matching is* helpers, so the predicate and the criterion
        // describe the same period for a given moment.
        DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(3), MiscUtil.getEndDecade(3));
        return createDateIntervalCriterion(propertyId, dateInterval, condition);
    }

    public static SearchCriterion createPreviousWeekBspCriterion(String propertyId, DateIntervalCondition condition) {
        DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(4), MiscUtil.getEndDecade(4));
        return createDateIntervalCriterion(propertyId, dateInterval, condition);
    }

    public static SearchCriterion createCurrentDecadeCriterion(String propertyId, DateIntervalCondition condition) {
        DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(1), MiscUtil.getEndDecade(1));
        return createDateIntervalCriterion(propertyId, dateInterval, condition);
    }

    public static SearchCriterion createPreviousDecadeCriterion(String propertyId, DateIntervalCondition condition) {
        DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(2), MiscUtil.getEndDecade(2));
        return createDateIntervalCriterion(propertyId, dateInterval, condition);
    }

    public static SearchCriterion createCurrentMonthCriterion(String propertyId, DateIntervalCondition condition) {
        DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(5), MiscUtil.getEndDecade(5));
        return createDateIntervalCriterion(propertyId, dateInterval, condition);
    }

    public static SearchCriterion createPreviousMonthCriterion(String propertyId, DateIntervalCondition condition) {
        DateInterval dateInterval = new DateInterval(MiscUtil.getStartDecade(6), MiscUtil.getEndDecade(6));
        return createDateIntervalCriterion(propertyId, dateInterval, condition);
    }

    public static SearchCriterion createLast7DaysCriterion(String propertyId, DateIntervalCondition condition) {
        DateInterval dateInterval = MiscUtil.getLastDays(7);
        return createDateIntervalCriterion(propertyId, dateInterval, condition);
    }

    public static SearchCriterion createLast30DaysCriterion(String propertyId, DateIntervalCondition condition) {
        DateInterval dateInterval = MiscUtil.getLastDays(30);
        return createDateIntervalCriterion(propertyId, dateInterval, condition);
    }

    public static SearchCriterion createLast6MonthsCriterion(String propertyId, DateIntervalCondition condition) {
        DateInterval dateInterval = MiscUtil.getLastHalfYear();
        return createDateIntervalCriterion(propertyId, dateInterval, condition);
    }

    public static SearchCriterion createNullCriterion(String propertyId) {
        // A null test is expressed as eq with a null value, the same form EMPTY_RESULT_CRITERION
        // uses for containerUid. createNotNullCriterion mirrors it with ne.
        return SearchCriterion.eq(propertyId, null);
    }

    public static SearchCriterion createNotNullCriterion(String propertyId) {
        return SearchCriterion.ne(propertyId, null);
    }

    /**
     * Dispatch order: a null object gives only "name condition". String, Iterable, Date and
     * DateInterval go to their own overloads, where the cast picks the specific overload at
     * compile time. Anything else falls back to toString. Example: ("Price", ">", 5, false) gives
     * "Price > 5". timeIncluded matters only for the date forms.
     */
    public static String getInfo(String name, String condition, Object object, boolean timeIncluded) {
        if (object == null) return String.format("%s %s", name, condition);
        if (object instanceof String) {
            return getInfo(name, condition, (String) object);
        }
        if (object instanceof Iterable) {
            return getInfo(name, condition, (Iterable) object);
        }
        if (object instanceof Date) {
            return getInfo(name, condition, (Date) object, timeIncluded);
        }
        if (object instanceof DateInterval) {
            return getInfo(name, condition, (DateInterval) object, timeIncluded);
        }
        return String.format("%s %s %s", name, condition, object.toString());
    }

    public static String getInfo(String name, String condition, String value) {
        return String.format("%s %s %s", name, condition, value);
    }

    /**
     * Skips null elements and joins the rest with ", ", so ["a", null, "b"] gives "name cond a,
     * b". An empty iterable leaves a trailing space after the condition.
     */
    public static String getInfo(String name, String condition, Iterable<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (value == null) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(value);
        }
        return String.format("%s %s %s", name, condition, sb.toString());
    }

    public static String getInfo(String name, String condition, Date value, boolean timeIncluded) {
        // Creates a new SimpleDateFormat on each call, since that class is not thread-safe and
        // these methods are static. The pattern prints year.month.day, plus hours:minutes when
        // timeIncluded. A null value passed straight to this overload makes format throw
        // NullPointerException; the Object dispatcher catches null before it gets here.
        DateFormat dateFormat = new SimpleDateFormat(timeIncluded ? "yyyy.MM.dd HH:mm" : "yyyy.MM.dd");
        return String.format("%s %s %s", name, condition, dateFormat.format(value));
    }

    /**
     * An open-ended interval prints only the bound it has, after the "c" or "по" label. A closed
     * one prints both labels with both dates. A null interval, or one with both dates null,
     * returns null instead of text.
     */
    public static String getInfo(String name, String condition, DateInterval value, boolean timeIncluded) {
        if (value != null) {
            DateFormat dateFormat = new SimpleDateFormat(timeIncluded ? "yyyy.MM.dd HH:mm" : "yyyy.MM.dd");
            if (value.getBeginDate() != null && value.getEndDate() == null) {
                return String.format("%s %s %s %s", name, condition, "c", dateFormat.format(value.getBeginDate()));
            } else if (value.getBeginDate() == null && value.getEndDate() != null) {
                return String.format("%s %s %s %s", name, condition, "по", dateFormat.format(value.getEndDate()));
            } else if (value.getBeginDate() != null && value.getEndDate() != null) {
                return String.format("%s %s %s %s %s %s", name, condition, "c", dateFormat.format(value.getBeginDate()),
                        "по", dateFormat.format(value.getEndDate()));
            }
        }
        return null;
    }
}
