/*
 * Converts restriction trees in both directions between the ACL rule form
 * (AclPropertyRestrictionGroup holding AclPropertyRestriction leaves) and the generic form
 * (RestrictionGroup holding RestrictionValue leaves). toRestrictionGroups walks ACL groups
 * recursively. For each leaf it maps the ACL condition id to a standard restriction condition id,
 * choosing by whether the registry reports the property as a collection, and wraps some values in
 * one-element lists. It checks both property and condition against RestrictionResourcesRegistry.
 * toPropertyRestrictionGroups goes the other way, copying ids and values as they are without
 * mapping condition ids back, and flattening each generic NOT into an AND of ACL NOT leaves.
 */
package com.evtavan.xtrip.common.restriction.converter;

import com.evtavan.xtrip.common.restriction.RestrictionGroup;
import com.evtavan.xtrip.common.restriction.RestrictionGroupType;
import com.evtavan.xtrip.common.restriction.RestrictionValue;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourceProperty;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyCondition;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcesRegistry;
import com.evtavan.xtrip.common.restriction.resource.standard.StandardRestrictionResourcePropertyConditions;
import com.evtavan.xtrip.common.security.acl.resource.AclPropertyRestrictionGroupType;
import com.evtavan.xtrip.common.security.acl.resource.StandardAclResourcePropertyConditions;
import com.evtavan.xtrip.common.security.acl.rule.AclPropertyRestriction;
import com.evtavan.xtrip.common.security.acl.rule.AclPropertyRestrictionGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods and keeps no state of its own. Both methods build fresh result lists
 * and reuse the leaf value objects by reference.
 */
public class RestrictionsConverter {

    private static final Logger log = LoggerFactory.getLogger(RestrictionsConverter.class);

