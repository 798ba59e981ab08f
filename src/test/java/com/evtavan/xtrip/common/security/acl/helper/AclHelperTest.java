/*
 * Checks AclHelper's permission decisions and query rewriting. setUp publishes a locale manager,
 * an in-memory asset storage, a resource environment and a permissions provider. The environment
 * comes from the standard configurator plus ORDER with its VIEW operation and status property.
 * setUp then saves a group, three users and their ACL entries through AclHelper, which keeps them
 * in the storage published here. The tests cover a grant through a group, a user's DENY overriding
 * it, an unknown user, and how a rule with a row restriction and a hidden field rewrites a query.
 */
package com.evtavan.xtrip.common.security.acl.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.StorageException;
import com.evtavan.xtrip.common.model.asset.AssetsStorage;
import com.evtavan.xtrip.common.search.FilterQuery;
import com.evtavan.xtrip.common.search.ProjectionQuery;
import com.evtavan.xtrip.common.search.ProjectionResult;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.search.SearchResult;
import com.evtavan.xtrip.common.security.acl.entry.AclEntry;
import com.evtavan.xtrip.common.security.acl.principal.AclGroup;
import com.evtavan.xtrip.common.security.acl.principal.AclUser;
import com.evtavan.xtrip.common.security.acl.resource.AclEntityResource;
import com.evtavan.xtrip.common.security.acl.resource.AclPropertyRestrictionGroupType;
import com.evtavan.xtrip.common.security.acl.resource.AclQueryable;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceOperationPermission;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceProperty;
import com.evtavan.xtrip.common.security.acl.resource.AclResourcePropertyCondition;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceProxy;
import com.evtavan.xtrip.common.security.acl.resource.AclResourcesEnvironment;
import com.evtavan.xtrip.common.security.acl.resource.StandardAclGroupResources;
import com.evtavan.xtrip.common.security.acl.resource.StandardAclResourceOperations;
import com.evtavan.xtrip.common.security.acl.resource.StandardAclResourcePropertyConditions;
import com.evtavan.xtrip.common.security.acl.resource.StandardAclResourcesEnvironmentConfigurator;
import com.evtavan.xtrip.common.security.acl.rule.AclAction;
import com.evtavan.xtrip.common.security.acl.rule.AclFieldRestriction;
import com.evtavan.xtrip.common.security.acl.rule.AclPropertyRestriction;
import com.evtavan.xtrip.common.security.acl.rule.AclPropertyRestrictionGroup;
import com.evtavan.xtrip.common.security.acl.rule.AclRule;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.beanutils.PropertyUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ACL checks over an environment with the standard groups plus an ORDER resource, and principals and
 * entries kept in an in-memory asset storage.
 */
public class AclHelperTest {

    static final String ORDER = "ORDER";
    /**
     * The id comes from the standard operations, so the resource, the rules and the permission
     * check all use the same VIEW id.
     */
    static final String VIEW = StandardAclResourceOperations.VIEW.getId();

    /** Asset storage of the application: assets by uid; find compares one bean property. */
    static class MemoryAssetsStorage extends AssetsStorage {
        /**
         * A LinkedHashMap keyed by uid: find walks assets in save order and returns the first
         * match, and saving again with the same uid replaces the earlier asset.
         */
        final Map<String, BaseAsset> assets = new LinkedHashMap<>();

        @Override
        public <A extends BaseAsset> A find(Class<A> clazz, String fieldCode, Object value) {
            for (BaseAsset asset : assets.values()) {
                try {
                    // PropertyUtils reads the bean property named fieldCode through its getter. A
                    // lookup failure is wrapped in StorageException, and when nothing matches the
                    // method returns null.
                    if (clazz.isInstance(asset) && Objects.equals(PropertyUtils.getProperty(asset, fieldCode), value)) {
                        return clazz.cast(asset);
                    }
                } catch (Exception e) {
                    throw new StorageException(fieldCode, e);
                }
            }
            return null;
        }

        @Override
        public <A extends BaseAsset> A find(Class<A> clazz, String fieldCode, Object value, boolean debit) {
            // The debit flag makes no difference in this storage.
            return find(clazz, fieldCode, value);
        }

        @Override
        public <A extends BaseAsset> A save(A value) {
            assets.put(value.getUid(), value);
            return value;
        }

