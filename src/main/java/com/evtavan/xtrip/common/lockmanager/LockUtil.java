package com.evtavan.xtrip.common.lockmanager;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.incidents.IncidentsHelper;
import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.asset.AssetsStorage;
import com.evtavan.xtrip.common.model.entity.EntityStorage;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageActualizeParameters;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageLoadParameters;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Every overload builds a key and ends in one of the two lock(String, long, TimeUnit, body, fail)
 * methods. The overloads without a timeout wait 30 minutes, then throw TimeoutException carrying
 * the key.
 */
public final class LockUtil {
    private LockUtil() {
        // Throws so that even reflective instantiation fails.
        throw new RuntimeException("don't do this");
    }

    /**
     * Body types whose checked exception E passes through lock() unchanged, so callers catch the
     * body's own exception type rather than Exception.
     */
    @FunctionalInterface
    public static interface RunnableWithParameterAndException<P, E extends Exception> {
        void run(P param) throws E;
    }

    @FunctionalInterface
    public static interface CallableWithParameterAndException<P, V, E extends Exception> {
        V call(P param) throws E;
    }

    @FunctionalInterface
    public static interface RunnableWithException<E extends Exception> {
        void run() throws E;
    }

    @FunctionalInterface
    public static interface CallableWithException<V, E extends Exception> {
        V call() throws E;
    }

    /**
     * Holder idiom: the manager is looked up once, lazily and thread-safely, on first use outside
     * tests.
     */
    private static class Holder {
        public final static LockManager INSTANCE =
                Environment.getPublished(LockManager.class);
    }

    public static LockManager getLockManager() {
        // In tests the manager is looked up on every call, so a test can publish its own. Holder
        // is then never loaded.
        if (!Environment.isTest()) {
            return Holder.INSTANCE;
        } else {
            return Environment.getPublished(LockManager.class);
        }
    }

    /**
     * Получить строку блокировки сущности xtrip
     * @param uid идентификатор сущности
     * @param cls класс сущности
     * @param tag метка блокировки
     * @return строку блокировки, в случае невалидности параметров будет {@link RuntimeException}
     */
    public static String getLockKey(String uid, Class<?> cls, String tag) {
        // A null tag falls back to the default tag. A null uid or cls throws NullPointerException.
        return new LockKeyBuilder(uid, cls).tag(tag).build();
    }

    /**
     * Получить строку блокировки сущности xtrip
     * @param uid идентификатор сущности
     * @param type тип сущности
     * @return строку блокировки, в случае невалидности параметров будет {@link RuntimeException}
     */
    public static String getLockKey(String uid, Class<?> type) {
        return getLockKey(uid, type, null);
    }

    /**
     * Получить строку блокировки сущности xtrip
     * @param reference ссылка на сущность
     * @param tag метка блокировки
     * @return строку блокировки, в случае невалидности параметров будет {@link RuntimeException}
     */
    public static String getLockKey(EntityReference<?> reference, String tag) {
        // A null reference throws NullPointerException here, before the builder's own checks.
        return getLockKey(reference.getUid(), reference.getType(), tag);
    }

    /**
     * Получить строку блокировки сущности xtrip
     * @param reference ссылка на сущность
     * @return строку блокировки, в случае невалидности параметров будет {@link RuntimeException}
     */
    public static String getLockKey(EntityReference<?> reference) {
        return getLockKey(reference, null);
    }

    /**
     * Получить строку блокировки сущности xtrip
     * @param entity контейнер сущности
     * @param tag метка блокировки
     * @return строку блокировки, в случае невалидности параметров будет {@link RuntimeException}
     */
    public static String getLockKey(EntityContainer<?> entity, String tag) {
        return getLockKey(entity.getUid(), entity.getEntityType(), tag
        );
    }

    /**
     * Получить строку блокировки сущности xtrip
     * @param entity контейнер сущности
     * @return строку блокировки, в случае невалидности параметров будет {@link RuntimeException}
     */
    public static String getLockKey(EntityContainer<?> entity) {
        return getLockKey(entity, null);
    }

