/*
 * Keeps a per-operation EntityStorageContext in step with EntityStorage. References are resolved
 * through the context first and fall back to storage only on a miss, caching the result (or a
 * shared null marker when nothing was found) together with a cloned snapshot. getChangedContainers
 * compares those snapshots with the live containers by walking the properties and collections that
 * MetaRegistry describes, or by XML text for unregistered classes. Deleting only marks a container
 * in the context, after which lookups through the context treat it as absent. Nested references
 * load the root container and search its entity graph depth-first for a matching uid and class,
 * with visited-entity sets stopping cycles.
 */
package com.evtavan.xtrip.common.model.entity;

import com.evtavan.xtrip.common.incidents.IncidentsLog;
import com.evtavan.xtrip.common.meta.EntityCollection;
import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.MetaRegistryHelper;
import com.evtavan.xtrip.common.meta.Property;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.NestedEntityReference;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageSaveParameters;
import com.evtavan.xtrip.common.search.SearchResult;
import com.evtavan.xtrip.common.util.CollectionUtil;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.xml.XSUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EntityStorageHelper {
    /**
     * Separate logger category named after the class plus ".LOAD", so cache and storage load
     * tracing can be switched on independently of other logging.
     */
    private static final Logger logLoad = LoggerFactory.getLogger(String.format("%s.LOAD", EntityStorageHelper.class.getName()));

    /**
     * Pairs a root container with an entity found inside its graph; the entity may be null when
     * the root loaded but the nested uid was not found in it.
     */
    public static class NestedEntity<Root extends BaseEntity, Nested extends BaseEntity> {
        /**
         * Shared raw instance with both fields null, handed out for null references and for roots
         * that could not be loaded.
         */
        private final static NestedEntity NULL = new NestedEntity(null, null);

        private final EntityContainer<Root> ctr;

        private final Nested ett;

        /**
         * Resolving first fills the context, so the following getContainer reads the container (or
         * the null marker) that resolveDetailed just cached.
         */
        public static <R extends BaseEntity, N extends BaseEntity> NestedEntity<R, N> forRef(NestedEntityReference<R, N> ref, EntityStorageContext ctx) {
            if (ref == null) {
                return NestedEntity.NULL;
            }
            N ett = resolve(ref, ctx);
            EntityContainer<R> ctr = ctx.getContainer(ref);
            // A null or marker container means the root is unavailable, so the shared empty
            // instance is returned instead of a pair with a marker container.
            if (ctr == null || NULL_CTR.equals(ctr)) {
                return NestedEntity.NULL;
            }
            return new NestedEntity(ctr, ett);
        }

        public static <R extends BaseEntity, N extends BaseEntity> NestedEntity<R, N> nullEntity() {
            return NestedEntity.NULL;
        }

        public NestedEntity(EntityContainer<Root> c, Nested e) {
            this.ctr = c;
            this.ett = e;
        }

        public EntityContainer<Root> getContainer() {
            return ctr;
        }

        public Nested getEntity() {
            return ett;
        }

        /**
         * Builds a fresh reference from the current container and entity.
         */
        public NestedEntityReference<Root, Nested> toReference() {
            return new NestedEntityReference<>(ctr, ett);
        }
    }

    /**
     * Marker cached in a context for references that storage could not resolve, so repeated
     * lookups return null without asking storage again; it is also stored as the "original" of
     * such entries and is skipped by every listing method.
     */
    static EntityContainer<BaseEntity> NULL_CTR = new EntityContainer<>(BaseEntity.class, "null-container");

    public static EntityStorageContext createContext() {
        EntityStorageContext result = new EntityStorageContext();
        return result;
    }

    /**
     * Registers the container and a cloned snapshot of it, so later edits to the live object show
     * up in getChangedContainers.
     */
    public static <R extends BaseEntity> EntityStorageContext createContext(EntityContainer<R> ctr) {
        EntityStorageContext result = new EntityStorageContext();
        result.putContainer(ctr.toReference(), ctr);
        result.putOriginalContainer(ctr.toReference(), cloneCtr(ctr));
        return result;
    }

    /**
     * Same registration as createContext(ctr), but into an existing context; calling it again
     * replaces the snapshot with a clone of the current state.
     */
    public static <R extends BaseEntity> void registerContainer(EntityContainer<R> ctr, EntityStorageContext ctx) {
        ctx.putContainer(ctr.toReference(), ctr);
        ctx.putOriginalContainer(ctr.toReference(), cloneCtr(ctr));
    }

    /**
     * Context-first lookup: a cached container is returned unless it was marked deleted or is the
     * null marker; only a cache miss reaches EntityStorage.
     */
    public static <E extends BaseEntity> EntityContainer<E> resolve(EntityReference<E> ref, EntityStorageContext ctx) {
        if (ref == null)
            return null;
        EntityContainer<E> ctr = ctx.getContainer(ref);
        if (ctr != null) {
            // Deletion is recorded only in the context, so a deleted container still sits in the
            // cache and has to be filtered out here.
            if (ctx.getDeletedContainers().contains(ctr)) {
                if (logLoad.isDebugEnabled()) {
                    logLoad.debug(String.format("%s : entity reference load failed (deleted): %s (type -> %s, uid -> %s)", ctx.hashCode(), ref.getCaption(), ref.getType(), ref.getUid()));
                }
                return null;
            }
            if (NULL_CTR.equals(ctr)) {
                if (logLoad.isDebugEnabled()) {
                    logLoad.debug(String.format("%s : entity reference load failed (cache): %s (type -> %s, uid -> %s)", ctx.hashCode(), ref.getCaption(), ref.getType(), ref.getUid()));
                }
                return null;
            }
            if (logLoad.isDebugEnabled()) {
                logLoad.debug(String.format("%s : entity reference load success (cache): %s (type -> %s, uid -> %s)", ctx.hashCode(), ref.getCaption(), ref.getType(), ref.getUid()));
            }
            return ctr;
        }
        // Cache miss: load from storage and cache the outcome either way, so a second call with
        // the same reference never reaches storage.
        ctr = EntityStorage.get().resolve(ref);
        if(ctr != null) {
            if (logLoad.isDebugEnabled()) {
                logLoad.debug(String.format("%s : entity reference load success (storage): %s (type -> %s, uid -> %s)", ctx.hashCode(), ref.getCaption(), ref.getType(), ref.getUid()));
            }
        } else if (logLoad.isDebugEnabled()) {
            logLoad.debug(String.format("%s : entity reference load failed (storage): %s (type -> %s, uid -> %s)", ctx.hashCode(), ref.getCaption(), ref.getType(), ref.getUid()));
        }
        // A failed load is cached as NULL_CTR so the next lookup hits the "failed (cache)" branch
        // above.
        ctx.putContainer(ref, ctr == null ? (EntityContainer<E>) NULL_CTR : ctr);
        // cloneCtr turns a null container into NULL_CTR, so a missing entry gets the marker as its
        // original too.
        ctx.putOriginalContainer(ref, cloneCtr(ctr));
        return ctr;
    }

    /**
     * A container counts as changed when it has no snapshot (created in the context rather than
     * loaded) or when it differs from its snapshot; markers and deleted containers are never
     * reported.
     */
    public static List<EntityContainer<?>> getChangedContainers(EntityStorageContext ctx) {
        List<EntityContainer<?>> result = new ArrayList<>();
        for (EntityContainer<?> ctr : ctx.getAllContainers()) {
            if (NULL_CTR == ctr)
                continue;
            if(ctx.getDeletedContainers().contains(ctr))
                continue;
            // Snapshots are looked up by the container's own reference, matching how resolve and
            // registerContainer store them.
            EntityContainer<?> originalContainer = ctx.getOriginalContainer(ctr.toReference());
            if (originalContainer != null) {
                try {
                    Set<Object> processedUids = new HashSet<>();
                    if (isEquals(ctr, originalContainer))
                        continue;
                } catch (Exception e) {
                    // Any comparison failure, including XML serialization of unregistered classes,
                    // is rethrown as a developer error naming the container.
                    throw Xeption.forDeveloper("unable to serialize container {0}", e, ctr.toReference());
                }
            }
            result.add(ctr);
        }
        return result;
    }

    private static boolean isEquals(EntityContainer<?> o1, EntityContainer<?> o2) throws Exception {
        // Compares container metadata first and short-circuits on the first difference; the entity
        // graph is compared last with a fresh visited set, since it is the costliest part.
        return isEquals(o1.getCreated(), o2.getCreated())
                && isEquals(o1.getCreatedBy(), o2.getCreatedBy())
                && isEquals(o1.getModified(), o2.getModified())
                && isEquals(o1.getModifiedBy(), o2.getModifiedBy())
                && isEquals(o1.getStatus(), o2.getStatus())
                && isEquals(o1.getUid(), o2.getUid())
                && isEquals(o1.getUpdatePolicy(), o2.getUpdatePolicy())
                && isEquals(o1.getVersionInfo(), o2.getVersionInfo())
                && o1.getVersionsCount() == o2.getVersionsCount()
                && isEquals(o1.getEntity(), o2.getEntity(), new HashSet<>());
    }

    /** Особая версия проверки одинаковости. Сравнивает все свойства и коллекции,
     * описанные в метаРегистри. Если у класса сущности нет описания
     * в метаРегистри, то она сериализуется в XML и сравнивается.
     * Проверяем оба параметра на null!
     * @return true - одинаковые, false - имеются различия.
     */
    public static boolean isEqualsWithAllProperties(BaseEntity o1, BaseEntity o2) throws Exception {
        // Unlike the private graph comparison, this version keeps no visited set, so it follows
        // nested entities without any cycle guard.
        if (null == o1) {
            return (null == o2);
        }
        if (null == o2) {
            return false;
        }
        MetaRegistry metaRegistry = MetaRegistry.get();
        EntityType entityType = metaRegistry.getEntities().get(o1.getClass().getName());
        if (null == entityType) {
            return TextUtil.isSame(XSUtil.toString(o1), XSUtil.toString(o2));
        }
        // Registered properties holding an entity are compared recursively; all other property
        // values go through MiscUtil.equals.
        for (Property prop : MetaRegistryHelper.getAllProperties(entityType).values()) {
            Object value1 = o1.getValue(prop.getId());
            Object value2 = o2.getValue(prop.getId());
            if (value1 instanceof BaseEntity) {
                if (isEqualsWithAllProperties((BaseEntity) value1, (BaseEntity) value2)) {
                    continue;
                } else {
                    return false;
                }
            } else if (isEquals(value1, value2)) {
                continue;
            } else {
                return false;
            }
        }

        // Collection values of type Set, Collection or Map are compared as whole objects through
        // MiscUtil.equals, not element by element; values of any other type are not compared.
        for (EntityCollection col: MetaRegistryHelper.getAllCollections(entityType).values()) {
            Object value1 = o1.getValue(col.getId());
            Object value2 = o2.getValue(col.getId());
            if (value1 instanceof Set) {
                if (isEquals(value1, value2)) {
                    continue;
                } else {
                    return false;
                }
            } else if (value1 instanceof Collection) {
                if (isEquals(value1, value2)) {
                    continue;
                } else {
                    return false;
                }
            } else if (value1 instanceof Map) {
                if (isEquals(value1, value2)) {
                    continue;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Deep comparison driven by MetaRegistry metadata; processed records entities of the first
     * graph already visited so cyclic graphs terminate.
     */
    private static boolean isEquals(BaseEntity o1, BaseEntity o2, Set<Object> processed) throws Exception {
        if (null == o1) {
            return (null == o2);
        }
        if (null == o2) {
            return false;
        }
        //для предотвращения зацикливания
        if (processed.contains(o1)) {
            return true;
        }
        // o1 is marked before its children are walked, so a path leading back to it returns true
        // at the check above instead of recursing forever.
        processed.add(o1);
        MetaRegistry metaRegistry = MetaRegistry.get();
        EntityType entityType = metaRegistry.getEntities().get(o1.getClass().getName());
        // Classes without metadata fall back to comparing their XML serializations as text.
        if (null == entityType) {
            return TextUtil.isSame(XSUtil.toString(o1), XSUtil.toString(o2));
        }
        for (Property prop : MetaRegistryHelper.getAllProperties(entityType).values()) {
            Object value1 = o1.getValue(prop.getId());
            Object value2 = o2.getValue(prop.getId());
            if (value1 instanceof BaseEntity) {
                if(isEquals((BaseEntity)value1, (BaseEntity)value2,processed)) {
                    continue;
                } else {
                    return false;
                }
            } else if(isEquals(value1, value2)) {
                continue;
            } else {
                return false;
            }
        }

        for (EntityCollection col: MetaRegistryHelper.getAllCollections(entityType).values()) {
            Object value1 = o1.getValue(col.getId());
            Object value2 = o2.getValue(col.getId());
            // A non-null collection on the first side with a null one on the second is a
            // difference; these values are then dispatched by type, Set before Collection since
            // every Set is also a Collection.
            if (value1 != null && value2 == null) {
                return false;
            }
            if (value1 instanceof Set) {
                if(isEquals((Set)value1, (Set)value2,processed)) {
                    continue;
                } else {
                    return false;
                }
            } else if (value1 instanceof Collection) {
                if (isEquals((Collection)value1, (Collection)value2, processed)) {
                    continue;
                }
                else {
                    return false;
                }
            } else if (value1 instanceof Map) {
                if (isEquals((Map)value1, (Map) value2, processed)) {
                    continue;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Order-independent matching: every element of o1 must pair with a distinct element of o2.
     * Sizes are checked first, so a full one-to-one pairing means the sets are equal.
     */
    private static <T> boolean isEquals(Set<T> o1, Set<T> o2, Set<Object> processed) throws Exception {
        if (o1.size() != o2.size())
            return false;
        if(o1.size() == 0)
            return true;
        // Working copy of o2 from which matched elements are removed, so no o2 element is matched
        // twice; for o1 {a, b} and o2 {b', a'}, a fails against b', matches a', and b is then
        // tried only against b'.
        Set<T> moneybox = new HashSet<>(o2);
        for (T value1 : o1) {
            boolean found = false;
            for (T value2 : moneybox) {
                if(value1 instanceof BaseEntity && value2 instanceof BaseEntity) {
                    // Each trial comparison runs on a copy of the visited set, because entities
                    // marked during a failed trial would otherwise count as equal in later trials;
                    // the copy is merged back only on success.
                    Set<Object> attempt = new HashSet<>(processed);
                    if(isEquals((BaseEntity)value1, (BaseEntity)value2, attempt)) {
                        processed.addAll(attempt);
                        found = true;
                        // Removing from moneybox during its own iteration is safe only because the
                        // loop breaks immediately afterwards.
                        moneybox.remove(value2);
                        break;
                    }
                } else if(isEquals(value1, value2)) {
                    found = true;
                    moneybox.remove(value2);
                    break;
                }
            }
            if(!found)
                return false;
        }
        return true;
    }

    /**
     * Positional comparison: elements are paired in iteration order, so for lists the order
     * matters. The size check guarantees iter2.next() never runs past the end of o2.
     */
    private static <T> boolean isEquals(Collection<T> o1, Collection<T> o2, Set<Object> processed) throws Exception {
        if (o1.size() != o2.size())
            return false;
        Iterator<T> iter2 = o2.iterator();
        for(T value1: o1) {
            T value2 = iter2.next();
            if(value1 instanceof BaseEntity && value2 instanceof BaseEntity) {
                if(!isEquals((BaseEntity)value1, (BaseEntity)value2, processed))
                    return false;
            } else if(!isEquals(value1, value2))
                return false;
        }
        return true;
    }

    /**
     * Pairs values by key; a key present in o1 but missing from o2 yields a null value2, which is
     * then compared as null.
     */
    private static <K, V> boolean isEquals(Map<K, V> o1, Map<K, V> o2, Set<Object> processed) throws Exception {
        if (o1.size() != o2.size())
            return false;
        for(Map.Entry<K, V> entry1: o1.entrySet()) {
            V value1 = entry1.getValue();
            V value2 = o2.get(entry1.getKey());
            if(value1 instanceof BaseEntity && value2 instanceof BaseEntity) {
                if(!isEquals((BaseEntity)value1, (BaseEntity)value2, processed))
                    return false;
            } else if(!isEquals(value1, value2))
                return false;
        }
        return true;
    }

    /**
     * Single point through which every non-entity value is compared.
     */
    private static boolean isEquals(Object o1, Object o2) {
        return MiscUtil.equals(o1, o2);
    }

    /**
     * Returns a copy, so the caller can modify the list without touching the context's deleted
     * set.
     */
    public static List<EntityContainer<?>> getDeletedContainers(EntityStorageContext ctx) {
        return new ArrayList<>(ctx.getDeletedContainers());
    }

    /**
     * References that do not resolve are dropped, so the result can be shorter than the input and
     * indexes do not line up with it.
     */
    public static <R extends BaseEntity, N extends BaseEntity> List<N> resolve(List<NestedEntityReference<R, N>> references, EntityStorageContext context){
        List<N> entities = new ArrayList<>();
        for(NestedEntityReference<R, N> reference: references){
            N entity=resolve(reference, context);
            if(entity!=null)entities.add(entity);
        }
        return entities;
    }

    /**
     * Uses a throwaway context, so nothing is cached between calls and every call goes to storage.
     */
    public static <R extends BaseEntity, N extends BaseEntity> MiscUtil.Pair<EntityContainer<R>, N> resolveDetailed(NestedEntityReference<R, N> reference){
        return resolveDetailed(reference, new EntityStorageContext());
    }

    /**
     * Same context-first logic as resolve for plain references, followed by a search for the
     * nested entity inside the root; returns null when the root is deleted, missing, or does not
     * contain the nested uid.
     */
    public static <R extends BaseEntity, N extends BaseEntity> MiscUtil.Pair<EntityContainer<R>, N> resolveDetailed(NestedEntityReference<R, N> reference, EntityStorageContext context){
        if(null==reference)
            return null;
        EntityContainer<R> container = context.getContainer(reference);
        if(container!=null) {
            if (context.getDeletedContainers().contains(container)) {
                if (logLoad.isDebugEnabled()) {
                    logLoad.debug(String.format("%s : nested entity reference load failed (deleted): %s (type -> %s, uid -> %s, nestedType -> %s, nestedUid -> %s)", context.hashCode(), reference.getCaption(), reference.getType(), reference.getUid(), reference.getNestedEntityType(), reference.getNestedEntityUid()));
                }
                return null;
            }
            if (NULL_CTR.equals(container)) {
                if (logLoad.isDebugEnabled()) {
                    logLoad.debug(String.format("%s : nested entity reference load failed (cache): %s (type -> %s, uid -> %s, nestedType -> %s, nestedUid -> %s)", context.hashCode(), reference.getCaption(), reference.getType(), reference.getUid(), reference.getNestedEntityType(), reference.getNestedEntityUid()));
                }
                return null;
            }
            if (logLoad.isDebugEnabled()) {
                logLoad.debug(String.format("%s : nested entity reference load success (cache): %s (type -> %s, uid -> %s, nestedType -> %s, nestedUid -> %s)", context.hashCode(), reference.getCaption(), reference.getType(), reference.getUid(), reference.getNestedEntityType(), reference.getNestedEntityUid()));
            }
        }
        // Reached only on a cache miss; a cached container that passed the checks above falls
        // through directly to the nested search.
        if(container==null) {
            container = EntityStorage.get().resolve(reference);
            if (container == null) {
                if (logLoad.isDebugEnabled()) {
                    logLoad.debug(String.format("%s : nested entity reference load failed (storage): %s (type -> %s, uid -> %s, nestedType -> %s, nestedUid -> %s)", context.hashCode(), reference.getCaption(), reference.getType(), reference.getUid(), reference.getNestedEntityType(), reference.getNestedEntityUid()));
                }
                // Both the container and its original are set to the marker, so later lookups
                // through this context fail fast from the cache.
                context.putContainer(reference, (EntityContainer<R>) NULL_CTR);
                context.putOriginalContainer(reference, (EntityContainer<R>) NULL_CTR);
                return null;
            } else {
                if (logLoad.isDebugEnabled()) {
                    logLoad.debug(String.format("%s : nested entity reference load success (storage): %s (type -> %s, uid -> %s, nestedType -> %s, nestedUid -> %s)", context.hashCode(), reference.getCaption(), reference.getType(), reference.getUid(), reference.getNestedEntityType(), reference.getNestedEntityUid()));
                }
                // Stored under the loaded container's own reference, the same key used by
                // createContext and getChangedContainers.
                context.putContainer(container.toReference(), container);
                context.putOriginalContainer(container.toReference(), cloneCtr(container));
            }
        }
        Set<BaseEntity> processedEntities = new HashSet<>();
        // A root container without an entity cannot hold nested entities, so the search is skipped
        // and the lookup fails.
        N entity = container.getEntity() == null ? null : findNestedEntity(container.getEntity(), reference.getNestedEntityUid(), reference.getNestedEntityType(), processedEntities);
        if(entity==null) {
            if (logLoad.isDebugEnabled()) {
                logLoad.debug(String.format("%s : nested entity reference find failed: %s (type -> %s, uid -> %s, nestedType -> %s, nestedUid -> %s)", context.hashCode(), reference.getCaption(), reference.getType(), reference.getUid(), reference.getNestedEntityType(), reference.getNestedEntityUid()));
            }
            return null;
        } else {
            if (logLoad.isDebugEnabled()) {
                logLoad.debug(String.format("%s : nested entity reference find success: %s (type -> %s, uid -> %s, nestedType -> %s, nestedUid -> %s)", context.hashCode(), reference.getCaption(), reference.getType(), reference.getUid(), reference.getNestedEntityType(), reference.getNestedEntityUid()));
            }
            return new MiscUtil.Pair<>(container, entity);
        }
    }

    /**
     * Each call gets a fresh context, so results are not cached across calls.
     */
    public static <R extends BaseEntity, N extends BaseEntity> N resolve(NestedEntityReference<R, N> ref) {
        return resolve(ref, new EntityStorageContext());
    }

    /**
     * Returns only the nested entity from resolveDetailed, or null on any failure.
     */
    public static <R extends BaseEntity, N extends BaseEntity> N resolve(NestedEntityReference<R, N> ref, EntityStorageContext ctx) {
        MiscUtil.Pair<EntityContainer<R>, N> result = resolveDetailed(ref, ctx);
        return result != null? result.getSecond(): null;
    }


    /**
     * Scans every live container in the context for one whose graph contains the given entity,
     * then returns the nearest object on the path that is an instance of cls. The container itself
     * is checked first, then ancestors from the closest parent outward to the root.
     */
    public static <P extends BaseEntity, T extends BaseEntity> P findParentEntity(T entity, Class<P> cls, EntityStorageContext ctx) {
        if (null == entity) {
            return null;
        }

        for(EntityContainer<?> item: ctx.getAllContainers()) {
            if (item.equals(NULL_CTR)) {
                continue;
            }
            Set<BaseEntity> processedEntities = new HashSet<>();
            // The path starts with the container, and findLeaf appends each ancestor while
            // unwinding; the leaf itself is never added.
            List<BaseEntity> objects = new ArrayList<>();
            objects.add(item);
            if (findLeaf(entity, item.getEntity(), processedEntities, objects)) {
                for (BaseEntity object: objects) {
                    if (cls.isAssignableFrom(object.getClass())) {
                        return (P)object;
                    }
                }
                // The leaf was located but nothing on its path has the requested type.
                throw new IllegalStateException(String.format("leaf %s found but parent of type %s is absent", entity, cls.getName()));
            }
        }
        return null;
    }

    /**
     * Depth-first search for an entity of the leaf's class (or a subclass) with the same uid. On
     * success every entity on the path, from direct parent up to the search root, is appended to
     * objects; the shared processedEntities set stops cycles and repeated visits.
     */
    private static <T extends BaseEntity> boolean findLeaf(T leaf, BaseEntity ett, Set<BaseEntity> processedEntities, List<BaseEntity> objects) {
        if(processedEntities.contains(ett)) {
            return false;
        }
        processedEntities.add(ett);
        if(leaf.getClass().isAssignableFrom(ett.getClass())&&ett.getUid().equals(leaf.getUid())){
            return true;
        }
        // Children are known only from MetaRegistry, so an unregistered class is treated as a leaf
        // with no children.
        MetaRegistry mr=MetaRegistry.get();
        EntityType et=mr.getEntities().get(ett.getClass().getName());
        if(et==null) {
            return false;
        }
        List<String> properties = MetaRegistryHelper.getAllProperties(et).keyList();
        for(int i = 0; i< properties.size(); i++) {
            String prop = properties.get(i);
            Object value=ett.getValue(prop);
            if(value instanceof BaseEntity) {
                BaseEntity be = (BaseEntity) value;
                if (findLeaf(leaf, be, processedEntities, objects)) {
                    // The parent is appended after the child's recursive call returns, which
                    // produces the innermost-first order that findParentEntity relies on.
                    objects.add(ett);
                    return true;
                }
            }
        }
        List<String> collections = MetaRegistryHelper.getAllCollections(et).keyList();
        for(int i = 0; i< collections.size(); i++) {
            String coll = collections.get(i);
            Object object=ett.getValue(coll);

            // Maps are searched through their values; any other collection value is cast directly
            // to Collection.
            Collection<?> collectionValues  = object instanceof  Map ?
                    ((Map<?,?>) object).values() :
                    (Collection<?>)object;
            if (collectionValues == null) {
                continue;
            }
            if(collectionValues instanceof List) {
                // Lists are walked by index; a list without fast random access is reported to the
                // incidents log with a stack trace but is still walked.
                if (!(collectionValues instanceof RandomAccess)) {
                    IncidentsLog.reportStackTrace("List and not RandomAccess");
                }
                List listValues = (List)collectionValues;
                for (int n = 0; n < listValues.size(); n++){
                    Object val = listValues.get(n);
                    if(val instanceof BaseEntity) {
                        BaseEntity be = (BaseEntity) val;
                        if (findLeaf(leaf, be, processedEntities, objects)) {
                            objects.add(ett);
                            return true;
                        }
                    }
                }
            } else {
                if(!collectionValues.isEmpty()) {
                    for ( Object val : collectionValues) {
                        if(val instanceof BaseEntity) {
                            BaseEntity be = (BaseEntity) val;
                            if (findLeaf(leaf, be, processedEntities, objects)) {
                                objects.add(ett);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * Starts a fresh visited set for each call.
     */
    public static <E extends BaseEntity, T extends BaseEntity> T findNestedEntity(E ett, NestedEntityReference<E, T> ref){
        return findNestedEntity(ett, ref.getNestedEntityUid(), ref.getNestedEntityType(), new HashSet<>());
    }

    /**
     * Takes the visited set from the caller, so entities already visited in an earlier search are
     * skipped.
     */
    public static <E extends BaseEntity, T extends BaseEntity> T findNestedEntity(E ett, NestedEntityReference<E, T> ref, Set<BaseEntity> processedEntities){
        return findNestedEntity(ett, ref.getNestedEntityUid(), ref.getNestedEntityType(), processedEntities);
    }

    /**
     * Depth-first search of the graph under ett for an entity that is an instance of cls with the
     * given uid. Direct entity properties are searched before collections, and the first match in
     * that order is returned; entities already in processedEntities are skipped, which also stops
     * cycles.
     */
    public static <T extends BaseEntity> T findNestedEntity(BaseEntity ett, String uid, Class<T> cls,  Set<BaseEntity> processedEntities) {
        if(processedEntities.contains(ett)) {
            return null;
        }
        processedEntities.add(ett);
        if(cls.isInstance(ett)&&ett.getUid().equals(uid)){
            return (T)ett;
        }
        MetaRegistry mr = MetaRegistry.get();
        EntityType et = mr.getEntities().get(ett.getClass().getName());
        if(et==null) {
            return null;
        }
        // Properties are visited in the metadata's key order, which fixes which match is found
        // first when several entities share a uid.
        List<String> properties = MetaRegistryHelper.getAllProperties(et).keyList();
        for(int k = 0; k< properties.size(); k++) {
            String prop = properties.get(k);
            Object value=ett.getValue(prop);
            if(value instanceof BaseEntity) {
                BaseEntity be=(BaseEntity)value;
                T res=findNestedEntity(be, uid, cls, processedEntities);
                if(res!=null){
                    return res;
                }
            }
        }
        List<String> collections = MetaRegistryHelper.getAllCollections(et).keyList();
        for(int k = 0; k< collections.size(); k++) {
            String coll = collections.get(k);
            Object value=ett.getValue(coll);
            // As in findLeaf, Map collections are searched through their values and null
            // collections are skipped.
            Collection<?> collectionValues  = value instanceof  Map ?
                    ((Map<?, ?>) value).values() :
                    (Collection<?>)value;
            if (collectionValues == null) {
                continue;
            }
            if ( collectionValues instanceof List) {
                // Same incident report as in findLeaf for lists without fast random access.
                if (!(collectionValues instanceof RandomAccess)) {
                    IncidentsLog.reportStackTrace("List and not RandomAccess");
                }
                List listValues = (List)collectionValues;
                for (int n = 0; n < listValues.size(); n++) {
                    Object val = listValues.get(n);
                    T res = processVal(val, uid, cls, processedEntities);
                    if( res != null) {
                        return res;
                    }
                }
            } else {
                if(!collectionValues.isEmpty()) {
                    for ( Object val : collectionValues) {
                        T res = processVal(val, uid, cls, processedEntities);
                        if( res != null) {
                            return res;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Non-entity elements are skipped; an entity element is searched recursively with the shared
     * visited set.
     */
    private static <E extends BaseEntity, T extends BaseEntity> T processVal(Object val, String uid, Class<T> cls, Set<BaseEntity> processedEntities) {
        if(val instanceof BaseEntity) {
            BaseEntity be=(BaseEntity)val;
            T res=findNestedEntity(be, uid, cls, processedEntities);
            if(res!=null){
                return res;
            }
        }
        return null;
    }

    /**
     * Registers the new container without a snapshot, so getChangedContainers always reports it
     * until it is registered again or forgotten.
     */
    public static <R extends BaseEntity> EntityContainer<R> createContainer(Class<R> cls, String uid, EntityStorageContext ctx) {
        // With a null uid only the class is passed to the constructor; otherwise the given uid is
        // used.
        EntityContainer<R> ctr = uid == null ? new EntityContainer(cls) : new EntityContainer<>(cls, uid);
        ctx.putContainer(ctr.toReference(), ctr);
        return ctr;
    }

    /**
     * Wraps an existing entity and registers the container without a snapshot, so it is reported
     * as changed.
     */
    public static <E extends BaseEntity> EntityContainer<E> createContainer( E entity, EntityStorageContext ctx) {
        EntityContainer<E> ctr = EntityContainer.create(entity);
        ctx.putContainer(ctr.toReference(), ctr);
        return ctr;
    }
    /**
     * Only marks the container as deleted in the context; nothing is removed from storage here,
     * and later context lookups return null for it.
     */
    public static <R extends BaseEntity> EntityContainer<R> deleteContainer(EntityContainer<R> ctr, EntityStorageContext ctx) {
        if (ctr == null) {
            return null;
        }
        ctx.getDeletedContainers().add(ctr);
        return ctr;
    }

    /**
     * Removes every trace of the container from the context (cache, snapshot and deleted mark);
     * removal from the cache and snapshots goes by uid string.
     */
    public static <R extends BaseEntity> void forget(EntityContainer<R> ctr, EntityStorageContext ctx) {
        ctx.getContainers().remove(ctr.getUid());
        ctx.getOriginalContainers().remove(ctr.getUid());
        ctx.getDeletedContainers().remove(ctr);
    }

    /**
     * Reference variant of forget; the deleted set holds containers, so the matching one is looked
     * up by the reference uid before it is removed.
     */
    public static <R extends BaseEntity> void forget(EntityReference<R> ref, EntityStorageContext ctx) {
        ctx.getContainers().remove(ref.getUid());
        ctx.getOriginalContainers().remove(ref.getUid());
        EntityContainer<?> ctr = CollectionUtil.find(ctx.getDeletedContainers(), ref.getUid());
        if (ctr != null) {
            ctx.getDeletedContainers().remove(ctr);
        }
    }

    /**
     * Snapshot used for change detection; a null container becomes NULL_CTR, and clone failures
     * are rethrown as developer errors naming the container.
     */
    @SuppressWarnings("unchecked")
    private static <E extends BaseEntity> EntityContainer<E> cloneCtr( EntityContainer<E> ctr) {
        if (ctr == null) {
            return (EntityContainer<E>) NULL_CTR;
        }
        try {
            return (EntityContainer<E>) XCloneHelper.clone(ctr);
        } catch (Exception e) {
            throw Xeption.forDeveloper("unable to clone {0}", e, ctr.toReference());
        }
    }

    /**
     * Contextless lookup that always goes straight to storage with no caching; a container without
     * an entity is treated as not found.
     */
    public static <E extends BaseEntity> EntityContainer<E> resolve(EntityReference<E> ref) {
        if(Objects.isNull(ref))
            return null;
        EntityContainer<E> ctr = EntityStorage.get().resolve(ref);
        if(ctr != null) {
            if (logLoad.isDebugEnabled()) {
                logLoad.debug(String.format("no context : entity reference load success (storage): %s (type -> %s, uid -> %s)", ref.getCaption(), ref.getType(), ref.getUid()));
            }
        } else if (logLoad.isDebugEnabled()) {
            logLoad.debug(String.format("no context : entity reference load failed (storage): context -> no context: %s (type -> %s, uid -> %s)", ref.getCaption(), ref.getType(), ref.getUid()));
        }
        return isEmpty(ctr)? null: ctr;
    }

    /**
     * A container counts as empty when it is null or holds no entity.
     */
    public static <E extends  BaseEntity> boolean isEmpty(EntityContainer<E> container) {
        return container == null || container.getEntity() == null;
    }

    public static <E extends  BaseEntity> boolean nonEmpty(EntityContainer<E> container) {
        return !isEmpty(container);
    }

    /**
     * Rejects both null containers and containers without an entity.
     */
    public static <E extends BaseEntity> EntityContainer<E> requireNonNull(EntityContainer<E> container) {
        if(isEmpty(container))
            throw new IllegalArgumentException("empty container");
        return container;
    }

    /**
     * A search result counts as empty when it is null or its data collection is empty.
     */
    public static <T> boolean isEmpty(SearchResult<T> result) {
        return result == null || CollectionUtil.isEmpty(result.getData());
    }

    public static <T> boolean nonEmpty(SearchResult<T> result) {
        return !isEmpty(result);
    }

    /**
     * Returns null for empty containers even when they carry a uid.
     */
    public static <E extends  BaseEntity> String getUid(EntityContainer<E> container){
        return isEmpty(container) ? null : container.getUid();
    }

    public static <E extends  BaseEntity> String getUid(EntityReference<E> reference){
        return reference == null ? null : reference.getUid();
    }

    /**
     * Runs EntityActualizer on the entity before handing the container to storage; the context is
     * not updated here.
     */
    public static <E extends BaseEntity> EntityContainer<E> save(EntityContainer<E> container, boolean withCheckPoint, EntityStorageSaveParameters parameters) {
        EntityActualizer.newInstance().actualize(container.getEntity());
        return EntityStorage.get().save(container, withCheckPoint, parameters);
    }

    /**
     * Same filtering as getChangedContainers, without the snapshot comparison: markers and deleted
     * containers are left out.
     */
    public static List<EntityContainer<?>> getAllContainers(EntityStorageContext context) {
        List<EntityContainer<?>> result = new ArrayList<>();
        for (EntityContainer<?> ctr : context.getAllContainers()) {
            if (NULL_CTR == ctr) {
                continue;
            }
            if (context.getDeletedContainers().contains(ctr)) {
                continue;
            }
            result.add(ctr);
        }
        return result;
    }

    /**
     * Returns null for a cache miss, for a cached lookup failure and for a deleted container, so
     * callers cannot tell these cases apart.
     */
    public static EntityContainer<?> getContainer(EntityStorageContext context, EntityReference<?> reference) {
        EntityContainer<?> container = context.getContainer(reference);
        return (NULL_CTR == container || context.getDeletedContainers().contains(container))? null : container;
    }

    /**
     * Null-safe unwrap: null for null containers and for containers without an entity.
     */
    public static <T extends BaseEntity> T entity(EntityContainer<? extends T> container) {
        return isEmpty(container) ? null : container.getEntity();
    }

    /**
     * Static helpers only; never instantiated.
     */
    private EntityStorageHelper() {
    }
}
