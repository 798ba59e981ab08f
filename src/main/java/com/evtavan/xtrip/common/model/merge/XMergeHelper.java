/*
 * Performs a three-way merge over entity graphs. For each value it compares base, mine and theirs
 * with a structural equality, and when only theirs differs from base it writes theirs into mine
 * through a value holder. mergeEntity wraps the root entity in such a holder. merge then recurses
 * into lists and sets of entities matched by uid, into maps (keys first, then values), and into
 * every property and collection registered for an entity type. A uid map per call chain pairs each
 * visited base entity with its mine and theirs uids. Anything it cannot reconcile throws
 * MergeConflictException, and changes already written to mine before the throw stay in place.
 */
package com.evtavan.xtrip.common.model.merge;

import com.evtavan.xtrip.common.l10n.model.L10nMessage;
import com.evtavan.xtrip.common.l10n.model.L10nString;
import com.evtavan.xtrip.common.meta.EntityCollection;
import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.MetaRegistryHelper;
import com.evtavan.xtrip.common.meta.Property;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.HistoricalValue;
import com.evtavan.xtrip.common.model.IntrospectableCollectionValueHolder;
import com.evtavan.xtrip.common.model.IntrospectableMapValueHolder;
import com.evtavan.xtrip.common.model.IntrospectableReadOnlyValueHolder;
import com.evtavan.xtrip.common.model.IntrospectableValueHolder;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.model.system.VatAmount;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.util.CollectionUtil;
import com.evtavan.xtrip.common.util.IValueHolder;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.Pair;
import com.evtavan.xtrip.common.util.ValueHolder;
import com.evtavan.xtrip.common.xml.XSUtil;

import java.math.BigDecimal;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Three-way merge of entities (base, mine, theirs); changes from theirs are applied to mine.
 */
public class XMergeHelper {

    /**
     * Thrown without a message whenever the three versions cannot be reconciled: both sides
     * changed a plain value, a side is null, shapes or classes differ, sizes differ, or a uid has
     * no counterpart.
     */
    public static class MergeConflictException extends RuntimeException {
    }

    /**
     * Entry point: mine is updated in place, theirs and base are only read. Each call starts with
     * empty bindings and a fresh uid map, so nothing is shared between separate merges.
     */
    @SuppressWarnings("unchecked")
    public static <E extends BaseEntity> void mergeEntity(E base, E mine, E theirs) throws Exception {
        merge(base, new IValueHolder() {
            @Override
            public Object getValue() {
                return mine;
            }

            @Override
            public void setValue(Object value) throws Exception {
                // The root reference cannot be replaced, so taking theirs means copying its
                // content into the existing mine instance.
                mine.copyFrom((BaseEntity) value, false, new HashMap<>());
            }
        }, theirs, null, new HashMap<String, String[]>());
    }