    /**
     * Получить строку блокировки сущности xtrip
     * @param asset справочник
     * @param tag метка блокировки
     * @return строку блокировки, в случае невалидности параметров будет {@link RuntimeException}
     */
    public static String getLockKey(BaseAsset asset, String tag) {
        // Keyed by the asset's runtime class, as in LockKeyBuilder.
        return getLockKey(asset.getUid(), asset.getClass(), tag
        );
    }

    /**
     * Получить строку блокировки сущности xtrip
     * @param asset справочник
     * @return строку блокировки, в случае невалидности параметров будет {@link RuntimeException}
     */
    public static String getLockKey(BaseAsset asset) {
        return getLockKey(asset, null);
    }

    /**
     * @param e ошибка ожидания
     * @param lockKey лок
     * @return ошибка ожидания
     */
    private static TimeoutException addContext(TimeoutException e, String lockKey) {
        // Adds the key as a "lock" context stack element so the timeout report shows which key was
        // contended. Returns the same instance so it can be thrown inline.
        IncidentsHelper.addStackTraceElement(e,
                IncidentsHelper.getContextStackTraceElement("lock", lockKey));
        return e;
    }

    //methods of lock with body

    /**
     * Блокировка задача с указанием ключа блокировки 
     * 
     * @param lockKey ключ блокировки
     * @param body тело возвращающее результат
     * @param <V> тип результата
     * @param <E> тип ошибки при исполении
     * @return результат выполнения тела
     * @throws E тип исключения выброоËенный при исполнении тела
     * @throws InterruptedException если поток был остановлен
     * @throws TimeoutException if lock no be catched for 30 minutes
     * should use timeout
     */
    public static <V, E extends Exception> V lock(String lockKey, CallableWithException<V, E> body
                                             ) throws E, InterruptedException, TimeoutException {
        // The fail callback throws instead of returning, which makes E2 a TimeoutException. Its
        // return value is never used.
        return lock(lockKey, 30, TimeUnit.MINUTES, body, () -> {
            throw addContext(new TimeoutException("unable to get lock (timeout)"), lockKey);
        });
    }

    /**
     * Uses the default tag, so this shares a lock with lock(uid, cls, ...) for the same uid and
     * type.
     */
    public static <V, T extends BaseEntity, E extends Exception> V lock(EntityReference<T> entity, CallableWithException<V, E> body) throws E, InterruptedException, TimeoutException {
        return lock(getLockKey(entity), body);
    }

    public static <V, T extends BaseEntity, E extends Exception> V lock(EntityContainer<T> entity, CallableWithException<V, E> body
    ) throws E, InterruptedException, TimeoutException {
        return lock(getLockKey(entity), body);
    }

    /**
     * The key uses the asset's runtime class, not T.
     */
    public static <V, T extends BaseAsset, E extends Exception> V lock(T entity, CallableWithException<V, E> body
    ) throws E, InterruptedException, TimeoutException {
        return lock(getLockKey(entity), body);
    }

    /**
     * Блокировка задача с указанием класса блокировки
     *
     * @param uid идентификатор сущности
     * @param cls класс сущности
     * @param body тело возращающее результат
     * @param <V> тип результата
     * @param <E> тип ошибки при исполении
     * @return результат выполнения тела
     * @throws E тип исключения выброоËенный при исполнении тела
     * @throws InterruptedException если поток был остановлен
     * @throws TimeoutException *see&* {@link #lock(String, CallableWithException)}
     */
    public static <V, E extends Exception> V lock(String uid, Class<?> cls, CallableWithException<V, E> body
                                             ) throws E, InterruptedException, TimeoutException {
        return lock(getLockKey(uid, cls), body);
    }

