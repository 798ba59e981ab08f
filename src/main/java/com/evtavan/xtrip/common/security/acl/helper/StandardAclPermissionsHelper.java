/*
 * Decides whether a user may perform an operation on a resource, and builds search filters and
 * rule lists from the same ACL entries. getPermission resolves the resource id, falling back along
 * the meta registry's extends chain, then walks the resource's parents from child to root. At each
 * level getPermission2 checks the user's own entry first, then each direct group and its
 * ancestors, and evaluates rules through the rule-level getPermission and the three-valued
 * getMatch. A list of groups that denied access is carried from one resource level to the next.
 * getSearchQueryData, getRules and getAllUserGroups read the same user and group entries for one
 * resource only.
 */
package com.evtavan.xtrip.common.security.acl.helper;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.security.acl.entry.AclEntry;
import com.evtavan.xtrip.common.security.acl.principal.AclGroup;
import com.evtavan.xtrip.common.security.acl.resource.AclEntityResource;
import com.evtavan.xtrip.common.security.acl.resource.AclMatchable;
import com.evtavan.xtrip.common.security.acl.resource.AclPropertyRestrictionGroupType;
import com.evtavan.xtrip.common.security.acl.resource.AclResource;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceOperationPermission;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceProperty;
import com.evtavan.xtrip.common.security.acl.resource.AclResourcePropertyCondition;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceProxy;
import com.evtavan.xtrip.common.security.acl.resource.AclResourcesEnvironment;
import com.evtavan.xtrip.common.security.acl.resource.StandardAclResourceOperations;
import com.evtavan.xtrip.common.security.acl.rule.AclAction;
import com.evtavan.xtrip.common.security.acl.rule.AclFieldRestriction;
import com.evtavan.xtrip.common.security.acl.rule.AclPropertyRestriction;
import com.evtavan.xtrip.common.security.acl.rule.AclPropertyRestrictionGroup;
import com.evtavan.xtrip.common.security.acl.rule.AclRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Вспомогательный класс для работы с правилами ACL.
 */
public class StandardAclPermissionsHelper {

    private static final Logger log = LoggerFactory.getLogger(StandardAclPermissionsHelper.class);

    /**
     * Возвращает разрешение, которое пользователь имеет на операцию над ресурсом.
     *
     * @param resourceId  идентификатор ресурса
     * @param userId      идентификатор пользователя
     * @param operationId идентификатор операции
     * @return значение разрешения или null, если соответствующее правило не определено.
     */
    public static AclResourceOperationPermission getPermission(AclResourceProxy proxy, String resourceId, String userId, String operationId) throws Exception {
        log.debug(String.format("checking %s permission of principal %s on resource %s using proxy %s",
                operationId, userId, resourceId, (proxy != null) ? String.format("of resource %s", proxy.getResourceId()) : null));

        // Missing identifiers return null, meaning no rule applies, rather than DENY, so callers
        // must treat null as undecided.
        if (resourceId == null) {
            log.debug(String.format("resource id is null, permission is null"));
            return null;
        }

        if (userId == null) {
            log.debug(String.format("user id is null, permission is null"));
            return null;
        }

        if (operationId == null) {
            log.debug(String.format("operation id is null, permission is null"));
            return null;
        }

        // The published resources environment is the registry of resources, operations, properties
        // and conditions used by every lookup below.
        AclResourcesEnvironment environment = Environment.getPublished(AclResourcesEnvironment.class);

        // When the id is not a registered resource, the meta registry's extends chain is followed
        // until a registered ancestor is found. For example, an entity B that extends A, with only
        // A registered, is checked as resource A. The original id is never retried, and an id
        // unknown to the meta registry ends the search with null.
        if (environment.getResource(resourceId) == null) {
            if (log.isDebugEnabled()) {
                log.debug(String.format("resource %s is not registered, checking meta registry", resourceId));
            }

            resourceId = Optional.ofNullable(MetaRegistry.get().getEntities().get(resourceId)).map(item -> item.getExtendsId()).orElse(null);

            while (resourceId != null) {
                log.debug(String.format("checking meta resource %s", resourceId));

                if (environment.getResource(resourceId) != null) {
                    break;
                } else {
                    log.debug(String.format("meta resource %s is not registered", resourceId));
                }

                resourceId = Optional.ofNullable(MetaRegistry.get().getEntities().get(resourceId)).map(item -> item.getExtendsId()).orElse(null);

                log.debug(String.format("using super resource %s", resourceId));
            }

            if (resourceId == null) {
                if (log.isDebugEnabled()) {
                    log.debug("resources is not registered, permission is null");
                }

                return null;
            }
        }

        // The user and the operation are validated only after the resource id is resolved, so an
        // unregistered resource returns null before these lookups run.
        if (AclHelper.getUser(userId) == null) {
            log.debug(String.format("user %s is not registered, permission is null", userId));
            return null;
        }

        if (environment.getOperation(operationId) == null) {
            log.debug(String.format("operation %s is not registered, permission is null", operationId));
            return null;
        }

        log.debug(String.format("checking resources"));

        // This list is shared across all resource levels of this call. A group that produced DENY
        // on a child resource is skipped on its parents, so a GRANT for that group higher up
        // cannot override the child's DENY.
        List<String> deniedGroups = new ArrayList<>();

        // The first non-null result wins, whether GRANT or DENY. Null from getPermission2 means
        // undecided, and only then is the parent resource tried. When the root is passed, the
        // result is null.
        while (resourceId != null) {
            log.debug(String.format("checking resource %s", resourceId));

            // On the first pass this repeats the earlier check. On later passes it returns null as
            // soon as a parent id is not registered, instead of skipping it.
            if (environment.getResource(resourceId) == null) {
                log.debug(String.format("resource %s is not registered, permission is null", resourceId));
                return null;
            }

            AclResourceOperationPermission permission = getPermission2(proxy, resourceId, userId, operationId, deniedGroups);

            if (permission != null) {
                log.debug(String.format("permission %s for resource %s found", permission.name(), resourceId));

                return permission;
            }

            log.debug(String.format("permission for resource %s not found", resourceId));

            resourceId = environment.getResourceParent(resourceId);

            log.debug(String.format("using parent resource %s", resourceId));
        }

        return null;
    }

