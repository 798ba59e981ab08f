/*
 * Walks an object graph depth-first and refreshes the references it reaches. Dictionary references
 * get their caption from the dictionary cache, nested entity references are resolved to fill a
 * missing caption, and plain entity references go to the published EntityStorage with this
 * instance's parameters. The public actualize(Object) is the single entry point and dispatcher:
 * arrays, iterables, maps, registry-described entities and dictionaries, and rule sets are
 * descended into by calling it again for each child. An identity map shared by all calls of one
 * instance records visited objects, so cycles terminate and a reused instance skips anything it
 * has already seen.
 */
package com.evtavan.xtrip.common.model.entity;

import com.evtavan.xtrip.common.meta.DictionaryProperty;
import com.evtavan.xtrip.common.meta.DictionaryType;
import com.evtavan.xtrip.common.meta.EntityCollection;
import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.MetaRegistryHelper;
import com.evtavan.xtrip.common.meta.Property;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.Introspectable;
import com.evtavan.xtrip.common.model.NestedEntityReference;
import com.evtavan.xtrip.common.model.dict.BaseDictionary;
import com.evtavan.xtrip.common.model.dict.DictionaryCache;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageActualizeParameters;
import com.evtavan.xtrip.common.rules.RuleSet;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Актуализатор сущностей
 */
@SuppressWarnings("unchecked")
public class EntityActualizer {

    /**
     * Leaf value types that are never descended into; the isInstance check below also covers
     * subclasses, so Integer or BigDecimal stop here through Number.
     */
    private static final List<Class<?>> NON_ACTUALIZE = Collections.unmodifiableList(Arrays.asList(new Class<?>[] { String.class,
            Number.class, Date.class, Currency.class, Locale.class }));

    /**
     * The graph map is used only as an identity set, so its values carry no meaning and only
     * containsKey matters.
     */
    private static final Object EMPTY = null;

    /**
     * Identity rather than equals: two equal but distinct objects are both visited, while a
     * self-referencing structure stops at the second encounter.
     */
    private final Map<Object, Object> graph = new IdentityHashMap<>();
    /**
     * Defaults: uncached entities are processed and remote calls are allowed. Callers may change
     * this object through the getter before calling actualize, because both the plain and the
     * nested reference paths read it.
     */
    private final EntityStorageActualizeParameters entityStorageActualizeParameters = new EntityStorageActualizeParameters()
            .processedUncachedEntity(true).useRemoteCallIfNecessary(true);

    private EntityActualizer() {

    }

    /**
     * Получить экземпляр
     * 
     * @return экземпляр
     */
    public static EntityActualizer newInstance() {
        // Each call gives a fresh visited-set, so a new instance is needed to revisit objects
        // already seen by an earlier instance.
        return new EntityActualizer();
    }

    /**
     * Получить параметры актуализации
     * 
     * @return параметры
     */
    public EntityStorageActualizeParameters getEntityStorageActualizeParameters() {
        return entityStorageActualizeParameters;
    }

    /**
     * Актуализировать объект
     * 
     * @param obj объект
     */
    public void actualize(Object obj) {
        if (Objects.isNull(obj)) {
            return;
        }
        final Class<?> objCls = obj.getClass();
        // Enum constants hold no references to refresh and are skipped.
        if (objCls.isPrimitive() || objCls.isEnum()) {
            return;
        }

        for (final Class<?> nonActualize : NON_ACTUALIZE) {
            if (nonActualize.isInstance(obj)) {
                return;
            }
        }

        if (graph.containsKey(obj)) {
            return;
        }

        // The object is marked before its children are visited, so a child pointing back to it
        // returns at the containsKey check instead of recursing forever.
        graph.put(obj, EMPTY);

        // Массив
        if (objCls.isArray()) {
            final Object array = obj;
            final int arrayLength = Array.getLength(array);
            for (int i = 0; i < arrayLength; i++) {
                final Object arrayItem = Array.get(array, i);
                // Null slots are harmless because the null check at the top returns at once.
                actualize(arrayItem);
            }
            return;
        }

        // Коллекция
        if (Iterable.class.isInstance(obj)) {
            final Iterable<?> iterable = (Iterable<?>) obj;
            for (final Object item : iterable) {
                actualize(item);
            }
            return;
        }

        // Отображение
        if (Map.class.isInstance(obj)) {
            final Map<?, ?> map = (Map<?, ?>) obj;
            for (final Map.Entry<?, ?> mapEntry : map.entrySet()) {
                // Keys are walked as well as values, since either may hold references.
                actualize(mapEntry.getKey());
                actualize(mapEntry.getValue());
            }
            return;
        }

        // Ссылка на элемент справочника
        if (DictionaryReference.class.isInstance(obj)) {
            final DictionaryReference<?> dictionaryReference = (DictionaryReference<?>) obj;
            // The static type DictionaryReference selects the private overload, not this Object
            // dispatcher. The same pattern applies to the two reference branches below.
            actualize(dictionaryReference);
            return;
        }

        // Вложенная ссылка на сущность
        if (NestedEntityReference.class.isInstance(obj)) {
            // This branch is checked before the EntityReference one, so an object that is both
            // takes the nested path.
            final NestedEntityReference<?, ?> nestedEntityReference = (NestedEntityReference<?, ?>) obj;
            actualize(nestedEntityReference);
            return;
        }

        // Ссылка на сущность
        if (EntityReference.class.isInstance(obj)) {
            final EntityReference<?> entityReference = (EntityReference<?>) obj;
            actualize(entityReference);
            return;
        }

        // Объект
        if (!Introspectable.class.isInstance(obj)) {
            // Plain objects that are not Introspectable are not inspected at all.
            return;
        }
        final Introspectable introspectable = (Introspectable) obj;

        // Сущность
        final EntityType entityType = MetaRegistryHelper.getEntityType(objCls.getName());
        if (Objects.nonNull(entityType)) {
            actualize(entityType, introspectable);
            return;
        }

        // Справочник
        final DictionaryType dictionaryType = MetaRegistryHelper.getDictionaryType(objCls.getName());
        if (Objects.nonNull(dictionaryType)) {
            actualize(dictionaryType, introspectable);
            return;
        }

        // Правила
        if (obj instanceof RuleSet) {
            actualize((RuleSet) obj);
            return;
        }
    }

