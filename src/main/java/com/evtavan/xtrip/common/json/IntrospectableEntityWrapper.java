/*
 * Describes the fields of a named entity type as plain objects for JSON introspection. The static
 * create method looks the class name up in the core entity registry, then the REST registry, then
 * the index registry, and builds a wrapper from the first match. The wrapper holds three lists:
 * one entry per property, one per list-like collection and one per map. Each entry resolves its
 * own types and validatability from the global MetaRegistry and RestMetaRegistry singletons as it
 * is built, so those registries must already be populated. getAllFields merges the ids of all
 * three lists.
 */
package com.evtavan.xtrip.common.json;

import com.evtavan.xtrip.common.meta.BaseMetaElement;
import com.evtavan.xtrip.common.meta.EntityCollection;
import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.IndexCollection;
import com.evtavan.xtrip.common.meta.IndexProperty;
import com.evtavan.xtrip.common.meta.IndexType;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.MetaRegistryHelper;
import com.evtavan.xtrip.common.meta.Property;
import com.evtavan.xtrip.common.meta.reflection.MetaReflectionHelper;
import com.evtavan.xtrip.common.meta.rest.RestCollection;
import com.evtavan.xtrip.common.meta.rest.RestEntityType;
import com.evtavan.xtrip.common.meta.rest.RestMap;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistryHelper;
import com.evtavan.xtrip.common.meta.rest.RestProperty;
import com.evtavan.xtrip.common.util.TextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class IntrospectableEntityWrapper {

    /**
     * Holds a property id and its resolved introspection type; originalType is set only when built
     * from a RestProperty and stays null for core and index properties.
     */
    public static class IntrospectableEntityPropertyWrapper extends IntrospectableEntityBaseWrapper {

        public IntrospectableEntityPropertyWrapper(IndexProperty item) throws Exception {
            super();
            id = item.getId();
            typeForIntrospection = MetaReflectionHelper.getTypeForIntrospection(item);
        }

        IntrospectableEntityPropertyWrapper(Property item) throws Exception {
            super();
            id = item.getId();
            typeForIntrospection = MetaReflectionHelper.getTypeForIntrospection(item);
        }

        IntrospectableEntityPropertyWrapper(RestProperty item) throws Exception {
            super();
            id = item.getId();
            // REST types are resolved against both the core and the REST registries, so a REST
            // property may point at a core type.
            typeForIntrospection = MetaReflectionHelper.getTypeForIntrospection(item.getType(), MetaRegistry.get(), RestMetaRegistry.get(), true);
            originalType = MetaReflectionHelper.getOriginalType(item.getType(), MetaRegistry.get(), RestMetaRegistry.get());
        }

        public String typeForIntrospection;
        public String originalType;
    }

    public static class IntrospectableEntityMapWrapper extends IntrospectableEntityBaseWrapper {
        public IntrospectableEntityMapWrapper(BaseMetaElement element) {
            id = element.getId();
        }

        /**
         * elementValidatable is false when the element type is not a known core entity type. The
         * enum and dictionary key checks consult only the core registry.
         */
        public IntrospectableEntityMapWrapper(EntityCollection collection) {
            this((BaseMetaElement) collection);
            nullable = collection.isNullable();
            elementType = collection.getElementType();
            EntityType valueType = MetaRegistryHelper.getEntityType(collection.getElementType());
            elementValidatable = valueType != null && valueType.isValidatable();
            keyType = collection.getKeyType();
            isKeyEnum = MetaRegistry.get().getEnums().containsKey(collection.getKeyType());
            isKeyDict = MetaRegistry.get().getDictionaries().containsKey(collection.getKeyType());
        }

        /**
         * Always throws, so any index type with a Map-typed collection makes create fail: the
         * IllegalArgumentException leaves the IndexType constructor and create wraps it in a
         * JSONException.
         */
        public IntrospectableEntityMapWrapper(IndexCollection indexCollection) {
            super();
            throw new IllegalArgumentException(String.format("IndexCollection=[%s] not supported Map", indexCollection.getId()));
        }

        /**
         * REST maps are never nullable. The enum check on the key consults both registries, but
         * the dictionary check consults only the core one.
         */
        IntrospectableEntityMapWrapper(RestMap map) {
            this((BaseMetaElement) map);
            nullable = false;
            String valueType = MetaReflectionHelper.getTypeForIntrospection(map.getValueType(), MetaRegistry.get(), RestMetaRegistry.get(), true);
            elementType = valueType;
            elementOriginalType = MetaReflectionHelper.getOriginalType(map.getValueType(), MetaRegistry.get(), RestMetaRegistry.get());
            // The lookup uses the resolved introspection type rather than the raw value type, so
            // the validatability comes from what the name resolves to.
            RestEntityType valueEntityType = RestMetaRegistryHelper.getEntityType(valueType);
            elementValidatable = valueEntityType != null && valueEntityType.isValidatable();
            keyType = map.getKeyType();
            keyOriginalType = MetaReflectionHelper.getOriginalType(keyType, MetaRegistry.get(), RestMetaRegistry.get());
            isKeyEnum = MetaRegistry.get().getEnums().containsKey(map.getKeyType()) || RestMetaRegistry.get().getEnums().containsKey(map.getKeyType());
            isKeyDict = MetaRegistry.get().getDictionaries().containsKey(map.getKeyType());
        }

        public boolean nullable;
        boolean elementValidatable;
        public String keyType;
        public String keyOriginalType;
        public boolean isKeyEnum;
        public boolean isKeyDict;
        public String elementType;
        public String elementOriginalType;
    }

    public static class IntrospectableEntityCollectionWrapper extends IntrospectableEntityBaseWrapper {

        /**
         * Used by the anonymous subclass that adds the synthetic messages entry; the other
         * constructors need a source collection.
         */
        protected IntrospectableEntityCollectionWrapper() {
            super();
        }

        IntrospectableEntityCollectionWrapper(EntityCollection collection) {
            id = collection.getId();
            nullable = collection.isNullable();
            EntityType elementEt = MetaRegistryHelper.getEntityType(collection.getElementType());
            elementValidatable = elementEt != null && elementEt.isValidatable();
            elementType = collection.getElementType();
        }

        IntrospectableEntityCollectionWrapper(RestCollection collection) {
            id = collection.getId();
            nullable = false;
            // The element type is resolved first, and the validatability lookup uses that resolved
            // name; originalType keeps the unresolved form.
            String type = MetaReflectionHelper.getTypeForIntrospection(collection.getElementType(), MetaRegistry.get(), RestMetaRegistry.get(), true);
            RestEntityType elementEt = RestMetaRegistryHelper.getEntityType(type);
            elementValidatable = elementEt != null && elementEt.isValidatable();
            elementType = type;
            originalType = MetaReflectionHelper.getOriginalType(collection.getElementType(), MetaRegistry.get(), RestMetaRegistry.get());
        }

        /**
         * Index collections are never nullable, and their element type is looked up in the core
         * entity registry, not an index registry.
         */
        IntrospectableEntityCollectionWrapper(IndexCollection collection) {
            id = collection.getId();
            nullable = false;
            EntityType elementEt = MetaRegistryHelper.getEntityType(collection.getElementType());
            elementValidatable = elementEt != null && elementEt.isValidatable();
            elementType = collection.getElementType();
        }

        public boolean nullable;
        boolean elementValidatable;
        public String elementType;
        public String originalType;
        /**
         * True only for the messages entry added by the REST constructor, which has no counterpart
         * in the registry.
         */
        public boolean synthetic;
    }

    public static class IntrospectableEntityBaseWrapper {
        public String getId() {
            return id;
        }

        public String id;
    }

    IntrospectableEntityWrapper(EntityType type) throws Exception {
        validatable = type.isValidatable();
        for (Property item : MetaRegistryHelper.getAllProperties(type).values()) {
            properties.add(new IntrospectableEntityPropertyWrapper(item));
        }
        for (EntityCollection collection : MetaRegistryHelper.getAllCollections(type).values()) {
            // Only an exact java.util.Map type name counts as a map; a collection declared as
            // java.util.HashMap, for example, lands in the collections list.
            if (Map.class.getName().equals(collection.getType())) {
                maps.add(new IntrospectableEntityMapWrapper(collection));
            } else {
                collections.add(new IntrospectableEntityCollectionWrapper(collection));
            }
        }
    }

    IntrospectableEntityWrapper(IndexType type) throws Exception {
        // Index types are never validatable, whatever their elements are.
        validatable = false;
        for (IndexProperty item : type.getProperties().values()) {
            properties.add(new IntrospectableEntityPropertyWrapper(item));
        }
        for (IndexCollection collection : type.getCollections().values()) {
            if (Map.class.getName().equals(collection.getType())) {
                maps.add(new IntrospectableEntityMapWrapper(collection));
            } else {
                collections.add(new IntrospectableEntityCollectionWrapper(collection));
            }
        }
    }

    IntrospectableEntityWrapper(RestEntityType type) throws Exception {
        validatable = type.isValidatable();
        for (RestProperty item : RestMetaRegistryHelper.getAllProperties(type).values()) {
            properties.add(new IntrospectableEntityPropertyWrapper(item));
        }
        // REST maps come from their own registry getter, so no Map type-name check is needed here,
        // unlike the core and index constructors.
        for (RestCollection collection : RestMetaRegistryHelper.getAllCollections(type).values()) {
            collections.add(new IntrospectableEntityCollectionWrapper(collection));
        }
        for (RestMap map : RestMetaRegistryHelper.getAllMaps(type).values()) {
            maps.add(new IntrospectableEntityMapWrapper(map));
        }
        // The messages collection is appended after the registry collections when this type or any
        // ancestor has the flag set.
        if (isWithMessages(type)) {
            collections.add(new IntrospectableEntityCollectionWrapper() {
                {
                    synthetic = true;
                    id = "messages";
                    elementType = "com.evtavan.xtrip.common.rest.InformationMessage";
                    originalType = elementType;
                }
            });
        }
    }

    /**
     * Walks up the extends chain one parent at a time. It stops with false on a blank extendsId or
     * on a parent id the REST registry does not hold, since get then yields null.
     */
    static private boolean isWithMessages(RestEntityType type) {
        while (type != null) {
            if (type.isWithMessages()) {
                return true;
            }
            type = TextUtil.isBlank(type.getExtendsId()) ? null : RestMetaRegistry.get().getEntities().get(type.getExtendsId());
        }
        return false;

    }

    public Set<String> getAllFields() {
        // Sized for the total entry count; duplicate ids across the three lists collapse into one
        // element.
        Set<String> res = new HashSet<>(properties.size() + collections.size() + maps.size());
        properties.stream().map(IntrospectableEntityBaseWrapper::getId).forEach(res::add);
        collections.stream().map(IntrospectableEntityBaseWrapper::getId).forEach(res::add);
        maps.stream().map(IntrospectableEntityBaseWrapper::getId).forEach(res::add);
        return res;
    }

    public final List<IntrospectableEntityPropertyWrapper> properties = new ArrayList<>();
    public final List<IntrospectableEntityCollectionWrapper> collections = new ArrayList<>();
    public final List<IntrospectableEntityMapWrapper> maps = new ArrayList<>();
    public boolean validatable;

    /**
     * Registry order sets precedence: a name known to both the core and the REST registries always
     * gets the core description. Construction errors come back as JSONException, but an unknown
     * name throws IllegalArgumentException.
     */
    public static IntrospectableEntityWrapper create(String clasName) throws JSONException {
        EntityType et = MetaRegistryHelper.getEntityType(clasName);
        if (et != null) {
            try {
                return new IntrospectableEntityWrapper(et);
            } catch (Exception e) {
                throw new JSONException(e);
            }
        }
        RestEntityType ret = RestMetaRegistryHelper.getEntityType(clasName);
        if (ret != null) {
            try {
                return new IntrospectableEntityWrapper(ret);
            } catch (Exception e) {
                throw new JSONException(e);
            }
        }
        IndexType indexType = MetaRegistryHelper.getIndexType(clasName);
        if (indexType != null) {
            try {
                return new IntrospectableEntityWrapper(indexType);
            } catch (Exception e) {
                throw new JSONException(e);
            }
        }
        throw new IllegalArgumentException(String.format("unsupported type %s", clasName));
    }
}
