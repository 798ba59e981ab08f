package com.evtavan.xtrip.common.model.entity;

import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityReference;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Контейнер данных для контекста хранения
 */
public class EntityStorageContext {
    /**
     * Кэш оригинальных контейнеров сущностей
     */
    private final Map<String, EntityContainer<?>> originalContainersCache = new ConcurrentHashMap<>();

    /**
     * Кэш контейнеров сущностей
     */
    private final Map<String, EntityContainer<?>> containersCache = new ConcurrentHashMap<>();

    /**
     * Удаленные контейнеры сущностей
     */
    private final Set<EntityContainer<?>> deletedContainersCache = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Вставить во внутренний кэш пару ссылка-сущность
     * @param ref ссылка
     * @param ctr контейнер сущности
     * @param <E> тип сущности
     */
    public <E extends BaseEntity> void putContainer(
            EntityReference<E> ref,
            EntityContainer<E> ctr) {
        // Keyed by uid only: a later put for the same uid replaces the earlier container.
        // ConcurrentHashMap rejects a null uid or container with NullPointerException.
        containersCache.put(ref.getUid(), ctr);
    }

    /**
     * Получить контейнер из внутреннего кэша по ссылке
     * @param ref ссылка
     * @param <E> тип сущности
     * @return контейнер
     */
    <E extends BaseEntity> EntityContainer<E> getContainer(EntityReference<E> ref) {
        // Returns null when nothing is stored for the uid. A null uid throws NullPointerException.
        return (EntityContainer<E>) containersCache.get(ref.getUid());
    }

    /**
     * Получить все контейнеры из внутреннего кэша
     * @return все контейнеры
     */
    Collection<EntityContainer<?>> getAllContainers() {
        // Live view of the cache, not a copy. It reflects later puts.
        return containersCache.values();
    }

    /**
     * Вставить в кэш оригинальных контейнеров
     * @param ref ссылка
     * @param ctr контейнер
     * @param <E> тип сущности
     */
    <E extends BaseEntity> void putOriginalContainer(EntityReference<E> ref, EntityContainer<E> ctr) {
        // Same uid-only keying and null rules as putContainer.
        originalContainersCache.put(ref.getUid(), ctr);
    }

    /**
     * Зарегистрировать удаленный контейнер
     * @param ctr контейнер
     * @param <E> тип сущности
     */
    <E extends BaseEntity> void registerDeletedContainer(EntityContainer<E> ctr) {
        // The set relies on the container's equals and hashCode, so equal containers collapse into
        // one entry.
        deletedContainersCache.add(ctr);
    }

    /**
     * Получить оригинальный контейнер
     * @param ref ссылка
     * @param <E> тип сущности
     * @return контейнер
     */
    <E extends BaseEntity> EntityContainer<E> getOriginalContainer(EntityReference<E> ref) {
        return (EntityContainer<E>) originalContainersCache.get(ref.getUid());
    }

    /**
     * Получить все контейнеры из внутреннего кэша
     * @return все контейнеры
     */
    Map<String,EntityContainer<?>> getContainers() {
        // Returns the internal map itself. Changes made by callers alter this context.
        return containersCache;
    }

    /**
     * Получить все оригинальные контейнеры из внутреннего кэша
     * @return все оригинальные контейнеры
     */
    Map<String, EntityContainer<?>> getOriginalContainers() {
        // Returns the internal map itself, not a copy.
        return originalContainersCache;
    }

    /**
     * Получить удаленные контейнеры из внутреннего кэша
     * @return все удаленные контейнеры
     */
    Set<EntityContainer<?>> getDeletedContainers() {
        // Returns the internal set itself. Removals by callers alter this context.
        return deletedContainersCache;
    }
}
