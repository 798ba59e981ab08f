/*
 * Fills a registry with the standard conditions, a Ticket resource and two queryable properties,
 * then publishes it. It checks two RestrictionsUtil conversions. An OR restriction tree becomes
 * one SearchCriterion.or and converts back to the same text. An ACL INCLUDES condition on a
 * single-valued string property becomes a SIMPLE EQUALS restriction. Restriction groups are
 * compared through their RestrictionsHelper.toString text rather than by object equality.
 */
package com.evtavan.xtrip.common.restriction.util;

import static org.junit.Assert.assertEquals;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.restriction.RestrictionGroup;
import com.evtavan.xtrip.common.restriction.helper.RestrictionsHelper;
import com.evtavan.xtrip.common.restriction.helper.RestrictionsHelper.RestrictionBuilder;
import com.evtavan.xtrip.common.restriction.resource.RestrictionEntityResource;
import com.evtavan.xtrip.common.restriction.resource.RestrictionQueryable;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourceProperty;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcesRegistry;
import com.evtavan.xtrip.common.restriction.resource.standard.StandardRestrictionResourcePropertyCategory;
import com.evtavan.xtrip.common.restriction.resource.standard.StandardRestrictionResourcePropertyConditions;
import com.evtavan.xtrip.common.restriction.resource.standard.StandardRestrictionResourcesRegistryConfigurator;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.security.acl.resource.AclPropertyRestrictionGroupType;
import com.evtavan.xtrip.common.security.acl.resource.StandardAclResourcePropertyConditions;
import com.evtavan.xtrip.common.security.acl.rule.AclPropertyRestriction;
import com.evtavan.xtrip.common.security.acl.rule.AclPropertyRestrictionGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Restrictions on a Ticket resource with a string "status" and a number "price", over the standard
 * conditions and value handlers.
 */
public class RestrictionsUtilTest {

    /**
     * Only its name and Class object are used: the name as the resource id and the class as the
     * query target type.
     */
    static class Ticket {
    }

    /**
     * The resource id; each property id is built from it as "<id>.<column>".
     */
    static final String TICKET = Ticket.class.getName();

    /**
     * A top-level resource with no parent and no operations.
     */
    static class TicketResource implements RestrictionEntityResource {
        public String getId() { return TICKET; }
        public String getName() { return "Ticket"; }
        public String getDescription() { return null; }
        public String getParentId() { return null; }
        public Set<String> getOperationIds() { return Collections.emptySet(); }
    }

    /** Property "Ticket.column", queried on its column. */
    static class TicketProperty implements RestrictionResourceProperty, RestrictionQueryable {
        /**
         * The column is used as the id suffix, the display name and the query column. The criteria
         * below use it as the property name, "status" or "price".
         */
        final String column;
        final Class<?> type;
        /**
         * Its name serves as the category id: STRING for status and NUMBER for price. It sets
         * which standard conditions and value handling apply.
         */
        final StandardRestrictionResourcePropertyCategory category;

        TicketProperty(String column, Class<?> type, StandardRestrictionResourcePropertyCategory category) {
            this.column = column;
            this.type = type;
            this.category = category;
        }

        public String getId() { return TICKET + "." + column; }
        public String getName() { return column; }
        public String getDescriprion() { return null; }
        public Class<?> getType() { return type; }
        public boolean isCollection() { return false; }
        public boolean isTimeIncluded() { return false; }
        public String getResourceId() { return TICKET; }
        public String getCategoryId() { return category.name(); }
        public String getColumn() { return column; }
    }

    /**
     * Shared by both tests and filled once in setUp.
     */
    static final RestrictionResourcesRegistry REGISTRY = new RestrictionResourcesRegistry();

    @BeforeClass
    public static void setUp() {
        // The registry is filled in order (standard configuration, resource, properties), then
        // registered and published. Publishing matters because the ACL conversion below gets no
        // registry argument.
        new StandardRestrictionResourcesRegistryConfigurator().configure(REGISTRY);
        REGISTRY.addResource(new TicketResource());
        REGISTRY.addProperty(new TicketProperty("status", String.class, StandardRestrictionResourcePropertyCategory.STRING));
        REGISTRY.addProperty(new TicketProperty("price", Integer.class, StandardRestrictionResourcePropertyCategory.NUMBER));
        REGISTRY.register();
        Environment.publishOrReplace(REGISTRY);
    }

    /**
     * Joins each group's text form one per line, so a tree comparison becomes a string comparison.
     */
    static String text(Collection<RestrictionGroup> groups) {
        return groups.stream().map(RestrictionsHelper::toString).collect(Collectors.joining("\n"));
    }

    @Test
    public void restrictionTreeToCriteriaAndBack() {
        // Builds one OR group with two SIMPLE children. Each end() closes the innermost open
        // level; the last two close the OR and then the top level before build.
        List<RestrictionGroup> groups = RestrictionBuilder.of(TICKET)
                .or()
                .simple().property("status").condition(StandardRestrictionResourcePropertyConditions.EQUALS.getId()).value("OK").end()
                .simple().property("price").condition(StandardRestrictionResourcePropertyConditions.GREATER.getId()).value(100).end()
                .end().end().build();

        // Status EQUALS OK becomes eq("status", "OK"), and price GREATER 100 becomes gt("price",
        // 100), both wrapped in one or().
        Collection<SearchCriterion> criteria = RestrictionsUtil.toQueryFromRestrictionGroups(groups, Ticket.class, Collections.emptyList(), REGISTRY);
        assertEquals(Collections.singletonList(SearchCriterion.or(SearchCriterion.eq("status", "OK"), SearchCriterion.gt("price", 100))),
                new ArrayList<>(criteria));

        Collection<RestrictionGroup> back = RestrictionsUtil.toRestrictionGroupsFromQuery(criteria, Ticket.class, Collections.emptyList(), REGISTRY);
        // The round trip must give back the same tree, compared by text.
        assertEquals(text(groups), text(back));
    }

    @Test
    public void aclIncludesOnScalarBecomesEquals() {
        AclPropertyRestriction restriction = new AclPropertyRestriction();
        // ACL restrictions name the property by its full id, the resource id plus ".status".
        restriction.setPropertyId(TICKET + ".status");
        restriction.setConditionId(StandardAclResourcePropertyConditions.INCLUDES.getId());
        restriction.setValue("OK");
        AclPropertyRestrictionGroup group = new AclPropertyRestrictionGroup();
        group.setType(AclPropertyRestrictionGroupType.SIMPLE);
        group.setValue(restriction);

        Collection<RestrictionGroup> groups = RestrictionsUtil.toRestrictionGroupsFromAclRestrictionsGroups(Collections.singletonList(group));

        // The status property is not a collection, so INCLUDES is written as EQUALS, with the
        // value shown in brackets.
        assertEquals("SIMPLE " + TICKET + ".status EQUALS [OK]", text(groups));
    }
}