    /**
     * The three checks run in a fixed order. If mine equals theirs there is nothing to do. If base
     * equals theirs, only mine changed and mine is kept. If base equals mine, only theirs changed
     * and mine takes theirs, e.g. base 5, mine 5, theirs 7 sets mine to 7. Only when both sides
     * changed does the code descend structurally; base 5, mine 6, theirs 7 ends in a conflict.
     */
    @SuppressWarnings("unchecked")
    private static void merge(Object baseValue, IValueHolder mine, Object theirsValue, Map<Object, Object[]> bindings, Map<String, String[]> uidContext) throws Exception {
        Object mineValue = mine.getValue();
        // Each comparison gets a fresh visited map, so uid pairings seen in one comparison cannot
        // short-circuit another.
        if (equals(mineValue, theirsValue, new HashMap())) {
            return;
        }
        if (equals(baseValue, theirsValue, new HashMap())) {
            return;
        }
        if (equals(baseValue, mineValue, new HashMap())) {
            mine.setValue(theirsValue);
            return;
        }
        // Both sides changed and one of them is null, so there is no structure to descend into.
        if (baseValue == null || mineValue == null || theirsValue == null) {
            throw new MergeConflictException();
        }
        // Both sides changed a collection. Only an element-wise merge of the same entities is
        // supported, so an element added or removed on either side is a conflict.
        if (baseValue instanceof Collection && mineValue instanceof Collection && theirsValue instanceof Collection) {
            boolean ignoreOrder;
            if (baseValue instanceof Set && mineValue instanceof Set && theirsValue instanceof Set) {
                ignoreOrder = true;
            } else if (baseValue instanceof List && mineValue instanceof List && theirsValue instanceof List) {
                ignoreOrder = false;
            } else {
                throw new MergeConflictException();
            }
            Collection baseCollection = (Collection) baseValue;
            Collection mineCollection = (Collection) mineValue;
            Collection theirsCollection = (Collection) theirsValue;
            // Equal sizes on all three sides are required; the uid matching below cannot express
            // insertions or deletions.
            if (baseCollection.size() != mineCollection.size() || baseCollection.size() != theirsCollection.size()) {
                throw new MergeConflictException();
            }
            // For lists, each position must also hold the same uid on all sides, so a reordering
            // by either side is a conflict.
            if (!ignoreOrder) {
                List baseList = (List) baseValue;
                List mineList = (List) mineValue;
                List theirsList = (List) theirsValue;
                for (int i = 0; i < baseList.size(); i++) {
                    Object baseItem = baseList.get(i);
                    Object mineItem = mineList.get(i);
                    Object theirsItem = theirsList.get(i);
                    if (!(baseItem instanceof BaseEntity) || !(mineItem instanceof BaseEntity) || !(theirsItem instanceof BaseEntity)) {
                        throw new MergeConflictException();
                    }
                    BaseEntity baseEntity = (BaseEntity) baseItem;
                    BaseEntity mineEntity = (BaseEntity) mineItem;
                    BaseEntity theirsEntity = (BaseEntity) theirsItem;
                    if (!baseEntity.getUid().equals(mineEntity.getUid()) || !baseEntity.getUid().equals(theirsEntity.getUid())) {
                        throw new MergeConflictException();
                    }
                }
            }
            // Each base element is paired with the mine and theirs elements of equal uid by a
            // linear scan of each collection, then merged recursively through a holder that
            // replaces that element in mine.
            for (Object baseObject : baseCollection) {
                if (!(baseObject instanceof BaseEntity)) {
                    throw new MergeConflictException();
                }
                BaseEntity baseEntity = (BaseEntity) baseObject;
                BaseEntity mineEntity = null;
                for (Object mineObject : mineCollection) {
                    if (!(mineObject instanceof BaseEntity)) {
                        throw new MergeConflictException();
                    }
                    BaseEntity candidate = (BaseEntity) mineObject;
                    if (candidate.getUid().equals(baseEntity.getUid())) {
                        mineEntity = candidate;
                        break;
                    }
                }
                if(mineEntity == null){
                    throw new MergeConflictException();
                }
                BaseEntity theirsEntity = null;
                for (Object theirsObject : theirsCollection) {
                    if (!(theirsObject instanceof BaseEntity)) {
                        throw new MergeConflictException();
                    }
                    BaseEntity candidate = (BaseEntity) theirsObject;
                    if (candidate.getUid().equals(baseEntity.getUid())) {
                        theirsEntity = candidate;
                        break;
                    }
                }
                if(theirsEntity == null){
                    throw new MergeConflictException();
                }
                // A non-null bindings map is passed only when this collection is the key set of a
                // map, so entity-keyed maps are stopped here.
                if(bindings!=null){
                    throw Xeption.forDeveloper("map where key is entity - very strange. if ok, delete this exception and uncomment the line below, but test it first!");
                }
                Object fMineEntity = mineEntity;
                merge(baseEntity, new IValueHolder(){

                    @Override
                    public Object getValue() {
                        return fMineEntity;
                    }

                    @Override
                    public void setValue(Object value){
                        // Lists get the merged element at the old element's index so its position
                        // is kept; sets drop the old element and add the new one.
                        if(mineCollection instanceof List){
                            List mineList = (List) mineCollection;
                            int idx = mineList.indexOf(fMineEntity);
                            mineList.set(idx, value);
                        }else{
                            mineCollection.remove(fMineEntity);
                            mineCollection.add(value);
                        }
                    }
                }, theirsEntity, null, uidContext);
            }
            return;
        }
        // Key sets are merged first through a holder, which may switch to theirs' key set; then
        // each resulting key's value is merged. Example: base {a:1}, mine {a:2}, theirs {a:1,c:5};
        // the keys take theirs {a,c}, a keeps 2 because base equals theirs, c goes from null to 5,
        // giving {a:2,c:5}.
        if (baseValue instanceof Map && mineValue instanceof Map && theirsValue instanceof Map) {
            Map baseMap = (Map) baseValue;
            Map mineMap = (Map) mineValue;
            Map theirsMap = (Map) theirsValue;
            ValueHolder<Set> mineKeySetValueHolder = new ValueHolder<>(mineMap.keySet());
            Map<Object, Object[]> keyBindings = new HashMap<>();
            merge(baseMap.keySet(), mineKeySetValueHolder, theirsMap.keySet(), keyBindings, uidContext);
            for (Object mineKey : mineKeySetValueHolder.getValue()) {
                // keyBindings is left empty by the key-set merge above, so the same key indexes
                // all three maps; a key missing from a map reads as null.
                Object baseKey = keyBindings.isEmpty() ? mineKey : keyBindings.get(mineKey)[0];
                Object theirsKey = keyBindings.isEmpty() ? mineKey : keyBindings.get(mineKey)[1];
                Object baseEntryValue = baseMap.get(baseKey);
                Object mineEntryValue = mineMap.get(mineKey);
                Object theirsEntryValue = theirsMap.get(theirsKey);
                ValueHolder mineEntryValueHolder = new ValueHolder<>(mineEntryValue);
                merge(baseEntryValue, mineEntryValueHolder, theirsEntryValue, null, uidContext);
                // Writing each merged value back also inserts keys that were new in theirs.
                mineMap.put(mineKey, mineEntryValueHolder.getValue());
            }
            // Keys that did not survive the key-set merge are removed from mine.
            mineMap.keySet().retainAll(mineKeySetValueHolder.getValue());
            return;
        }
        // Both sides changed the same entity, so it is merged property by property.
        if (baseValue instanceof BaseEntity && mineValue instanceof BaseEntity && theirsValue instanceof BaseEntity) {
            BaseEntity baseEntity = (BaseEntity) baseValue;
            BaseEntity mineEntity = (BaseEntity) mineValue;
            BaseEntity theirsEntity = (BaseEntity) theirsValue;
            // A base uid seen before must map to the same mine and theirs uids. This stops
            // recursion on shared or cyclic references, and a different pairing of the same base
            // entity is a conflict.
            if (uidContext.containsKey(baseEntity.getUid())) {
                String[] uids = uidContext.get(baseEntity.getUid());
                if (uids[0].equals(mineEntity.getUid()) && uids[1].equals(theirsEntity.getUid())) {
                    return;
                } else {
                    throw new MergeConflictException();
                }
            }
            // Recorded before recursing into properties, so a cycle back to this entity hits the
            // check above instead of recursing again.
            uidContext.put(baseEntity.getUid(), new String[]{mineEntity.getUid(), theirsEntity.getUid()});
            String mineValueClassName = mineEntity.getClass().getName();
            String theirsValueClassName = theirsEntity.getClass().getName();
            if (!mineValueClassName.equals(theirsValueClassName)) {
                throw new MergeConflictException();
            }
            // Properties and collections come from the metadata registry, so an unregistered class
            // cannot be merged.
            EntityType entityType = MetaRegistryHelper.getEntityType(mineValueClassName);
            if (entityType == null) {
                throw new MergeConflictException();
            }
            for (Property property : MetaRegistryHelper.getAllProperties(entityType).values()) {
                // Final, historical and periodical properties are wrapped in a read-only holder
                // rather than the writable one used for the rest.
                merge(baseEntity.getValue(property.getId()), (property.isFinalProperty() || property.isHistorical() || property.isPeriodical()) ? new IntrospectableReadOnlyValueHolder(mineEntity, property.getId()) : new IntrospectableValueHolder(mineEntity, property.getId()), theirsEntity.getValue(property.getId()), null, uidContext);
            }
            for (EntityCollection collection : MetaRegistryHelper.getAllCollections(entityType).values()) {
                // A collection with a key type is accessed through a map holder, so it reaches the
                // map branch; the others reach the collection branch.
                merge(baseEntity.getValue(collection.getId()), collection.getKeyType() != null ? new IntrospectableMapValueHolder(mineEntity, collection.getId()) : new IntrospectableCollectionValueHolder(mineEntity, collection.getId()), theirsEntity.getValue(collection.getId()), null, uidContext);
            }
            return;
        }
        throw new MergeConflictException();
    }

