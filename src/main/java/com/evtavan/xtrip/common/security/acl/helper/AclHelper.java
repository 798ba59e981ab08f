/*
 * Gives static access to the access-control data kept in AssetsStorage (groups, users and the
 * entries that tie a principal to a resource), along with permission checks and query narrowing
 * handled by the published AclPermissionsProvider. Four built-in principals are created once in
 * the static initializer and shared by the special-principal checks, the deletion guards and the
 * comparators. Proxy building first resolves a resource id, walking up the MetaRegistry extends
 * chain when needed, and then recurses through the resource children registered in
 * AclResourcesEnvironment to build one map of proxies keyed by id. getCriterion turns a tree of
 * property restriction groups into a single SearchCriterion that modifyQuery-style callers can add
 * to a search.
 */
package com.evtavan.xtrip.common.security.acl.helper;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;
import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.asset.AssetsStorage;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourceOperation;
import com.evtavan.xtrip.common.search.FilterQuery;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.security.acl.entry.AclEntry;
import com.evtavan.xtrip.common.security.acl.principal.AclGroup;
import com.evtavan.xtrip.common.security.acl.principal.AclPrincipal;
import com.evtavan.xtrip.common.security.acl.principal.AclUser;
import com.evtavan.xtrip.common.security.acl.resource.AclPropertyRestrictionGroupType;
import com.evtavan.xtrip.common.security.acl.resource.AclQueryable;
import com.evtavan.xtrip.common.security.acl.resource.AclResource;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceOperationPermission;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceProperty;
import com.evtavan.xtrip.common.security.acl.resource.AclResourcePropertyCondition;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceProxy;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceProxyBuilder;
import com.evtavan.xtrip.common.security.acl.resource.AclResourcesEnvironment;
import com.evtavan.xtrip.common.security.acl.rule.AclPropertyRestriction;
import com.evtavan.xtrip.common.security.acl.rule.AclPropertyRestrictionGroup;
import com.evtavan.xtrip.common.security.acl.rule.AclRule;
import com.evtavan.xtrip.common.util.MiscUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, so callers use the class directly and every method looks up its storage,
 * registry or provider at call time rather than holding them.
 */
public class AclHelper {

    private static final Logger log = LoggerFactory.getLogger(AclHelper.class);

    public static final String PATTERN_WILDCARD = "*";

    /**
     * Sits between the principal id and the resource id in createEntryCompoundId, so principal
     * "u1" and resource "orders" give "u1|orders".
     */
    public static final String ENTRY_COMPOUND_ID_SEPARATOR = "|";

    /**
     * Name of the stored property that getEntry matches against the value built by
     * createEntryCompoundId.
     */
    public static final String ENTRY_COMPOUND_PROPERTY_NAME = "compoundId";

    /**
     * Root of the built-in hierarchy; its parent id is set to null in the static initializer, and
     * administrators hangs beneath it.
     */
    public static final AclGroup all = new AclGroup("all");

    public static final AclGroup administators = new AclGroup("administrators");

    /**
     * Built-in user that the static initializer places in administrators; isSpecialUser and
     * deleteUser keep it from being deleted, and userComparator sorts it first.
     */
    public static final AclUser system = new AclUser("system");

    public static final AclUser admin = new AclUser("admin");

    static {
        // Runs once when the class loads, after the four fields above exist. It sets each
        // principal's id, looks up its localized name and description at that moment, links
        // administrators under all, and adds the administrators id to both built-in users' group
        // ids.
        all.setId("all");
        all.setName(L10n.get(Messages.AclHelper_allUsersAndGroups));
        all.setDescription(L10n.get(Messages.AclHelper_allUsersAndGroups));
        all.setParentId(null);
        administators.setId("administrators");
        administators.setName(L10n.get(Messages.AclHelper_administrators));
        administators.setDescription(L10n.get(Messages.AclHelper_administrators));
        administators.setParentId(all.getId());
        system.setId("system");
        system.setName(L10n.get(Messages.AclHelper_system));
        system.setDescription(L10n.get(Messages.AclHelper_system));
        system.getGroupIds().add(administators.getId());
        admin.setId("admin");
        admin.setName(L10n.get(Messages.AclHelper_administrator));
        admin.setDescription(L10n.get(Messages.AclHelper_administrator));
        admin.getGroupIds().add(administators.getId());
    }

