package com.evtavan.xtrip.common.format.object;

import com.evtavan.xtrip.common.Environment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Реестр объектов, свойств, привязок, обработчиков и прокси-строителей форматных данных
 */
@SuppressWarnings("unused")
public class FormatObjectsRegistry {

    /**
     * Вернуть опубликованный экземпляр {@link FormatObjectsRegistry}
     */
    public static FormatObjectsRegistry get() {
        // Throws IllegalArgumentException when no registry is published under this class.
        return Environment.getPublished(FormatObjectsRegistry.class);
    }

    // no-op lock until register() installs a real one
    private Lock lock = new Lock() {

        @Override
        public void lock() {

        }

        @Override
        public void lockInterruptibly() {

        }

        @Override
        public boolean tryLock() {
            // Always succeeds; before register() calls run without mutual exclusion.
            return true;
        }

        @Override
        public boolean tryLock(long time, TimeUnit unit) {
            return true;
        }

        @Override
        public void unlock() {

        }

        @Override
        public Condition newCondition() {
            return null;
        }
    };
    /**
     * Primary maps, keyed by each item's own id. The link maps below are derived from them and
     * rebuilt only by register().
     */
    private final Map<String, FormatObject> objects = new HashMap<>();
    private final Map<String, FormatObjectProperty> properties = new HashMap<>();
    /**
     * Object id to property ids. Filled only by register(); add and remove calls do not update it.
     */
    private final Map<String, Set<String>> object2properties = new HashMap<>();
    private final Map<String, FormatObjectBinder> binders = new HashMap<>();
    private final Map<String, Set<String>> object2binders = new HashMap<>();
    private final Map<String, FormatObjectPropertyHandler> handlers = new HashMap<>();
    /**
     * One handler per property; when two handlers name the same property, the last one visited
     * replaces the other.
     */
    private final Map<String, String> property2handler = new HashMap<>();
    private final Map<String, FormatObjectProxyBuilder> proxyBuilders = new HashMap<>();
    /**
     * One proxy builder per object; a later builder for the same object id replaces an earlier
     * one.
     */
    private final Map<String, String> object2proxyBuilder = new HashMap<>();