    /**
     * Resolves the permission on a single resource level. A permission found on the user's own
     * entry, GRANT or DENY, is returned before any group is consulted.
     */
    private static AclResourceOperationPermission getPermission2(AclResourceProxy proxy, String resourceId, String userId, String operationId, List<String> deniedGroups) throws Exception {
        log.debug(String.format("checking principals"));

        log.debug(String.format("checking user"));

        log.debug(String.format("checking user %s", userId));

        if (AclHelper.getUser(userId) == null) {
            log.debug(String.format("user %s is not registered, permission is null", userId));

            return null;
        }

        log.debug(String.format("searching entry for resource %s and user %s", resourceId, userId));

        AclEntry entry = AclHelper.getEntry(resourceId, userId);

        if (entry != null) {
            log.debug(String.format("entry for resource %s and user %s found", resourceId, userId));

            AclResourceOperationPermission userPermission = getPermission(proxy, entry.getRules(), resourceId, userId, operationId);

            if (userPermission != null) {
                log.debug(String.format("permission %s for user %s found", userPermission.name(), userId));

                return userPermission;
            }

            log.debug(String.format("permission for user %s not found", userId));
        } else {
            log.debug(String.format("entry for resource %s and user %s not found", resourceId, userId));
        }

        // Records groups already evaluated on this resource level, so an ancestor shared by
        // several direct groups is evaluated once.
        List<String> checkedGroups = new ArrayList<>();

        // Цепочка групп, дошедшая до корня без разрешения, оставляет результат неопределённым
        boolean undefinedRootPermissionFound = false;

        log.debug(String.format("checking groups"));

        // The label lets the inner ancestor walk abandon the current direct group and move on to
        // the next one.
        groupsLoop:
        for (AclGroup group : AclHelper.getUserGroups(userId)) {

            while (group != null) {
                String groupId = group.getId();

                log.debug(String.format("checking group %s", groupId));

                // Skipped groups go to the next direct group without setting the undefined flag
                // below. A chain that stops on a denied or already checked group therefore counts
                // toward DENY, not toward undecided.
                if (deniedGroups.contains(groupId)) {
                    log.debug(String.format("group %s was already denied, skipping group", groupId));
                    continue groupsLoop;
                }

                if (checkedGroups.contains(groupId)) {
                    log.debug(String.format("group %s was already checked, skipping group", groupId));
                    continue groupsLoop;
                }

                checkedGroups.add(groupId);

                log.debug(String.format("searching entry for resource %s and group %s", resourceId, groupId));

                entry = AclHelper.getEntry(resourceId, groupId);

                if (entry != null) {
                    log.debug(String.format("entry for resource %s and group %s found", resourceId, groupId));

                    AclResourceOperationPermission groupPermission = getPermission(proxy, entry.getRules(), resourceId, userId, operationId);

                    // Any GRANT from any group returns at once. A DENY is recorded for the parent
                    // resource levels and stops this group's chain, so its ancestors are not
                    // consulted.
                    if (groupPermission != null) {
                        log.debug(String.format("permission %s for group %s found", groupPermission.name(), groupId));

                        if (groupPermission == AclResourceOperationPermission.GRANT) {
                            return groupPermission;
                        }

                        deniedGroups.add(groupId);
                        continue groupsLoop;
                    }

                    log.debug(String.format("permission for group %s not found", groupId));
                } else {
                    log.debug(String.format("entry for resource %s and group %s not found", resourceId, groupId));
                }

                group = AclHelper.getGroupParent(groupId);

                log.debug(String.format("using parent group %s", (group != null) ? group.getId() : null));
            }

            // Reached only when a group's chain climbed past its root group without finding any
            // permission.
            undefinedRootPermissionFound = true;
        }

        // Example: with groups G1, which denies, and G2, which has no entries up to its root, the
        // result is null and the caller tries the parent resource. If every chain ended in DENY or
        // a skip, the result is DENY. A user with no entry and no groups also gets DENY, because
        // the loop never sets the flag.
        return (undefinedRootPermissionFound) ? null : AclResourceOperationPermission.DENY;
    }