    /**
     * Compares with equals, so any group equal to either built-in one is treated as special;
     * deleteGroup relies on this to refuse deletion, and it is called there only after the null
     * check.
     */
    public static boolean isSpecialGroup(AclGroup group) {
        return group.equals(all) || group.equals(administators);
    }

    public static boolean isSpecialUser(AclUser user) {
        return user.equals(system) || user.equals(admin);
    }

    /**
     * Principal id comes first and resource id second, so getEntry has to build its key in this
     * same order even though it takes its arguments the other way round.
     */
    public static String createEntryCompoundId(String principalId, String resourceId) {
        return principalId + ENTRY_COMPOUND_ID_SEPARATOR + resourceId;
    }

    public static Collection<AclGroup> getGroups() {
        // No criteria are added to the query, so the search is not narrowed and lists every stored
        // group.
        return AssetsStorage.get().search(AclGroup.class, new SearchQuery()).getData();
    }

    public static Collection<AclGroup> getRootGroups() {
        SearchQuery query = new SearchQuery();
        // Matches groups whose parentId is null, which are the tops of the stored hierarchy.
        query.getCriteria().getCriterions().add(SearchCriterion.eq(AclGroup.Property.parentId.name(), null));
        return AssetsStorage.get().search(AclGroup.class, query).getData();
    }

    public static AclGroup getGroup(String groupId) {
        if (groupId == null) {
            return null;
        }
        return AssetsStorage.get().find(AclGroup.class, AclGroup.Property.id.name(), groupId);
    }

    /**
     * Two lookups: one for the group and one for its parent. The result is null when groupId is
     * null, when the group is not found, or when it has no parent, because getGroup(null) returns
     * null.
     */
    public static AclGroup getGroupParent(String groupId) {
        if (groupId == null) {
            return null;
        }
        AclGroup group = getGroup(groupId);
        if (group != null) {
            return getGroup(group.getParentId());
        }
        return null;
    }

    /**
     * Returns only direct children, found by parentId equal to groupId; grandchildren are not
     * included.
     */
    public static Collection<AclGroup> getGroupChildren(String groupId) {
        if (groupId == null) {
            return Collections.emptyList();
        }
        SearchQuery query = new SearchQuery();
        query.getCriteria().getCriterions().add(SearchCriterion.eq(AclGroup.Property.parentId.name(), groupId));
        return AssetsStorage.get().search(AclGroup.class, query).getData();
    }

    public static Collection<AclUser> getGroupUsers(String groupId) {
        if (groupId == null) {
            return Collections.emptyList();
        }
        SearchQuery query = new SearchQuery();
        // Uses a contains match on each user's groupIds list, so a user is returned when it lists
        // this group among its memberships.
        query.getCriteria().getCriterions().add(SearchCriterion.contains(AclUser.Property.groupIds.name(), groupId));
        return AssetsStorage.get().search(AclUser.class, query).getData();
    }

    public static void saveGroup(AclGroup group) {
        if (group == null) {
            return;
        }
        AssetsStorage.get().save(group);
    }

    /**
     * Cleans up in a fixed order before the group itself is removed. Built-in groups are rejected,
     * each member user has the id dropped and is saved again, each direct child loses its parent
     * and so becomes a root group rather than being deleted, and every entry with this group as
     * principal is deleted.
     */
    public static void deleteGroup(AclGroup group) {
        if (group == null) {
            return;
        }
        if (isSpecialGroup(group)) {
            throw new IllegalArgumentException(String.format("group %s can not be deleted", group.getId()));
        }
        for (AclUser relUser : getGroupUsers(group.getId())) {
            relUser.getGroupIds().remove(group.getId());
            saveUser(relUser);
        }
        for (AclGroup relGroup : getGroupChildren(group.getId())) {
            relGroup.setParentId(null);
            saveGroup(relGroup);
        }
        for (AclEntry entry : getEntries(group.getId())) {
            deleteEntry(entry);
        }
        AssetsStorage.get().delete(group);
    }

    public static Collection<AclUser> getUsers() {
        return AssetsStorage.get().search(AclUser.class, new SearchQuery()).getData();
    }

    public static Collection<AclUser> getRootUsers() {
        SearchQuery query = new SearchQuery();
        // Matches users whose groupIds list is empty, that is, users in no group.
        query.getCriteria().getCriterions().add(SearchCriterion.isEmpty(AclUser.Property.groupIds.name()));
        return AssetsStorage.get().search(AclUser.class, query).getData();
    }