        @Override
        public <A extends BaseAsset> void delete(A value) {
            assets.remove(value.getUid());
        }

        /**
         * The saveHistory flag is ignored; this plainly delegates to the plain save and delete.
         */
        @Override
        public <A extends BaseAsset> A save(A value, boolean saveHistory) { return save(value); }
        @Override
        public <A extends BaseAsset> void delete(A value, boolean saveHistory) { delete(value); }
        // not needed by the ACL checks
        @Override
        public <A extends BaseAsset> SearchResult<A> search(Class<A> clazz, SearchQuery query) { throw new UnsupportedOperationException(); }
        @Override
        public <A extends BaseAsset> SearchResult<A> search(Class<A> clazz, SearchQuery query, boolean debit) { throw new UnsupportedOperationException(); }
        @Override
        public <A extends BaseAsset> ProjectionResult search(Class<A> clazz, ProjectionQuery query) { throw new UnsupportedOperationException(); }
        @Override
        public <A extends BaseAsset> ProjectionResult search(Class<A> clazz, ProjectionQuery query, boolean debit) { throw new UnsupportedOperationException(); }
        @Override
        public <A extends BaseAsset> List<A> save(Iterable<A> value) { throw new UnsupportedOperationException(); }
        @Override
        public <A extends BaseAsset> List<A> save(Iterable<A> value, boolean saveHistory) { throw new UnsupportedOperationException(); }
        @Override
        public <A extends BaseAsset> A load(Class<A> clazz, String id) { throw new UnsupportedOperationException(); }
        @Override
        public <A extends BaseAsset> A load(Class<A> clazz, String id, boolean debit) { throw new UnsupportedOperationException(); }
    }

    /** The application's resource, under the standard root group. */
    static class OrderResource implements AclEntityResource {
        public String getId() { return ORDER; }
        public String getName() { return "Orders"; }
        public String getDescription() { return null; }
        /**
         * The parent is the standard root group; setUp also registers the same link through
         * registerParent.
         */
        public String getParentId() { return StandardAclGroupResources.GROUP_ALL.getId(); }
        public Set<String> getOperationIds() { return new HashSet<>(Arrays.asList(VIEW)); }
    }

    /** ORDER.status, turned into a criterion on the "status" column. */
    static class StatusProperty implements AclResourceProperty, AclQueryable {
        public String getId() { return "ORDER.status"; }
        public String getName() { return "Status"; }
        public Class<?> getType() { return String.class; }
        public String getResourceId() { return ORDER; }
        /**
         * EQUALS is the only condition offered for this property.
         */
        public Set<String> getConditionIds() { return Collections.singleton(StandardAclResourcePropertyConditions.EQUALS.getId()); }
        public String getRendererId(String rendererKey) { return null; }
        public String getInfo(AclResourcePropertyCondition condition, Object value) { return null; }
        /**
         * The condition and user id are ignored: every restriction on this property becomes an
         * equality on "status" with the restriction's value. This criterion is what modifyQuery
         * adds for dan.
         */
        public SearchCriterion getQuery(AclResourcePropertyCondition condition, Object value, String userId) {
            return AclRulesHelper.createEqualsCriterion("status", value);
        }
    }

