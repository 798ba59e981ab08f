/*
 * Converts filtering rules between three forms: ACL property restriction groups, restriction
 * groups and search criteria. ACL groups convert one way into restriction groups, and restriction
 * groups and search criteria convert into each other. Each direction walks a tree recursively:
 * SIMPLE, NOT, AND and OR groups map to simple, negated and junction criteria. Leaf nodes are
 * resolved against a RestrictionResourcesRegistry, which supplies properties, conditions, value
 * handlers and dynamic value handlers; overloads without a registry argument use the global
 * RestrictionResourcesRegistry.get() instance. A relative date period travels either as a
 * condition with no value, meaning equality, or as a comparison condition carrying a dynamic
 * value, and the two query directions decode each form into the other.
 */
package com.evtavan.xtrip.common.restriction.util;

import com.evtavan.xtrip.common.model.dict.BaseDictionary;
import com.evtavan.xtrip.common.restriction.RestrictionGroup;
import com.evtavan.xtrip.common.restriction.RestrictionGroupType;
import com.evtavan.xtrip.common.restriction.RestrictionValue;
import com.evtavan.xtrip.common.restriction.model.DateCorrection;
import com.evtavan.xtrip.common.restriction.model.DateCorrectionUnit;
import com.evtavan.xtrip.common.restriction.resource.RestrictionQueryable;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourceProperty;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyCondition;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyDynamicValueHandler;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyValueHandler;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcesRegistry;
import com.evtavan.xtrip.common.restriction.resource.standard.StandardRestrictionResourcePropertyConditions;
import com.evtavan.xtrip.common.restriction.resource.standard.StandardRestrictionResourcePropertyDynamicValueHandlers;
import com.evtavan.xtrip.common.search.DynamicFieldDateCorrection;
import com.evtavan.xtrip.common.search.DynamicFieldValue;
import com.evtavan.xtrip.common.search.PredefinedKeyWords;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.security.acl.resource.AclPropertyRestrictionGroupType;
import com.evtavan.xtrip.common.security.acl.resource.StandardAclResourcePropertyConditions;
import com.evtavan.xtrip.common.security.acl.rule.AclPropertyRestriction;
import com.evtavan.xtrip.common.security.acl.rule.AclPropertyRestrictionGroup;
import com.evtavan.xtrip.common.util.DateInterval;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.Pair;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Переводит: Критерии отбора -> Группы ограничений
 * Группы ограничений -> Критерии отбора
 * Группы ограничений ACL -> Группы ограничений
 */
public class RestrictionsUtil {

    /**
     * Both query-direction conversions write a warning here whenever they skip a leaf. A skipped
     * leaf shows up only in this log, never in the returned result.
     */
    private static final Logger log = LoggerFactory.getLogger(RestrictionsUtil.class);

    /**
     * Конвертация групп ограничений ACL в рестрикции
     */
    public static Collection<RestrictionGroup> toRestrictionGroupsFromAclRestrictionsGroups(Collection<AclPropertyRestrictionGroup> groups) {
        // Converts the groups in iteration order with no null filtering. The single-group
        // conversion either returns a group or throws, so one unsupported entry aborts the whole
        // collection.
        return groups.stream().map(item -> toRestrictionGroupFromAclRestrictionsGroup(item)).collect(Collectors.toList());
    }

    /**
     * Конвертация ACL restriction в restriction
     */
    public static RestrictionGroup toRestrictionGroupFromAclRestrictionsGroup(AclPropertyRestrictionGroup group) {
        // Dispatches on the ACL group type by reference comparison. Any other type, including a
        // null type, falls through to the exception at the end.
        if (group.getType() == AclPropertyRestrictionGroupType.SIMPLE) {
            return handleSimpleGroup(group);
        } else if (group.getType() == AclPropertyRestrictionGroupType.NOT) {
            // The NOT group's own value is read as one leaf restriction through handleSimpleGroup.
            // That SIMPLE group becomes the only child of the new NOT group, so this branch
            // negates exactly one property restriction.
            var restrictionGroup = new RestrictionGroup();
            restrictionGroup.setType(RestrictionGroupType.NOT);
            restrictionGroup.setValue(Collections.singletonList(handleSimpleGroup(group)));
            return restrictionGroup;
        } else if (group.getType() == AclPropertyRestrictionGroupType.AND) {
            var restrictionGroup = new RestrictionGroup();
            restrictionGroup.setType(RestrictionGroupType.AND);
            // For AND and OR, the value is cast to a list of nested ACL groups and each is
            // converted recursively, keeping child order. A value that is not a list fails with a
            // ClassCastException.
            restrictionGroup.setValue(((List<AclPropertyRestrictionGroup>) group.getValue()).stream().
                    map(item -> toRestrictionGroupFromAclRestrictionsGroup(item)).collect(Collectors.toList()));
            return restrictionGroup;
        } else if (group.getType() == AclPropertyRestrictionGroupType.OR) {
            var restrictionGroup = new RestrictionGroup();
            restrictionGroup.setType(RestrictionGroupType.OR);
            restrictionGroup.setValue(((List<AclPropertyRestrictionGroup>) group.getValue()).stream().
                    map(item -> toRestrictionGroupFromAclRestrictionsGroup(item)).collect(Collectors.toList()));
            return restrictionGroup;
        }
        // The message carries the unsupported type, which is null when the group has no type.
        throw new RuntimeException(String.format("unsupported group %s", group.getType()));
    }

    /**
     * Builds a SIMPLE restriction group from one ACL leaf whose value must be an
     * AclPropertyRestriction. The property id is copied unchanged, so it must be registered under
     * the same id in the restriction registry or the conversion throws. The condition is
     * translated before the value, and both steps read the original ACL restriction rather than
     * the partly filled result.
     */
    private static RestrictionGroup handleSimpleGroup(AclPropertyRestrictionGroup group) {
        var value = (AclPropertyRestriction) group.getValue();
        var restrictionValue = new RestrictionValue();
        var property = RestrictionResourcesRegistry.get().getProperty(value.getPropertyId());
        if (property == null) {
            throw new RuntimeException(String.format("unsupported property %s", value.getPropertyId()));
        }
        restrictionValue.setPropertyId(value.getPropertyId());
        handleCondition(restrictionValue, value, property);
        handleValue(restrictionValue, value, property);
        var restrictionGroup = new RestrictionGroup();
        restrictionGroup.setType(RestrictionGroupType.SIMPLE);
        restrictionGroup.setValue(restrictionValue);
        return restrictionGroup;
    }