    public static AclUser getUser(String userId) {
        if (userId == null) {
            return null;
        }
        return AssetsStorage.get().find(AclUser.class, AclUser.Property.id.name(), userId);
    }

    /**
     * Resolves each stored group id one at a time and silently skips ids whose group cannot be
     * found, so the list can be shorter than groupIds. The list is newly built on every call.
     */
    public static Collection<AclGroup> getUserGroups(String userId) {
        if (userId == null) {
            return Collections.emptyList();
        }
        AclUser user = getUser(userId);
        if (user != null) {
            List<AclGroup> list = new ArrayList<>();
            for (String id : user.getGroupIds()) {
                AclGroup rel = getGroup(id);
                if (rel != null) {
                    list.add(rel);
                }
            }
            return list;
        }
        return Collections.emptyList();
    }

    public static void saveUser(AclUser user) {
        if (user == null) {
            return;
        }
        AssetsStorage.get().save(user);
    }

    /**
     * Memberships are stored on the user itself, so only the entries naming this user as principal
     * need removal before the user is deleted; built-in users are rejected first.
     */
    public static void deleteUser(AclUser user) {
        if (user == null) {
            return;
        }
        if (isSpecialUser(user)) {
            throw new IllegalArgumentException(String.format("user %s can not be deleted", user.getId()));
        }
        for (AclEntry entry : getEntries(user.getId())) {
            deleteEntry(entry);
        }
        AssetsStorage.get().delete(user);
    }

    public static Collection<AclEntry> getEntries() {
        return AssetsStorage.get().search(AclEntry.class, new SearchQuery()).getData();
    }

    /**
     * Returns null, not an empty collection, for a null principal id. deleteGroup and deleteUser
     * pass ids of objects they already hold.
     */
    public static Collection<AclEntry> getEntries(String principalId) {
        if (principalId == null) {
            return null;
        }
        SearchQuery query = new SearchQuery();
        query.getCriteria().getCriterions().add(SearchCriterion.eq(AclEntry.Property.principalId.name(), principalId));
        return AssetsStorage.get().search(AclEntry.class, query).getData();
    }

    /**
     * Arguments are taken as resource then principal but passed to createEntryCompoundId as
     * principal then resource, so the key matches the stored compound id.
     */
    public static AclEntry getEntry(String resourceId, String principalId) {
        if (resourceId == null || principalId == null) {
            return null;
        }
        return AssetsStorage.get().find(
                AclEntry.class,
                ENTRY_COMPOUND_PROPERTY_NAME,
                createEntryCompoundId(principalId, resourceId));
    }

    public static void saveEntry(AclEntry entry) {
        if (entry == null) {
            return;
        }
        AssetsStorage.get().save(entry);
    }

    public static void deleteEntry(AclEntry entry) {
        if (entry == null) {
            return;
        }
        AssetsStorage.get().delete(entry);
    }

    /**
     * Возвращает список правил, применимых к ресурсу resourceId в отношении пользователя userId
     *
     * @param resourceId идентификатор ресурса
     * @param userId     идентификатор пользователя
     * @return правила
     */
    public static Collection<AclRule> getRules(String resourceId, String userId) {
        // Fetched from Environment on every call, so whichever provider is currently published
        // decides.
        AclPermissionsProvider provider = Environment.getPublished(AclPermissionsProvider.class);
        return provider.getRules(resourceId, userId);
    }

    public static boolean isGranted(
                                    EntityContainer<? extends BaseEntity> entityContainer,
                                    String entityId,
                                    String resourceId,
                                    String userId,
                                    String operationId
    ) throws Exception {

        // Proxy stays null when no container or entity id is given, or when the built tree has no
        // proxy with that id; the provider then decides without a proxy.
        AclResourceProxy proxy = null;
        if (entityContainer != null && entityId != null) {
            proxy = buildProxies(entityContainer,
                    resourceId
            ).get(entityId);
        }
        // Builds the whole proxy tree for the container's entity and keeps only the proxy whose id
        // equals entityId.
        return isGranted(
                proxy,
                resourceId,
                userId,
                operationId);
    }