    /**
     * Loads with caches bypassed, so the body sees the state left by the previous lock holder
     * rather than a copy cached before the lock was taken.
     */
    private static EntityStorageLoadParameters getResolveParams(){
        return new EntityStorageActualizeParameters()
                .noCache()
                .context("irrelevance-tolerant-query", Boolean.FALSE)
                .context(EntityStorage.NO_PHYSICAL_STORAGE_CACHE, Boolean.TRUE);
    }


    /**
     * Блокировка задача с указанием ссылки сущности
     *
     * @param ref ссылка на сущность
     * @param body тело возращающее результат
     * @param <V> тип результата
     * @param <T> тип сущности
     * @param <E> тип ошибки при исполении
     * @return результат выполнения тела
     * @throws E тип исключения выброоËенный при исполнении тела
     * @throws InterruptedException если поток был остановлен
     * @throws TimeoutException *see&* {@link #lock(String, CallableWithException)}
     */
    public static <V, T extends BaseEntity, E extends Exception> V lock(EntityReference<T> ref,
                                                             CallableWithParameterAndException<EntityContainer<T>, V, E> body
                                             ) throws E, InterruptedException, TimeoutException {
        // Resolution runs inside the lambda, so only after the lock is held. A failure there still
        // releases the lock.
        return lock(getLockKey(ref), () ->
                body.call(EntityStorage.get().resolve(ref, getResolveParams())));
    }

    /**
     * Блокировка задача с указанием контейнера сущности
     *
     * @param entity контейнер сущности
     * @param body тело возващающее результат
     * @param <V> тип результата
     * @param <T> тип сущности контейнера
     * @param <E> тип ошибки при исполении
     * @return результат выполнения тела
     * @throws E тип исключения выброоËенный при исполнении тела
     * @throws InterruptedException если поток был остановлен
     * @throws TimeoutException *see&* {@link #lock(String, CallableWithException)}
     */
    public static <V, T extends BaseEntity, E extends Exception> V lock(
            EntityContainer<T> entity, CallableWithParameterAndException<EntityContainer<T>, V, E> body
                                             ) throws E, InterruptedException, TimeoutException {
        // Only the reference is used. The body gets a freshly resolved container, never the one
        // passed in, so unsaved changes in that one are not seen.
        return lock(entity.toReference(), body);
    }

    /**
     * Блокировка задача с указанием справочника
     *
     * @param entity справочник
     * @param body тело возращающее результат
     * @param <V> тип результата
     * @param <T> тип сущности контейнера
     * @param <E> тип ошибки при исполении
     * @return результат выполнения тела
     * @throws E тип исключения выброоËенный при исполнении тела
     * @throws InterruptedException если поток был остановлен
     * @throws TimeoutException *see&* {@link #lock(String, CallableWithException)}
     */
    public static <V, T extends BaseAsset, E extends Exception> V lock(T entity, CallableWithParameterAndException<T, V, E> body
                                             ) throws E, InterruptedException, TimeoutException {
        // The asset is reloaded by runtime class and uid under the lock. The passed instance
        // serves only to build the key.
        return lock(getLockKey(entity), () ->
                body.call(AssetsStorage.get().load((Class<T>) entity.getClass(), entity.getUid())));
    }

    /**
     * Блокировка задача с указанием комбинации идентификатора и типа справочника 
     *
     * @param uid идентификатор сущности
     * @param cls класс сущности
     * @param body тело возращающее результат
     * @param <V> тип результата
     * @param <T> тип сущности контейнера
     * @param <E> тип ошибки при исполении
     * @return результат выполнения тела
     * @throws E тип исключения выброоËенный при исполнении тела
     * @throws InterruptedException если поток был остановлен
     * @throws TimeoutException *see&* {@link #lock(String, CallableWithException)}
     */
    public static <V, T extends BaseAsset, E extends Exception> V lock(String uid, Class<T> cls,
                                                              CallableWithParameterAndException<T, V, E> body)
                                                                           throws E, InterruptedException, TimeoutException {
        // Key and load both use cls, so cls must be the asset's exact class to share a lock with
        // the instance-based overloads.
        return lock(getLockKey(uid, cls), () ->
                body.call(AssetsStorage.get().load(cls, uid)));
    }

