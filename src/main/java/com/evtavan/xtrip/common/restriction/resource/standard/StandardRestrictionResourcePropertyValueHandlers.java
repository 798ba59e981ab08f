/*
 * Defines, for each kind of restriction property (none, boolean, string, locale, number, enum,
 * dictionary, entity, date), which conditions a user may pick, which value renderer category the
 * chosen condition needs, and how a condition is applied. Each constant overrides only
 * getCategoryId, getConditionIds and getRendererId. match, getQuery and getInfo are shared by all
 * constants and branch on the condition id and the property's Java type, not on which constant is
 * running. match reads the property value from a resource proxy and decides in memory, while
 * getQuery turns the same condition and operand into a SearchCriterion on the property's column.
 * The operand must have the shape the renderer category implies (Boolean, Number, Date, Pair,
 * DateInterval or Collection), since most branches cast it directly.
 */
package com.evtavan.xtrip.common.restriction.resource.standard;

import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.restriction.helper.RestrictionRulesHelper;
import com.evtavan.xtrip.common.restriction.resource.RestrictionMatchable;
import com.evtavan.xtrip.common.restriction.resource.RestrictionQueryable;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourceProperty;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyCondition;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyValueHandler;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourceProxy;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.util.DateInterval;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.Pair;
import com.evtavan.xtrip.common.value.renderer.StandardValueRendererCategory;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * getId returns name(), so renaming a constant changes the id it reports and breaks any stored
 * reference to the old name.
 */