    public static boolean isGranted(
                                    AclResourceProxy proxy,
                                    String resourceId,
                                    String userId,
                                    String operationId
    ) throws Exception {
        AclPermissionsProvider provider = Environment.getPublished(AclPermissionsProvider.class);
        AclResourceOperationPermission permission = provider.getPermission(
                proxy,
                resourceId,
                userId,
                operationId
        );
        // Only an explicit DENY refuses access; any other value, including null, makes the method
        // return true.
        return permission != AclResourceOperationPermission.DENY;
    }

    /**
     * Строит дерево прокси-объектов для объекта object
     *
     * @param object     узловой объект
     * @param resourceId идентификатор ресурса, к которому принадлежат объект
     * @return построенные прокси-объекты по их идентификаторам
     */
    public static Map<String, AclResourceProxy> buildProxies(
                                                             Object object,
                                                             String resourceId
    ) throws Exception {
        // Delegates with a null container uid, which is passed on unchanged to every proxy
        // builder.
        return buildProxies(object, null, resourceId);
    }

    public static Map<String, AclResourceProxy> buildProxies(
                                                             EntityContainer<?> entityContainer,
                                                             String resourceId
    ) throws Exception {
        // Takes both the entity and its uid from the container, so builders can use the container
        // uid when building proxies.
        return buildProxies(
                entityContainer.getEntity(),
                entityContainer.getUid(),
                resourceId
        );
    }

    public static Map<String, AclResourceProxy> buildProxies(
                                                             Object object,
                                                             String containerUid,
                                                             String resourceId
    ) throws Exception {
        // Both checks log the message and throw a checked Exception rather than returning an empty
        // map.
        requireNonNull(object, () -> "object is null");
        requireNonNull(resourceId, () -> "resource id is null");
        if (log.isDebugEnabled()) {
            log.debug("building proxies for " + object.getClass().getName() + " using resource " + resourceId);
        }
        AclResourcesEnvironment repository = Environment.getPublished(AclResourcesEnvironment.class);
        // An unregistered id is not an error here: the code tries the entity's ancestors from
        // MetaRegistry, and if none is registered it returns an empty map.
        if (repository.getResource(resourceId) == null) {
            if (log.isDebugEnabled()) {
                log.debug(String.format("resource %s is not registered, checking meta registry", resourceId));
            }
            // walk up the entity hierarchy until a registered resource is found
            resourceId = Optional
                    .ofNullable(MetaRegistry.get().getEntities().get(resourceId))
                    .map(item -> item.getExtendsId())
                    .orElse(null);
            // Stops at the first ancestor registered in the repository or when the chain ends,
            // either because an id has no MetaRegistry entry or because its extendsId is null. For
            // example, if "invoice" is not registered but its meta entity extends "document",
            // which is registered, the proxies are built for "document".
            while (resourceId != null) {
                log.debug(String.format("checking meta resource %s", resourceId));
                if (repository.getResource(resourceId) != null) {
                    break;
                }
                log.debug(String.format("meta resource %s is not registered", resourceId));
                resourceId = Optional
                        .ofNullable(MetaRegistry.get().getEntities().get(resourceId))
                        .map(item -> item.getExtendsId())
                        .orElse(null);
                log.debug(String.format("using super resource %s", resourceId));
            }
            if (resourceId == null) {
                if (log.isDebugEnabled()) {
                    log.debug("resources is not registered, permission is null");
                }
                return Collections.emptyMap();
            }
        }
        // Looked up again because resourceId may have been replaced by an ancestor in the loop
        // above.
        AclResource resource = repository.getResource(resourceId);
        if (resource == null) {
            if (log.isDebugEnabled()) {
                log.debug("resource " + resourceId + " is not found, returning empty map");
            }
            return Collections.emptyMap();
        }
        // Keyed by proxy id, so a proxy built later with an id already in the map replaces the
        // earlier one.
        Map<String, AclResourceProxy> map = new HashMap<>();
        buildProxies(
                object,
                containerUid,
                resourceId,
                null,
                map);
        return map;
    }

