/*
 * Runs storage operations through a DoActionCallback that can answer from a local cache or from
 * the actual storage. doAction tries the local store first when caching is on and ignoreCache is
 * false, and falls back to the actual storage when the local result is null. doWithActualStorage
 * then sets a new timestamp and pushes the result into the local store. doActionWithLock adds a
 * per-key lock shared through a static map, so on a local miss the thread that registers the lock
 * goes to the actual storage while others wait and then repeat through doAction, which checks the
 * local store again. Placeholder entity and asset objects and profiling and query-key helpers
 * complete the class.
 */
package com.evtavan.xtrip.common.model.cache.common;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.StorageException;
import com.evtavan.xtrip.common.model.profiling.Profiler;
import com.evtavan.xtrip.common.search.StorageQuery;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.MultiString;
import com.evtavan.xtrip.common.xml.XSUtil;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;

public final class CacheHelper {

    public static final String NULL_REFERENCE_CAPTION = "7821111802610283508L";
    public static final EntityContainer<FakeEntity> NULL_CONTAINER = new EntityContainer<>(
	    FakeEntity.class);
    public static final EntityReference<FakeEntity> NULL_REFERENCE = NULL_CONTAINER.toReference();
    /**
     * Uid given to FakeAsset, to FakeEntity built without arguments, and to NULL_ASSET_REFERENCE.
     */
    public static final String NULL_UID = "100841239008651406L";
    public static final FakeAsset NULL_ASSET = new FakeAsset();
    /**
     * Relies on NULL_ASSET being initialized first, so the declaration order must be kept.
     */
    public static final AssetReference<FakeAsset> NULL_ASSET_REFERENCE = NULL_ASSET.toReference();
    /**
     * Maps a lock key to the write lock of the thread currently loading it; an entry lives only
     * while its owner runs and is removed in a finally block.
     */
    private static final ConcurrentHashMap<String, Lock> locks = new ConcurrentHashMap<>();

    /**
     * An entity with no own state: it reads no XML elements, copyFrom only delegates, and
     * newInstance creates another FakeEntity with the given uid.
     */
    public static class FakeEntity extends BaseEntity {
	private static final long serialVersionUID = -7065474011296334534L;

	public FakeEntity() {
	    super(NULL_UID);
	}

	public FakeEntity(String uid) {
	    super(uid);
	}

	@Override
	protected boolean readXMLElement(XMLStreamReader reader) throws Exception {
	    return false;
	}

	@Override
	public void copyFrom(BaseEntity sourceEntity, boolean newUids, Map<String, String> uids)
		throws Exception {
	    super.copyFrom(sourceEntity, newUids, uids);
	}

        @Override
        public BaseEntity newInstance(String uid) {
            return new FakeEntity(uid);
        }

    }

    /**
     * An asset with uid NULL_UID that writes, reads and copies nothing.
     */
    public static class FakeAsset extends BaseAsset {
        private static final long serialVersionUID = -9034848010028405582L;

	public FakeAsset() {
	    super(NULL_UID);
	}

	/**
	 * Builds a new reference with caption "fake" on each call.
	 */
	AssetReference<FakeAsset> toReference() {
	    return new AssetReference<FakeAsset>(NULL_UID, FakeAsset.class, "fake");
	}

	@Override
	protected boolean readXMLElement(XMLStreamReader reader) throws Exception {
	    return false;
	}

	@Override
	protected void writeXMLElements(XMLStreamWriter writer) throws Exception {
	}

	@Override
	protected void copyFrom(BaseAsset sourceAsset, boolean newUids, Map<String, String> uids)
		throws Exception {
	}

    }

    /**
     * операции над локальным и актуальным хранилищем, выполняемые через doAction и doActionWithLock.
     */
    public interface DoActionCallback<T> {

	/**
	 * Called only when ignoreCache is set, caching is off, or the local store returned null.
	 */
	T doWithActualStorage() throws Throwable;

	/**
	 * Returning null counts as a miss and sends the call on to the actual storage.
	 */
	T doWithLocalStorage() throws Throwable;

	/**
	 * Called only when isCached was true at the start of the call, with the actual result, which
	 * may be null.
	 */
	void updateLocalStorage(T result) throws Throwable;

	/**
	 * Read once per call; when false the local store is never touched.
	 */
	boolean isCached();

	Logger getLog();

	Logger getWriteLog();

	/**
	 * When true, both entry points log a warning and return null without calling anything else.
	 */
	boolean isDisposed();