    /**
     * Starts from the raw ACL condition id and overwrites it when a renaming applies. Every test
     * below compares against the original ACL id, not an already renamed one, so the period
     * renamings and the collection or scalar renamings never chain. For example, ACL INCLUDES on a
     * collection property becomes CONTAINS, while the same id on a scalar property becomes EQUALS.
     * ACL NULL becomes EMPTY only for collection properties; otherwise it keeps its ACL id, which
     * must then also exist as a restriction condition.
     */
    private static void handleCondition(RestrictionValue restrictionValue, AclPropertyRestriction value, RestrictionResourceProperty property) {
        restrictionValue.setConditionId(value.getConditionId());

        // The period renamings apply whether or not the property is a collection.
        if (StandardAclResourcePropertyConditions.PERIOD_WITHIN.getId().equals(value.getConditionId())) {
            restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.WITHIN.getId());
        } else if (StandardAclResourcePropertyConditions.PERIOD_BEYOND.getId().equals(value.getConditionId())) {
            restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.BEYOND.getId());
        } else if (StandardAclResourcePropertyConditions.LAST_DECADE.getId().equals(value.getConditionId())) {
            restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.PREVIOUS_DECADE.getId());
        }

        // Collection properties use membership conditions. Equality and inclusion both collapse to
        // CONTAINS, their negations to NOT_CONTAINS, and null checks become emptiness checks.
        if (property.isCollection()) {
            if (StandardAclResourcePropertyConditions.EQUALS.getId().equals(value.getConditionId()) ||
                    StandardAclResourcePropertyConditions.INCLUDES.getId().equals(value.getConditionId())) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.CONTAINS.getId());
            } else if (StandardAclResourcePropertyConditions.NOT_EQUALS.getId().equals(value.getConditionId()) ||
                    StandardAclResourcePropertyConditions.NOT_INCLUDES.getId().equals(value.getConditionId())) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId());
            } else if (StandardAclResourcePropertyConditions.NULL.getId().equals(value.getConditionId())) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.EMPTY.getId());
            } else if (StandardAclResourcePropertyConditions.NOT_NULL.getId().equals(value.getConditionId())) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.NOT_EMPTY.getId());
            }
        } else {
            // Scalar properties express inclusion as plain equality and exclusion as NOT_EQUALS;
            // all other ACL ids stay as they are.
            if (StandardAclResourcePropertyConditions.INCLUDES.getId().equals(value.getConditionId())) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.EQUALS.getId());
            } else if (StandardAclResourcePropertyConditions.NOT_INCLUDES.getId().equals(value.getConditionId())) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId());
            }
        }
        // The renamed id must be registered in the restriction registry. An unknown id throws and
        // aborts the whole ACL conversion, whereas the query direction logs and skips.
        if (RestrictionResourcesRegistry.get().getCondition(restrictionValue.getConditionId()) == null) {
            // The message shows the ACL id as received, not the renamed id whose lookup failed.
            throw new RuntimeException(String.format("unsupported condition %s", value.getConditionId()));
        }
    }

    /**
     * Reshapes the ACL value for the property. A DateInterval becomes a Pair of LocalDateTime when
     * the property includes time, otherwise a Pair of LocalDate, and a single Date becomes one
     * LocalDateTime or LocalDate the same way. A Collection is passed through as is. Any other
     * non-null value is wrapped in a one-element list; for example, a string code becomes a list
     * holding that string. A null value leaves the restriction value unset.
     */
    private static void handleValue(RestrictionValue restrictionValue, AclPropertyRestriction value, RestrictionResourceProperty property) {
        if (value.getValue() instanceof DateInterval) {
            var dateInteval = (DateInterval) value.getValue();
            if (dateInteval != null) {
                // One isTimeIncluded decision covers both interval ends, so for a date-only
                // property both the begin and the end lose their time of day.
                restrictionValue.setValue(property.isTimeIncluded() ?
                        new Pair<>(MiscUtil.toLocalDateTime(dateInteval.getBeginDate()), MiscUtil.toLocalDateTime(dateInteval.getEndDate())) :
                        new Pair<>(MiscUtil.toLocalDate(dateInteval.getBeginDate()), MiscUtil.toLocalDate(dateInteval.getEndDate())));
            }
        } else if (value.getValue() instanceof Date) {
            var date = (Date) value.getValue();
            restrictionValue.setValue(property.isTimeIncluded() ? MiscUtil.toLocalDateTime(date) : MiscUtil.toLocalDate(date));
        } else if (value.getValue() instanceof Collection) {
            restrictionValue.setValue(value.getValue());
        } else if (value.getValue() != null) {
            restrictionValue.setValue(Collections.singletonList(value.getValue()));
        }
    }

    /**
     * Конвертация в критерий отбора из коллекции групп рестрикций
     */
    public static Collection<SearchCriterion> toQueryFromRestrictionGroups(Collection<RestrictionGroup> restrictionGroups, Class<?> type, Collection<RestrictionResourcePropertyDynamicValueHandler> handlers) {
        // Delegates with the global registry.
        return toQueryFromRestrictionGroups(restrictionGroups, type, handlers, RestrictionResourcesRegistry.get());
    }
    /**
     * Конвертация в критерий отбора из коллекции групп рестрикций
     */
    public static Collection<SearchCriterion> toQueryFromRestrictionGroups(Collection<RestrictionGroup> restrictionGroups,
           Class<?> type, Collection<RestrictionResourcePropertyDynamicValueHandler> handlers,
                                                                           RestrictionResourcesRegistry registry) {
        // Groups that convert to null are dropped, because their property, condition, handler or
        // dynamic value is not supported. The returned collection can therefore be shorter than
        // the input, or empty.
        return restrictionGroups.stream().map(item -> toQueryFromRestrictionGroup(item, type, handlers, registry)).
                filter(item -> item != null).collect(Collectors.toList());
    }

    /**
     * Конвертация в критерий отбора из группы рестрикции
     */
    public static SearchCriterion toQueryFromRestrictionGroup(RestrictionGroup restrictionGroup, Class<?> type, Collection<RestrictionResourcePropertyDynamicValueHandler> handlers) {
        // Delegates with the global registry.
        return toQueryFromRestrictionGroup(restrictionGroup, type, handlers, RestrictionResourcesRegistry.get());
    }

    /**
     * Конвертация в критерий отбора из группы рестрикции
     */
    public static SearchCriterion toQueryFromRestrictionGroup(RestrictionGroup restrictionGroup,
                                                              Class<?> type, Collection<RestrictionResourcePropertyDynamicValueHandler> handlers,
                                                              RestrictionResourcesRegistry registry) {
        // Composite groups convert their children recursively and discard null children. If no
        // child survives, the group itself yields null, which its parent filters out in turn.
        if (restrictionGroup.getType() == RestrictionGroupType.SIMPLE) {
            return handleSimpleRestrictionGroup(restrictionGroup, type, handlers, registry);
        } else if (restrictionGroup.getType() == RestrictionGroupType.NOT) {
            // A NOT group negates each child separately and joins the negations with AND. For
            // example, NOT over children a and b gives and(not a, not b), which equals the
            // negation of a OR b.
            var criterions = ((List<RestrictionGroup>) restrictionGroup.getValue()).stream().map(item -> toQueryFromRestrictionGroup(item, type, handlers, registry)).
                    filter(item -> item != null).map(item -> SearchCriterion.not(item)).collect(Collectors.toList());
            return criterions.size() > 0 ? SearchCriterion.and(criterions.toArray(new SearchCriterion[criterions.size()])) : null;
        } else if (restrictionGroup.getType() == RestrictionGroupType.AND) {
            var criterions = ((List<RestrictionGroup>) restrictionGroup.getValue()).stream().map(item -> toQueryFromRestrictionGroup(item, type, handlers, registry)).
                    filter(item -> item != null).collect(Collectors.toList());
            // Even a single surviving child is wrapped in an and junction rather than returned
            // bare.
            return criterions.size() > 0 ? SearchCriterion.and(criterions.toArray(new SearchCriterion[criterions.size()])) : null;
        } else if (restrictionGroup.getType() == RestrictionGroupType.OR) {
            var criterions = ((List<RestrictionGroup>) restrictionGroup.getValue()).stream().map(item -> toQueryFromRestrictionGroup(item, type, handlers, registry)).
                    filter(item -> item != null).collect(Collectors.toList());
            // OR joins the surviving children with or. An OR whose children all yield null becomes
            // null rather than an empty disjunction.
            return criterions.size() > 0 ? SearchCriterion.or(criterions.toArray(new SearchCriterion[criterions.size()])) : null;
        }
        // Reached only for a group type outside the four handled values; the message uses the
        // group's string form.
        throw new RuntimeException(String.format("unsupported restriction group %s", restrictionGroup));
    }

    /**
     * Обработать основную в критерий отбора
     */
    private static SearchCriterion handleSimpleRestrictionGroup(RestrictionGroup restrictionGroup, Class<?> type, Collection<RestrictionResourcePropertyDynamicValueHandler> handlers, RestrictionResourcesRegistry registry) {
        // Turns one leaf into a criterion. The checks run in this order: registered property,
        // registered condition, a value handler registered for the property and condition pair, a
        // queryable property, a column other than "ownership", and a condition id not starting
        // with "MY_". Any failed check logs a warning and yields null. The handler must exist even
        // when a later branch builds the criterion without using it.
        var restrictionValue = (RestrictionValue) restrictionGroup.getValue();
        var property = registry.getProperty(restrictionValue.getPropertyId());
        if (property == null) {
            log.warn(String.format("unsupported property %s", restrictionValue.getPropertyId()));
            return null;
        }
        var condition = registry.getCondition(restrictionValue.getConditionId());
        if (condition == null) {
            log.warn(String.format("unsupported condition %s", restrictionValue.getConditionId()));
            return null;
        }
        // The handler id comes from the registry's mapping for this property and condition pair.
        // The same property can therefore be queried by different handlers under different
        // conditions.
        var handlerId = registry.getPropertyConditionValueHandler(restrictionValue.getPropertyId(), restrictionValue.getConditionId());
        var handler = registry.getValueHandler(handlerId);
        if (handler == null) {
            log.warn(String.format("unsupported handler %s", handlerId));
            return null;
        }
        // Only properties that implement RestrictionQueryable expose a column, and without a
        // column no criterion can be built.
        if (!(property instanceof RestrictionQueryable)) {
            log.warn(String.format("property %s is not queryable", restrictionValue.getPropertyId()));
            return null;
        }
        // From here on, propertyId holds the queryable column name rather than the registry
        // property id, and the search criterion refers to that column.
        var propertyId = ((RestrictionQueryable) property).getColumn();
        if (propertyId.equals("ownership")) {
            log.warn(String.format("unsupported property %s", propertyId));
            return null;
        }
        // Condition ids with this prefix are never turned into criteria, whatever their value.
        if (restrictionValue.getConditionId().startsWith("MY_")) {
            log.warn(String.format("unsupported condition %s", restrictionValue.getConditionId()));
            return null;
        }
        // For period conditions, the condition itself carries the period and the stored value is
        // ignored; the result is always an equality against a keyword or a dynamic field. For
        // example, condition TODAY on column c gives eq(c, TODAY), and PREVIOUS_DECADE gives eq(c,
        // LAST_DECADE). The NOW condition becomes a dynamic field with no correction, unlike the
        // dynamic-value branch below.
        if (restrictionValue.getConditionId().equals(StandardRestrictionResourcePropertyConditions.NOW.getId())) {
            var dynamicFieldValue = new DynamicFieldValue();
            dynamicFieldValue.setId(StandardRestrictionResourcePropertyConditions.NOW.getId());
            dynamicFieldValue.setCorrection(null);
            return createCriterion(propertyId, StandardRestrictionResourcePropertyConditions.EQUALS.getId(), dynamicFieldValue);
        }
        if (restrictionValue.getConditionId().equals(StandardRestrictionResourcePropertyConditions.TODAY.getId())) {
            return createCriterion(propertyId, StandardRestrictionResourcePropertyConditions.EQUALS.getId(), PredefinedKeyWords.TODAY);
        }
        if (restrictionValue.getConditionId().equals(StandardRestrictionResourcePropertyConditions.YESTERDAY.getId())) {
            return createCriterion(propertyId, StandardRestrictionResourcePropertyConditions.EQUALS.getId(), PredefinedKeyWords.YESTERDAY);
        }
        if (restrictionValue.getConditionId().equals(StandardRestrictionResourcePropertyConditions.CURRENT_WEEK_BSP.getId())) {
            return createCriterion(propertyId, StandardRestrictionResourcePropertyConditions.EQUALS.getId(), PredefinedKeyWords.CURRENT_WEEK_BSP);
        }
        // The previous BSP week condition maps to the keyword LAST_WEEK_BSP, and
        // handleKeywordSimpleCriterion maps that keyword back.
        if (restrictionValue.getConditionId().equals(StandardRestrictionResourcePropertyConditions.PREVIOUS_WEEK_BSP.getId())) {
            return createCriterion(propertyId, StandardRestrictionResourcePropertyConditions.EQUALS.getId(), PredefinedKeyWords.LAST_WEEK_BSP);
        }
        if (restrictionValue.getConditionId().equals(StandardRestrictionResourcePropertyConditions.CURRENT_DECADE.getId())) {
            return createCriterion(propertyId, StandardRestrictionResourcePropertyConditions.EQUALS.getId(), PredefinedKeyWords.CURRENT_DECADE);
        }
        if (restrictionValue.getConditionId().equals(StandardRestrictionResourcePropertyConditions.PREVIOUS_DECADE.getId())) {
            return createCriterion(propertyId, StandardRestrictionResourcePropertyConditions.EQUALS.getId(), PredefinedKeyWords.LAST_DECADE);
        }
        if (restrictionValue.getConditionId().equals(StandardRestrictionResourcePropertyConditions.CURRENT_MONTH.getId())) {
            return createCriterion(propertyId, StandardRestrictionResourcePropertyConditions.EQUALS.getId(), PredefinedKeyWords.CURRENT_MONTH);
        }
        if (restrictionValue.getConditionId().equals(StandardRestrictionResourcePropertyConditions.PREVIOUS_MONTH.getId())) {
            return createCriterion(propertyId, StandardRestrictionResourcePropertyConditions.EQUALS.getId(), PredefinedKeyWords.LAST_MONTH);
        }
        if (restrictionValue.getConditionId().equals(StandardRestrictionResourcePropertyConditions.LAST_7_DAYS.getId())) {
            return createCriterion(propertyId, StandardRestrictionResourcePropertyConditions.EQUALS.getId(), PredefinedKeyWords.LAST_7_DAYS);
        }
        if (restrictionValue.getConditionId().equals(StandardRestrictionResourcePropertyConditions.LAST_30_DAYS.getId())) {
            return createCriterion(propertyId, StandardRestrictionResourcePropertyConditions.EQUALS.getId(), PredefinedKeyWords.LAST_30_DAYS);
        }
        // LAST_6_MONTHS maps to the keyword LAST_HALF_YEAR; the criterion conversion performs the
        // reverse mapping.
        if (restrictionValue.getConditionId().equals(StandardRestrictionResourcePropertyConditions.LAST_6_MONTHS.getId())) {
            return createCriterion(propertyId, StandardRestrictionResourcePropertyConditions.EQUALS.getId(), PredefinedKeyWords.LAST_HALF_YEAR);
        }

        // A DynamicValue keeps the restriction's own condition and swaps the value for a keyword
        // or dynamic field, so createCriterion chooses the operator. For example, condition
        // GREATER with handler YESTERDAY gives gt(c, YESTERDAY), while an unmapped condition such
        // as CONTAINS yields null.
        var value = restrictionValue.getValue();
        if (value instanceof RestrictionValue.DynamicValue) {
            var dynamicValue = (RestrictionValue.DynamicValue) value;
            if (dynamicValue.getHandlerId().equals(StandardRestrictionResourcePropertyDynamicValueHandlers.NOW.getId())) {
                var dynamicFieldValue = new DynamicFieldValue();
                dynamicFieldValue.setId(StandardRestrictionResourcePropertyDynamicValueHandlers.NOW.getId());
                // The parameters are cast to DateCorrection and the amount is always copied. Only
                // the HOUR and DAY units are translated; any other unit leaves the correction's
                // unit unset.
                if (dynamicValue.getParameters() != null) {
                    DynamicFieldDateCorrection correction = new DynamicFieldDateCorrection();
                    correction.setValue(((DateCorrection) dynamicValue.getParameters()).getValue());
                    if (((DateCorrection) dynamicValue.getParameters()).getUnit() == DateCorrectionUnit.HOUR) {
                        correction.setUnit(DynamicFieldDateCorrection.DateCorrectionUnit.HOUR);
                    } else if (((DateCorrection) dynamicValue.getParameters()).getUnit() == DateCorrectionUnit.DAY) {
                        correction.setUnit(DynamicFieldDateCorrection.DateCorrectionUnit.DAY);
                    }
                    dynamicFieldValue.setCorrection(correction);
                }
                return createCriterion(propertyId, restrictionValue.getConditionId(), dynamicFieldValue);
            } else if (dynamicValue.getHandlerId().equals(StandardRestrictionResourcePropertyDynamicValueHandlers.TODAY.getId())) {
                return createCriterion(propertyId, restrictionValue.getConditionId(), PredefinedKeyWords.TODAY);
            } else if (dynamicValue.getHandlerId().equals(StandardRestrictionResourcePropertyDynamicValueHandlers.YESTERDAY.getId())) {
                return createCriterion(propertyId, restrictionValue.getConditionId(), PredefinedKeyWords.YESTERDAY);
            } else if (dynamicValue.getHandlerId().equals(StandardRestrictionResourcePropertyDynamicValueHandlers.CURRENT_WEEK_BSP.getId())) {
                return createCriterion(propertyId, restrictionValue.getConditionId(), PredefinedKeyWords.CURRENT_WEEK_BSP);
            } else if (dynamicValue.getHandlerId().equals(StandardRestrictionResourcePropertyDynamicValueHandlers.PREVIOUS_WEEK_BSP.getId())) {
                return createCriterion(propertyId, restrictionValue.getConditionId(), PredefinedKeyWords.LAST_WEEK_BSP);
            } else if (dynamicValue.getHandlerId().equals(StandardRestrictionResourcePropertyDynamicValueHandlers.CURRENT_DECADE.getId())) {
                return createCriterion(propertyId, restrictionValue.getConditionId(), PredefinedKeyWords.CURRENT_DECADE);
            } else if (dynamicValue.getHandlerId().equals(StandardRestrictionResourcePropertyDynamicValueHandlers.PREVIOUS_DECADE.getId())) {
                return createCriterion(propertyId, restrictionValue.getConditionId(), PredefinedKeyWords.LAST_DECADE);
            } else if (dynamicValue.getHandlerId().equals(StandardRestrictionResourcePropertyDynamicValueHandlers.CURRENT_MONTH.getId())) {
                return createCriterion(propertyId, restrictionValue.getConditionId(), PredefinedKeyWords.CURRENT_MONTH);
            } else if (dynamicValue.getHandlerId().equals(StandardRestrictionResourcePropertyDynamicValueHandlers.PREVIOUS_MONTH.getId())) {
                return createCriterion(propertyId, restrictionValue.getConditionId(), PredefinedKeyWords.LAST_MONTH);
            } else if (dynamicValue.getHandlerId().equals(StandardRestrictionResourcePropertyDynamicValueHandlers.LAST_7_DAYS.getId())) {
                return createCriterion(propertyId, restrictionValue.getConditionId(), PredefinedKeyWords.LAST_7_DAYS);
            } else if (dynamicValue.getHandlerId().equals(StandardRestrictionResourcePropertyDynamicValueHandlers.LAST_30_DAYS.getId())) {
                return createCriterion(propertyId, restrictionValue.getConditionId(), PredefinedKeyWords.LAST_30_DAYS);
            } else if (dynamicValue.getHandlerId().equals(StandardRestrictionResourcePropertyDynamicValueHandlers.LAST_6_MONTHS.getId())) {
                return createCriterion(propertyId, restrictionValue.getConditionId(), PredefinedKeyWords.LAST_HALF_YEAR);
            } else if (handlers.stream().anyMatch(item -> item.getId().equals(dynamicValue.getHandlerId()))) {
                var dynamicFieldValue = new DynamicFieldValue();
                dynamicFieldValue.setId(dynamicValue.getHandlerId());
                return createCriterion(propertyId, restrictionValue.getConditionId(), dynamicFieldValue);
            }
            // An unknown handler id yields null without a warning, so the leaf drops out of the
            // query.
            return null;
        }
        // Static values go to the registry's value handler, which builds the criterion from the
        // property, condition and raw value; the fourth argument is passed as null.
        return handler.getQuery(property, condition, restrictionValue.getValue(), null);
    }

    /**
     * Создать критерий
     */
    private static SearchCriterion createCriterion(String propertyId, String conditionId, Object value) {
        // Maps six comparison condition ids to SearchCriterion factories. Any other id returns
        // null, and the enclosing conversion then drops the leaf.
        if (conditionId.equals(StandardRestrictionResourcePropertyConditions.EQUALS.getId())) {
            return SearchCriterion.eq(propertyId, value);
        } else if (conditionId.equals(StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId())) {
            return SearchCriterion.ne(propertyId, value);
        } else if (conditionId.equals(StandardRestrictionResourcePropertyConditions.GREATER.getId())) {
            return SearchCriterion.gt(propertyId, value);
        } else if (conditionId.equals(StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId())) {
            return SearchCriterion.ge(propertyId, value);
        } else if (conditionId.equals(StandardRestrictionResourcePropertyConditions.LOWER.getId())) {
            return SearchCriterion.lt(propertyId, value);
        } else if (conditionId.equals(StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId())) {
            return SearchCriterion.le(propertyId, value);
        }
        return null;
    }

    /**
     * Конвертация из критерия отбора в коллекцию групп рестрикций
     */
    public static Collection<RestrictionGroup> toRestrictionGroupsFromQuery(Collection<SearchCriterion> criterions, Class<?> type, Collection<RestrictionResourcePropertyDynamicValueHandler> handlers) {
        // Delegates with the global registry.
        return toRestrictionGroupsFromQuery(criterions, type, handlers, RestrictionResourcesRegistry.get());
    }

    /**
     * Конвертация из критерия отбора в коллекцию групп рестрикций
     */
    public static Collection<RestrictionGroup> toRestrictionGroupsFromQuery(Collection<SearchCriterion> criterions, Class<?> type, Collection<RestrictionResourcePropertyDynamicValueHandler> handlers, RestrictionResourcesRegistry registry) {
        // Criteria that produce null, such as those on properties missing from the registry, are
        // dropped, so the result may be shorter than the input.
        return criterions.stream().map(item -> toRestrictionGroupFromQuery(item, type, handlers, registry)).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Конвертация из критерия отбора в группу рестрикций
     */
    public static RestrictionGroup toRestrictionGroupFromQuery(SearchCriterion criterion, Class<?> type, Collection<RestrictionResourcePropertyDynamicValueHandler> handlers) {
        // Delegates with the global registry.
        return toRestrictionGroupFromQuery(criterion, type, handlers, RestrictionResourcesRegistry.get());
    }

    /**
     * Конвертация из критерия отбора в группу рестрикций
     */
    public static RestrictionGroup toRestrictionGroupFromQuery(SearchCriterion criterion, Class<?> type, Collection<RestrictionResourcePropertyDynamicValueHandler> handlers, RestrictionResourcesRegistry registry) {
        // Dispatches on the concrete criterion class. The between test excludes
        // NotBetweenCriterion explicitly, so a not-between criterion reaches the BEYOND branch
        // even if it is also a BetweenCriterion.
        if (criterion instanceof SearchCriterion.SimpleCriterion) {
            return handleSimpleCriterion((SearchCriterion.SimpleCriterion) criterion, type, handlers, registry);
        } else if (criterion instanceof SearchCriterion.BetweenCriterion &&
                !(criterion instanceof SearchCriterion.NotBetweenCriterion)) {
            return handleBetweenCriterion((SearchCriterion.BetweenCriterion) criterion, type, registry);
        } else if (criterion instanceof SearchCriterion.NotBetweenCriterion) {
            return handleNotBetweenCriterion((SearchCriterion.NotBetweenCriterion) criterion, type, registry);
        } else if (criterion instanceof SearchCriterion.CheckCriterion) {
            return handleCheckCriterion((SearchCriterion.CheckCriterion) criterion, type, registry);
        } else if (criterion instanceof SearchCriterion.InCriterion) {
            return handleInCriterion((SearchCriterion.InCriterion) criterion, type, registry);
        } else if (criterion instanceof SearchCriterion.NotCriterion) {
            var notCriterion = (SearchCriterion.NotCriterion) criterion;
            var restrictionGroup = new RestrictionGroup();
            restrictionGroup.setType(RestrictionGroupType.NOT);
            // If the negated criterion cannot be converted, the NOT is dropped as a whole rather
            // than left with no child.
            var child = toRestrictionGroupFromQuery(notCriterion.getCriterion(), type, handlers, registry);
            if (child == null) {
                return null;
            }
            restrictionGroup.setValue(Collections.singletonList(child));
            return restrictionGroup;
        } else if (criterion instanceof SearchCriterion.JunctionCriterion) {
            var junctionCriterion = (SearchCriterion.JunctionCriterion) criterion;
            var restrictionGroup = new RestrictionGroup();
            if (junctionCriterion.isDisjunction()) {
                restrictionGroup.setType(RestrictionGroupType.OR);
            } else {
                restrictionGroup.setType(RestrictionGroupType.AND);
            }
            // Null children are filtered out, but the junction is still returned. If every child
            // fails, the result is an AND or OR group with an empty list, not null.
            restrictionGroup.setValue(junctionCriterion.getCriterions().stream().map(item -> toRestrictionGroupFromQuery(item, type, handlers, registry)).
                    filter(Objects::nonNull).collect(Collectors.toList()));
            return restrictionGroup;
        }
        // Any other criterion kind, including a null criterion, throws rather than being skipped.
        throw new RuntimeException(String.format("unsupported criterion %s", criterion));
    }

    private static RestrictionGroup handleSimpleCriterion(SearchCriterion.SimpleCriterion criterion, Class<?> type,
                                                          Collection<RestrictionResourcePropertyDynamicValueHandler> handlers, RestrictionResourcesRegistry registry) {
        // The registry property id is the fully qualified class name plus the criterion's property
        // path. For example, type com.example.Order and property amount give
        // com.example.Order.amount.
        var propertyId = String.format("%s.%s", type.getName(), criterion.getProperty());
        var property = registry.getProperty(propertyId);
        if (property == null) {
            log.warn(String.format("unsupported property %s", propertyId));
            return null;
        }
        var restrictionValue = new RestrictionValue();
        restrictionValue.setPropertyId(propertyId);
        var value = criterion.getValue();
        // The value's kind selects the path. Dynamic fields become dynamic values, predefined
        // keywords become period conditions or dynamic values, and every other value goes through
        // the plain operation mapping and then the value mapping.
        if (value instanceof DynamicFieldValue) {
            handleDynamicSimpleCriterion(restrictionValue, (DynamicFieldValue) value, criterion.getOperation(), handlers, registry);
        } else if (value instanceof PredefinedKeyWords) {
            handleKeywordSimpleCriterion(restrictionValue, (PredefinedKeyWords) value, criterion.getOperation(), registry);
        } else {
            handleCommonSimpleCriterion(restrictionValue, criterion.getOperation(), criterion.getValue(), registry);
            handleCommonSimpleValue(restrictionValue, type.getName(), restrictionValue.getPropertyId(),
                    criterion.getOperation(), criterion.getValue(), registry);
        }
        var restrictionGroup = new RestrictionGroup();
        restrictionGroup.setType(RestrictionGroupType.SIMPLE);
        restrictionGroup.setValue(restrictionValue);
        return restrictionGroup;
    }

    /**
     * Maps the search operation to a condition id. EQ and NE with a null value become the NULL and
     * NOT_NULL conditions instead of equality. LIKE, ILIKE, CONTAINS and ICONTAINS all become
     * CONTAINS, so the case-insensitive variants are not told apart afterwards. Any other
     * operation throws.
     */
    private static void handleCommonSimpleCriterion(RestrictionValue restrictionValue, SearchCriterion.SimpleCriterion.Operation operation, Object value, RestrictionResourcesRegistry registry) {
        if (operation == SearchCriterion.SimpleCriterion.Operation.EQ) {
            restrictionValue.setConditionId(value != null ? StandardRestrictionResourcePropertyConditions.EQUALS.getId() : StandardRestrictionResourcePropertyConditions.NULL.getId());
        } else if (operation == SearchCriterion.SimpleCriterion.Operation.NE) {
            restrictionValue.setConditionId(value != null ? StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId() : StandardRestrictionResourcePropertyConditions.NOT_NULL.getId());
        } else if (operation == SearchCriterion.SimpleCriterion.Operation.LIKE || operation == SearchCriterion.SimpleCriterion.Operation.ILIKE) {
            restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.CONTAINS.getId());
        } else if (operation == SearchCriterion.SimpleCriterion.Operation.GT) {
            restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.GREATER.getId());
        } else if (operation == SearchCriterion.SimpleCriterion.Operation.LT) {
            restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.LOWER.getId());
        } else if (operation == SearchCriterion.SimpleCriterion.Operation.GE) {
            restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId());
        } else if (operation == SearchCriterion.SimpleCriterion.Operation.LE) {
            restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId());
        } else if (operation == SearchCriterion.SimpleCriterion.Operation.CONTAINS || operation == SearchCriterion.SimpleCriterion.Operation.ICONTAINS) {
            restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.CONTAINS.getId());
        } else if (operation == SearchCriterion.SimpleCriterion.Operation.BEGINS) {
            restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.BEGINS.getId());
        } else if (operation == SearchCriterion.SimpleCriterion.Operation.ENDS) {
            restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.ENDS.getId());
        } else {
            throw new RuntimeException(String.format("unsupported operation %s", operation));
        }
    }

    /**
     * Converts the criterion value into the restriction value. Only ICONTAINS, BEGINS and ENDS
     * with a String value trigger a lookup of the property type, which turns the string into an
     * enum constant or a dictionary reference. Every other combination keeps the value as given.
     */
    private static void handleCommonSimpleValue(RestrictionValue restrictionValue, String resourceId, String propertyId,
                                                SearchCriterion.SimpleCriterion.Operation operation, Object value, RestrictionResourcesRegistry registry) {
        Object actualValue = value;
        if ((operation == SearchCriterion.SimpleCriterion.Operation.ICONTAINS ||
                operation == SearchCriterion.SimpleCriterion.Operation.BEGINS ||
                operation == SearchCriterion.SimpleCriterion.Operation.ENDS) && value instanceof String) {
            // The property must be listed among the resource's properties, where the resource id
            // is the queried type's class name, as well as registered. Otherwise the conversion
            // throws.
            var property = registry.getResourceProperties(resourceId).stream().filter(item -> MiscUtil.equals(item, propertyId)).
                    map(item -> registry.getProperty(item)).findFirst().orElse(null);
            if (property == null) {
                throw new RuntimeException(String.format("failed to find property %s of resource %s", propertyId, resourceId));
            }
            // Enum.valueOf needs the exact constant name, so a string that matches no constant
            // throws IllegalArgumentException.
            if (Enum.class.isAssignableFrom(property.getType())) {
                actualValue = Enum.valueOf((Class<Enum>) property.getType(), (String) value);
            } else if (BaseDictionary.class.isAssignableFrom(property.getType())) {
                // A dictionary type maps to a class with the same name plus "Reference", loaded
                // through XSHelper and built with its String constructor. For example, type
                // a.b.Currency gives a.b.CurrencyReference. Any reflective failure is rethrown
                // with that class name.
                var className = property.getType().getName() + "Reference";
                try {
                    actualValue = XSHelper.getClass(className).getConstructor(String.class).newInstance((String) value);
                } catch (Exception e) {
                    throw new RuntimeException(String.format("failed to load class %s", className), e);
                }
            }
        }
        // Boolean, Number and Date values are stored bare, any other non-null value is wrapped in
        // a one-element list, and null stays null. For example, 5 stays 5, "abc" becomes a list
        // holding "abc", and an enum constant becomes a list holding that constant.
        if (actualValue instanceof Boolean || actualValue instanceof Number || actualValue instanceof Date) {
            restrictionValue.setValue(actualValue);
        } else {
            restrictionValue.setValue(actualValue != null ? Collections.singletonList(actualValue) : null);
        }
    }

    /**
     * Encodes a predefined period keyword. With EQ, the keyword becomes a period condition and the
     * value is cleared, matching the condition-only branch of the query conversion. With a
     * comparison operation, the operator becomes the condition and the keyword becomes a
     * DynamicValue holding the matching handler id. For example, gt(date, YESTERDAY) becomes
     * GREATER with a YESTERDAY dynamic value, which the query conversion turns back into the same
     * gt criterion.
     */
    private static void handleKeywordSimpleCriterion(RestrictionValue restrictionValue, PredefinedKeyWords keyword, SearchCriterion.SimpleCriterion.Operation operation, RestrictionResourcesRegistry registry) {
        if (operation == SearchCriterion.SimpleCriterion.Operation.EQ) {
            if (keyword == PredefinedKeyWords.TODAY) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.TODAY.getId());
            } else if (keyword == PredefinedKeyWords.YESTERDAY) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.YESTERDAY.getId());
            } else if (keyword == PredefinedKeyWords.CURRENT_WEEK_BSP) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.CURRENT_WEEK_BSP.getId());
            } else if (keyword == PredefinedKeyWords.LAST_WEEK_BSP) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.PREVIOUS_WEEK_BSP.getId());
            } else if (keyword == PredefinedKeyWords.CURRENT_DECADE) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.CURRENT_DECADE.getId());
            } else if (keyword == PredefinedKeyWords.LAST_DECADE) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.PREVIOUS_DECADE.getId());
            } else if (keyword == PredefinedKeyWords.CURRENT_MONTH) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.CURRENT_MONTH.getId());
            } else if (keyword == PredefinedKeyWords.LAST_MONTH) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.PREVIOUS_MONTH.getId());
            } else if (keyword == PredefinedKeyWords.LAST_7_DAYS) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.LAST_7_DAYS.getId());
            } else if (keyword == PredefinedKeyWords.LAST_30_DAYS) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.LAST_30_DAYS.getId());
            } else if (keyword == PredefinedKeyWords.LAST_HALF_YEAR) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.LAST_6_MONTHS.getId());
            } else {
                // Only period keywords are accepted; any other keyword throws here and in the
                // comparison branch below.
                throw new RuntimeException(String.format("unsupported keyword %s", keyword));
            }
            restrictionValue.setValue(null);
        } else {
            if (operation == SearchCriterion.SimpleCriterion.Operation.NE) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId());
            } else if (operation == SearchCriterion.SimpleCriterion.Operation.GT) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.GREATER.getId());
            } else if (operation == SearchCriterion.SimpleCriterion.Operation.LT) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.LOWER.getId());
            } else if (operation == SearchCriterion.SimpleCriterion.Operation.GE) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.GREATER_OR_EQUALS.getId());
            } else if (operation == SearchCriterion.SimpleCriterion.Operation.LE) {
                restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.LOWER_OR_EQUALS.getId());
            } else {
                // Text operations such as LIKE or CONTAINS cannot be combined with a keyword and
                // throw.
                throw new RuntimeException(String.format("unsupported condition %s for keyword %s", operation, keyword));
            }
            var dynamicValue = new RestrictionValue.DynamicValue();
            if (keyword == PredefinedKeyWords.TODAY) {
                dynamicValue.setHandlerId(StandardRestrictionResourcePropertyDynamicValueHandlers.TODAY.getId());
            } else if (keyword == PredefinedKeyWords.YESTERDAY) {
                dynamicValue.setHandlerId(StandardRestrictionResourcePropertyDynamicValueHandlers.YESTERDAY.getId());
            } else if (keyword == PredefinedKeyWords.CURRENT_WEEK_BSP) {
                dynamicValue.setHandlerId(StandardRestrictionResourcePropertyDynamicValueHandlers.CURRENT_WEEK_BSP.getId());
            } else if (keyword == PredefinedKeyWords.LAST_WEEK_BSP) {
                dynamicValue.setHandlerId(StandardRestrictionResourcePropertyDynamicValueHandlers.PREVIOUS_WEEK_BSP.getId());
            } else if (keyword == PredefinedKeyWords.CURRENT_DECADE) {
                dynamicValue.setHandlerId(StandardRestrictionResourcePropertyDynamicValueHandlers.CURRENT_DECADE.getId());
            } else if (keyword == PredefinedKeyWords.LAST_DECADE) {
                dynamicValue.setHandlerId(StandardRestrictionResourcePropertyDynamicValueHandlers.PREVIOUS_DECADE.getId());
            } else if (keyword == PredefinedKeyWords.CURRENT_MONTH) {
                dynamicValue.setHandlerId(StandardRestrictionResourcePropertyDynamicValueHandlers.CURRENT_MONTH.getId());
            } else if (keyword == PredefinedKeyWords.LAST_MONTH) {
                dynamicValue.setHandlerId(StandardRestrictionResourcePropertyDynamicValueHandlers.PREVIOUS_MONTH.getId());
            } else if (keyword == PredefinedKeyWords.LAST_7_DAYS) {
                dynamicValue.setHandlerId(StandardRestrictionResourcePropertyDynamicValueHandlers.LAST_7_DAYS.getId());
            } else if (keyword == PredefinedKeyWords.LAST_30_DAYS) {
                dynamicValue.setHandlerId(StandardRestrictionResourcePropertyDynamicValueHandlers.LAST_30_DAYS.getId());
            } else if (keyword == PredefinedKeyWords.LAST_HALF_YEAR) {
                dynamicValue.setHandlerId(StandardRestrictionResourcePropertyDynamicValueHandlers.LAST_6_MONTHS.getId());
            } else {
                throw new RuntimeException(String.format("unsupported keyword %s", keyword));
            }
            restrictionValue.setValue(dynamicValue);
        }
    }

    /**
     * Sets the condition first. The value passed is non-null, so EQ maps to EQUALS rather than
     * NULL. The handler is searched among the registry's dynamic value handlers first and then
     * among the caller's handlers, and the first id match is used. Only the NOW handler carries a
     * date correction. An unmatched id throws instead of being skipped.
     */
    private static void handleDynamicSimpleCriterion(RestrictionValue restrictionValue, DynamicFieldValue value,
                                                     SearchCriterion.SimpleCriterion.Operation operation, Collection<RestrictionResourcePropertyDynamicValueHandler> handlers, RestrictionResourcesRegistry registry) {
        handleCommonSimpleCriterion(restrictionValue, operation, value, registry);
        var handler = Stream.concat(registry.getDynamicValueHandlers().stream(), handlers.stream()).
                filter(item -> item.getId().equals(value.getId())).findFirst().orElse(null);
        if (handler != null) {
            var dynamicValue = new RestrictionValue.DynamicValue();
            dynamicValue.setHandlerId(handler.getId());
            if (handler.getId().equals(StandardRestrictionResourcePropertyDynamicValueHandlers.NOW.getId()) &&
                    value.getCorrection() != null) {
                var correction = new DateCorrection();
                correction.setValue(((DynamicFieldDateCorrection) value.getCorrection()).getValue());
                // Only the HOUR and DAY units are translated back; any other unit leaves the
                // DateCorrection unit unset while still copying the amount.
                if (((DynamicFieldDateCorrection) value.getCorrection()).getUnit() == DynamicFieldDateCorrection.DateCorrectionUnit.HOUR) {
                    correction.setUnit(DateCorrectionUnit.HOUR);
                } else if (((DynamicFieldDateCorrection) value.getCorrection()).getUnit() == DynamicFieldDateCorrection.DateCorrectionUnit.DAY) {
                    correction.setUnit(DateCorrectionUnit.DAY);
                }
                dynamicValue.setParameters(correction);
            }
            restrictionValue.setValue(dynamicValue);
        } else {
            throw new RuntimeException(String.format("unsupported dynamic field value %s", value.getId()));
        }
    }

    /**
     * Maps a between criterion to the WITHIN condition. A Date-typed property gets a DateInterval
     * built from the two bounds, which must then be Date instances or the cast fails. Any other
     * property gets a Pair of the bounds as given; for example, between(amount, 10, 20) becomes
     * WITHIN with Pair(10, 20).
     */
    private static RestrictionGroup handleBetweenCriterion(SearchCriterion.BetweenCriterion criterion, Class<?> type, RestrictionResourcesRegistry registry) {
        var propertyId = String.format("%s.%s", type.getName(), criterion.getProperty());
        var property = registry.getProperty(propertyId);
        if (property == null) {
            log.warn(String.format("unsupported property %s", propertyId));
            return null;
        }
        var restrictionValue = new RestrictionValue();
        restrictionValue.setPropertyId(propertyId);
        restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.WITHIN.getId());
        if (Date.class.isAssignableFrom(property.getType())) {
            restrictionValue.setValue(new DateInterval((Date) criterion.getLo(), (Date) criterion.getHi()));
        } else {
            restrictionValue.setValue(new Pair<>(criterion.getLo(), criterion.getHi()));
        }
        var restrictionGroup = new RestrictionGroup();
        restrictionGroup.setType(RestrictionGroupType.SIMPLE);
        restrictionGroup.setValue(restrictionValue);
        return restrictionGroup;
    }

    /**
     * Same as the between conversion but with the BEYOND condition; the bounds are stored in the
     * same two shapes.
     */
    private static RestrictionGroup handleNotBetweenCriterion(SearchCriterion.NotBetweenCriterion criterion, Class<?> type, RestrictionResourcesRegistry registry) {
        var propertyId = String.format("%s.%s", type.getName(), criterion.getProperty());
        var property = registry.getProperty(propertyId);
        if (property == null) {
            log.warn(String.format("unsupported property %s", propertyId));
            return null;
        }
        var restrictionValue = new RestrictionValue();
        restrictionValue.setPropertyId(propertyId);
        restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.BEYOND.getId());
        if (Date.class.isAssignableFrom(property.getType())) {
            restrictionValue.setValue(new DateInterval((Date) criterion.getLo(), (Date) criterion.getHi()));
        } else {
            restrictionValue.setValue(new Pair<>(criterion.getLo(), criterion.getHi()));
        }
        var restrictionGroup = new RestrictionGroup();
        restrictionGroup.setType(RestrictionGroupType.SIMPLE);
        restrictionGroup.setValue(restrictionValue);
        return restrictionGroup;
    }

    /**
     * IS_EMPTY and NOT_EMPTY map to the EMPTY and NOT_EMPTY conditions with no value. Any other
     * check leaves the condition id unset.
     */
    private static RestrictionGroup handleCheckCriterion(SearchCriterion.CheckCriterion criterion, Class<?> type, RestrictionResourcesRegistry registry) {
        var propertyId = String.format("%s.%s", type.getName(), criterion.getProperty());
        var property = registry.getProperty(propertyId);
        if (property == null) {
            log.warn(String.format("unsupported property %s", propertyId));
            return null;
        }
        var restrictionValue = new RestrictionValue();
        restrictionValue.setPropertyId(propertyId);
        if (criterion.getCheck() == SearchCriterion.CheckCriterion.Check.IS_EMPTY) {
            restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.EMPTY.getId());
        } else if (criterion.getCheck() == SearchCriterion.CheckCriterion.Check.NOT_EMPTY) {
            restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.NOT_EMPTY.getId());
        }
        restrictionValue.setValue(null);
        var restrictionGroup = new RestrictionGroup();
        restrictionGroup.setType(RestrictionGroupType.SIMPLE);
        restrictionGroup.setValue(restrictionValue);
        return restrictionGroup;
    }

    /**
     * An IN criterion becomes EQUALS over a list of the candidate values; for example, in(status,
     * A, B) becomes EQUALS with [A, B]. Arrays.asList returns a fixed-size list backed by the
     * criterion's array.
     */
    private static RestrictionGroup handleInCriterion(SearchCriterion.InCriterion criterion, Class<?> type, RestrictionResourcesRegistry registry) {
        var propertyId = String.format("%s.%s", type.getName(), criterion.getProperty());
        var property = registry.getProperty(propertyId);
        if (property == null) {
            log.warn(String.format("unsupported property %s", propertyId));
            return null;
        }
        var restrictionValue = new RestrictionValue();
        restrictionValue.setPropertyId(propertyId);
        restrictionValue.setConditionId(StandardRestrictionResourcePropertyConditions.EQUALS.getId());
        restrictionValue.setValue(Arrays.asList(criterion.getValues()));
        var restrictionGroup = new RestrictionGroup();
        restrictionGroup.setType(RestrictionGroupType.SIMPLE);
        restrictionGroup.setValue(restrictionValue);
        return restrictionGroup;
    }
}