    //methods of lock with runnable 

    /**
     * Блокировка задачи без результата по ключу блокировки
     *
     * @throws TimeoutException if lock no be catched for 30 minutes
     * should use timeout
     */
    public static <E extends Exception> void lock(String lockKey, RunnableWithException<E> body
                                        ) throws E, InterruptedException, TimeoutException {
        // Same 30-minute wait and TimeoutException as the value-returning form.
        lock(lockKey, 30, TimeUnit.MINUTES, body, () -> {
            throw addContext(new TimeoutException("unable to get lock (timeout)"), lockKey);
        });
    }

    public static <T extends BaseEntity, E extends Exception> void lock(EntityReference<T> entity,
                                                             RunnableWithException<E> body)
                                             throws E, InterruptedException, TimeoutException {
        lock(getLockKey(entity), body);
    }

    public static <T extends BaseEntity, E extends Exception> void lock(EntityContainer<T> entity,
                                                             RunnableWithException<E> body
                                             ) throws E, InterruptedException, TimeoutException {
        lock(getLockKey(entity), body);
    }

    public static <T extends BaseAsset, E extends Exception> void lock(T entity,
                                                            RunnableWithException<E> body
                                             ) throws E, InterruptedException, TimeoutException {
        lock(getLockKey(entity), body);
    }

    public static <E extends Exception> void lock(String uid, Class<?> cls, RunnableWithException<E> body
                                        ) throws E, InterruptedException, TimeoutException {
        lock(getLockKey(uid, cls), body);
    }

    public static <T extends BaseEntity, E extends Exception> void lock(EntityReference<T> entity,
                                                             RunnableWithParameterAndException<EntityContainer<T>, E> body
                                             ) throws E, InterruptedException, TimeoutException {
        // The entity is resolved after the lock is acquired, with the same uncached parameters.
        lock(getLockKey(entity), () -> {
            body.run(EntityStorage.get().resolve(entity, getResolveParams()));
        });
    }

    public static <T extends BaseEntity, E extends Exception> void lock(EntityContainer<T> entity,
                                                             RunnableWithParameterAndException<EntityContainer<T>, E> body
                                             ) throws E, InterruptedException, TimeoutException {
        lock(entity.toReference(), body);
    }

    public static <T extends BaseAsset, E extends Exception> void lock(T entity,
                                                            RunnableWithParameterAndException<T, E> body
                                             ) throws E, InterruptedException, TimeoutException {
        lock(getLockKey(entity), () ->
                body.run(AssetsStorage.get().load((Class<T>) entity.getClass(), entity.getUid()))
        );
    }

    public static <T extends BaseAsset, E extends Exception> void lock(String uid, Class<T> cls,
                                                         RunnableWithParameterAndException<T, E> body
                                             ) throws E, InterruptedException, TimeoutException {
        lock(getLockKey(uid, cls), () ->
                body.run(AssetsStorage.get().load(cls, uid))
        );
    }

    //methods of lock with defer 

    /**
     * Выполняет body под блокировкой, если её удалось получить за указанное время,
     * иначе выполняет fail.
     */
    public static <E extends Exception, E2 extends Exception> void lock(String lockKey, long time, TimeUnit unit,
                                                             RunnableWithException<E> body,
                                                             RunnableWithException<E2> fail)
                                             throws E, E2, InterruptedException {
        // try-with-resources closes the handle after unlock, or after fail. unlock runs only when
        // tryLock succeeded, even if body throws. fail runs without the lock held. An interrupt
        // while waiting propagates as InterruptedException, and neither callback runs.
        try (var lock = getLockManager().getLock(lockKey)) {
            // Per the Lock contract, a time of zero or less does not wait at all.
            if (lock.tryLock(time, unit)) {
                try {
                    body.run();
                } finally {
                    lock.unlock();
                }
            } else {
                fail.run();
            }
        }
    }