public enum StandardRestrictionResourcePropertyValueHandlers implements RestrictionResourcePropertyValueHandler {
    /**
     * Offers no conditions for any property, so a caller building a condition list from
     * getConditionIds shows nothing for a property handled here.
     */
    NULL {
        @Override
        public String getCategoryId() {
            // Each constant reports the category constant of the same name.
            return StandardRestrictionResourcePropertyCategory.NULL.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // Collections.emptySet is immutable and shared, so a caller that adds to it gets
            // UnsupportedOperationException, unlike the fresh HashSet instances most other
            // branches return.
            return Collections.emptySet();
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            // Returns a Java null rather than StandardValueRendererCategory.NULL.name(), which the
            // other constants use for unmatched conditions, so a caller comparing against the NULL
            // category name sees no match here.
            return null;
        }
    },
    /**
     * Boolean properties: scalar values only; EQUALS and NOT_EQUALS take a Boolean operand, while
     * YES, NO, NULL and NOT_NULL take none.
     */
    BOOLEAN {
        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.BOOLEAN.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // A collection of booleans gets no conditions at all; only the scalar case below
            // offers the six ids.
            if (property.isCollection())
                return Collections.emptySet();
            // Six ids in a new mutable HashSet; in match, YES and NO test the property value
            // itself, while EQUALS and NOT_EQUALS compare it with a user-supplied Boolean.
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.YES.getId(),
                    StandardRestrictionResourcePropertyConditions.NO.getId(),
                    StandardRestrictionResourcePropertyConditions.NULL.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_NULL.getId()
            ));
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            // Only the two conditions that read an operand get the BOOLEAN renderer; YES, NO, NULL
            // and NOT_NULL fall to the NULL category, which fits the fact that their match
            // branches never read value.
            if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(conditionId))
                return StandardValueRendererCategory.BOOLEAN.name();
            // Also reached for an unknown or null condition id, since equals on a null argument is
            // false.
            return StandardValueRendererCategory.NULL.name();
        }
    },
    /**
     * Text properties; every operand-taking condition renders as a string list, because match and
     * getQuery treat the operand as a Collection even for EQUALS.
     */
    STRING {
        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.STRING.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // For a collection property the 8 ids exclude EQUALS, NOT_EQUALS, NULL and NOT_NULL;
            // match then applies the text tests through the helper's Collection variants, casting
            // the property value to Collection.
            if (property.isCollection())
                return new HashSet<>(Arrays.asList(
                        StandardRestrictionResourcePropertyConditions.CONTAINS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId(),
                        StandardRestrictionResourcePropertyConditions.BEGINS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_BEGINS.getId(),
                        StandardRestrictionResourcePropertyConditions.ENDS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_ENDS.getId(),
                        StandardRestrictionResourcePropertyConditions.EMPTY.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_EMPTY.getId())
                );
            // A single string offers 12 ids: the 8 collection ones plus EQUALS, NOT_EQUALS, NULL
            // and NOT_NULL.
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.CONTAINS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId(),
                    StandardRestrictionResourcePropertyConditions.BEGINS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_BEGINS.getId(),
                    StandardRestrictionResourcePropertyConditions.ENDS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_ENDS.getId(),
                    StandardRestrictionResourcePropertyConditions.EMPTY.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EMPTY.getId(),
                    StandardRestrictionResourcePropertyConditions.NULL.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_NULL.getId()
            ));
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            // The renderer does not depend on isCollection: all 8 text conditions plus both
            // equality tests give STRING_LIST. Example: CONTAINS on a scalar name field yields
            // STRING_LIST, and match then passes the chosen list and the property's String to
            // isContains.
            if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.CONTAINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.BEGINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_BEGINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.ENDS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_ENDS.getId().equals(conditionId))
                return StandardValueRendererCategory.STRING_LIST.name();
            // EMPTY, NOT_EMPTY, NULL and NOT_NULL end here; match reads only the property value
            // for them, so no operand is rendered.
            return StandardValueRendererCategory.NULL.name();
        }
    },
    /**
     * Locale properties; a single value offers only equality and null tests, yet the renderer
     * still answers LOCALE_LIST for the text conditions offered to collections.
     */
    LOCALE {
        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.LOCALE.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // Same 8 ids as STRING for collections of locales.
            if (property.isCollection())
                return new HashSet<>(Arrays.asList(
                        StandardRestrictionResourcePropertyConditions.CONTAINS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId(),
                        StandardRestrictionResourcePropertyConditions.BEGINS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_BEGINS.getId(),
                        StandardRestrictionResourcePropertyConditions.ENDS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_ENDS.getId(),
                        StandardRestrictionResourcePropertyConditions.EMPTY.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_EMPTY.getId())
                );
            // Only 4 ids for a scalar locale, so BEGINS or CONTAINS on one locale value is never
            // listed.
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NULL.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_NULL.getId()
            ));
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            // EQUALS and NOT_EQUALS also map to LOCALE_LIST because match compares the property
            // value against a Collection operand for any type that is not Boolean, Number or Date.
            if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.CONTAINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.BEGINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_BEGINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.ENDS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_ENDS.getId().equals(conditionId))
                return StandardValueRendererCategory.LOCALE_LIST.name();
            return StandardValueRendererCategory.NULL.name();
        }
    },
    /**
     * Numeric properties; the renderer is chosen per boxed type so that the operand arrives as the
     * matching Number subclass, or as a Pair for interval conditions.
     */
    NUMBER {
        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.NUMBER.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // Collections of numbers get no conditions.
            if (property.isCollection())
                return Collections.emptySet();
            // 10 ids: six comparisons with one operand, WITHIN and BEYOND with a pair of bounds,
            // and NULL and NOT_NULL with none.
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.WITHIN.getId(),
                    StandardRestrictionResourcePropertyConditions.BEYOND.getId(),
                    StandardRestrictionResourcePropertyConditions.NULL.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_NULL.getId()
            ));
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            // Single-operand comparisons pick a scalar renderer from the property's Java type;
            // WITHIN and BEYOND further down pick the interval counterpart. The checks use
            // isAssignableFrom on boxed classes, so a property typed as the primitive int.class
            // matches none of them and ends at the NULL category.
            if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(conditionId)) {
                // The seven listed classes are unrelated to one another, so at most one test
                // succeeds and their order does not change the result. Example: a Long-typed
                // property with GREATER gets LONG; an AtomicInteger-typed one, a Number but none
                // of these, gets NULL.
                if (BigDecimal.class.isAssignableFrom(property.getType()))
                    return StandardValueRendererCategory.BIG_DECIMAL.name();
                if (Double.class.isAssignableFrom(property.getType()))
                    return StandardValueRendererCategory.DOUBLE.name();
                if (Float.class.isAssignableFrom(property.getType()))
                    return StandardValueRendererCategory.FLOAT.name();
                if (Long.class.isAssignableFrom(property.getType()))
                    return StandardValueRendererCategory.LONG.name();
                if (Integer.class.isAssignableFrom(property.getType()))
                    return StandardValueRendererCategory.INTEGER.name();
                if (Short.class.isAssignableFrom(property.getType()))
                    return StandardValueRendererCategory.SHORT.name();
                if (Byte.class.isAssignableFrom(property.getType()))
                    return StandardValueRendererCategory.BYTE.name();
                // Other Number subtypes, such as BigInteger, end here with the NULL category.
                return StandardValueRendererCategory.NULL.name();
            } else if (StandardRestrictionResourcePropertyConditions.WITHIN.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.BEYOND.getId().equals(conditionId)) {
                // Same type ladder as above, returning the interval categories; match and getQuery
                // then cast the operand for these conditions to Pair.
                if (BigDecimal.class.isAssignableFrom(property.getType()))
                    return StandardValueRendererCategory.BIG_DECIMAL_INTERVAL.name();
                if (Double.class.isAssignableFrom(property.getType()))
                    return StandardValueRendererCategory.DOUBLE_INTERVAL.name();
                if (Float.class.isAssignableFrom(property.getType()))
                    return StandardValueRendererCategory.FLOAT_INTERVAL.name();
                if (Long.class.isAssignableFrom(property.getType()))
                    return StandardValueRendererCategory.LONG_INTERVAL.name();
                if (Integer.class.isAssignableFrom(property.getType()))
                    return StandardValueRendererCategory.INTEGER_INTERVAL.name();
                if (Short.class.isAssignableFrom(property.getType()))
                    return StandardValueRendererCategory.SHORT_INTERVAL.name();
                if (Byte.class.isAssignableFrom(property.getType()))
                    return StandardValueRendererCategory.BYTE_INTERVAL.name();
                // NULL category for unlisted number types, as in the scalar ladder.
                return StandardValueRendererCategory.NULL.name();
            }
            // NULL, NOT_NULL and any id not handled above reach here.
            return StandardValueRendererCategory.NULL.name();
        }
    },
    /**
     * Enum properties; conditions and renderers follow LOCALE exactly, answering ENUM_LIST.
     */
    ENUM {
        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.ENUM.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // Collections of enum values get the 8 text-style conditions; single values get only
            // equality and null tests.
            if (property.isCollection())
                return new HashSet<>(Arrays.asList(
                        StandardRestrictionResourcePropertyConditions.CONTAINS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId(),
                        StandardRestrictionResourcePropertyConditions.BEGINS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_BEGINS.getId(),
                        StandardRestrictionResourcePropertyConditions.ENDS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_ENDS.getId(),
                        StandardRestrictionResourcePropertyConditions.EMPTY.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_EMPTY.getId())
                );
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NULL.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_NULL.getId()
            ));
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            // EQUALS on a single enum also renders as a list, so the user may pick several
            // constants and match passes that list to isEquals with the property value.
            if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.CONTAINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.BEGINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_BEGINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.ENDS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_ENDS.getId().equals(conditionId))
                return StandardValueRendererCategory.ENUM_LIST.name();
            return StandardValueRendererCategory.NULL.name();
        }
    },
    /**
     * Dictionary-valued properties; condition and renderer sets mirror ENUM, answering
     * DICTIONARY_LIST.
     */
    DICTIONARY {
        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.DICTIONARY.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            if (property.isCollection())
                return new HashSet<>(Arrays.asList(
                        StandardRestrictionResourcePropertyConditions.CONTAINS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId(),
                        StandardRestrictionResourcePropertyConditions.BEGINS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_BEGINS.getId(),
                        StandardRestrictionResourcePropertyConditions.ENDS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_ENDS.getId(),
                        StandardRestrictionResourcePropertyConditions.EMPTY.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_EMPTY.getId())
                );
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NULL.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_NULL.getId()
            ));
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            // The 8 text conditions and both equality conditions give DICTIONARY_LIST; EMPTY,
            // NOT_EMPTY, NULL, NOT_NULL and unknown ids give the NULL category.
            if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.CONTAINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.BEGINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_BEGINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.ENDS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_ENDS.getId().equals(conditionId))
                return StandardValueRendererCategory.DICTIONARY_LIST.name();
            return StandardValueRendererCategory.NULL.name();
        }
    },
    /**
     * Entity references; same condition sets as DICTIONARY and ENUM, with the ENTITY_LIST
     * renderer.
     */
    ENTITY {
        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.ENTITY.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            if (property.isCollection())
                return new HashSet<>(Arrays.asList(
                        StandardRestrictionResourcePropertyConditions.CONTAINS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId(),
                        StandardRestrictionResourcePropertyConditions.BEGINS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_BEGINS.getId(),
                        StandardRestrictionResourcePropertyConditions.ENDS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_ENDS.getId(),
                        StandardRestrictionResourcePropertyConditions.EMPTY.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_EMPTY.getId())
                );
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NULL.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_NULL.getId()
            ));
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            // For entity operands, as for the other list renderers, match and getQuery cast value
            // to Collection, so the renderer must produce one.
            if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.CONTAINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.BEGINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_BEGINS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.ENDS.getId().equals(conditionId) ||
                    StandardRestrictionResourcePropertyConditions.NOT_ENDS.getId().equals(conditionId))
                return StandardValueRendererCategory.ENTITY_LIST.name();
            return StandardValueRendererCategory.NULL.name();
        }
    },
    /**
     * Date properties; besides comparisons it offers 12 relative-period conditions that take no
     * operand, and the renderer depends on whether the property carries a time of day.
     */
    DATE {
        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.DATE.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // Collections of dates get no conditions.
            if (property.isCollection())
                return Collections.emptySet();
            // 22 ids: 8 operand-taking ones, 12 relative periods whose range the helper computes
            // from the condition alone, and NULL and NOT_NULL.
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.WITHIN.getId(),
                    StandardRestrictionResourcePropertyConditions.BEYOND.getId(),
                    StandardRestrictionResourcePropertyConditions.NOW.getId(),
                    StandardRestrictionResourcePropertyConditions.TODAY.getId(),
                    StandardRestrictionResourcePropertyConditions.YESTERDAY.getId(),
                    StandardRestrictionResourcePropertyConditions.CURRENT_WEEK_BSP.getId(),
                    StandardRestrictionResourcePropertyConditions.PREVIOUS_WEEK_BSP.getId(),
                    StandardRestrictionResourcePropertyConditions.CURRENT_DECADE.getId(),
                    StandardRestrictionResourcePropertyConditions.PREVIOUS_DECADE.getId(),
                    StandardRestrictionResourcePropertyConditions.CURRENT_MONTH.getId(),
                    StandardRestrictionResourcePropertyConditions.PREVIOUS_MONTH.getId(),
                    StandardRestrictionResourcePropertyConditions.LAST_7_DAYS.getId(),
                    StandardRestrictionResourcePropertyConditions.LAST_30_DAYS.getId(),
                    StandardRestrictionResourcePropertyConditions.LAST_6_MONTHS.getId(),
                    StandardRestrictionResourcePropertyConditions.NULL.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_NULL.getId()
            ));
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            // isTimeIncluded splits each operand-taking condition between a date-time renderer and
            // a date-only one; match and getQuery read the same flag when widening a single Date
            // into an interval, so the two must stay in step.
            if (property.isTimeIncluded()) {
                // Example: a timestamp property with GREATER gets DATE_TIME and with WITHIN gets
                // DATE_TIME_INTERVAL; a relative condition such as TODAY matches neither test and
                // leaves this block.
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(conditionId) ||
                        StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(conditionId) ||
                        StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(conditionId) ||
                        StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(conditionId) ||
                        StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(conditionId) ||
                        StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(conditionId))
                    return StandardValueRendererCategory.DATE_TIME.name();
                else if (StandardRestrictionResourcePropertyConditions.WITHIN.getId().equals(conditionId) ||
                        StandardRestrictionResourcePropertyConditions.BEYOND.getId().equals(conditionId))
                    return StandardValueRendererCategory.DATE_TIME_INTERVAL.name();
            } else {
                // Date-only property: same grouping, returning DATE or DATE_INTERVAL.
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(conditionId) ||
                        StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(conditionId) ||
                        StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(conditionId) ||
                        StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(conditionId) ||
                        StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(conditionId) ||
                        StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(conditionId))
                    return StandardValueRendererCategory.DATE.name();
                else if (StandardRestrictionResourcePropertyConditions.WITHIN.getId().equals(conditionId) ||
                        StandardRestrictionResourcePropertyConditions.BEYOND.getId().equals(conditionId))
                    return StandardValueRendererCategory.DATE_INTERVAL.name();
            }
            // Relative-period, NULL and NOT_NULL conditions, and unknown ids, reach here from
            // either branch; their match branches never read value.
            return StandardValueRendererCategory.NULL.name();
        }
    };

    /**
     * Id, name and description are all the constant's name(), e.g. "NUMBER" for the NUMBER
     * handler; there is no separate display label.
     */
    @Override
    public String getId() {
        return name();
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getDescription() {
        return name();
    }

    /**
     * Evaluates one condition against one resource in memory. The chain tests condition ids in a
     * fixed order and, inside the comparison conditions, dispatches on the property's declared
     * type with Boolean before Number before Date; the first hit returns. A condition id not
     * listed, including a null id, falls through to true, so an unrecognised condition never
     * excludes a resource.
     */
    @Override
    public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy proxy, RestrictionResourcePropertyCondition condition,
                         Object value, String userId) {
        // The cast requires the property to implement RestrictionMatchable, otherwise
        // ClassCastException is thrown before any condition is examined; the value is read once
        // and reused by whichever branch runs.
        Object propertyValue = ((RestrictionMatchable) property).getValue(proxy);
        // EQUALS: Boolean and Number properties compare scalar operands through the helper; for a
        // Date property the single operand is widened into a DateInterval and the property value
        // must fall WITHIN it; any other type compares against a Collection operand.
        if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
            // In the Date branch below, the interval's start comes from MiscUtil.clearTime and its
            // end from MiscUtil.setDayEndTime on the same operand, with the first two flags set
            // only when the property has no time part, so a date-only and a date-time property
            // derive different bounds from the same Date.
            if (Boolean.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isBoolean((Boolean) propertyValue, (Boolean) value,
                        RestrictionRulesHelper.BooleanCondition.EQUALS);
            else if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isNumber((Number) propertyValue, (Number) value,
                        RestrictionRulesHelper.NumberCondition.EQUALS);
            else if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isDateInterval((Date) propertyValue,
                        new DateInterval(MiscUtil.clearTime((Date) value, !property.isTimeIncluded(),
                                !property.isTimeIncluded(), true, true), MiscUtil.setDayEndTime((Date) value,
                                !property.isTimeIncluded(), !property.isTimeIncluded(), true, true)),
                        RestrictionRulesHelper.DateIntervalCondition.WITHIN);
            // Reached for any type that is not Boolean, Number or Date: value must be a
            // Collection, matching the list renderers, and any other operand throws
            // ClassCastException here.
            return RestrictionRulesHelper.isEquals(propertyValue, (Collection) value);
        } else if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
            // NOT_EQUALS mirrors EQUALS: the Date case tests BEYOND the same widened interval
            // instead of WITHIN, and the fallback negates isEquals.
            if (Boolean.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isBoolean((Boolean) propertyValue, (Boolean) value,
                        RestrictionRulesHelper.BooleanCondition.NOT_EQUALS);
            else if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isNumber((Number) propertyValue, (Number) value,
                        RestrictionRulesHelper.NumberCondition.NOT_EQUALS);
            else if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isDateInterval((Date) propertyValue,
                        new DateInterval(MiscUtil.clearTime((Date) value, !property.isTimeIncluded(),
                                !property.isTimeIncluded(), true, true), MiscUtil.setDayEndTime((Date) value,
                                !property.isTimeIncluded(), !property.isTimeIncluded(), true, true)),
                        RestrictionRulesHelper.DateIntervalCondition.BEYOND);
            // Being a plain negation, whatever isEquals returns for a null property value is
            // inverted here too.
            return !RestrictionRulesHelper.isEquals(propertyValue, (Collection) value);
        } else if (StandardRestrictionResourcePropertyConditions.CONTAINS.getId().equals(condition.getId())) {
            // The text conditions branch on isCollection: a collection property is cast to
            // Collection and tested with the Collection helper, a scalar one is cast to String;
            // the operand is cast to Collection in every one of these branches. Each NOT_ form is
            // the exact negation of its positive form, and EMPTY, NOT_EMPTY, YES and NO read only
            // the property value.
            return property.isCollection()
                    ? RestrictionRulesHelper.isContainsCollection((Collection) propertyValue, (Collection) value)
                    : RestrictionRulesHelper.isContains((String) propertyValue, (Collection) value);
        } else if (StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId().equals(condition.getId()))
            return property.isCollection()
                    ? !RestrictionRulesHelper.isContainsCollection((Collection) propertyValue, (Collection) value)
                    : !RestrictionRulesHelper.isContains((String) propertyValue, (Collection) value);
        else if (StandardRestrictionResourcePropertyConditions.BEGINS.getId().equals(condition.getId()))
            return property.isCollection()
                    ? RestrictionRulesHelper.isBeginsCollection((Collection) propertyValue, (Collection) value)
                    : RestrictionRulesHelper.isBegins((String) propertyValue, (Collection) value);
        else if (StandardRestrictionResourcePropertyConditions.NOT_BEGINS.getId().equals(condition.getId()))
            return property.isCollection()
                    ? !RestrictionRulesHelper.isBeginsCollection((Collection) propertyValue, (Collection) value)
                    : !RestrictionRulesHelper.isBegins((String) propertyValue, (Collection) value);
        else if (StandardRestrictionResourcePropertyConditions.ENDS.getId().equals(condition.getId()))
            return property.isCollection()
                    ? RestrictionRulesHelper.isEndsCollection((Collection) propertyValue, (Collection) value)
                    : RestrictionRulesHelper.isEnds((String) propertyValue, (Collection) value);
        else if (StandardRestrictionResourcePropertyConditions.NOT_ENDS.getId().equals(condition.getId()))
            return property.isCollection()
                    ? !RestrictionRulesHelper.isEndsCollection((Collection) propertyValue, (Collection) value)
                    : !RestrictionRulesHelper.isEnds((String) propertyValue, (Collection) value);
        else if (StandardRestrictionResourcePropertyConditions.EMPTY.getId().equals(condition.getId()))
            return property.isCollection()
                    ? RestrictionRulesHelper.isEmptyCollection((Collection) propertyValue)
                    : RestrictionRulesHelper.isEmpty((String) propertyValue);
        else if (StandardRestrictionResourcePropertyConditions.NOT_EMPTY.getId().equals(condition.getId()))
            return property.isCollection()
                    ? !RestrictionRulesHelper.isEmptyCollection((Collection) propertyValue)
                    : !RestrictionRulesHelper.isEmpty((String) propertyValue);
        else if (StandardRestrictionResourcePropertyConditions.YES.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isYes((Boolean) propertyValue);
        else if (StandardRestrictionResourcePropertyConditions.NO.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isNo((Boolean) propertyValue);
        else if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
            // GREATER: numbers compare directly with the Number operand; dates compare against the
            // interval built from the operand exactly as in EQUALS, so the helper receives both
            // derived bounds rather than the raw Date.
            if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isNumber((Number) propertyValue, (Number) value,
                        RestrictionRulesHelper.NumberCondition.GREATER);
            if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isDateInterval((Date) propertyValue,
                        new DateInterval(MiscUtil.clearTime((Date) value, !property.isTimeIncluded(),
                                !property.isTimeIncluded(), true, true), MiscUtil.setDayEndTime((Date) value,
                                !property.isTimeIncluded(), !property.isTimeIncluded(), true, true)),
                        RestrictionRulesHelper.DateIntervalCondition.GREATER);
            // A property that is neither Number nor Date passes GREATER unconditionally here,
            // while getQuery returns no criterion for the same case.
            return true;
        } else if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
            if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isNumber((Number) propertyValue, (Number) value,
                        RestrictionRulesHelper.NumberCondition.GREATER_OR_EQUALS);
            if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isDateInterval((Date) propertyValue,
                        new DateInterval(MiscUtil.clearTime((Date) value, !property.isTimeIncluded(),
                                !property.isTimeIncluded(), true, true), MiscUtil.setDayEndTime((Date) value,
                                !property.isTimeIncluded(), !property.isTimeIncluded(), true, true)),
                        RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
            // Same pass-through for other types as GREATER.
            return true;
        } else if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
            if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isNumber((Number) propertyValue, (Number) value,
                        RestrictionRulesHelper.NumberCondition.LOWER);
            if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isDateInterval((Date) propertyValue,
                        new DateInterval(MiscUtil.clearTime((Date) value, !property.isTimeIncluded(),
                                !property.isTimeIncluded(), true, true), MiscUtil.setDayEndTime((Date) value,
                                !property.isTimeIncluded(), !property.isTimeIncluded(), true, true)),
                        RestrictionRulesHelper.DateIntervalCondition.LOWER);
            // Same pass-through for other types as GREATER.
            return true;
        } else if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
            if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isNumber((Number) propertyValue, (Number) value,
                        RestrictionRulesHelper.NumberCondition.LOWER_OR_EQUALS);
            if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isDateInterval((Date) propertyValue,
                        new DateInterval(MiscUtil.clearTime((Date) value, !property.isTimeIncluded(),
                                !property.isTimeIncluded(), true, true), MiscUtil.setDayEndTime((Date) value,
                                !property.isTimeIncluded(), !property.isTimeIncluded(), true, true)),
                        RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
            // Same pass-through for other types as GREATER.
            return true;
        } else if (StandardRestrictionResourcePropertyConditions.WITHIN.getId().equals(condition.getId())) {
            // WITHIN takes a Pair for numbers and an already-built DateInterval for dates; unlike
            // the single-date comparisons, no widening with clearTime or setDayEndTime happens, so
            // the interval's bounds are used as given.
            if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isNumberInterval((Number) propertyValue, (Pair) value,
                        RestrictionRulesHelper.NumberIntervalCondition.WITHIN);
            if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isDateInterval((Date) propertyValue,
                        (DateInterval) value, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
            // Other types pass, as with the single-operand comparisons.
            return true;
        } else if (StandardRestrictionResourcePropertyConditions.BEYOND.getId().equals(condition.getId())) {
            // BEYOND uses the same operand shapes as WITHIN with the opposite helper condition.
            if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isNumberInterval((Number) propertyValue, (Pair) value,
                        RestrictionRulesHelper.NumberIntervalCondition.BEYOND);
            if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.isDateInterval((Date) propertyValue,
                        (DateInterval) value, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
            // Other types pass.
            return true;
        } else if (StandardRestrictionResourcePropertyConditions.NOW.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isNow((Date) propertyValue, null, RestrictionRulesHelper.DateCondition.EQUALS);
        else if (StandardRestrictionResourcePropertyConditions.TODAY.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isToday((Date) propertyValue, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        else if (StandardRestrictionResourcePropertyConditions.YESTERDAY.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isYesterday((Date) propertyValue, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        else if (StandardRestrictionResourcePropertyConditions.CURRENT_WEEK_BSP.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isCurrentWeekBsp((Date) propertyValue, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        else if (StandardRestrictionResourcePropertyConditions.PREVIOUS_WEEK_BSP.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isPreviousWeekBsp((Date) propertyValue, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        else if (StandardRestrictionResourcePropertyConditions.CURRENT_DECADE.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isCurrentDecade((Date) propertyValue, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        else if (StandardRestrictionResourcePropertyConditions.PREVIOUS_DECADE.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isPreviousDecade((Date) propertyValue, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        else if (StandardRestrictionResourcePropertyConditions.CURRENT_MONTH.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isCurrentMonth((Date) propertyValue, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        else if (StandardRestrictionResourcePropertyConditions.PREVIOUS_MONTH.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isPreviousMonth((Date) propertyValue, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        else if (StandardRestrictionResourcePropertyConditions.LAST_7_DAYS.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isLast7Days((Date) propertyValue, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        else if (StandardRestrictionResourcePropertyConditions.LAST_30_DAYS.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isLast30Days((Date) propertyValue, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        else if (StandardRestrictionResourcePropertyConditions.LAST_6_MONTHS.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isLast6Months((Date) propertyValue, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        else if (StandardRestrictionResourcePropertyConditions.NULL.getId().equals(condition.getId()))
            return RestrictionRulesHelper.isNull(propertyValue);
        else if (StandardRestrictionResourcePropertyConditions.NOT_NULL.getId().equals(condition.getId()))
            return !RestrictionRulesHelper.isNull(propertyValue);
        // Reached when the id matched none of the branches above. The relative-period branches
        // just before pass only the property value and a fixed WITHIN, and NOW passes null as its
        // second argument, so none of them depends on value.
        return true;
    }

    /**
     * Builds the query-side counterpart of match: a SearchCriterion on the property's column for
     * the same condition and operand. It walks the condition ids in the same order and uses the
     * same type dispatch and date widening as match, so a change to one method's meaning needs the
     * matching change in the other. A null result means no criterion.
     */
    @Override
    public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition,
                                    Object value, String userId) {
        // Requires the property to implement RestrictionQueryable; otherwise ClassCastException.
        String column = ((RestrictionQueryable) property).getColumn();
        // A property with no column gets no criterion, decided before the condition is looked at,
        // even for NULL or NOT_NULL.
        if (column == null)
            return null;
        // EQUALS and NOT_EQUALS mirror match: Boolean and Number operands give scalar criteria, a
        // Date operand is widened to the same clearTime and setDayEndTime interval and queried
        // WITHIN or BEYOND, and anything else is an equality test against a Collection.
        if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
            if (Boolean.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createBooleanCriterion(column, (Boolean) value, RestrictionRulesHelper.BooleanCondition.EQUALS);
            else if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createNumberCriterion(column, (Number) value, RestrictionRulesHelper.NumberCondition.EQUALS);
            else if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createDateIntervalCriterion(column,
                        new DateInterval(MiscUtil.clearTime((Date) value, !property.isTimeIncluded(),
                                !property.isTimeIncluded(), true, true), MiscUtil.setDayEndTime((Date) value,
                                !property.isTimeIncluded(), !property.isTimeIncluded(), true, true)),
                        RestrictionRulesHelper.DateIntervalCondition.WITHIN);
            // Collection operand for list-rendered properties, as in match.
            return RestrictionRulesHelper.createEqualsCriterion(column, (Collection) value);
        } else if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
            if (Boolean.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createBooleanCriterion(column, (Boolean) value, RestrictionRulesHelper.BooleanCondition.NOT_EQUALS);
            else if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createNumberCriterion(column, (Number) value, RestrictionRulesHelper.NumberCondition.NOT_EQUALS);
            else if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createDateIntervalCriterion(column,
                        new DateInterval(MiscUtil.clearTime((Date) value, !property.isTimeIncluded(),
                                !property.isTimeIncluded(), true, true), MiscUtil.setDayEndTime((Date) value,
                                !property.isTimeIncluded(), !property.isTimeIncluded(), true, true)),
                        RestrictionRulesHelper.DateIntervalCondition.BEYOND);
            // Collection operand, negated by the helper rather than by this code.
            return RestrictionRulesHelper.createNotEqualsCriterion(column, (Collection) value);
        } else if (StandardRestrictionResourcePropertyConditions.CONTAINS.getId().equals(condition.getId())) {
            // Unlike match, which branches on isCollection itself, the text conditions pass the
            // flag to the helper and let it build the collection or scalar form.
            return RestrictionRulesHelper.createContainsCriterion(column, (Collection) value,
                    property.isCollection());
        } else if (StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createNotContainsCriterion(column, (Collection) value,
                    property.isCollection());
        } else if (StandardRestrictionResourcePropertyConditions.BEGINS.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createBeginsCriterion(column, (Collection) value,
                    property.isCollection());
        } else if (StandardRestrictionResourcePropertyConditions.NOT_BEGINS.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createNotBeginsCriterion(column, (Collection) value,
                    property.isCollection());
        } else if (StandardRestrictionResourcePropertyConditions.ENDS.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createEndsCriterion(column, (Collection) value,
                    property.isCollection());
        } else if (StandardRestrictionResourcePropertyConditions.NOT_ENDS.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createNotEndsCriterion(column, (Collection) value,
                    property.isCollection());
        } else if (StandardRestrictionResourcePropertyConditions.EMPTY.getId().equals(condition.getId())) {
            // EMPTY and NOT_EMPTY take no operand; only the column and the collection flag reach
            // the helper.
            return RestrictionRulesHelper.createEmptyCriterion(column, property.isCollection());
        } else if (StandardRestrictionResourcePropertyConditions.NOT_EMPTY.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createNotEmptyCriterion(column, property.isCollection());
        } else if (StandardRestrictionResourcePropertyConditions.YES.getId().equals(condition.getId())) {
            // YES and NO are sent with an EQUALS condition through dedicated helpers; no operand
            // is read.
            return RestrictionRulesHelper.createYesCriterion(column, RestrictionRulesHelper.BooleanCondition.EQUALS);
        } else if (StandardRestrictionResourcePropertyConditions.NO.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createNoCriterion(column, RestrictionRulesHelper.BooleanCondition.EQUALS);
        } else if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
            // Same type split as match's GREATER, but a type that is neither Number nor Date
            // yields null instead of a pass-all result.
            if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createNumberCriterion(column, (Number) value, RestrictionRulesHelper.NumberCondition.GREATER);
            else if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createDateIntervalCriterion(column,
                        new DateInterval(MiscUtil.clearTime((Date) value, !property.isTimeIncluded(),
                                !property.isTimeIncluded(), true, true), MiscUtil.setDayEndTime((Date) value,
                                !property.isTimeIncluded(), !property.isTimeIncluded(), true, true)),
                        RestrictionRulesHelper.DateIntervalCondition.GREATER);
            // No criterion for other types.
            return null;
        } else if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
            if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createNumberCriterion(column, (Number) value, RestrictionRulesHelper.NumberCondition.GREATER_OR_EQUALS);
            else if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createDateIntervalCriterion(column,
                        new DateInterval(MiscUtil.clearTime((Date) value, !property.isTimeIncluded(),
                                !property.isTimeIncluded(), true, true), MiscUtil.setDayEndTime((Date) value,
                                !property.isTimeIncluded(), !property.isTimeIncluded(), true, true)),
                        RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
            // No criterion for other types.
            return null;
        } else if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
            if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createNumberCriterion(column, (Number) value, RestrictionRulesHelper.NumberCondition.LOWER);
            else if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createDateIntervalCriterion(column,
                        new DateInterval(MiscUtil.clearTime((Date) value, !property.isTimeIncluded(),
                                !property.isTimeIncluded(), true, true), MiscUtil.setDayEndTime((Date) value,
                                !property.isTimeIncluded(), !property.isTimeIncluded(), true, true)),
                        RestrictionRulesHelper.DateIntervalCondition.LOWER);
            // No criterion for other types.
            return null;
        } else if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
            if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createNumberCriterion(column, (Number) value, RestrictionRulesHelper.NumberCondition.LOWER_OR_EQUALS);
            else if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createDateIntervalCriterion(column,
                        new DateInterval(MiscUtil.clearTime((Date) value, !property.isTimeIncluded(),
                                !property.isTimeIncluded(), true, true), MiscUtil.setDayEndTime((Date) value,
                                !property.isTimeIncluded(), !property.isTimeIncluded(), true, true)),
                        RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
            // No criterion for other types.
            return null;
        } else if (StandardRestrictionResourcePropertyConditions.WITHIN.getId().equals(condition.getId())) {
            // WITHIN for numbers casts the operand to Pair without a type check.
            if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createNumberIntervalCriterion(column, (Pair) value,
                        RestrictionRulesHelper.NumberIntervalCondition.WITHIN);
            // For dates the operand must already be a DateInterval; any other object is rejected
            // with a developer-facing Xeption naming both classes, e.g. a plain Date operand on a
            // Timestamp-typed property yields "unexpected value type java.util.Date for property
            // type java.sql.Timestamp".
            if (Date.class.isAssignableFrom(property.getType())) {
                if (value instanceof DateInterval)
                    return RestrictionRulesHelper.createDateIntervalCriterion(column, (DateInterval) value,
                            RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                // A null operand is not an instance of DateInterval, so it reaches
                // value.getClass() and raises NullPointerException instead of the Xeption.
                throw Xeption.forDeveloper("unexpected value type " + value.getClass().getName() +
                        " for property type " + property.getType().getName());
            }
            // No criterion for types that are neither Number nor Date.
            return null;
        } else if (StandardRestrictionResourcePropertyConditions.BEYOND.getId().equals(condition.getId())) {
            if (Number.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createNumberIntervalCriterion(column, (Pair) value,
                        RestrictionRulesHelper.NumberIntervalCondition.BEYOND);
            // BEYOND casts the operand straight to DateInterval, so a wrong type surfaces as
            // ClassCastException rather than the Xeption used by WITHIN.
            if (Date.class.isAssignableFrom(property.getType()))
                return RestrictionRulesHelper.createDateIntervalCriterion(column, (DateInterval) value,
                        RestrictionRulesHelper.DateIntervalCondition.BEYOND);
            // No criterion for other types.
            return null;
        } else if (StandardRestrictionResourcePropertyConditions.NOW.getId().equals(condition.getId())) {
            // Relative-period conditions, from NOW through LAST_6_MONTHS, need only the column;
            // NOW passes null and EQUALS, the same arguments match gives isNow, and the rest pass
            // WITHIN.
            return RestrictionRulesHelper.createNowCriterion(column, null, RestrictionRulesHelper.DateCondition.EQUALS);
        } else if (StandardRestrictionResourcePropertyConditions.TODAY.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createTodayCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        } else if (StandardRestrictionResourcePropertyConditions.YESTERDAY.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createYesterdayCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        } else if (StandardRestrictionResourcePropertyConditions.CURRENT_WEEK_BSP.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createCurrentWeekBspCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        } else if (StandardRestrictionResourcePropertyConditions.PREVIOUS_WEEK_BSP.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createPreviousWeekBspCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        } else if (StandardRestrictionResourcePropertyConditions.CURRENT_DECADE.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createCurrentDecadeCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        } else if (StandardRestrictionResourcePropertyConditions.PREVIOUS_DECADE.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createPreviousDecadeCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        } else if (StandardRestrictionResourcePropertyConditions.CURRENT_MONTH.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createCurrentMonthCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        } else if (StandardRestrictionResourcePropertyConditions.PREVIOUS_MONTH.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createPreviousMonthCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        } else if (StandardRestrictionResourcePropertyConditions.LAST_7_DAYS.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createLast7DaysCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        } else if (StandardRestrictionResourcePropertyConditions.LAST_30_DAYS.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createLast30DaysCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        } else if (StandardRestrictionResourcePropertyConditions.LAST_6_MONTHS.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createLast6MonthsCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
        } else if (StandardRestrictionResourcePropertyConditions.NULL.getId().equals(condition.getId())) {
            // NULL and NOT_NULL need only the column.
            return RestrictionRulesHelper.createNullCriterion(column);
        } else if (StandardRestrictionResourcePropertyConditions.NOT_NULL.getId().equals(condition.getId())) {
            return RestrictionRulesHelper.createNotNullCriterion(column);
        }
        // Unknown or null condition id: no criterion, whereas match returns true for the same id.
        return null;
    }

    @Override
    public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object value) {
        // Delegates with the property and condition display names, the operand exactly as
        // received, and the property's time flag, the same flag that chooses DATE versus DATE_TIME
        // renderers.
        return RestrictionRulesHelper.getInfo(property.getName(), condition.getName(), value, property.isTimeIncluded());
    }
}