    /**
     * Compares by content rather than identity. Sets and map entry sets are compared with false
     * for the last flag of CollectionUtil.equals and lists with true, using this method for
     * elements. Entities of one class are compared property by property. Any type not handled here
     * throws, so each new value type must be added.
     */
    @SuppressWarnings("unchecked")
    private static boolean equals(Object obj1, Object obj2, Map<String, String> uidContext) {
        if (obj1 == null) {
            return obj2 == null;
        }
        if (obj2 == null) {
            return false;
        }
        if (obj1 instanceof Set && obj2 instanceof Set) {
            Set set1 = (Set) obj1;
            Set set2 = (Set) obj2;
            return CollectionUtil.equals(set1, set2, (c1, c2) -> equals(c1, c2, uidContext), false);
        }
        if (obj1 instanceof List && obj2 instanceof List) {
            List list1 = (List) obj1;
            List list2 = (List) obj2;
            return CollectionUtil.equals(list1, list2, (c1, c2) -> equals(c1, c2, uidContext), true);
        }
        if (obj1 instanceof Map && obj2 instanceof Map) {
            Map map1 = (Map) obj1;
            Map map2 = (Map) obj2;
            return CollectionUtil.equals(map1.entrySet(), map2.entrySet(), (e1, e2) -> equals(((Map.Entry) e1).getKey(), ((Map.Entry) e2).getKey(), uidContext) && equals(((Map.Entry) e1).getValue(), ((Map.Entry) e2).getValue(), uidContext), false);
        }
        // An entity class without registry metadata is compared by its XSUtil.toString output.
        if (obj1 instanceof BaseEntity && obj2 instanceof BaseEntity && obj1.getClass().getName().equals(obj2.getClass().getName())) {
            EntityType entityType = MetaRegistryHelper.getEntityType(obj1.getClass().getName());
            BaseEntity be1 = (BaseEntity) obj1;
            BaseEntity be2 = (BaseEntity) obj2;
            if (entityType == null) {
                try {
                    return XSUtil.toString(be1).equals(XSUtil.toString(be2));
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
            // The visited map pairs be1's uid with be2's; on a revisit only that pairing is
            // checked, which ends cycles.
            if (uidContext.containsKey(be1.getUid())) {
                //already visited: check only by uid
                return be2.getUid().equals(uidContext.get(be1.getUid()));
            }
            // Stored before the recursive checks, so a false result below leaves the pairing in
            // the map for the rest of this comparison.
            uidContext.put(be1.getUid(), be2.getUid());
            for (Property property : MetaRegistryHelper.getAllProperties(entityType).values()) {
                if (!equals(be1.getValue(property.getId()), be2.getValue(property.getId()), uidContext)) {
                    return false;
                }
            }
            for (EntityCollection entityCollection : MetaRegistryHelper.getAllCollections(entityType).values()) {
                if (!equals(be1.getValue(entityCollection.getId()), be2.getValue(entityCollection.getId()), uidContext)) {
                    return false;
                }
            }
            return true;
        }
        // Both values must be of a listed type; for example a String against a Long reaches
        // String.equals and yields false.
        if (isObjectEqualsApplicable(obj1) && isObjectEqualsApplicable(obj2)) {
            return obj1.equals(obj2);
        }
        if (obj1 instanceof byte[] && obj2 instanceof byte[]) {
            byte[] ba1 = (byte[]) obj1;
            byte[] ba2 = (byte[]) obj2;
            return Arrays.equals(ba1, ba2);
        }
        // Dates use MiscUtil.equals, values recurse, so a historical value may hold entities or
        // collections.
        if (obj1 instanceof HistoricalValue && obj2 instanceof HistoricalValue) {
            HistoricalValue hv1 = (HistoricalValue) obj1;
            HistoricalValue hv2 = (HistoricalValue) obj2;
            return MiscUtil.equals(hv1.getDate(), hv2.getDate()) && equals(hv1.getValue(), hv2.getValue(), uidContext);
        }
        // Only the last element recurses; the first uses MiscUtil.equals.
        if (obj1 instanceof Pair && obj2 instanceof Pair) {
            Pair pair1 = (Pair) obj1;
            Pair pair2 = (Pair) obj2;
            return MiscUtil.equals(pair1.getFirst(), pair2.getFirst()) && equals(pair1.getLast(), pair2.getLast(), uidContext);
        }
        // Also reached when the two values are of unrelated types, such as an entity and a String.
        throw Xeption.forDeveloper("unexpected object type(s): {0}, {1}", obj1.getClass().getName(), obj2.getClass().getName());
    }

    /**
     * Lists the types whose own equals is used. A MiscUtil.Pair qualifies only when each non-null
     * side qualifies, e.g. a pair of a String and a Long does.
     */
    private static boolean isObjectEqualsApplicable(Object obj) {
        if (obj instanceof MiscUtil.Pair) {
            MiscUtil.Pair pair = (MiscUtil.Pair) obj;
            return (pair.getFirst() == null || isObjectEqualsApplicable(pair.getFirst())) && (pair.getSecond() == null || isObjectEqualsApplicable(pair.getSecond()));
        }
        return obj instanceof Enum
                || obj instanceof DictionaryReference
                || obj instanceof String
                || obj instanceof LocalDateTime
                || obj instanceof LocalDate
                || obj instanceof Byte
                || obj instanceof Date
                || obj instanceof Locale
                || obj instanceof Long
                || obj instanceof Boolean
                || obj instanceof Double
                || obj instanceof org.joda.time.LocalDateTime
                || obj instanceof DateTime
                || obj instanceof BigDecimal
                || obj instanceof LocalTime
                || obj instanceof org.joda.time.LocalDate
                || obj instanceof Integer
                || obj instanceof URL
                || obj instanceof Float
                || obj instanceof org.joda.time.LocalTime
                || obj instanceof EntityReference
                || obj instanceof VatAmount
                || obj instanceof L10nMessage
                || obj instanceof L10nString
                || obj instanceof SearchCriterion;
    }
}