	/**
	 * Combined with the operation key, and with a "local" or "actual" suffix, into the profiling
	 * key.
	 */
	String getProfilingPrefix();

	/**
	 * Receives the current time just before each local-store update.
	 */
	void updateTimeStamp(Date timeStamp);

    }

    public static <T> T doActionWithLock(DoActionCallback<T> callback, boolean ignoreCache,
	    String operationKey, String lockKey) {
	if (lockKey == null) {// без ключа лок не взять, выполняем операцию без блокировки
	    return doAction(callback, ignoreCache, operationKey);
	}

	// Checked only after the null-key branch, since doAction does its own check.
	if (callback.isDisposed()) {
	    callback.getLog().warn("storage is disposed");
	    return null;
	}
	MultiString fullKey = new MultiString(true, ".",
		new String[] { callback.getProfilingPrefix(), operationKey });
	boolean callbackLogDebugEnabled = callback.getLog().isDebugEnabled();
	if (callbackLogDebugEnabled) {
	    callback.getLog().debug("performing operation {}, ignoreCache = {}", fullKey.join(),
		    ignoreCache);
	}
		
	boolean cached = callback.isCached();
	// Locking applies only to the local-then-actual path; a direct actual-storage call takes no
	// lock.
	boolean useActualStorage = ignoreCache || !cached;
	if (useActualStorage)
	    return doWithActualStorage(callback, fullKey, operationKey, cached);

	try {
	    if (callbackLogDebugEnabled)
		callback.getLog().debug("performing operation with local storage");
	    long startTime = System.currentTimeMillis();
	    T result = callback.doWithLocalStorage();
	    // A non-null local result is returned at once with "local" timing, so no lock is needed.
	    if (result != null) {
		profileCacheOperation(new MultiString(true, ".", new String[] { callback.getProfilingPrefix(), operationKey, "local" }), startTime);
		if (callbackLogDebugEnabled)
		    callback.getLog().debug("got result {}", toString(result));
		return result;
	    }

	    boolean lockOwner = false;
	    //проверим, не взял ли кто-нибудь в другом потоке уже такой лок
	    Lock lock = locks.get(lockKey);
	    if (lock == null) {
		//лока нет. создадим его и попытаемся встать первым
		Lock newLock = new ReentrantReadWriteLock().writeLock();
		// putIfAbsent makes registration atomic: if two threads both saw no lock, only one
		// insertion wins and the other adopts the stored lock.
		Lock oldLock = locks.putIfAbsent(lockKey, newLock);
		if (oldLock != null && oldLock != newLock) {
		    //лок уже поставлен другим потоком, используем его
		    lock = oldLock;
		} else {
		    //это наш лок
		    lock = newLock;
		    lockOwner = true;//мы владельцы лока и отвечаем за удаление ключа
		}
	    }
	    try {
		lock.lock();
		try {		    
		    //владелец лока идет в актуальное хранилище, остальные повторяют операцию после освобождения лока
		    return lockOwner ? doWithActualStorage(callback, fullKey, operationKey, cached) : doAction(callback, ignoreCache, operationKey);
		} finally {
		    lock.unlock();
		}
	    } finally {
		// Removal runs even on failure, so a later miss creates a fresh lock; threads already
		// holding the old lock object finish against it.
		if (lockOwner) {
		    //владелец удаляет ключ лока
		    locks.remove(lockKey);
		}
	    }
	} catch (Throwable e) {
	    callback.getLog().error("unable to perform operation {}", fullKey, e);
	    // Any failure, including a StorageException from inside, is logged and wrapped in a new
	    // StorageException.
	    throw new StorageException("An error has occurred while connecting to database", e);
	}
    }

