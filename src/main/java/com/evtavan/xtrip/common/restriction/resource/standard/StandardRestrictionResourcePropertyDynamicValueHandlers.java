/*
 * Defines the fixed set of dynamic values a restriction rule can compare a resource property
 * against. There are two boolean constants and twelve date constants. Each constant answers the
 * same handler questions: its category, which condition ids it allows, whether it takes parameters
 * and which renderer edits them, how match tests one loaded object, how getQuery builds a
 * SearchCriterion, and how getInfo renders the rule as text. Both match and getQuery dispatch on
 * the condition id and pass the comparison to RestrictionRulesHelper. An unhandled id falls
 * through to true in match and to null in getQuery. Only NOW reads the parameters argument.
 */
package com.evtavan.xtrip.common.restriction.resource.standard;

import com.evtavan.xtrip.common.restriction.RestrictionValue;
import com.evtavan.xtrip.common.restriction.helper.RestrictionRulesHelper;
import com.evtavan.xtrip.common.restriction.model.DateCorrection;
import com.evtavan.xtrip.common.restriction.resource.RestrictionMatchable;
import com.evtavan.xtrip.common.restriction.resource.RestrictionQueryable;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourceProperty;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyCondition;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyDynamicValueHandler;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourceProxy;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.value.renderer.StandardDynamicValueRendererCategory;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Every constant overrides the same eight handler methods in its own body; only getId and
 * getDescription at the bottom are shared. The enum declares no fields, so the constants carry no
 * state between calls.
 */
public enum StandardRestrictionResourcePropertyDynamicValueHandlers implements RestrictionResourcePropertyDynamicValueHandler {
    /**
     * Boolean value backed by RestrictionRulesHelper.isYes and createYesCriterion. EQUALS and
     * NOT_EQUALS are the only conditions it offers and the only ones its match and getQuery branch
     * on.
     */
    YES {
        // Display name of this value. getDescription at the end of the enum returns the same text,
        // so editing it changes both.
        @Override
        public String getName() {
            return "Да";
        }

        // Groups this value under the BOOLEAN category by that constant's name, the same string NO
        // returns, so the two boolean values always land in one category.
        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.BOOLEAN.name();
        }