    public static <T extends BaseEntity, E extends Exception, E2 extends Exception> void lock(
            EntityReference<T> entity, long time, TimeUnit unit, RunnableWithException<E> body,
            RunnableWithException<E2> fail
                                             ) throws E, E2, InterruptedException {
        // With an explicit timeout no TimeoutException is declared. A timed-out wait only runs
        // fail.
        lock(getLockKey(entity), time, unit, body, fail);
    }

    public static <T extends BaseEntity, E extends Exception, E2 extends Exception> void lock(
            EntityContainer<T> entity, long time, TimeUnit unit, RunnableWithException<E> body,
            RunnableWithException<E2> fail
                                             ) throws E, E2, InterruptedException {
        lock(getLockKey(entity), time, unit, body, fail);
    }

    public static <T extends BaseAsset, E extends Exception, E2 extends Exception> void lock(T entity,
                                                                              long time,
                                                                              TimeUnit unit,
                                                                              RunnableWithException<E> body,
                                                                              RunnableWithException<E2> fail
                                             ) throws E, E2, InterruptedException {
        lock(getLockKey(entity), time, unit, body, fail);
    }

    public static <E extends Exception, E2 extends Exception> void lock(String uid, Class<?> cls,
                                                          long time, TimeUnit unit, RunnableWithException<E> body,
                                                          RunnableWithException<E2> fail
                                             ) throws E, E2, InterruptedException {
        lock(getLockKey(uid, cls), time, unit, body, fail);
    }

    public static <T extends BaseEntity, E extends Exception, E2 extends Exception> void lock(
            EntityReference<T> entity, long time, TimeUnit unit,
            RunnableWithParameterAndException<EntityContainer<T>, E> body, RunnableWithException<E2> fail
                                             ) throws E, E2, InterruptedException {
        // Resolution happens only on success, so fail never triggers a load.
        lock(getLockKey(entity), time, unit, () ->
                body.run(EntityStorage.get().resolve(entity, getResolveParams()))
                , fail);
    }

    public static <T extends BaseEntity, E extends Exception, E2 extends Exception> void lock(
            EntityContainer<T> entity, long time, TimeUnit unit,
            RunnableWithParameterAndException<EntityContainer<T>, E> body, RunnableWithException<E2> fail
                                             ) throws E, E2, InterruptedException {
        lock(entity.toReference(), time, unit, body, fail);
    }

    public static <T extends BaseAsset, E extends Exception, E2 extends Exception> void lock(T entity,
                                                                              long time,
                                                                              TimeUnit unit,
                                                                              RunnableWithParameterAndException<T, E> body,
                                                                              RunnableWithException<E2> fail
                                             ) throws E, E2, InterruptedException {
        // The asset is reloaded under the lock only when it was acquired.
        lock(getLockKey(entity), time, unit,
                () -> body.run(AssetsStorage.get().load((Class<T>) entity.getClass(), entity.getUid())),
                fail);
    }

    public static <T extends BaseAsset, E extends Exception, E2 extends Exception> void lock(String uid,
                                                                                 Class<T> cls,
                                                                                 long time,
                                                                                 TimeUnit unit,
                                                                                 RunnableWithParameterAndException<T, E> body,
                                                                                 RunnableWithException<E2> fail
                                             ) throws E, E2, InterruptedException {
        lock(getLockKey(uid, cls), time, unit,
                () -> body.run(AssetsStorage.get().load(cls, uid)),
                fail);
    }

    //methods of lock with defer and callable 
    
