/*
 * Rewrites a query's criterion tree, replacing DynamicFieldValue placeholders with values looked
 * up by id in a parameter map. updateQuery sends each top-level criterion through cloneCriterion.
 * That method recurses through negations and junctions and rebuilds the leaves, calling
 * getDynamicValue to resolve each placeholder. getDynamicValue can shift a date by an optional
 * correction and adjusts it according to a RoundingMode. A simple comparison whose placeholder
 * resolves to null is dropped, and the removal spreads upward through junctions and negations that
 * end up empty.
 */
package com.evtavan.xtrip.common.search.utils;

import com.evtavan.xtrip.common.search.DynamicFieldDateCorrection;
import com.evtavan.xtrip.common.search.DynamicFieldValue;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.StorageQuery;
import com.evtavan.xtrip.common.util.MiscUtil;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class DynamicCriterionsHelper {
    /**
     * Rebuilt criterions are collected in a separate list while the source list is being iterated,
     * and only afterwards is that list cleared and refilled in place. Top-level criterions that
     * resolve to null are left out.
     */
    public static void updateQuery(StorageQuery result, Map<String, Object> dynamicParams) {
        final List<SearchCriterion> originalCriterions = result.getCriteria().getCriterions();
        List<SearchCriterion> updatedCriterions = new ArrayList<SearchCriterion>();
        for (SearchCriterion item : originalCriterions) {
            SearchCriterion crit = cloneCriterion(item, dynamicParams);
            if (crit != null) {
                updatedCriterions.add(crit);
            }
        }
        result.getCriteria().getCriterions().clear();
        result.getCriteria().getCriterions().addAll(updatedCriterions);
    }

    /**
     * Returns a rebuilt criterion with placeholders resolved, the same instance for check criteria
     * and for simple criteria without a placeholder, or null when the criterion should disappear.
     * Anything not matched by an earlier branch is cast to SimpleCriterion, so any other subtype
     * ends in ClassCastException.
     */
    private static SearchCriterion cloneCriterion(SearchCriterion crit, Map<String, Object> dynamicParams) {
        if (crit instanceof SearchCriterion.NotCriterion) {
            SearchCriterion.NotCriterion notCrit = (SearchCriterion.NotCriterion) crit;
            // The negation is rebuilt around the cloned inner criterion, and dropped with it.
            SearchCriterion inner = cloneCriterion(notCrit.getCriterion(), dynamicParams);
            return inner != null ? SearchCriterion.not(inner) : null;
        } else if (crit instanceof SearchCriterion.JunctionCriterion) {
            SearchCriterion.JunctionCriterion junction = (SearchCriterion.JunctionCriterion) crit;
            List<SearchCriterion> crits = new ArrayList<SearchCriterion>();
            SearchCriterion cloned;
            for (SearchCriterion member : junction.getCriterions()) {
                cloned = cloneCriterion(member, dynamicParams);
                if (cloned != null) {
                    crits.add(cloned);
                }
            }
            // A junction whose members were all dropped is dropped too, which lets the removal
            // propagate to its parent.
            if (crits.isEmpty()) {
                return null;
            }
            SearchCriterion[] values = crits.toArray(new SearchCriterion[crits.size()]);
            return junction.isDisjunction() ? SearchCriterion.or(values) : SearchCriterion.and(values);
        } else if (crit instanceof SearchCriterion.NotBetweenCriterion) {
            SearchCriterion.NotBetweenCriterion nbc = (SearchCriterion.NotBetweenCriterion) crit;
            // The low bound is resolved with DOWN and the high bound with UP. For a date,
            // getDynamicValue then applies MiscUtil.clearTime to lo and MiscUtil.setDayEndTime to
            // hi; non-date values pass unchanged. A null bound is kept rather than dropping the
            // criterion.
            return SearchCriterion.notbetween(nbc.getProperty(),
                    getDynamicValue(nbc.getLo(), dynamicParams, RoundingMode.DOWN),
                    getDynamicValue(nbc.getHi(), dynamicParams, RoundingMode.UP));
        } else if (crit instanceof SearchCriterion.BetweenCriterion) {
            SearchCriterion.BetweenCriterion bc = (SearchCriterion.BetweenCriterion) crit;
            // Same bound handling as the not-between case: DOWN for lo and UP for hi.
            return SearchCriterion.between(bc.getProperty(),
                    getDynamicValue(bc.getLo(), dynamicParams, RoundingMode.DOWN),
                    getDynamicValue(bc.getHi(), dynamicParams, RoundingMode.UP));

        } else if (crit instanceof SearchCriterion.InCriterion) {
            SearchCriterion.InCriterion inCrit = (SearchCriterion.InCriterion) crit;
            List<Object> result = new ArrayList<Object>();
            for (Object obj : inCrit.getValues()) {
                // UNNECESSARY falls into the default branch of getDynamicValue, so a date keeps
                // its exact time here.
                Object dyn = getDynamicValue(obj, dynamicParams, RoundingMode.UNNECESSARY);
                // Only a placeholder that resolves to an Iterable is flattened into the list. For
                // example, values [A, placeholder→[1, 2]] become [A, 1, 2]. A literal Iterable
                // stays a single element, and a placeholder resolving to null adds a null entry.
                if (obj instanceof DynamicFieldValue && dyn instanceof Iterable) {
                    for (Object element : (Iterable<?>) dyn) {
                        result.add(element);
                    }
                } else {
                    result.add(dyn);
                }
            }
            return SearchCriterion.in(inCrit.getProperty(), result.toArray());
        } else if (crit instanceof SearchCriterion.CheckCriterion) {
            return crit;
        } else {
            SearchCriterion.SimpleCriterion sc = (SearchCriterion.SimpleCriterion) crit;
            // A simple criterion without an operation is dropped.
            if (sc.getOperation() == null) {
                return null;
            }
            String property = sc.getProperty();
            // Literal values need no substitution, so the original instance is reused.
            if (!(sc.getValue() instanceof DynamicFieldValue)) {
                return crit;
            }
            Object value = getDynamicValue(sc.getValue(), dynamicParams, RoundingMode.UNNECESSARY);

            // An unset or null parameter removes this condition entirely rather than comparing
            // with null.
            if (value == null) {
                return null;
            }
            // A collection parameter expands into one criterion per element. Positive operations
            // are OR-ed, while NE elements are AND-ed so the property must differ from every one;
            // EQ with [1, 2] gives or(eq 1, eq 2), and NE gives and(ne 1, ne 2). Ordering
            // operations throw IllegalArgumentException.
            if (value instanceof Iterable) {
                Iterable<?> coll = (Iterable<?>) value;
                List<SearchCriterion> crits = new ArrayList<SearchCriterion>();
                boolean disjunction = false;

                for (Object val : coll) {
                    switch (sc.getOperation()) {
                        case CONTAINS:
                            crits.add(SearchCriterion.contains(property, val));
                            disjunction = true;
                            break;
                        case EQ:
                            crits.add(SearchCriterion.eq(property, val));
                            disjunction = true;
                            break;
                        case ICONTAINS:
                            // The string-matching operations cast each element to String, so a
                            // non-string element throws ClassCastException.
                            crits.add(SearchCriterion.icontains(property, (String) val));
                            disjunction = true;
                            break;
                        case ILIKE:
                            crits.add(SearchCriterion.ilike(property, (String) val));
                            disjunction = true;
                            break;
                        case LIKE:
                            crits.add(SearchCriterion.like(property, (String) val));
                            disjunction = true;
                            break;
                        case NE:
                            crits.add(SearchCriterion.ne(property, val));
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                }

                // An empty collection yields no criterion, so the condition is dropped.
                if (crits.isEmpty()) {
                    return null;
                }

                if (disjunction) {
                    return SearchCriterion.or(crits.toArray(new SearchCriterion[crits.size()]));
                } else {
                    return SearchCriterion.and(crits.toArray(new SearchCriterion[crits.size()]));
                }
            } else if (value instanceof Date) {
                Date date = (Date) value;
                Date lo = MiscUtil.clearTime(date);
                Date hi = MiscUtil.setDayEndTime(date);
                switch (sc.getOperation()) {
                    case EQ:
                        return SearchCriterion.and(SearchCriterion.ge(property, lo), SearchCriterion.le(property, hi));
                    case NE:
                        return SearchCriterion.or(SearchCriterion.lt(property, lo), SearchCriterion.gt(property, hi));
                    case GE:
                        return SearchCriterion.ge(property, lo);
                    case GT:
                        return SearchCriterion.gt(property, hi);
                    case LE:
                        return SearchCriterion.le(property, hi);
                    case LT:
                        return SearchCriterion.lt(property, lo);
                    default:
                        throw new IllegalArgumentException();
                }
            } else {
                // Any other scalar maps one-to-one onto its operation; the string operations cast
                // the value to String.
                switch (sc.getOperation()) {
                    case CONTAINS:
                        return SearchCriterion.contains(property, value);
                    case EQ:
                        return SearchCriterion.eq(property, value);
                    case ICONTAINS:
                        return SearchCriterion.icontains(property, (String) value);
                    case ILIKE:
                        return SearchCriterion.ilike(property, (String) value);
                    case LIKE:
                        return SearchCriterion.like(property, (String) value);
                    case NE:
                        return SearchCriterion.ne(property, value);
                    case GE:
                        return SearchCriterion.ge(property, value);
                    case GT:
                        return SearchCriterion.gt(property, value);
                    case LE:
                        return SearchCriterion.le(property, value);
                    case LT:
                        return SearchCriterion.lt(property, value);
                    default:
                        throw new IllegalArgumentException();
                }
            }
        }
    }

    /**
     * Returns non-placeholder values unchanged. A placeholder is looked up by id: an Iterable or
     * non-date result is returned as is, and a missing id yields null from Map.get. A Date is
     * first corrected and then adjusted according to mode.
     */
    private static Object getDynamicValue(Object value, Map<String, Object> dynamicParams, RoundingMode mode) {
        if (value instanceof DynamicFieldValue) {
            DynamicFieldValue val = (DynamicFieldValue) value;
            Object obj = dynamicParams.get(val.getId());
            if (obj instanceof Iterable) {
                Iterable<?> list = (Iterable<?>) obj;
                return list;
            } else if (obj instanceof Date) {
                Date result = (Date) obj;
                if (val.getCorrection() instanceof DynamicFieldDateCorrection) {
                    DynamicFieldDateCorrection correction = (DynamicFieldDateCorrection) val.getCorrection();
                    DynamicFieldDateCorrection.DateCorrectionUnit unit = correction.getUnit();
                    int corrVal = correction.getValue();
                    // A zero amount or missing unit skips the correction. HOUR adds hours and
                    // every other unit adds days, so a value of -1 with a day unit moves the date
                    // back one day. The Calendar comes from Calendar.getInstance, so the default
                    // time zone applies.
                    if (corrVal != 0 && unit != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(result);

                        switch (unit) {
                            case HOUR:
                                cal.add(Calendar.HOUR_OF_DAY, corrVal);
                                break;
                            default:
                                cal.add(Calendar.DAY_OF_MONTH, corrVal);
                                break;
                        }
                        result = cal.getTime();
                    }
                }
                // DOWN applies MiscUtil.clearTime and UP applies MiscUtil.setDayEndTime; any other
                // mode, including UNNECESSARY, keeps the corrected time.
                switch (mode) {
                    case DOWN:
                        return MiscUtil.clearTime(result);
                    case UP:
                        return MiscUtil.setDayEndTime(result);
                    default:
                        return result;
                }
            } else {
                return obj;
            }
        } else {
            return value;
        }
    }


    private DynamicCriterionsHelper() {
    }
}