    /**
     * Scans rules in list order. Within a rule, the first action whose operation id equals the
     * requested one, or the ALL operation, decides that rule. The method returns that action's
     * permission unless the restriction checks reject the rule or, without a proxy, force a null
     * result.
     */
    public static AclResourceOperationPermission getPermission(AclResourceProxy proxy, List<AclRule> rules, String resourceId, String userId, String operationId) throws Exception {
        log.debug(String.format("checking rules"));

        rulesLoop:
        for (AclRule rule : rules) {
            for (AclAction action : rule.getActions()) {
                if (action.getOperationId().equals(operationId) || action.getOperationId().equals(StandardAclResourceOperations.ALL.getId())) {
                    AclResourceOperationPermission permission = action.getPermission();

                    log.debug(String.format("permission %s for operation %s found", permission.name(), operationId));

                    // With a proxy, every restriction group of the rule must not evaluate to
                    // false, which acts as an implicit AND. Groups that evaluate to null are
                    // ignored. One false group sends the scan on to the next rule.
                    if (proxy != null) {
                        log.debug(String.format("checking property restriction groups"));

                        for (AclPropertyRestrictionGroup propertyRestrictionGroup : rule.getPropertyRestrictionGroups()) {
                            Boolean match = getMatch(proxy, propertyRestrictionGroup, userId, operationId);

                            if (match != null) {
                                if (!match) {
                                    log.debug(String.format("property restriction group %s is not matched", propertyRestrictionGroup.getType()));
                                    continue rulesLoop;
                                } else {
                                    log.debug(String.format("property restriction group %s is matched", propertyRestrictionGroup.getType()));
                                }
                            }
                        }
                    } else {
                        // Without a proxy, instance restrictions cannot be evaluated. For an
                        // entity resource the whole method then returns null, and later rules are
                        // not tried. Other resource kinds ignore the restrictions and return the
                        // action's permission.
                        if (rule.getPropertyRestrictionGroups().size() > 0) {
                            AclResource resource = Environment.getPublished(AclResourcesEnvironment.class).getResource(resourceId);

                            if (resource != null && resource instanceof AclEntityResource) {
                                return null;
                            }
                        }
                    }

                    return permission;
                }
            }
        }

        return null;
    }