    /**
     * Возвращает результат body, выполненного под блокировкой, если её удалось получить
     * за указанное время, иначе результат fail.
     */
    public static <V, E extends Exception, E2 extends Exception> V lock(String lockKey, long time, TimeUnit unit,
                                                                CallableWithException<V, E> body,
                                                                CallableWithException<V, E2> fail)
                                                throws E, E2, InterruptedException {
        // Same acquisition rules as the void form. The result is body's value, or fail's value on
        // timeout.
        try (var lock = getLockManager().getLock(lockKey)) {
            if (lock.tryLock(time, unit)) {
                try {
                    return body.call();
                } finally {
                    lock.unlock();
                }
            } else {
                return fail.call();
            }
        }
    }

    public static <V, T extends BaseEntity, E extends Exception, E2 extends Exception> V lock(
            EntityReference<T> entity, long time, TimeUnit unit, CallableWithException<V, E> body,
            CallableWithException<V, E2> fail
                                                  ) throws E, E2, InterruptedException {
        return lock(getLockKey(entity), time, unit, body, fail);
    }

    public static <V, T extends BaseEntity, E extends Exception, E2 extends Exception> V lock(
            EntityContainer<T> entity, long time, TimeUnit unit, CallableWithException<V, E> body,
            CallableWithException<V, E2> fail
                                                  ) throws E, E2, InterruptedException {
        return lock(getLockKey(entity), time, unit, body, fail);
    }

    public static <V, T extends BaseAsset, E extends Exception, E2 extends Exception> V lock(T entity, long time,
                                                                                   TimeUnit unit,
                                                                                   CallableWithException<V, E> body,
                                                                                   CallableWithException<V, E2> fail
                                                  ) throws E, E2, InterruptedException {
        return lock(getLockKey(entity), time, unit, body, fail);
    }

    public static <V, E extends Exception, E2 extends Exception> V lock(String uid, Class<?> cls, long time,
                                                               TimeUnit unit, CallableWithException<V, E> body,
                                                               CallableWithException<V, E2> fail)
                                                              throws E, E2, InterruptedException {
        return lock(getLockKey(uid, cls), time, unit, body, fail);
    }

    public static <V, T extends BaseEntity, E extends Exception, E2 extends Exception> V lock(
            EntityReference<T> entity, long time, TimeUnit unit,
            CallableWithParameterAndException<EntityContainer<T>, V, E> body,
            CallableWithException<V, E2> fail) throws E, E2, InterruptedException {
        // The container is resolved uncached, inside the lock, before body is called.
        return lock(getLockKey(entity), time, unit, () ->
                body.call(EntityStorage.get().resolve(entity, getResolveParams()))
                , fail);
    }

    public static <V, T extends BaseEntity, E extends Exception, E2 extends Exception> V lock(
            EntityContainer<T> entity, long time, TimeUnit unit,
            CallableWithParameterAndException<EntityContainer<T>, V, E> body, CallableWithException<V, E2> fail
                                                  ) throws E, E2, InterruptedException {
        // Delegates through a reference, so the passed container's in-memory state never reaches
        // body.
        return lock(entity.toReference(), time, unit, body, fail);
    }

    public static <V, T extends BaseAsset, E extends Exception, E2 extends Exception> V lock(T entity,
                                                                                 long time, TimeUnit unit,
                                                                                 CallableWithParameterAndException<T, V, E> body,
                                                                                 CallableWithException<V, E2> fail
                                                  ) throws E, E2, InterruptedException {
        return lock(getLockKey(entity), time, unit,
                () -> body.call(AssetsStorage.get().load((Class<T>) entity.getClass(), entity.getUid())),
                fail);
    }

    public static <V, T extends BaseAsset, E extends Exception, E2 extends Exception> V lock(String uid,
                                                                                   Class<T> cls,
                                                                                   long time,
                                                                                   TimeUnit unit,
                                                                                   CallableWithParameterAndException<T, V, E> body,
                                                                                   CallableWithException<V, E2> fail
                                                  ) throws E, E2, InterruptedException {
        return lock(getLockKey(uid, cls), time, unit,
                () -> body.call(AssetsStorage.get().load(cls, uid)),
                fail);
    }

}