    /**
     * Same flow as doActionWithLock without locking: check disposal, choose the path, try local,
     * then fall back.
     */
    public static <T> T doAction(DoActionCallback<T> callback, boolean ignoreCache,
	    String operationKey) {
	if (callback.isDisposed()) {
	    callback.getLog().warn("storage is disposed");
	    return null;
	}
	MultiString fullKey = new MultiString(true, ".",
		new String[] { callback.getProfilingPrefix(), operationKey });
	boolean callbackLogDebugEnabled = callback.getLog().isDebugEnabled();
	if (callbackLogDebugEnabled) {
	    callback.getLog().debug("performing operation {}, ignoreCache = {}", fullKey.join(),
		    ignoreCache);
	}
		
	boolean cached = callback.isCached();
	boolean useActualSrorage = ignoreCache || !cached;
	if (useActualSrorage)
	    return doWithActualStorage(callback, fullKey, operationKey, cached);

	try {
	    callback.getLog().debug("performing operation with local storage");
	    long startTime = System.currentTimeMillis();
	    T result = callback.doWithLocalStorage();
	    if (result != null) {
		
		profileCacheOperation(new MultiString(true, ".", new String[] { callback.getProfilingPrefix(), operationKey, "local" }), startTime);
		if (callbackLogDebugEnabled)
		    callback.getLog().debug("got result {}", toString(result));
		return result;
	    }
	    // A local miss goes to the actual storage, which also refreshes the local store because
	    // cached is true here.
	    return doWithActualStorage(callback, fullKey, operationKey, cached);
	} catch (Throwable e) {
	    callback.getLog().error("unable to perform operation {}", fullKey.join(), e);
	    throw new StorageException("An error has occurred while connecting to database", e);
	}
    }

    private static <T> T doWithActualStorage(DoActionCallback<T> callback, MultiString fullKey, String operationKey, boolean cached) {
	if (callback.getLog().isDebugEnabled()) {
	    callback.getLog().debug("actual storage is used");
	}
	try {
	    long startTime = System.currentTimeMillis();
	    T result = callback.doWithActualStorage();
	    // cached is the caller's reading, so the timestamp and local store are updated only when
	    // caching was on at the start of the call.
	    if (cached) {
		callback.updateTimeStamp(new Date());
		if (callback.getWriteLog().isDebugEnabled())
		    callback.getWriteLog().debug("updating local storage with {}", toString(result));
		callback.updateLocalStorage(result);
	    }
	    if (callback.getLog().isDebugEnabled())
		callback.getLog().debug("got result {}", toString(result));		
		// The "actual" timing includes the local-store update.
		profileCacheOperation(new MultiString(true, ".", new String[] { callback.getProfilingPrefix(), operationKey, "actual" }), startTime);
	    return result;
	} catch (StorageException se) {
	    throw se;
	} catch (Throwable e) {
	    callback.getLog().error("unable to perform operation {}", fullKey.join(), e);
	    throw new StorageException("An error has occurred while connecting to database", e);
	}
    }

    /**
     * Formats results for debug logs: null stays null, containers give "SimpleClassName(uid):
     * entity", actualization results give reference and timestamp, and anything else uses its own
     * toString.
     */
    static String toString(Object obj) {
	if (obj == null)
	    return null;
	if (obj instanceof EntityContainer) {
	    EntityContainer<?> ctr = (EntityContainer<?>) obj;
	    return String.format("%s(%s): %s", MiscUtil.getSimpleClassName(ctr.getEntityType()),
		    ctr.getUid(), ctr.getEntity().toString());
	}
	if (obj instanceof ReferenceActualizationResult) {
	    ReferenceActualizationResult<?> ctr = (ReferenceActualizationResult<?>) obj;
	    return String.format("ReferenceActualizationResult: %s, %s", ctr.getReference(),
		    ctr.getTimestamp());
	}
	return obj.toString();
    }
    
    
    public static void profileCacheOperation(MultiString key, long startTime) {
	// Timing is recorded only when a Profiler is published in Environment and profiling is enabled
	// for the key.
	if (!Environment.isPublished(Profiler.class)) {
	    return;
	}
	Profiler monitoringData = Profiler.get();
	if (monitoringData.isProfilingEnabled(key)) {
	    // Enablement is checked on the MultiString itself, while the timing is stored under its
	    // joined string.
	    monitoringData.updateTiming(key.join(), startTime, null);
	}
    }	
    
    

    
    public static void profileCacheOperation(String key, long startTime) {
	if (!Environment.isPublished(Profiler.class)) {
	    return;
	}
	Profiler monitoringData = Profiler.get();
	if (monitoringData.isProfilingEnabled(key)) {
	    monitoringData.updateTiming(key, startTime, null);
	}
    }

    /**
     * Serializes the query with XSUtil so equal serializations give the same cache key; a
     * serialization failure becomes an IllegalStateException.
     */
    public static String toKey(StorageQuery q) {
	try {
	    return XSUtil.toString(q);
	} catch (Exception ex) {
	    throw new IllegalStateException("bad query", ex);
	}
    }

    private CacheHelper() {
    }

}