    /**
     * Returns one RestrictionGroup per input group, in input order, recursing into AND and OR
     * children. A group of any other type is skipped without error, and empty input gives an empty
     * list. Throws RuntimeException on an unknown property or condition, which abandons the whole
     * conversion.
     */
    public static Collection<RestrictionGroup> toRestrictionGroups(Collection<AclPropertyRestrictionGroup> propertyRestrictionGroups) {
        List<RestrictionGroup> restrictionGroups = new ArrayList<>();
        for (AclPropertyRestrictionGroup propertyRestrictionGroup : propertyRestrictionGroups) {
            // SIMPLE and NOT groups both carry a single AclPropertyRestriction as their value. The
            // cast below throws ClassCastException if the value is anything else.
            if (propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.SIMPLE || propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.NOT) {
                AclPropertyRestriction propertyRestriction = (AclPropertyRestriction) propertyRestrictionGroup.getValue();
                String propertyId = propertyRestriction.getPropertyId();
                String conditionId = propertyRestriction.getConditionId();
                Object value = propertyRestriction.getValue();
                // The registered property is needed both to reject unknown ids and to read
                // isCollection and getType, which drive the condition mapping below.
                RestrictionResourceProperty property = RestrictionResourcesRegistry.get().getProperty(propertyId);
                if (property == null)
                    throw new RuntimeException(String.format("unsupported property %s", propertyId));
                // ACL EQUALS on a collection property becomes CONTAINS with the value wrapped in a
                // list, so "x" becomes CONTAINS ["x"]. On a scalar property it stays EQUALS.
                if (StandardAclResourcePropertyConditions.EQUALS.getId().equals(conditionId)) {
                    if (property.isCollection()) {
                        conditionId = StandardRestrictionResourcePropertyConditions.CONTAINS.getId();
                        value = Collections.singletonList(value);
                    } else {
                        conditionId = StandardRestrictionResourcePropertyConditions.EQUALS.getId();
                        // Only Boolean, Number and Date properties keep a bare value. Any other
                        // type, such as a String, is wrapped, so "NY" becomes ["NY"] while an
                        // Integer 5 stays 5.
                        if (!Boolean.class.isAssignableFrom(property.getType()) && !Number.class.isAssignableFrom(property.getType()) && !Date.class.isAssignableFrom(property.getType()))
                            value = Collections.singletonList(value);
                    }
                } else if (StandardAclResourcePropertyConditions.NOT_EQUALS.getId().equals(conditionId)) {
                    // Mirrors the EQUALS branch with the negated conditions: NOT_CONTAINS for
                    // collections, NOT_EQUALS otherwise, using the same wrapping rules.
                    if (property.isCollection()) {
                        conditionId = StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId();
                        value = Collections.singletonList(value);
                    } else {
                        conditionId = StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId();
                        if (!Boolean.class.isAssignableFrom(property.getType()) && !Number.class.isAssignableFrom(property.getType()) && !Date.class.isAssignableFrom(property.getType()))
                            value = Collections.singletonList(value);
                    }
                } else if (StandardAclResourcePropertyConditions.INCLUDES.getId().equals(conditionId)) {
                    // Unlike EQUALS, INCLUDES never wraps the value, so whatever the ACL rule
                    // holds is passed on unchanged. Only the condition id depends on whether the
                    // property is a collection.
                    if (property.isCollection()) {
                        conditionId = StandardRestrictionResourcePropertyConditions.CONTAINS.getId();
                    } else {
                        conditionId = StandardRestrictionResourcePropertyConditions.EQUALS.getId();
                    }
                } else if (StandardAclResourcePropertyConditions.NOT_INCLUDES.getId().equals(conditionId)) {
                    // Negated counterpart of INCLUDES, again leaving the value as it is.
                    if (property.isCollection()) {
                        conditionId = StandardRestrictionResourcePropertyConditions.NOT_CONTAINS.getId();
                    } else {
                        conditionId = StandardRestrictionResourcePropertyConditions.NOT_EQUALS.getId();
                    }
                } else if (StandardAclResourcePropertyConditions.YES.getId().equals(conditionId)) {
                    // YES, NO and the date conditions below are one-to-one renames that ignore the
                    // property kind and leave the value untouched.
                    conditionId = StandardRestrictionResourcePropertyConditions.YES.getId();
                } else if (StandardAclResourcePropertyConditions.NO.getId().equals(conditionId)) {
                    conditionId = StandardRestrictionResourcePropertyConditions.NO.getId();
                } else if (StandardAclResourcePropertyConditions.PERIOD_WITHIN.getId().equals(conditionId)) {
                    conditionId = StandardRestrictionResourcePropertyConditions.WITHIN.getId();
                } else if (StandardAclResourcePropertyConditions.PERIOD_BEYOND.getId().equals(conditionId)) {
                    conditionId = StandardRestrictionResourcePropertyConditions.BEYOND.getId();
                } else if (StandardAclResourcePropertyConditions.TODAY.getId().equals(conditionId)) {
                    conditionId = StandardRestrictionResourcePropertyConditions.TODAY.getId();
                } else if (StandardAclResourcePropertyConditions.YESTERDAY.getId().equals(conditionId)) {
                    conditionId = StandardRestrictionResourcePropertyConditions.YESTERDAY.getId();
                } else if (StandardAclResourcePropertyConditions.CURRENT_DECADE.getId().equals(conditionId)) {
                    conditionId = StandardRestrictionResourcePropertyConditions.CURRENT_DECADE.getId();
                } else if (StandardAclResourcePropertyConditions.LAST_DECADE.getId().equals(conditionId)) {
                    // The one date condition whose name differs between the two sets: LAST_DECADE
                    // maps to PREVIOUS_DECADE.
                    conditionId = StandardRestrictionResourcePropertyConditions.PREVIOUS_DECADE.getId();
                } else if (StandardAclResourcePropertyConditions.NULL.getId().equals(conditionId)) {
                    // A null test on a collection property becomes an emptiness test, so NULL maps
                    // to EMPTY there and to NULL on scalars.
                    if (property.isCollection()) {
                        conditionId = StandardRestrictionResourcePropertyConditions.EMPTY.getId();
                    } else {
                        conditionId = StandardRestrictionResourcePropertyConditions.NULL.getId();
                    }
                } else if (StandardAclResourcePropertyConditions.NOT_NULL.getId().equals(conditionId)) {
                    // Negated counterpart: NOT_EMPTY for collections, NOT_NULL for scalars.
                    if (property.isCollection()) {
                        conditionId = StandardRestrictionResourcePropertyConditions.NOT_EMPTY.getId();
                    } else {
                        conditionId = StandardRestrictionResourcePropertyConditions.NOT_NULL.getId();
                    }
                }
                // Any ACL condition id not matched above reaches this lookup unchanged. It
                // succeeds only if the same id is also registered as a restriction condition, and
                // otherwise throws naming that id.
                RestrictionResourcePropertyCondition condition = RestrictionResourcesRegistry.get().getCondition(conditionId);
                if (condition == null)
                    throw new RuntimeException(String.format("unsupported condition %s", conditionId));
                RestrictionValue restrictionValue = new RestrictionValue();
                restrictionValue.setPropertyId(propertyId);
                restrictionValue.setConditionId(conditionId);
                restrictionValue.setValue(value);
                RestrictionGroup restrictionGroup = new RestrictionGroup();
                restrictionGroup.setType(RestrictionGroupType.SIMPLE);
                restrictionGroup.setValue(restrictionValue);
                // An ACL NOT leaf does not negate its condition. Instead the SIMPLE group built
                // above is wrapped in a generic NOT group whose value is a one-element list.
                if (propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.NOT) {
                    List<RestrictionGroup> notRestrictionValue = new ArrayList<>();
                    notRestrictionValue.add(restrictionGroup);
                    RestrictionGroup notRestrictionGroup = new RestrictionGroup();
                    notRestrictionGroup.setType(RestrictionGroupType.NOT);
                    notRestrictionGroup.setValue(notRestrictionValue);
                    restrictionGroups.add(notRestrictionGroup);
                } else {
                    restrictionGroups.add(restrictionGroup);
                }
            } else if (propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.AND) {
                List<RestrictionGroup> restrictionValue = new ArrayList<>();
                // The child value of an AND group must be a List of AclPropertyRestrictionGroup.
                // The unchecked cast fails only when elements are used, and the recursion applies
                // the same skipping and exception rules to the children.
                restrictionValue.addAll(toRestrictionGroups((List<AclPropertyRestrictionGroup>) propertyRestrictionGroup.getValue()));
                RestrictionGroup restrictionGroup = new RestrictionGroup();
                restrictionGroup.setType(RestrictionGroupType.AND);
                restrictionGroup.setValue(restrictionValue);
                restrictionGroups.add(restrictionGroup);
            } else if (propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.OR) {
                List<RestrictionGroup> restrictionValue = new ArrayList<>();
                // Same recursion as AND, with only the resulting group type differing.
                restrictionValue.addAll(toRestrictionGroups((List<AclPropertyRestrictionGroup>) propertyRestrictionGroup.getValue()));
                RestrictionGroup restrictionGroup = new RestrictionGroup();
                restrictionGroup.setType(RestrictionGroupType.OR);
                restrictionGroup.setValue(restrictionValue);
                restrictionGroups.add(restrictionGroup);
            }
        }
        return restrictionGroups;
    }