    /**
     * Recursive worker that fills the shared map. A resource with no proxy builder adds nothing
     * itself: its child resources are built with the same parent proxy. A resource with a builder
     * makes each built proxy the parent of every child resource, so if resource A's builder
     * returns two proxies and A has child B, B's builder runs twice, once for each A proxy.
     */
    private static void buildProxies(
                                     Object object,
                                     String containerUid,
                                     String resourceId,
                                     AclResourceProxy parentProxy,
                                     Map<String, AclResourceProxy> proxies
    ) throws Exception {

        AclResourcesEnvironment repository = Environment.getPublished(AclResourcesEnvironment.class);
        AclResource resource = repository.getResource(resourceId);
        // Child resources reached by recursion must be registered; an unregistered one throws
        // instead of returning quietly as the public entry point does.
        requireNonNull(resource, () -> "resource " + resourceId + " is not found");
        String builderId = repository.getResourceProxyBuilder(resourceId);
        if (builderId == null) {
            if (log.isDebugEnabled()) {
                log.debug("resource proxy builder for resource " + resourceId + " is not found");
            }
            Collection<String> childIds = repository.getResourceChildren(resourceId);
            for (String childId : childIds) {
                buildProxies(object, containerUid, childId, parentProxy, proxies);
            }
            return;
        }
        AclResourceProxyBuilder builder = repository.getProxyBuilder(builderId);
        requireNonNull(builder, () -> "resource proxy builder " + resourceId + " is not found");
        // Every level gets the same root object and container uid; only the parent proxy changes,
        // and it is null at the top.
        Collection<AclResourceProxy> buildedProxies = builder.build(object, containerUid, parentProxy);
        for (AclResourceProxy buildedProxy : buildedProxies) {
            proxies.put(buildedProxy.getId(), buildedProxy);
            Collection<String> childIds = repository.getResourceChildren(resourceId);
            for (String childId : childIds) {
                buildProxies(object, containerUid, childId, buildedProxy, proxies);
            }
        }
    }

    /**
     * Holds what a provider gives back for a resource and user: an optional criterion to add to a
     * search and a list of field paths to hide. The fields list is created once and handed out as
     * is, so callers fill it directly.
     */
    public static class SearchQueryData {
        private SearchCriterion criterion;
        private final List<String> fields = new ArrayList<>();

        public void setCriterion(SearchCriterion criterion) {
            this.criterion = criterion;
        }

        public SearchCriterion getCriterion() {
            return criterion;
        }

        public List<String> getFields() {
            return fields;
        }

    }