        // For a single-valued property, offers exactly EQUALS and NOT_EQUALS. A new HashSet is
        // built on every call, so a caller that edits the returned set does not change what later
        // calls return.
        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // A collection property gets an empty set, leaving no condition id for it. The match
            // and getQuery code below reads the value as one Boolean, not as a collection.
            if (property.isCollection())
                return Collections.emptySet();
            else
                return new HashSet<>(Arrays.asList(
                        StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId()));
        }

        // False because a yes test needs nothing from the user. That is why match and getQuery
        // never look at their parameters argument.
        @Override
        public boolean hasParameters() {
            return false;
        }

        // With no parameters there is nothing to edit, so no renderer id is returned for any
        // property or condition.
        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            return null;
        }

        // Evaluates the rule against one object in memory. It reads the property value, then turns
        // the condition id into either the helper's yes answer or its negation. userId is accepted
        // for the interface but not used.
        @Override
        public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy object, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // The property must implement RestrictionMatchable. Otherwise this cast throws
            // ClassCastException before any condition is looked at.
            Object value = ((RestrictionMatchable) property).getValue(object);
            // A null value skips both tests and reaches the final return true. An object with no
            // value therefore passes under EQUALS and NOT_EQUALS alike.
            if (value != null) {
                // Condition ids are compared as strings with equals, so the condition object must
                // report exactly the id of the EQUALS constant. A value that is not a Boolean
                // throws ClassCastException in the cast below.
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isYes((Boolean) value);
                }
                // NOT_EQUALS is the plain negation of the same helper call. If isYes gives true
                // for a value, this branch gives false, and the reverse.
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return !RestrictionRulesHelper.isYes((Boolean)value) ;
                }

            }
            // Reached for a null value and for any condition id other than the two above, so an
            // unrecognised condition never excludes an object here.
            return true;
        }

        // Query-side counterpart of match for the same property and condition. The shape of the
        // criterion is left to RestrictionRulesHelper.createYesCriterion; parameters and userId
        // are not read.
        @Override
        public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // The property must also implement RestrictionQueryable. Its column is the only
            // property data the criterion needs.
            String column = ((RestrictionQueryable) property).getColumn();
            // Without a column no criterion is built and the method returns null, the same result
            // as for a condition it does not handle.
            if (column != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // EQUALS is passed to the helper as BooleanCondition.EQUALS together with the
                    // column name, so the helper builds the whole criterion.
                    return RestrictionRulesHelper.createYesCriterion(column, RestrictionRulesHelper.BooleanCondition.EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    // Unlike match, which negates the helper's answer itself, the query form hands
                    // BooleanCondition.NOT_EQUALS to the helper and lets it build the negated
                    // criterion.
                    return RestrictionRulesHelper.createYesCriterion(column, RestrictionRulesHelper.BooleanCondition.NOT_EQUALS);
                }
            }
            // Null tells the caller that no criterion exists for this column and condition pair.
            return null;
        }

        // Renders the rule as one line of text from the property name, the condition name and this
        // value's lowercase label. The parameters argument is not read.
        @Override
        public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters) {
            // The builder only ever holds the fixed label; it has the same shape as in NOW, where
            // a correction may be appended.
            StringBuilder s = new StringBuilder();
            s.append("да");
            // Example: a property named Active and a condition named equals give "Active equals
            // да", with single spaces from the format pattern.
            return String.format("%s %s %s", property.getName(), condition.getName(), s.toString());
        }

    },
    /**
     * Boolean counterpart of YES with the same category, conditions and text layout. Every test
     * and criterion goes through the helper's no variants, isNo and createNoCriterion.
     */
    NO {
        @Override
        public String getName() {
            return "Нет";
        }

        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.BOOLEAN.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // Mirrors YES: a single-valued property gets EQUALS and NOT_EQUALS, a collection gets
            // an empty set.
            if (property.isCollection())
                return Collections.emptySet();
            else
                return new HashSet<>(Arrays.asList(
                        StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                        StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId()));
        }

        // No parameters, so the renderer below is null and the parameters argument stays unused in
        // every method of this constant.
        @Override
        public boolean hasParameters() {
            return false;
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            return null;
        }

        @Override
        public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy object, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // The same RestrictionMatchable cast as in YES; a property without that interface
            // fails here with ClassCastException.
            Object value = ((RestrictionMatchable) property).getValue(object);
            if (value != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // EQUALS holds when the helper reports the Boolean as no. NOT_EQUALS below
                    // returns the opposite of that very call.
                    return RestrictionRulesHelper.isNo((Boolean) value);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    // For a value where isNo is false, this returns true, so NOT_EQUALS accepts
                    // every Boolean the helper does not call no.
                    return !RestrictionRulesHelper.isNo((Boolean)value) ;
                }

            }
            // A null value or any other condition id passes, the same default YES uses.
            return true;
        }

        @Override
        public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            String column = ((RestrictionQueryable) property).getColumn();
            // A property that reports no column gets no criterion, and the method ends at the null
            // return below.
            if (column != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // The column and a BooleanCondition are all createNoCriterion receives; the
                    // condition object itself is not passed on.
                    return RestrictionRulesHelper.createNoCriterion(column, RestrictionRulesHelper.BooleanCondition.EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    // As in YES, the negated case is expressed as BooleanCondition.NOT_EQUALS
                    // instead of negating a result.
                    return RestrictionRulesHelper.createNoCriterion(column, RestrictionRulesHelper.BooleanCondition.NOT_EQUALS);
                }
            }
            return null;
        }

        // Builds the same three-part text as YES with the label "нет". For example, a property
        // Paid with a condition named not equals gives "Paid not equals нет".
        @Override
        public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters) {
            StringBuilder s = new StringBuilder();
            s.append("нет");
            return String.format("%s %s %s", property.getName(), condition.getName(), s.toString());
        }

    },
    /**
     * Date value compared with the current moment, shifted by an optional DateCorrection the user
     * supplies. It is the only constant whose hasParameters is true, so it alone reads the
     * parameters argument and names a renderer.
     */
    NOW {
        @Override
        public String getName() {
            return "Cейчас";
        }

        @Override
        public String getCategoryId() {
            // Placed in the DATE category together with every constant that follows it.
            return StandardRestrictionResourcePropertyCategory.DATE.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // Date constants offer all six comparison conditions, EQUALS through LOWER_OR_EQUALS,
            // and again only for single-valued properties.
            if (property.isCollection())
                return Collections.emptySet();
            else return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId()));
        }

        // True because the comparison depends on a DateCorrection entered by the user. match,
        // getQuery and getInfo all expect it back inside a RestrictionValue.DynamicValue.
        @Override
        public boolean hasParameters() {
            return true;
        }

        // The same renderer id for every property and condition: the name of the
        // NOW_DYNAMIC_VALUE_PARAMETERS renderer category.
        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            return StandardDynamicValueRendererCategory.NOW_DYNAMIC_VALUE_PARAMETERS.name();
        }

        // Reads the property as a Date and asks RestrictionRulesHelper.isNow to compare it with
        // the corrected current time. One of six DateCondition values is passed, each named like
        // the condition id it comes from.
        @Override
        public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy object, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            Object value = ((RestrictionMatchable) property).getValue(object);
            if (value != null) {
                // The correction is unpacked only after a non-null value is found, so for a null
                // value the parameters are never cast. Otherwise parameters must be a
                // RestrictionValue.DynamicValue whose payload is a DateCorrection or null.
                DateCorrection dateCorrection = (DateCorrection) ((RestrictionValue.DynamicValue) parameters).getParameters();
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // Each branch passes the same value and correction to isNow and differs only
                    // in the DateCondition constant.
                    return RestrictionRulesHelper.isNow((Date)value, dateCorrection, RestrictionRulesHelper.DateCondition.EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    // NOT_EQUALS is delegated as DateCondition.NOT_EQUALS, not as a negated EQUALS
                    // result, so the helper decides what inequality with now means.
                    return RestrictionRulesHelper.isNow((Date)value, dateCorrection, RestrictionRulesHelper.DateCondition.NOT_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    // GREATER and the three ordering branches after it are decided entirely by the
                    // helper; this method adds no comparison of its own.
                    return RestrictionRulesHelper.isNow((Date)value, dateCorrection, RestrictionRulesHelper.DateCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isNow((Date)value, dateCorrection, RestrictionRulesHelper.DateCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isNow((Date)value, dateCorrection, RestrictionRulesHelper.DateCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    // LOWER_OR_EQUALS is the last condition handled. An id added to
                    // getConditionIds without a branch here would fall through to true.
                    return RestrictionRulesHelper.isNow((Date)value, dateCorrection, RestrictionRulesHelper.DateCondition.LOWER_OR_EQUALS);
                }

            }
            // A null property value or an unlisted condition id ends here and counts as a match.
            return true;
        }

        // Query form of the same comparison. For a property with a column, the correction and
        // DateCondition go to createNowCriterion, which builds the SearchCriterion.
        @Override
        public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            String column = ((RestrictionQueryable) property).getColumn();
            if (column != null) {
                // Parameters are unpacked only once a column exists, so a null column returns null
                // without touching them.
                DateCorrection dateCorrection = (DateCorrection) ((RestrictionValue.DynamicValue) parameters).getParameters();
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // EQUALS maps to DateCondition.EQUALS here. The interval constants below map
                    // EQUALS to WITHIN instead.
                    return RestrictionRulesHelper.createNowCriterion(column, dateCorrection, RestrictionRulesHelper.DateCondition.EQUALS);
                }

                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createNowCriterion(column, dateCorrection, RestrictionRulesHelper.DateCondition.NOT_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createNowCriterion(column, dateCorrection, RestrictionRulesHelper.DateCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    // The same six-way mapping as match, branch for branch. Keeping the two lists
                    // aligned keeps the in-memory and query paths on the same conditions.
                    return RestrictionRulesHelper.createNowCriterion(column, dateCorrection, RestrictionRulesHelper.DateCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createNowCriterion(column, dateCorrection, RestrictionRulesHelper.DateCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createNowCriterion(column, dateCorrection, RestrictionRulesHelper.DateCondition.LOWER_OR_EQUALS);
                }
            }
            // Null covers both a missing column and a condition id outside the six handled.
            return null;
        }

        // Describes the rule and, when a usable correction is present, appends its amount and unit
        // after the fixed label.
        @Override
        public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters) {
            StringBuilder s = new StringBuilder();
            s.append("сейчас");
            // Unlike match and getQuery, this line runs unconditionally, so parameters must be a
            // non-null DynamicValue whenever getInfo is called for NOW. Its payload may still be
            // null.
            DateCorrection dateCorrection = ((DateCorrection) ((RestrictionValue.DynamicValue) parameters).getParameters());
            // The correction is shown only when it exists, its value is non-zero and it has a
            // unit. A correction of 0 reads the same as no correction at all.
            if (dateCorrection!=null && dateCorrection.getValue()!=0 && dateCorrection.getUnit()!=null)
                s.append(" "+String.valueOf(dateCorrection.getValue())+" "+dateCorrection.getUnit().toString());
            // The finished text has the form property name, condition name, label, each part
            // separated by one space.
            return String.format("%s %s %s", property.getName(), condition.getName(), s.toString());
        }
    },
    /**
     * First of the interval constants. It uses DateIntervalCondition instead of DateCondition and
     * takes no parameters.
     */
    TODAY {
        @Override
        public String getName() {
            return "Сегодня";
        }

        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.DATE.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // Same six conditions as NOW, but here they are mapped onto interval conditions in
            // match and getQuery.
            if (property.isCollection())
                return Collections.emptySet();
            else return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId()));
        }

        @Override
        public boolean hasParameters() {
            // False, so the reference date comes from the helper alone and the parameters argument
            // is ignored throughout this constant.
            return false;
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            // No renderer, consistent with hasParameters returning false.
            return null;
        }

        @Override
        public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy object, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // The date constants after this one repeat this match layout with a different helper
            // method; only the helper call changes between them.
            Object value = ((RestrictionMatchable) property).getValue(object);
            if (value != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // EQUALS is mapped to WITHIN, so an equality test against today is delegated
                    // as the interval check named WITHIN.
                    return RestrictionRulesHelper.isToday((Date)value, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    // NOT_EQUALS becomes BEYOND, the interval condition paired with WITHIN, rather
                    // than a negated WITHIN result.
                    return RestrictionRulesHelper.isToday((Date)value, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    // The four ordering conditions keep their names in DateIntervalCondition, so
                    // GREATER goes to GREATER and so on.
                    return RestrictionRulesHelper.isToday((Date)value, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isToday((Date)value, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isToday((Date)value, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isToday((Date)value, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // A null value or an unlisted condition id passes, the same default every handler in
            // this enum uses.
            return true;
        }

        // Builds the criterion with createTodayCriterion from the column and the same condition
        // mapping as match: EQUALS to WITHIN, NOT_EQUALS to BEYOND.
        @Override
        public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            String column = ((RestrictionQueryable) property).getColumn();
            if (column != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createTodayCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    // BEYOND again stands in for NOT_EQUALS, so match and getQuery express
                    // inequality the same way for this constant.
                    return RestrictionRulesHelper.createTodayCriterion(column, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createTodayCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createTodayCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createTodayCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createTodayCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // No criterion when there is no column or when the condition is not one of the six.
            return null;
        }

        // Produces, for example, "Created equals сегодня" for a property Created and a condition
        // named equals.
        @Override
        public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters) {
            StringBuilder s = new StringBuilder();
            s.append("сегодня");
            return String.format("%s %s %s", property.getName(), condition.getName(), s.toString());
        }

    },
    /**
     * Interval constant with the same shape as TODAY. isYesterday and createYesterdayCriterion do
     * the date work.
     */
    YESTERDAY {
        @Override
        public String getName() {
            return "Вчера";
        }

        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.DATE.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // Again a collection property gets no conditions, so this handler never sees a
            // collection value in match.
            if (property.isCollection())
                return Collections.emptySet();
            else return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId()));
        }

        @Override
        public boolean hasParameters() {
            return false;
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            return null;
        }

        @Override
        public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy object, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // The value is cast straight to Date. A property whose matchable value is another type
            // throws ClassCastException in whichever branch the condition selects.
            Object value = ((RestrictionMatchable) property).getValue(object);
            if (value != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // The condition object must be non-null here, since getId is called on it in
                    // every branch once the value is present.
                    return RestrictionRulesHelper.isYesterday((Date) value, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isYesterday((Date) value, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isYesterday((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isYesterday((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isYesterday((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isYesterday((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // Only a null value or an unhandled condition id reaches this true.
            return true;
        }

        @Override
        public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // A non-null column is the only requirement for a criterion; parameters and userId are
            // never read.
            String column = ((RestrictionQueryable) property).getColumn();
            if (column != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createYesterdayCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createYesterdayCriterion(column, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createYesterdayCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createYesterdayCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createYesterdayCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createYesterdayCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // Returned when the column is null or the condition id matches none of the six
            // branches above.
            return null;
        }

        // For a property named Departure and a condition named lower, the result is "Departure
        // lower вчера".
        @Override
        public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters) {
            StringBuilder s = new StringBuilder();
            s.append("вчера");
            return String.format("%s %s %s", property.getName(), condition.getName(), s.toString());
        }

    },
    /**
     * Week interval constant. The week boundaries are whatever isCurrentWeekBsp and
     * createCurrentWeekBspCriterion compute, and the label keeps the BSP marker from the name.
     */
    CURRENT_WEEK_BSP {
        @Override
        public String getName() {
            return "Текущая неделя (BSP)";
        }

        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.DATE.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // Single-valued properties get the six conditions; collections get none.
            if (property.isCollection())
                return Collections.emptySet();
            else return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId()));
        }

        @Override
        public boolean hasParameters() {
            return false;
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            return null;
        }

        @Override
        public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy object, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // Match flow: fetch the value, return true on null, otherwise pick the
            // DateIntervalCondition for the condition id and return the helper's answer.
            Object value = ((RestrictionMatchable) property).getValue(object);
            if (value != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // WITHIN for EQUALS, as in the other interval constants.
                    return RestrictionRulesHelper.isCurrentWeekBsp((Date) value, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentWeekBsp((Date) value, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentWeekBsp((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentWeekBsp((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentWeekBsp((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentWeekBsp((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            return true;
        }

        @Override
        public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // This query method mirrors match branch for branch. Adding a condition to one method
            // but not the other makes the in-memory and query results disagree.
            String column = ((RestrictionQueryable) property).getColumn();
            if (column != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // The column name and an interval condition are all the helper receives; no
                    // date is computed in this enum.
                    return RestrictionRulesHelper.createCurrentWeekBspCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentWeekBspCriterion(column, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentWeekBspCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentWeekBspCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentWeekBspCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentWeekBspCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            return null;
        }

        @Override
        public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters) {
            StringBuilder s = new StringBuilder();
            // The label appended here is the only part of the text that differs between date
            // constants without parameters.
            s.append("текущая неделя (BSP)");
            return String.format("%s %s %s", property.getName(), condition.getName(), s.toString());
        }

    },
    /**
     * Interval constant for the preceding week as computed by isPreviousWeekBsp. It differs from
     * CURRENT_WEEK_BSP only in the helper methods and the name and label strings.
     */
    PREVIOUS_WEEK_BSP {
        @Override
        public String getName() {
            return "Прошлая неделя (BSP)";
        }

        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.DATE.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // Adding a condition id to this set also needs matching branches in match and
            // getQuery. Without them the new condition passes every object and yields no
            // criterion.
            if (property.isCollection())
                return Collections.emptySet();
            else return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId()));
        }

        @Override
        public boolean hasParameters() {
            return false;
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            return null;
        }

        @Override
        public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy object, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // The property is read through RestrictionMatchable with the proxy object; the helper
            // sees only the resulting Date.
            Object value = ((RestrictionMatchable) property).getValue(object);
            if (value != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousWeekBsp((Date) value, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    // BEYOND covers NOT_EQUALS, so a date inside the interval that
                    // isPreviousWeekBsp defines is rejected under this condition.
                    return RestrictionRulesHelper.isPreviousWeekBsp((Date) value, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousWeekBsp((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousWeekBsp((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousWeekBsp((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousWeekBsp((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // The default true here means a rule on a missing date never filters out an object in
            // memory.
            return true;
        }

        @Override
        public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            String column = ((RestrictionQueryable) property).getColumn();
            if (column != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // EQUALS becomes createPreviousWeekBspCriterion with WITHIN, the query form of
                    // the WITHIN test in match.
                    return RestrictionRulesHelper.createPreviousWeekBspCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousWeekBspCriterion(column, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousWeekBspCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousWeekBspCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousWeekBspCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousWeekBspCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // Null when there is no column or the condition is not handled.
            return null;
        }

        @Override
        public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters) {
            StringBuilder s = new StringBuilder();
            // Example: a property Issued with a condition named equals gives "Issued equals
            // прошлая неделя (BSP)".
            s.append("прошлая неделя (BSP)");
            return String.format("%s %s %s", property.getName(), condition.getName(), s.toString());
        }

    },
    /**
     * Interval constant whose period is computed by isCurrentDecade and
     * createCurrentDecadeCriterion; this enum defines no decade boundaries itself.
     */
    CURRENT_DECADE {
        @Override
        public String getName() {
            return "Текущая декада";
        }

        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.DATE.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // The same six-condition set as every other date constant, built fresh on each call.
            if (property.isCollection())
                return Collections.emptySet();
            else return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId()));
        }

        @Override
        public boolean hasParameters() {
            // No parameters, so neither match nor getQuery reads the parameters argument.
            return false;
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            return null;
        }

        @Override
        public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy object, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            Object value = ((RestrictionMatchable) property).getValue(object);
            if (value != null) {
                // Each branch picks the interval condition by condition id and returns the
                // helper's boolean unchanged.
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentDecade((Date) value, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentDecade((Date) value, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentDecade((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentDecade((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentDecade((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentDecade((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // Any value that is null, or any condition left unhandled, matches.
            return true;
        }

        @Override
        public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // The RestrictionQueryable cast is done before the null check, so a property without
            // that interface fails even if it would have had no column.
            String column = ((RestrictionQueryable) property).getColumn();
            if (column != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // WITHIN for EQUALS, BEYOND for NOT_EQUALS, and the ordering conditions by
                    // their own names, exactly as in match above.
                    return RestrictionRulesHelper.createCurrentDecadeCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentDecadeCriterion(column, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentDecadeCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentDecadeCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentDecadeCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentDecadeCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // Null is the only result when no branch applies.
            return null;
        }

        @Override
        public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters) {
            StringBuilder s = new StringBuilder();
            // The label is lowercase, as in the other handlers, because it follows the condition
            // name in the sentence.
            s.append("текущая декада");
            return String.format("%s %s %s", property.getName(), condition.getName(), s.toString());
        }

    },
    /**
     * Interval constant for the decade before the current one as computed by isPreviousDecade; its
     * structure matches CURRENT_DECADE.
     */
    PREVIOUS_DECADE {
        @Override
        public String getName() {
            return "Прошлая декада";
        }

        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.DATE.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            if (property.isCollection())
                return Collections.emptySet();
            else return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId()));
        }

        @Override
        public boolean hasParameters() {
            // False, so getRendererId below returns null and no parameter editor is named for this
            // value.
            return false;
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            return null;
        }

        @Override
        public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy object, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // Value lookup and null test come first, so no condition id is examined for objects
            // without a value.
            Object value = ((RestrictionMatchable) property).getValue(object);
            if (value != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousDecade((Date) value, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousDecade((Date) value, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousDecade((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousDecade((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    // LOWER is delegated under the same name; what lower than an interval means is
                    // decided by the helper.
                    return RestrictionRulesHelper.isPreviousDecade((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousDecade((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // Falls back to true, as every match method here does.
            return true;
        }

        @Override
        public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            String column = ((RestrictionQueryable) property).getColumn();
            if (column != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // The WITHIN criterion for EQUALS comes from createPreviousDecadeCriterion
                    // with the column name.
                    return RestrictionRulesHelper.createPreviousDecadeCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousDecadeCriterion(column, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousDecadeCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousDecadeCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousDecadeCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousDecadeCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // A missing column or an unknown condition produces no criterion.
            return null;
        }

        @Override
        public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters) {
            StringBuilder s = new StringBuilder();
            // The text becomes, for example, "Date equals прошлая декада" for a property Date and
            // a condition named equals.
            s.append("прошлая декада");
            return String.format("%s %s %s", property.getName(), condition.getName(), s.toString());
        }

    },
    /**
     * Interval constant for the current month, with all date logic in isCurrentMonth and
     * createCurrentMonthCriterion.
     */
    CURRENT_MONTH {
        @Override
        public String getName() {
            return "Текущий месяц";
        }

        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.DATE.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            // For a collection property, no conditions are offered; otherwise all six are.
            if (property.isCollection())
                return Collections.emptySet();
            else return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId()));
        }

        @Override
        public boolean hasParameters() {
            return false;
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            return null;
        }

        @Override
        public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy object, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // Obtains the property value for this object; the helper compares it only after the
            // null check.
            Object value = ((RestrictionMatchable) property).getValue(object);
            if (value != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // EQUALS as WITHIN: the helper decides whether the date falls within its
                    // notion of the current month.
                    return RestrictionRulesHelper.isCurrentMonth((Date) value, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentMonth((Date) value, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentMonth((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentMonth((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isCurrentMonth((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    // Last branch; any further condition id would pass unconditionally through the
                    // return below.
                    return RestrictionRulesHelper.isCurrentMonth((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            return true;
        }

        @Override
        public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // The column is the query's only input besides the condition mapping.
            String column = ((RestrictionQueryable) property).getColumn();
            if (column != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // The interval condition chosen here mirrors the one match passes for the same
                    // condition id.
                    return RestrictionRulesHelper.createCurrentMonthCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentMonthCriterion(column, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentMonthCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentMonthCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentMonthCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createCurrentMonthCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // Returned for a null column or an unhandled condition.
            return null;
        }

        @Override
        public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters) {
            StringBuilder s = new StringBuilder();
            // Example: "Date greater текущий месяц" for a property Date and a condition named
            // greater.
            s.append("текущий месяц");
            return String.format("%s %s %s", property.getName(), condition.getName(), s.toString());
        }

    },
    /**
     * Interval constant for the previous month, using isPreviousMonth and
     * createPreviousMonthCriterion.
     */
    PREVIOUS_MONTH {
        @Override
        public String getName() {
            return "Прошлый месяц";
        }

        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.DATE.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            if (property.isCollection())
                return Collections.emptySet();
            else return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId()));
        }

        @Override
        public boolean hasParameters() {
            // No parameters, as with every constant except NOW.
            return false;
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            return null;
        }

        @Override
        public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy object, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // A property that is not RestrictionMatchable throws ClassCastException here, before
            // the null check.
            Object value = ((RestrictionMatchable) property).getValue(object);
            if (value != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // WITHIN is the EQUALS form; BEYOND below is the NOT_EQUALS form.
                    return RestrictionRulesHelper.isPreviousMonth((Date) value, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousMonth((Date) value, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousMonth((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousMonth((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousMonth((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isPreviousMonth((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // The same pass-by-default result as the other handlers.
            return true;
        }

        @Override
        public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // A property that is not RestrictionQueryable fails here with ClassCastException.
            String column = ((RestrictionQueryable) property).getColumn();
            if (column != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousMonthCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousMonthCriterion(column, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousMonthCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousMonthCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousMonthCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createPreviousMonthCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // No criterion is produced unless both a column and a handled condition are present.
            return null;
        }

        @Override
        public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters) {
            StringBuilder s = new StringBuilder();
            // The text follows the same three-part pattern, ending with "прошлый месяц".
            s.append("прошлый месяц");
            return String.format("%s %s %s", property.getName(), condition.getName(), s.toString());
        }

    },
    /**
     * Rolling-period constant whose span is computed by isLast7Days and createLast7DaysCriterion;
     * the number is fixed in the helper names, not a parameter.
     */
    LAST_7_DAYS {
        @Override
        public String getName() {
            return "Последние 7 дней";
        }

        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.DATE.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            if (property.isCollection())
                return Collections.emptySet();
            else return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId()));
        }

        @Override
        public boolean hasParameters() {
            // False even though the span is numeric: the 7 is fixed by the helper method chosen,
            // not entered by the user.
            return false;
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            return null;
        }

        @Override
        public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy object, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // The value read for the object is cast to Date only inside the branch that matches
            // the condition.
            Object value = ((RestrictionMatchable) property).getValue(object);
            if (value != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // WITHIN under EQUALS asks the helper whether the date lies in its last-7-days
                    // span.
                    return RestrictionRulesHelper.isLast7Days((Date) value, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast7Days((Date) value, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast7Days((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast7Days((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast7Days((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast7Days((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // Null values and unhandled conditions pass.
            return true;
        }

        @Override
        public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            String column = ((RestrictionQueryable) property).getColumn();
            if (column != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // Query branch for EQUALS, built with WITHIN like its match counterpart.
                    return RestrictionRulesHelper.createLast7DaysCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast7DaysCriterion(column, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast7DaysCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast7DaysCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast7DaysCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast7DaysCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // Null when nothing applies.
            return null;
        }

        @Override
        public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters) {
            StringBuilder s = new StringBuilder();
            // Example output: "Created lower or equals последние 7 дней" for a property Created
            // and a condition named lower or equals.
            s.append("последние 7 дней");
            return String.format("%s %s %s", property.getName(), condition.getName(), s.toString());
        }

    },
    /**
     * Rolling-period constant computed by isLast30Days and createLast30DaysCriterion; it differs
     * from LAST_7_DAYS only in those helper calls and its strings.
     */
    LAST_30_DAYS {
        @Override
        public String getName() {
            return "Последние 30 дней";
        }

        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.DATE.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            if (property.isCollection())
                return Collections.emptySet();
            else return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId()));
        }

        @Override
        public boolean hasParameters() {
            // The 30-day length comes from the helper methods, not from the parameters argument.
            return false;
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            return null;
        }

        @Override
        public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy object, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // Reading the value through RestrictionMatchable is the only access this handler makes
            // to the object.
            Object value = ((RestrictionMatchable) property).getValue(object);
            if (value != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast30Days((Date) value, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    // BEYOND for NOT_EQUALS: the helper reports whether the date lies outside its
                    // 30-day span.
                    return RestrictionRulesHelper.isLast30Days((Date) value, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast30Days((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast30Days((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast30Days((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast30Days((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // Same default-true result as the other date handlers.
            return true;
        }

        @Override
        public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            String column = ((RestrictionQueryable) property).getColumn();
            if (column != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // WITHIN criterion built from the column for EQUALS.
                    return RestrictionRulesHelper.createLast30DaysCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast30DaysCriterion(column, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast30DaysCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast30DaysCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast30DaysCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast30DaysCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // No column or an unhandled condition gives no criterion.
            return null;
        }

        @Override
        public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters) {
            StringBuilder s = new StringBuilder();
            // The resulting text reads, for instance, "Created equals последние 30 дней".
            s.append("последние 30 дней");
            return String.format("%s %s %s", property.getName(), condition.getName(), s.toString());
        }

    },
    /**
     * Last constant, a rolling six-month period computed by isLast6Months and
     * createLast6MonthsCriterion.
     */
    LAST_6_MONTHS {
        @Override
        public String getName() {
            return "Последние 6 месяцев";
        }

        @Override
        public String getCategoryId() {
            return StandardRestrictionResourcePropertyCategory.DATE.name();
        }

        @Override
        public Set<String> getConditionIds(RestrictionResourceProperty property) {
            if (property.isCollection())
                return Collections.emptySet();
            else return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourcePropertyConditions.EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER.getId(),
                    StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER.getId(),
                    StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId()));
        }

        @Override
        public boolean hasParameters() {
            // No parameters; the six-month length is fixed by the helper methods.
            return false;
        }

        @Override
        public String getRendererId(RestrictionResourceProperty property, String conditionId) {
            return null;
        }

        @Override
        public boolean match(RestrictionResourceProperty property, RestrictionResourceProxy object, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            // The same value lookup as the other handlers; null short-circuits to true below.
            Object value = ((RestrictionMatchable) property).getValue(object);
            if (value != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // WITHIN under EQUALS, following the interval mapping used by every constant
                    // from TODAY on.
                    return RestrictionRulesHelper.isLast6Months((Date) value, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast6Months((Date) value, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast6Months((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast6Months((Date) value, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast6Months((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.isLast6Months((Date) value, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // A null value or an unhandled condition returns true here too.
            return true;
        }

        @Override
        public SearchCriterion getQuery(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters, String userId) {
            String column = ((RestrictionQueryable) property).getColumn();
            if (column != null) {
                if (StandardRestrictionResourcePropertyConditions.EQUALS.getId().equals(condition.getId())) {
                    // Query for EQUALS, with the same WITHIN mapping as match.
                    return RestrictionRulesHelper.createLast6MonthsCriterion(column, RestrictionRulesHelper.DateIntervalCondition.WITHIN);
                }
                if (StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast6MonthsCriterion(column, RestrictionRulesHelper.DateIntervalCondition.BEYOND);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast6MonthsCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER);
                }
                if (StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast6MonthsCriterion(column, RestrictionRulesHelper.DateIntervalCondition.GREATER_OR_EQUALS);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast6MonthsCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER);
                }
                if (StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId().equals(condition.getId())) {
                    return RestrictionRulesHelper.createLast6MonthsCriterion(column, RestrictionRulesHelper.DateIntervalCondition.LOWER_OR_EQUALS);
                }
            }
            // Null when no column exists or no branch applies.
            return null;
        }

        @Override
        public String getInfo(RestrictionResourceProperty property, RestrictionResourcePropertyCondition condition, Object parameters) {
            StringBuilder s = new StringBuilder();
            s.append("последние 6 месяцев");
            // Example: a property Created and a condition named greater give "Created greater
            // последние 6 месяцев".
            return String.format("%s %s %s", property.getName(), condition.getName(), s.toString());
        }
    };

    /**
     * Ids are the constant names; for example, LAST_7_DAYS reports "LAST_7_DAYS". Renaming a
     * constant therefore changes its id while leaving its display name unchanged.
     */
    @Override
    public String getId() {
        return this.name();
    }

    /**
     * The description is the display name itself, so for CURRENT_MONTH it is the same text getName
     * returns; there is no separate description string.
     */
    @Override
    public String getDescription() {
        return getName();
    }


}