    /**
     * Evaluates a restriction group to true, false or null, where null means not applicable.
     * SIMPLE and NOT test one property restriction, while AND and OR combine child groups
     * recursively.
     */
    private static Boolean getMatch(AclResourceProxy proxy, AclPropertyRestrictionGroup propertyRestrictionGroup, String userId, String operationId) throws Exception {
        log.debug(String.format("checking property restriction group %s", propertyRestrictionGroup.getType()));

        AclResourcesEnvironment environment = Environment.getPublished(AclResourcesEnvironment.class);

        if (propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.SIMPLE || propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.NOT) {
            // The group's value is cast by type: a single restriction for SIMPLE and NOT, and a
            // list of child groups for AND and OR. A value of another shape fails with a
            // ClassCastException.
            AclPropertyRestriction propertyRestriction = (AclPropertyRestriction) propertyRestrictionGroup.getValue();

            String propertyId = propertyRestriction.getPropertyId();

            // A restriction with a missing id, or whose property or condition is not registered,
            // is treated as not applicable.
            if (propertyId == null) {
                log.debug(String.format("property id of property restriction is null, returning null"));

                return null;
            }

            String conditionId = propertyRestriction.getConditionId();

            if (conditionId == null) {
                log.debug(String.format("condition id of property restriction is null, returning null"));

                return null;
            }

            log.debug(String.format("checking property restriction of property %s", propertyId));

            AclResourceProperty property = environment.getProperty(propertyId);

            if (property == null) {
                log.debug(String.format("property %s is not registered, returning null", propertyId));

                return null;
            }

            AclResourcePropertyCondition condition = environment.getCondition(conditionId);

            if (condition == null) {
                log.debug(String.format("condition %s is not registered, returning null", conditionId));

                return null;
            }

            // A matchable property is tested against the proxy in the chain, starting at the given
            // proxy and moving through its parents, whose resource id equals the property's
            // resource. NOT inverts the result of the match.
            if (property instanceof AclMatchable) {
                log.debug(String.format("property %s is matchable", property.getId()));

                AclResourceProxy parentProxy = proxy;

                log.debug(String.format("checking proxies"));

                while (parentProxy != null) {
                    log.debug(String.format("checking proxy of resource %s", parentProxy.getResourceId()));

                    if (property.getResourceId().equals(parentProxy.getResourceId())) {
                        log.debug(String.format("proxy of resource %s conforms property %s", parentProxy.getResourceId(), property.getId()));

                        boolean match = ((AclMatchable) property).match(parentProxy, condition, propertyRestriction.getValue(), userId);

                        if ((propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.SIMPLE && match) || (propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.NOT && !match)) {
                            log.debug(String.format("proxy for property %s is matched", property.getId()));

                            return true;
                        }

                        log.debug(String.format("proxy for property %s is not matched", property.getId()));

                        return false;
                    }

                    log.debug(String.format("proxy of resource %s not conforms property %s", parentProxy.getResourceId(), property.getId()));

                    parentProxy = parentProxy.getParent();

                    log.debug(String.format("using parent proxy %s", (parentProxy != null) ? String.format("of resource %s", parentProxy.getResourceId()) : null));
                }

                // No proxy in the chain belongs to the property's resource. The exception
                // propagates through the rule-level getPermission and getPermission2 to the public
                // caller.
                log.error(String.format("proxy of resource %s conforming property %s not found", property.getResourceId(), property.getId()));

                throw new Exception(String.format("proxy of resource %s conforming property %s not found", property.getResourceId(), property.getId()));
            }

            // A property that cannot match an instance gives no opinion, so the rule containing it
            // is not rejected by it.
            log.debug(String.format("property %s is not matchable", property.getId()));

            return null;
        }

        if (propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.AND) {
            // Null children are ignored, the first false returns false, and the result stays null
            // if every child is null. For example, children null and true give true, and true then
            // false give false.
            Boolean result = null;

            for (AclPropertyRestrictionGroup group : (List<AclPropertyRestrictionGroup>) propertyRestrictionGroup.getValue()) {
                Boolean match = getMatch(proxy, group, userId, operationId);

                if (match != null) {
                    result = (result != null) ? result && match : match;

                    if (!match) {
                        return false;
                    }
                }
            }

            return result;
        }

        if (propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.OR) {
            // This mirrors AND: the first true returns true, null children are ignored, and
            // all-null children give null.
            Boolean result = null;

            for (AclPropertyRestrictionGroup group : (List<AclPropertyRestrictionGroup>) propertyRestrictionGroup.getValue()) {
                Boolean match = getMatch(proxy, group, userId, operationId);

                if (match != null) {
                    result = (result != null) ? result || match : match;

                    if (match) {
                        return true;
                    }
                }
            }

            return result;
        }

        // An unknown group type is treated as not applicable.
        return null;
    }