    /**
     * Вернуть коллекцию зарегистрированных объектов
     */
    public Collection<FormatObject> getObjects() {
        lock.lock();
        try {
            // Read-only copy taken under the lock; later additions and removals do not show
            // through it.
            return Collections.unmodifiableCollection(new ArrayList<>(objects.values()));
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Вернуть объект формата по его идентификатору
     *
     * @param objectId идентификатор объекта формата
     * @return объект формата или null (если не найден)
     */
    public FormatObject getObject(String objectId) {
        // A null id returns null without taking the lock.
        if (objectId == null) {
            return null;
        }
        lock.lock();
        try {
            return objects.get(objectId);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Вернуть идентификаторы свойств объекта формата по его идентификатору
     *
     * @param objectId идентификатор объекта формата
     * @return идентификаторы свойств объекта формата или пустая коллекция (если объект формата не найден)
     */
    public Collection<String> getObjectProperties(String objectId) {
        if (objectId == null) {
            return Collections.emptySet();
        }
        lock.lock();
        try {
            Set<String> propertyIds = object2properties.get(objectId);
            // An unknown object id gives an empty, immutable collection rather than null.
            if (propertyIds == null) {
                return Collections.emptyList();
            }
            return Collections.unmodifiableCollection(new ArrayList<>(propertyIds));
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Вернуть идентификаторы привязок объекта формата по его идентификатору
     *
     * @param objectId идентификатор объекта формата
     * @return идентификаторы привязок объекта формата или пустая коллекция (если объект формата не найден)
     */
    public Collection<String> getObjectBinders(String objectId) {
        if (objectId == null) {
            return Collections.emptySet();
        }
        lock.lock();
        try {
            Set<String> binderIds = object2binders.get(objectId);
            if (binderIds == null) {
                return Collections.emptyList();
            }
            return Collections.unmodifiableCollection(new ArrayList<>(binderIds));
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Возвращает идентификатор прокси-строителя объекта формата по его идентификатору
     *
     * @param objectId идентификатор объекта формата
     * @return идентификатор прокси-строителя объекта формата или null (если не найден)
     */
    public String getObjectProxyBuilder(String objectId) {
        if (objectId == null) {
            return null;
        }
        lock.lock();
        try {
            return object2proxyBuilder.get(objectId);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Зарегистрировать объект формата
     *
     * @param object регистрируемый объект формата
     * @throws IllegalArgumentException, если объект с таким же идентификатором уже зарегистрирован
     */
    public void addObject(FormatObject object) {
        // A null object or null id is ignored silently instead of throwing.
        if (object == null || object.getId() == null) {
            return;
        }
        lock.lock();
        try {
            // Duplicate ids are rejected. To replace an item, remove it first; register() must
            // then run again to refresh the links.
            if (objects.get(object.getId()) != null) {
                throw new IllegalArgumentException(String.format("object with id %s already added", object.getId()));
            }
            objects.put(object.getId(), object);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Исключить из регистра объект формата
     *
     * @param object исключаемый объект формата
     */
    public void removeObject(FormatObject object) {
        if (object == null || object.getId() == null) {
            return;
        }
        lock.lock();
        try {
            // Links that name this id stay in the link maps until the next register().
            objects.remove(object.getId());
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Вернуть коллекцию зарегистрированных свойств
     */
    public Collection<FormatObjectProperty> getProperties() {
        lock.lock();
        try {
            return Collections.unmodifiableCollection(new ArrayList<>(properties.values()));
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Вернуть свойство по его идентификатору
     *
     * @param propertyId идентификатор свойства
     * @return свойство объекта формата или null (если не найдено)
     */
    public FormatObjectProperty getProperty(String propertyId) {
        if (propertyId == null) {
            return null;
        }
        lock.lock();
        try {
            return properties.get(propertyId);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Возвращает идентификатор обработчика свойства по идентификатору свойства
     *
     * @param propertyId идентификатор свойства
     * @return идентификатор обработчика свойства или null (если не найден)
     */
    public String getPropertyHandler(String propertyId) {
        if (propertyId == null) {
            return null;
        }
        lock.lock();
        try {
            return property2handler.get(propertyId);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Зарегистрировать свойство
     *
     * @param property регистрируемое свойство
     */
    public void addProperty(FormatObjectProperty property) {
        if (property == null || property.getId() == null) {
            return;
        }
        lock.lock();
        try {
            if (properties.get(property.getId()) != null) {
                throw new IllegalArgumentException(String.format("property with id %s already added", property.getId()));
            }
            properties.put(property.getId(), property);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Исключить из регистра свойство
     *
     * @param property исключаемое свойство
     */
    public void removeProperty(FormatObjectProperty property) {
        if (property == null || property.getId() == null) {
            return;
        }
        lock.lock();
        try {
            properties.remove(property.getId());
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Вернуть коллекцию зарегистрированных привязок
     */
    public Collection<FormatObjectBinder> getBinders() {
        lock.lock();
        try {
            return Collections.unmodifiableCollection(new ArrayList<>(binders.values()));
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Вернуть привязку по ее идентификатору
     *
     * @param binderId идентификатор привязки
     * @return привязка объекта формата или null (если не найдена)
     */
    public FormatObjectBinder getBinder(String binderId) {
        if (binderId == null) {
            return null;
        }
        lock.lock();
        try {
            return binders.get(binderId);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Зарегистрировать привязку
     *
     * @param binder регистрируемая привязка
     */
    public void addBinder(FormatObjectBinder binder) {
        if (binder == null || binder.getId() == null) {
            return;
        }
        lock.lock();
        try {
            if (binders.get(binder.getId()) != null) {
                throw new IllegalArgumentException(String.format("binder with id %s already added", binder.getId()));
            }
            binders.put(binder.getId(), binder);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Исключить из регистра привязку
     *
     * @param binder исключаемая привязка
     */
    public void removeBinder(FormatObjectBinder binder) {
        if (binder == null || binder.getId() == null) {
            return;
        }
        lock.lock();
        try {
            binders.remove(binder.getId());
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Вернуть коллекцию зарегистрированных обработчиков свойств объекта формата
     */
    public Collection<FormatObjectPropertyHandler> getHandlers() {
        lock.lock();
        try {
            return Collections.unmodifiableCollection(new ArrayList<>(handlers.values()));
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Вернуть обработчик свойства объекта формата по его идентификатору
     *
     * @param handlerId идентификатор обработчика
     * @return обработчик свойства объекта формата или null, если не найден
     */
    public FormatObjectPropertyHandler getHandler(String handlerId) {
        if (handlerId == null) {
            return null;
        }
        lock.lock();
        try {
            return handlers.get(handlerId);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Зарегистрировать обработчик свойства объекта формата
     *
     * @param handler регистрируемый обработчик
     */
    public void addHandler(FormatObjectPropertyHandler handler) {
        if (handler == null || handler.getId() == null) {
            return;
        }
        lock.lock();
        try {
            if (handlers.get(handler.getId()) != null) {
                throw new IllegalArgumentException(String.format("handler with id %s already added", handler.getId()));
            }
            handlers.put(handler.getId(), handler);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Исключить из регистра обработчик свойства
     *
     * @param handler исключаемый обработчик свойства объекта формата
     */
    public void removeHandler(FormatObjectPropertyHandler handler) {
        if (handler == null || handler.getId() == null) {
            return;
        }
        lock.lock();
        try {
            handlers.remove(handler.getId());
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Вернуть коллекцию зарегистрированных прокси-строителей
     */
    public Collection<FormatObjectProxyBuilder> getProxyBuilders() {
        lock.lock();
        try {
            return Collections.unmodifiableCollection(new ArrayList<>(proxyBuilders.values()));
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Вернуть прокси-строитель по его идентификатору
     *
     * @param proxyBuilderId идентификатор прокси-строителя
     * @return прокси-строитель или null (если не найден)
     */
    public FormatObjectProxyBuilder getProxyBuilder(String proxyBuilderId) {
        if (proxyBuilderId == null) {
            return null;
        }
        lock.lock();
        try {
            return proxyBuilders.get(proxyBuilderId);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Зарегистрировать прокси-строитель
     *
     * @param proxyBuilder регистрируемый прокси-строитель
     */
    public void addProxyBuilder(FormatObjectProxyBuilder proxyBuilder) {
        if (proxyBuilder == null || proxyBuilder.getId() == null) {
            return;
        }
        lock.lock();
        try {
            if (proxyBuilders.get(proxyBuilder.getId()) != null) {
                throw new IllegalArgumentException(String.format("proxy builder with id %s already added", proxyBuilder.getId()));
            }
            proxyBuilders.put(proxyBuilder.getId(), proxyBuilder);
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Исключить из регистра прокси-строитель
     *
     * @param proxyBuilder исключаемый прокси-строитель
     */
    public void removeProxyBuilder(FormatObjectProxyBuilder proxyBuilder) {
        if (proxyBuilder == null || proxyBuilder.getId() == null) {
            return;
        }
        lock.lock();
        try {
            proxyBuilders.remove(proxyBuilder.getId());
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Построить связи объектов со свойствами, привязками и прокси-строителями, а свойств с обработчиками
     */
    public void register() {
        Lock registerLock = lock;
        registerLock.lock();
        try {
            // Rebuilds every link from scratch, so repeated calls do not pile up stale entries.
            object2properties.clear();
            object2binders.clear();
            property2handler.clear();
            object2proxyBuilder.clear();
            // Links are made even when the referenced object id was never added; existence is not
            // checked.
            for (FormatObjectProperty property : properties.values()) {
                registerProperty(property.getObjectId(), property.getId());
            }
            for (FormatObjectBinder binder : binders.values()) {
                registerBinder(binder.getObjectId(), binder.getId());
            }
            for (FormatObjectPropertyHandler handler : handlers.values()) {
                registerHandler(handler.getPropertyId(), handler.getId());
            }
            for (FormatObjectProxyBuilder proxyBuilder : proxyBuilders.values()) {
                registerProxyBuilder(proxyBuilder.getObjectId(), proxyBuilder.getId());
            }
            // From here on every accessor uses this fair lock. Links must therefore be built before
            // concurrent access begins. A second register() keeps the lock already installed.
            if (!(lock instanceof ReentrantLock)) {
                lock = new ReentrantLock(true);
            }
        }
        finally {
            registerLock.unlock();
        }
    }


    private void registerProperty(String objectId, String propertyId) {
        if (objectId == null || propertyId == null) {
            return;
        }
        // During the first register() this is the no-op lock.
        lock.lock();
        try {
            Set<String> propertyIds = object2properties.get(objectId);
            if (propertyIds == null) {
                propertyIds = new HashSet<>();
                object2properties.put(objectId, propertyIds);
            }
            // A set, so registering the same property twice keeps a single id.
            propertyIds.add(propertyId);
        }
        finally {
            lock.unlock();
        }
    }

    private void registerBinder(String objectId, String binderId) {
        if (objectId == null || binderId == null) {
            return;
        }
        lock.lock();
        try {
            Set<String> binderIds = object2binders.get(objectId);
            if (binderIds == null) {
                binderIds = new HashSet<>();
                object2binders.put(objectId, binderIds);
            }
            binderIds.add(binderId);
        }
        finally {
            lock.unlock();
        }
    }

    private void registerHandler(String propertyId, String handlerId) {
        if (propertyId == null || handlerId == null) {
            return;
        }
        lock.lock();
        try {
            // put overwrites, so only the last handler visited for a property id remains.
            property2handler.put(propertyId, handlerId);
        }
        finally {
            lock.unlock();
        }
    }

    private void registerProxyBuilder(String objectId, String proxyBuilderId) {
        if (objectId == null || proxyBuilderId == null) {
            return;
        }
        lock.lock();
        try {
            // put overwrites, so only the last builder visited for an object id remains.
            object2proxyBuilder.put(objectId, proxyBuilderId);
        }
        finally {
            lock.unlock();
        }
    }
}