    @BeforeClass
    public static void setUp() {
        Environment.initTest();
        // An existing LocaleManager is kept; one is published only when none is present.
        if (!Environment.isPublished(LocaleManager.class)) {
            Environment.publish(new LocaleManager());
        }
        // another test class may have left its own storage published
        Environment.unpublish(AssetsStorage.class);
        Environment.publish(AssetsStorage.class, new MemoryAssetsStorage());
        AclResourcesEnvironment environment = new AclResourcesEnvironment();
        // The standard configuration runs first, so the root group used as ORDER's parent already
        // exists when the resource is added.
        new StandardAclResourcesEnvironmentConfigurator().configure(environment);
        environment.addResource(new OrderResource());
        // ORDER must also be linked to its parent, its operation and its property by id; adding
        // the objects alone does not register these links.
        environment.registerParent(ORDER, StandardAclGroupResources.GROUP_ALL.getId());
        environment.registerOperation(ORDER, VIEW);
        environment.addProperty(new StatusProperty());
        environment.registerProperty(ORDER, "ORDER.status");
        // publishOrReplace replaces an environment that may have been left by an earlier test
        // class.
        Environment.publishOrReplace(environment);
        // A provider that is already published is kept; the standard provider is used only when
        // none exists.
        if (!Environment.isPublished(AclPermissionsProvider.class)) {
            Environment.publish(AclPermissionsProvider.class, new StandardAclPermissionsProvider());
        }

        AclGroup managers = new AclGroup();
        managers.setId("managers");
        // The managers group is saved before any user names it in its group ids.
        AclHelper.saveGroup(managers);
        user("ann", "managers");
        user("bob", "managers");
        user("dan");
        // Both managers get VIEW through the group. bob's own entry denies all operations, and the
        // test expects that to win over the group grant.
        entry("managers", rule(VIEW, AclResourceOperationPermission.GRANT));
        entry("bob", rule(StandardAclResourceOperations.ALL.getId(), AclResourceOperationPermission.DENY));

        // dan gets VIEW only on rows where status equals OPEN, a SIMPLE group holding a single
        // restriction, and the field ORDER.price is hidden from him.
        AclRule rowRule = rule(VIEW, AclResourceOperationPermission.GRANT);
        AclPropertyRestriction restriction = new AclPropertyRestriction();
        restriction.setPropertyId("ORDER.status");
        restriction.setConditionId(StandardAclResourcePropertyConditions.EQUALS.getId());
        restriction.setValue("OPEN");
        AclPropertyRestrictionGroup group = new AclPropertyRestrictionGroup();
        group.setType(AclPropertyRestrictionGroupType.SIMPLE);
        group.setValue(restriction);
        rowRule.getPropertyRestrictionGroups().add(group);
        AclFieldRestriction hidden = new AclFieldRestriction();
        hidden.setFieldId("ORDER.price");
        rowRule.getFieldRestrictions().add(hidden);
        entry("dan", rowRule);
    }

    static void user(String id, String... groupIds) {
        AclUser user = new AclUser();
        user.setId(id);
        user.getGroupIds().addAll(Arrays.asList(groupIds));
        AclHelper.saveUser(user);
    }

    /**
     * Builds a rule with a single action for the given operation and permission.
     */
    static AclRule rule(String operationId, AclResourceOperationPermission permission) {
        AclAction action = new AclAction();
        action.setOperationId(operationId);
        action.setPermission(permission);
        AclRule rule = new AclRule();
        rule.getActions().add(action);
        return rule;
    }

    /**
     * Every entry is saved on the ORDER resource, with one rule for one principal.
     */
    static void entry(String principalId, AclRule rule) {
        AclEntry entry = new AclEntry();
        entry.setPrincipalId(principalId);
        entry.setResourceId(ORDER);
        entry.getRules().add(rule);
        AclHelper.saveEntry(entry);
    }

    @Test
    public void isGrantedThroughGroupUnlessUserDenies() throws Exception {
        // The null is cast to pick the AclResourceProxy overload of isGranted; no proxy is
        // supplied.
        assertTrue(AclHelper.isGranted((AclResourceProxy) null, ORDER, "ann", VIEW));
        assertFalse(AclHelper.isGranted((AclResourceProxy) null, ORDER, "bob", VIEW));
        // fail-open: nothing is decided for an unknown user, and only an explicit DENY refuses
        assertTrue(AclHelper.isGranted((AclResourceProxy) null, ORDER, "nobody", VIEW));
    }

    @Test
    public void modifyQueryAddsRowRestrictionAndHidesField() throws Exception {
        SearchQuery query = new SearchQuery();
        // "price" appears both as a preferred property and as a filter, so the hidden-field rule
        // has something to remove in each place.
        query.getPreferredProperties().addAll(Arrays.asList("status", "price"));
        query.getFilters().add(new FilterQuery("price"));

        AclHelper.modifyQuery(query, ORDER, "dan");

        // dan's restriction group arrives as an AND wrapping the single status = OPEN criterion
        // built by StatusProperty.getQuery.
        assertEquals(Arrays.asList(SearchCriterion.and(SearchCriterion.eq("status", "OPEN"))), query.getCriteria().getCriterions());
        // The hidden field removes "price" from the preferred properties and drops the filter on
        // "price", leaving only "status" and no filters.
        assertEquals(Collections.singleton("status"), query.getPreferredProperties());
        assertTrue(query.getFilters().isEmpty());
    }
}