    /**
     * Builds ACL groups from generic ones. Property id, condition id and value are copied
     * verbatim, so a condition id produced by toRestrictionGroups, such as CONTAINS, stays in its
     * restriction form here. Groups of unlisted types are skipped, and empty input gives an empty
     * list.
     */
    public static Collection<AclPropertyRestrictionGroup> toPropertyRestrictionGroups(Collection<RestrictionGroup> restrictionGroups) {
        List<AclPropertyRestrictionGroup> propertyRestrictionGroups = new ArrayList<>();
        for (RestrictionGroup restrictionGroup : restrictionGroups) {
            if (restrictionGroup.getType() == RestrictionGroupType.SIMPLE) {
                // A SIMPLE group's value must be a RestrictionValue, otherwise the cast throws
                // ClassCastException.
                RestrictionValue restrictionValue = (RestrictionValue) restrictionGroup.getValue();
                AclPropertyRestriction propertyRestriction = new AclPropertyRestriction();
                propertyRestriction.setPropertyId(restrictionValue.getPropertyId());
                propertyRestriction.setConditionId(restrictionValue.getConditionId());
                propertyRestriction.setValue(restrictionValue.getValue());
                AclPropertyRestrictionGroup propertyRestrictionGroup = new AclPropertyRestrictionGroup();
                propertyRestrictionGroup.setType(AclPropertyRestrictionGroupType.SIMPLE);
                propertyRestrictionGroup.setValue(propertyRestriction);
                propertyRestrictionGroups.add(propertyRestrictionGroup);
            } else if (restrictionGroup.getType() == RestrictionGroupType.NOT) {
                List<AclPropertyRestrictionGroup> childPropertyRestrictionGroups = new ArrayList<>();
                // Only SIMPLE children of a NOT group are converted, each into an ACL NOT leaf.
                // Children of any other type, including nested AND, OR or NOT groups, are dropped.
                for (RestrictionGroup childRestrictionGroup : (List<RestrictionGroup>) restrictionGroup.getValue()) {
                    if (childRestrictionGroup.getType() == RestrictionGroupType.SIMPLE) {
                        RestrictionValue restrictionValue = (RestrictionValue) childRestrictionGroup.getValue();
                        AclPropertyRestriction propertyRestriction = new AclPropertyRestriction();
                        propertyRestriction.setPropertyId(restrictionValue.getPropertyId());
                        propertyRestriction.setConditionId(restrictionValue.getConditionId());
                        propertyRestriction.setValue(restrictionValue.getValue());
                        AclPropertyRestrictionGroup propertyRestrictionGroup = new AclPropertyRestrictionGroup();
                        propertyRestrictionGroup.setType(AclPropertyRestrictionGroupType.NOT);
                        propertyRestrictionGroup.setValue(propertyRestriction);
                        childPropertyRestrictionGroups.add(propertyRestrictionGroup);
                    }
                }
                // The converted NOT leaves are joined under an ACL AND, so NOT over [a, b] yields
                // AND(NOT a, NOT b), and NOT over [a] yields AND(NOT a). If no child was SIMPLE,
                // nothing is emitted for this group at all.
                if (childPropertyRestrictionGroups.size() > 0) {
                    AclPropertyRestrictionGroup propertyRestrictionGroup = new AclPropertyRestrictionGroup();
                    propertyRestrictionGroup.setType(AclPropertyRestrictionGroupType.AND);
                    propertyRestrictionGroup.setValue(childPropertyRestrictionGroups);
                    propertyRestrictionGroups.add(propertyRestrictionGroup);
                }
            } else if (restrictionGroup.getType() == RestrictionGroupType.AND) {
                List<AclPropertyRestrictionGroup> childPropertyRestrictionGroups = new ArrayList<>();
                // Recursion converts the AND children with the same rules; the value must be a
                // List of RestrictionGroup. An AND with no convertible children still produces an
                // ACL AND with an empty list.
                childPropertyRestrictionGroups.addAll(toPropertyRestrictionGroups((List<RestrictionGroup>) restrictionGroup.getValue()));
                AclPropertyRestrictionGroup propertyRestrictionGroup = new AclPropertyRestrictionGroup();
                propertyRestrictionGroup.setType(AclPropertyRestrictionGroupType.AND);
                propertyRestrictionGroup.setValue(childPropertyRestrictionGroups);
                propertyRestrictionGroups.add(propertyRestrictionGroup);
            } else if (restrictionGroup.getType() == RestrictionGroupType.OR) {
                List<AclPropertyRestrictionGroup> childPropertyRestrictionGroups = new ArrayList<>();
                // Same as the AND branch, producing an ACL OR around the recursively converted
                // children.
                childPropertyRestrictionGroups.addAll(toPropertyRestrictionGroups((List<RestrictionGroup>) restrictionGroup.getValue()));
                AclPropertyRestrictionGroup propertyRestrictionGroup = new AclPropertyRestrictionGroup();
                propertyRestrictionGroup.setType(AclPropertyRestrictionGroupType.OR);
                propertyRestrictionGroup.setValue(childPropertyRestrictionGroups);
                propertyRestrictionGroups.add(propertyRestrictionGroup);
            }
        }
        return propertyRestrictionGroups;
    }
}