    /**
     * Unlike getPermission, an unregistered resource id returns null here. Neither the meta
     * registry nor parent resources are consulted.
     */
    public static AclHelper.SearchQueryData getSearchQueryData(String resourceId, String userId) throws Exception {
        log.debug(String.format("retrieving criterions for principal %s on resource %s", userId, resourceId));

        if (resourceId == null) {
            log.debug(String.format("resource id is null, returning null"));

            return null;
        }

        if (userId == null) {
            log.debug(String.format("user id is null, returning null"));

            return null;
        }

        AclResourcesEnvironment environment = Environment.getPublished(AclResourcesEnvironment.class);

        if (environment.getResource(resourceId) == null) {
            log.debug(String.format("resource %s is not registered, returning null", resourceId));

            return null;
        }

        if (AclHelper.getUser(userId) == null) {
            log.debug(String.format("user %s is not registered, returning null", userId));

            return null;
        }

        log.debug(String.format("checking resource %s", resourceId));

        return getSearchQueryData2(resourceId, userId);
    }

    /**
     * The user's own entry, if any, supplies the whole result. Otherwise each direct group's chain
     * is climbed up to the first group that has an entry for this resource. An unregistered or
     * already visited group ends that chain.
     */
    private static AclHelper.SearchQueryData getSearchQueryData2(String resourceId, String userId) throws Exception {
        log.debug(String.format("checking principals"));

        log.debug(String.format("checking user"));

        log.debug(String.format("checking user %s", userId));

        if (AclHelper.getUser(userId) == null) {
            log.debug(String.format("user %s is not registered, returning null", userId));

            return null;
        }

        log.debug(String.format("searching entry for resurce %s and user %s", resourceId, userId));

        AclEntry entry = AclHelper.getEntry(resourceId, userId);

        if (entry != null) {
            log.debug(String.format("entry for resource %s and user %s found", resourceId, userId));

            return getSearchQueryData(entry.getRules(), userId);
        }

        log.debug(String.format("entry for resource %s and user %s not found", resourceId, userId));

        List<SearchCriterion> groupsCriterions = new ArrayList<>();
        List<List<String>> groupsFields = new ArrayList<>();

        List<String> checkedGroups = new ArrayList<>();

        boolean groupQueryDataFound = false;

        log.debug(String.format("checking groups"));

        for (AclGroup group : AclHelper.getUserGroups(userId)) {

            while (group != null) {
                String groupId = group.getId();

                log.debug(String.format("checking group %s", groupId));

                if (AclHelper.getGroup(groupId) == null) {
                    log.debug(String.format("group %s is not registered, skipping group", groupId));
                    break;
                }

                if (checkedGroups.contains(groupId)) {
                    log.debug(String.format("group %s was already checked, skipping group", groupId));
                    break;
                }

                checkedGroups.add(groupId);

                log.debug(String.format("searching entry for resource %s and group %s", resourceId, groupId));

                entry = AclHelper.getEntry(resourceId, groupId);

                if (entry != null) {
                    log.debug(String.format("entry for resource %s and group %s found", resourceId, groupId));

                    AclHelper.SearchQueryData groupSearchQueryData = getSearchQueryData(entry.getRules(), userId);

                    // Each contributing group adds exactly one criterion and one field list, both
                    // built from that group's rules alone.
                    groupsCriterions.add(groupSearchQueryData.getCriterion());
                    groupsFields.add(groupSearchQueryData.getFields());

                    groupQueryDataFound = true;
                    break;
                }

                log.debug(String.format("entry for resource %s and group %s not found", resourceId, groupId));

                group = AclHelper.getGroupParent(groupId);

                log.debug(String.format("using parent group %s", (group != null) ? group.getId() : null));
            }
        }

        if (groupQueryDataFound) {
            AclHelper.SearchQueryData queryData = new AclHelper.SearchQueryData();

            // The group criteria are OR-ed, so a record visible to any group qualifies. Each group
            // criterion is itself the AND of its rules' criteria.
            queryData.setCriterion(SearchCriterion.or(groupsCriterions.toArray(new SearchCriterion[groupsCriterions.size()])));

            // Only fields listed by every contributing group are kept. For example, group A with
            // fields x and y and group B with fields y and z give just y.
            if (!groupsFields.isEmpty()) {
                List<String> fields = new ArrayList<>();

                fields.addAll(groupsFields.get(0));

                for (int i = 1; i < groupsFields.size(); i++) {
                    fields.retainAll(groupsFields.get(i));
                }

                queryData.getFields().addAll(fields);
            }

            return queryData;
        }

        // Null here means neither the user nor any group chain has an entry for the resource.
        return null;
    }