    /**
     * Changes the given query in place and returns that same object. The provider's criterion,
     * when present, is appended to the query's criteria. Each hidden field keeps only the text
     * after its last dot, so "order.customer.phone" becomes "phone", while a name with no dot
     * stays whole because lastIndexOf gives -1 and the substring starts at 0.
     */
    public static SearchQuery modifyQuery(SearchQuery query, String resourceId, String userId) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("original query: " + query);
        }
        AclPermissionsProvider provider = Environment.getPublished(AclPermissionsProvider.class);
        SearchQueryData data = provider.getSearchQueryData(resourceId, userId);
        if (data != null) {
            if (data.getCriterion() != null) {
                query.getCriteria().getCriterions().add(data.getCriterion());
            }
            for (String fullProperty : data.getFields()) {
                String property = fullProperty.substring(fullProperty.lastIndexOf(".") + 1);
                // Removes the property from the preferred properties and then, through the
                // iterator, drops every filter on that property, so neither is used in the search.
                query.getPreferredProperties().remove(property);
                Iterator<FilterQuery> iterator = query.getFilters().iterator();
                while (iterator.hasNext()) {
                    FilterQuery filterQuery = iterator.next();
                    if (filterQuery.getProperty().equals(property)) {
                        iterator.remove();
                    }
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("modified query: " + query);
        }
        return query;
    }

    /**
     * Recursive: SIMPLE and NOT groups hold one AclPropertyRestriction as their value, while AND
     * and OR groups hold a list of child groups. It returns null when the property or condition id
     * is missing or unregistered, when the property is not AclQueryable, or when the queryable
     * yields no criterion. A NOT group wraps its criterion with SearchCriterion.not.
     */
    public static SearchCriterion getCriterion(AclPropertyRestrictionGroup propertyRestrictionGroup, String userId) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("checking property restriction group " + propertyRestrictionGroup.getType());
        }
        AclResourcesEnvironment repository = Environment.getPublished(AclResourcesEnvironment.class);
        if (propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.SIMPLE ||
                propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.NOT) {
            // Cast depends on the group type: for SIMPLE and NOT the value must be a single
            // restriction, or a ClassCastException is thrown.
            AclPropertyRestriction propertyRestriction = (AclPropertyRestriction) propertyRestrictionGroup.getValue();
            String propertyId = propertyRestriction.getPropertyId();
            if (propertyId == null) {
                if (log.isDebugEnabled()) {
                    log.debug("property id of property restriction is null, returning null");
                }
                return null;
            }
            String conditionId = propertyRestriction.getConditionId();
            if (conditionId == null) {
                if (log.isDebugEnabled()) {
                    log.debug("condition id of property restriction is null, returning null");
                }
                return null;
            }
            if (log.isDebugEnabled()) {
                log.debug("checking property restriction of property " + propertyId);
            }
            AclResourceProperty property = repository.getProperty(propertyId);
            if (property == null) {
                if (log.isDebugEnabled()) {
                    log.debug("property " + propertyId + " is not registered, returning null");
                }
                return null;
            }
            AclResourcePropertyCondition condition = repository.getCondition(conditionId);
            if (condition == null) {
                if (log.isDebugEnabled()) {
                    log.debug("condition " + conditionId + " is not registered, returning null");
                }
                return null;
            }
            if (property instanceof AclQueryable) {
                if (log.isDebugEnabled()) {
                    log.debug("property " + property.getId() + " is quaryable");
                }
                AclQueryable queryable = (AclQueryable) property;
                // The user id is passed through so the property can build a criterion that depends
                // on the current user.
                SearchCriterion criterion = queryable.getQuery(condition, propertyRestriction.getValue(), userId);
                if (criterion != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("criterion of property " + property.getId() + " is not empty");
                    }
                    if (propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.SIMPLE) {
                        return criterion;
                    }
                    if (propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.NOT) {
                        return SearchCriterion.not(criterion);
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("property restriction group " + propertyRestrictionGroup.getType() + " is not supported, returning null");
                    }
                    return null;
                }
                if (log.isDebugEnabled()) {
                    log.debug("criterion of property " + property.getId() + " is empty, returning null");
                }
                return null;
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("property " + property.getId() + " is not quaryable, returning null");
                }
                return null;
            }
        } else if (propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.AND) {
            // Child groups that yield null are dropped, so an AND of one usable child and one
            // unusable child reduces to the usable child alone.
            List<SearchCriterion> criterions = new ArrayList<>();
            for (AclPropertyRestrictionGroup item : (List<AclPropertyRestrictionGroup>) propertyRestrictionGroup.getValue()) {
                SearchCriterion criterion = getCriterion(item, userId);
                if (criterion != null) {
                    criterions.add(criterion);
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("property restriction group " + propertyRestrictionGroup.getType() + " collects " + criterions.size() + " criterions");
            }
            return SearchCriterion.and(criterions.toArray(new SearchCriterion[criterions.size()]));
        } else if (propertyRestrictionGroup.getType() == AclPropertyRestrictionGroupType.OR) {
            // Same collecting rule as AND: null results from children are skipped before the
            // remaining criteria are joined with or.
            List<SearchCriterion> criterions = new ArrayList<>();
            for (AclPropertyRestrictionGroup item : (List<AclPropertyRestrictionGroup>) propertyRestrictionGroup.getValue()) {
                SearchCriterion criterion = getCriterion(item, userId);
                if (criterion != null) {
                    criterions.add(criterion);
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("property restriction group " + propertyRestrictionGroup.getType() + " collects " + criterions.size() + " criterions");
            }
            return SearchCriterion.or(criterions.toArray(new SearchCriterion[criterions.size()]));
        }
        if (log.isDebugEnabled()) {
            log.debug("property restriction group " + propertyRestrictionGroup.getType() + " is not supported, returning null");
        }
        return null;
    }

    /**
     * Order used when groups and users are mixed. Nulls sort first, groups come before users, and
     * two groups or two users are passed to groupComparator or userComparator. Any other pairing
     * of principal types falls back to a plain name comparison through MiscUtil.compare.
     */
    public static final Comparator<AclPrincipal> principalComparator = new Comparator<AclPrincipal>() {
        @Override
        public int compare(AclPrincipal a, AclPrincipal b) {
            if (a == null) {
                return b == null
                        ? 0
                        : -1;
            } else if (b == null) {
                return a == null
                        ? 0
                        : 1;
            } else if (a instanceof AclGroup && b instanceof AclUser) {
                return -1;
            } else if (a instanceof AclUser && b instanceof AclGroup) {
                return 1;
            } else if (a instanceof AclGroup && b instanceof AclGroup) {
                return groupComparator.compare((AclGroup) a, (AclGroup) b);
            } else if (a instanceof AclUser && b instanceof AclUser) {
                return userComparator.compare((AclUser) a, (AclUser) b);
            }
            return MiscUtil.compare(a.getName(), b.getName());
        }
    };

    /**
     * Nulls sort first, then the all group, then administrators, then the rest by name, ignoring
     * case. For example, Zeta, all and alpha sort as all, alpha, Zeta.
     */
    public static final Comparator<AclGroup> groupComparator = new Comparator<AclGroup>() {
        @Override
        public int compare(AclGroup a, AclGroup b) {
            if (a == null) {
                return b == null
                        ? 0
                        : -1;
            } else if (b == null) {
                return a == null
                        ? 0
                        : 1;
            } else if (a.equals(all)) {
                return b.equals(all)
                        ? 0
                        : -1;
            } else if (b.equals(all)) {
                return a.equals(all)
                        ? 0
                        : 1;
            } else if (a.equals(administators)) {
                return b.equals(administators)
                        ? 0
                        : -1;
            } else if (b.equals(administators)) {
                return a.equals(administators)
                        ? 0
                        : 1;
            }
            // Names are lowercased with the current locale from LocaleManager on each comparison,
            // so the order follows the locale in effect when sorting.
            return MiscUtil.compare(
                    a.getName() != null ? a.getName().toLowerCase(LocaleManager.get().getCurrentLocale()) : null,
                    b.getName() != null ? b.getName().toLowerCase(LocaleManager.get().getCurrentLocale()) : null);
        }
    };

    /**
     * Same scheme as groupComparator: nulls first, then system, then admin, then the rest by name
     * lowercased in the current locale.
     */
    public static final Comparator<AclUser> userComparator = new Comparator<AclUser>() {
        @Override
        public int compare(AclUser a, AclUser b) {
            if (a == null) {
                return b == null
                        ? 0
                        : -1;
            } else if (b == null) {
                return a == null
                        ? 0
                        : 1;
            } else if (a.equals(system)) {
                return b.equals(system)
                        ? 0
                        : -1;
            } else if (b.equals(system)) {
                return a.equals(system)
                        ? 0
                        : 1;
            } else if (a.equals(admin)) {
                return b.equals(admin)
                        ? 0
                        : -1;
            } else if (b.equals(admin)) {
                return a.equals(admin)
                        ? 0
                        : 1;
            }
            return MiscUtil.compare(
                    a.getName() != null ? a.getName().toLowerCase(LocaleManager.get().getCurrentLocale()) : null,
                    b.getName() != null ? b.getName().toLowerCase(LocaleManager.get().getCurrentLocale()) : null);
        }
    };

    /**
     * The supplier is called only when obj is null, so the message string is built only on
     * failure. The message is logged at error level and then thrown as a checked Exception.
     */
    private static void requireNonNull(Object obj, Supplier<String> messageSupplier) throws Exception {
        if (obj != null) {
            return;
        }
        String message = messageSupplier.get();
        if (log.isErrorEnabled()) {
            log.error(message);
        }
        throw new Exception(message);
    }

    /**
     * Joins the ids with a hyphen, not the entry separator, so "p1" and "orders" give "p1-orders";
     * String.format writes a null argument as "null".
     */
    public static String createCompoundId(String parentId, String resourceId) {
        return String.format("%s-%s", parentId, resourceId);
    }

    public static String createPermission(String key, RestrictionResourceOperation operation) {
        return createPermission(key, operation.getId());
    }

    /**
     * Lowercases the operation id with the default locale, so key "orders" and operation "READ"
     * give "orders_read"; a null operation id throws NullPointerException.
     */
    public static String createPermission(String key, String operationId) {
        return key + "_" + operationId.toLowerCase();
    }

    public static boolean isForOperation(String permission, RestrictionResourceOperation operation) {
        return isForOperation(permission, operation.getId());
    }

    /**
     * Suffix match against an underscore plus the lowercased operation id, so "orders_read"
     * matches "READ" but "orders_READ" does not. A null permission gives false.
     */
    public static boolean isForOperation(String permission, String operationId) {
        return permission != null && permission.endsWith("_" + operationId.toLowerCase());
    }

}