    /**
     * Walks the dictionary's non-final properties and then its non-nullable collections, feeding
     * each value back into the dispatcher.
     */
    private void actualize(DictionaryType dictionaryType, Introspectable introspectable) {
        final Map<String, DictionaryProperty> properties = MetaRegistryHelper.getAllProperties(dictionaryType);
        for (final Map.Entry<String, DictionaryProperty> propertyEntry : properties.entrySet()) {
            // Конечные свойства пропускаем
            if (propertyEntry.getValue().isFinalProperty()) {
                continue;
            }
            final Object value = introspectable.getValue(propertyEntry.getKey());
            actualize(value);
        }

        final Map<String, EntityCollection> collections = MetaRegistryHelper.getAllCollections(dictionaryType);
        for (final Map.Entry<String, EntityCollection> collectionEntry : collections.entrySet()) {
            // Nullable-коллекции пропускаем
            if (collectionEntry.getValue().isNullable()) {
                continue;
            }
            final Object value = introspectable.getValue(collectionEntry.getKey());
            actualize(value);
        }
    }

    /**
     * Same walk as for dictionaries but driven by entity metadata: final properties and nullable
     * collections are skipped, and everything else is recursed into.
     */
    private void actualize(EntityType entityType, Introspectable introspectable) {
        final Map<String, Property> properties = MetaRegistryHelper.getAllProperties(entityType);
        for (final Map.Entry<String, Property> propertyEntry : properties.entrySet()) {
            // Конечные свойства пропускаем
            if (propertyEntry.getValue().isFinalProperty()) {
                continue;
            }

            final Object value = introspectable.getValue(propertyEntry.getKey());
            actualize(value);
        }

        final Map<String, EntityCollection> collections = MetaRegistryHelper.getAllCollections(entityType);
        for (final Map.Entry<String, EntityCollection> collectionEntry : collections.entrySet()) {
            // Nullable-коллекции пропускаем
            if (collectionEntry.getValue().isNullable()) {
                continue;
            }

            final Object value = introspectable.getValue(collectionEntry.getKey());
            actualize(value);
        }
    }

    private void actualize(NestedEntityReference<?, ?> reference) {
        final EntityType entityType = MetaRegistryHelper.getEntityType(reference.getType().getName());
        // An uncached owning entity type is skipped only when the parameters disable processing of
        // uncached entities; with the defaults set above it proceeds.
        if (!entityType.isCached() && !entityStorageActualizeParameters.isProcessedUncachedEntity()) {
            return;
        }
        final EntityType nestedEntityType = MetaRegistryHelper.getEntityType(reference.getNestedEntityType().getName());
        // The nested type's metadata must opt in through its nested-actualize flag, otherwise
        // nothing is resolved.
        if (!nestedEntityType.isNestedActualize()) {
            return;
        }

        final BaseEntity nestedEntity = EntityStorageHelper.resolve(reference);
        // An existing caption is kept; only a missing one is filled from the resolved entity's
        // string form.
        if (reference.getCaption() == null) {
            reference.setCaption(String.valueOf(nestedEntity));
        }
    }

    private void actualize(EntityReference<?> reference) {
        // The reference returned by the storage is not used here.
        EntityStorage.get().actualize(reference, entityStorageActualizeParameters);
    }

    private void actualize(DictionaryReference<?> reference) {
        // Разрешаем ссылку, т.к. справочники тянутся из кэша
        final BaseDictionary dictionary = DictionaryCache.get().resolveReference(reference);
        if (Objects.nonNull(dictionary)) {
            // Unlike the nested case, an existing caption is overwritten whenever the dictionary
            // entry resolves.
            reference.setCaption(dictionary.toString());
        }
    }

    /**
     * All restriction values of every rule are walked first, then all result values. The cast to
     * Object routes each one through the public dispatcher.
     */
    private void actualize(RuleSet ruleSet) {
        // Условия
        ruleSet.getRules().stream().flatMap(ruleSettings -> ruleSettings.getRestrictions().stream())
                .map(rest -> rest.getValue()).forEach(value -> actualize((Object) value));

        // Результаты
        ruleSet.getRules().stream().flatMap(ruleSettings -> ruleSettings.getResults().stream())
                .map(res -> res.getValue()).forEach(value -> actualize((Object) value));
    }
}