    /**
     * Collects the criteria of every restriction group in every rule, regardless of which
     * operations the rules grant, and skips null criteria. They are AND-ed together. Field ids are
     * deduplicated and keep the order in which they first appear.
     */
    private static AclHelper.SearchQueryData getSearchQueryData(List<AclRule> rules, String userId) throws Exception {
        log.debug(String.format("checking rules"));

        List<SearchCriterion> criterions = new ArrayList<>();
        List<String> fields = new ArrayList<>();

        for (AclRule rule : rules) {
            for (AclPropertyRestrictionGroup propertyRestrictionGroup : rule.getPropertyRestrictionGroups()) {
                SearchCriterion criterion = AclHelper.getCriterion(propertyRestrictionGroup, userId);

                if (criterion != null) {
                    criterions.add(criterion);
                }
            }

            for (AclFieldRestriction fieldRestriction : rule.getFieldRestrictions()) {
                if (!fields.contains(fieldRestriction.getFieldId())) {
                    fields.add(fieldRestriction.getFieldId());
                }

            }
        }

        AclHelper.SearchQueryData queryData = new AclHelper.SearchQueryData();

        queryData.setCriterion(SearchCriterion.and(criterions.toArray(new SearchCriterion[criterions.size()])));

        queryData.getFields().addAll(fields);

        return queryData;
    }

    /**
     * Returns the user's entry rules first, then the rules of each direct and ancestor group in
     * the set's iteration order. Rules are not deduplicated, and only the given resource is read.
     */
    public static Collection<AclRule> getRules(String resourceId, String userId) {
        Collection<AclRule> rules = new ArrayList<>();

        Collection<AclGroup> groups = getAllUserGroups(userId);

        AclEntry userEntry = AclHelper.getEntry(resourceId, userId);

        if (userEntry != null) {
            rules.addAll(userEntry.getRules());
        }

        for (AclGroup group : groups) {
            AclEntry groupEntry = AclHelper.getEntry(resourceId, group.getId());

            if (groupEntry != null) {
                rules.addAll(groupEntry.getRules());
            }
        }

        return rules;
    }

    /**
     * Direct groups plus every ancestor of each, merged in a HashSet. Duplicates are removed
     * according to AclGroup's equals and hashCode.
     */
    public static Collection<AclGroup> getAllUserGroups(String userId) {
        Set<AclGroup> groups = new HashSet<>();

        Collection<AclGroup> directGroups = AclHelper.getUserGroups(userId);

        groups.addAll(directGroups);

        for (AclGroup group : directGroups) {
            groups.addAll(getAllParentGroups(group));
        }

        return groups;
    }

    /**
     * Climbs from the group through getGroupParent and adds each parent found. The walk stops when
     * no parent with a non-blank id is returned, or when the added parent reports a blank parent
     * id. A group with a blank id yields an empty set.
     */
    private static Collection<AclGroup> getAllParentGroups(AclGroup currentGroup) {
        if (currentGroup == null) {
            return Collections.emptyList();
        }

        Set<AclGroup> parentGroups = new HashSet<>();

        String currentGroupId = currentGroup.getId();
        String parentGroupId = null;

        do {
            if (StringUtils.isNotBlank(currentGroupId)) {
                AclGroup parentGroup = AclHelper.getGroupParent(currentGroupId);

                if (parentGroup != null && StringUtils.isNotBlank(parentGroup.getId())) {
                    parentGroups.add(parentGroup);

                    currentGroupId = parentGroup.getId();

                    parentGroupId = parentGroup.getParentId();
                } else {
                    parentGroupId = null;
                }
            }
        } while (StringUtils.isNotBlank(parentGroupId));

        return parentGroups;
    }
}
