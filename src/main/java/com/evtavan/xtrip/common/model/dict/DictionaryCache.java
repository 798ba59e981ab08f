/*
 * Keeps an in-memory store of dictionary items, filled from a DataSource and, when a cache
 * directory is given, persisted to it, then refreshed on a background timer. Each refresh compares
 * versions, reloads dictionaries the store reports as invalid, applies an incremental batch since
 * the last check, and tells the registered listeners about any change. The version check, the
 * incremental fetch and forced resynchronization all run under one lock and a checkInProgress
 * flag. Lookups go straight to the store and are refused for ignored types and after dispose.
 */
package com.evtavan.xtrip.common.model.dict;

import com.evtavan.xtrip.common.Disposable;
import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.util.IoUtil;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Кэш справочников
 */
public class DictionaryCache implements Disposable {
  /**
   * Created on first use of Holder, so the published instance is looked up once and then reused.
   */
  private static class Holder {
    public static final DictionaryCache INSTANCE = Environment.getPublished(DictionaryCache.class);
  }
  /**
   * Outside tests this returns the cached Holder instance; in tests it asks Environment on every
   * call, so an instance published by a later test is picked up.
   */
  public static DictionaryCache get(){
    if (!Environment.isTest()) {
      return Holder.INSTANCE;
    } else {
      return Environment.getPublished(DictionaryCache.class);
    }
  }
  private final Logger log = LoggerFactory.getLogger(DictionaryCache.class);
  /**
   * Used only to format the last check time for debug logging.
   */
  private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
  private final DataSource ds;
  protected final File file;
  protected final CacheData data;
  /**
   * Set only by check and read without the lock by dispose and forceSynchronization, hence
   * volatile.
   */
  private volatile boolean checkInProgress;
  private volatile Timer timer;
  /**
   * Receives full-check results and single put or evict events; onEvictAll has an empty default so
   * implementors may skip it.
   */
  public interface ModificationListener{
    void dictionaryCacheChanged(Map<String,DictionaryDataModification> reloadedDictionaries, DictionaryDataModification dataModification);
    void onPut(BaseDictionary dict);
    void onEvict(BaseDictionary dict);
    default <D extends BaseDictionary> void onEvictAll(Class<D> cls){};
  }

  /**
   * Once true, every accessor that calls checkState throws IllegalStateException.
   */
  private volatile AtomicBoolean disposed=new AtomicBoolean();

  /**
   * Class names that the incremental fetch skips and that the public accessors reject.
   */
  private final Set<String> ignoredTypes=new HashSet<>();
  /**
   * Serializes check, doTimerTask and forceSynchronization against each other; the lock is
   * reentrant, so forceSynchronization can call check while holding it.
   */
  private final Object dataSynchronizationLock=new Object();
  private final Set<ModificationListener> listeners=new HashSet<>();

  /**
   * getModified with a null date and a code returns a whole dictionary; with a date and no code it
   * returns changes since then.
   */
  public interface DataSource {
    DictionaryDataModification getModified(Date since, String dictCode, Set<String> ignoredTypes) throws Exception;
    String getVersion() throws Exception;
  }

  /**
   * For subclasses only; ds, file and data stay null, and dispose skips saving because data is
   * null.
   */
  protected DictionaryCache() {
    this.ds=null;
	this.file = null;
	this.data = null;
  }

  public DictionaryCache(DataSource dataSource) {
	  this(dataSource,null,false);
  }

  public DictionaryCache(DataSource dataSource, File cacheDirectory, boolean isAsyncLoading) {
	this(dataSource,cacheDirectory,isAsyncLoading, new HashSet<>());
  }  

  /**
   * With a directory the store is first loaded from disk and the periodic check starts afterwards;
   * without one, a synchronous instance runs one full check before returning.
   */
  public DictionaryCache(DataSource dataSource, File cacheDirectory, boolean isAsyncLoading, Set<String> ignored) {
    ignoredTypes.addAll(ignored);
    this.ds = dataSource;
    this.file = cacheDirectory;
    final String useJava7Cache = System.getProperty("midoffice.useJava7DictionaryCache");
    data = createCacheData(ignored, useJava7Cache);
    if (file != null) {
      if (isAsyncLoading) {
        // Asynchronous loading waits 5000 ms on a one-shot daemon timer, then loads from disk and
        // starts the periodic check.
        new Timer("dict cache load", true).schedule(new TimerTask() {
          @Override
          public void run() {
        	data.loadData(file, data);
            scheduleTimer();
          }
        }, 5000);
      } else {
    	  data.loadData(file, data);
        scheduleTimer();
      }
    } else {
      // Asynchronous without a directory, the first check is simply the timer's first run, 5
      // seconds later.
      if (isAsyncLoading) {
        scheduleTimer();
      } else {
        doTimerTask();
        scheduleTimer();
      }
    }
  }

  /**
   * A blank value or any value other than "true" (any case) selects DefaultCacheData; for example
   * "TRUE" gives ReadWriteLockCacheData and "yes" gives DefaultCacheData.
   */
  protected CacheData createCacheData(Set<String> ignored, final String useJava7Cache) {
    CacheData cacheData = null;
    if (StringUtils.isBlank(useJava7Cache)) {
      cacheData = new DefaultCacheData(ignored);
    } else if ("true".equalsIgnoreCase(useJava7Cache)) {
      cacheData = new ReadWriteLockCacheData(ignored);
    } else {
    	cacheData = new DefaultCacheData(ignored);
    }
    return cacheData;
  }
  
  /**
   * Listeners are kept in a HashSet, so adding an equal listener twice keeps one copy.
   */
  public void addListener(ModificationListener listener){
    listeners.add(listener);
  }
  
  /**
   * Marks the cache disposed first so timer runs and checks stop, waits for a running check to
   * finish, then saves to the directory and releases the store.
   */
  @Override
  public void dispose() {
    if (log.isDebugEnabled()){
      log.debug("dispose it");
    }
    disposed.set(true);
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    // Polls every 100 ms; an interrupt is swallowed and the wait goes on.
    while (checkInProgress) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException ignored) {
      }
    }
    if (data!=null) {
      data.saveData(file,data);
      data.dispose();
    }
    listeners.clear();
  }

  /**
   * Runs doTimerTask 5 seconds after scheduling and then every 60 seconds on a daemon thread,
   * which does not keep the JVM alive.
   */
  protected void scheduleTimer() {
    final TimerTask task = new TimerTask() {
      @Override
      public void run() {
    	DictionaryCache.this.doTimerTask();
      }
    };
    final long cacheCheckDelay = 5000L;
    final long cacheCheckInterval = 60000L;
    // Replaces the timer field, so dispose cancels the most recently scheduled timer.
    timer = new Timer("dict cache check timer", true);
    timer.schedule(task, cacheCheckDelay, cacheCheckInterval);
  }

  private void checkState() {
    if (disposed.get()) {
      throw new IllegalStateException("disposed");
    }
  }
  
  /**
   * After each check the store is saved only when canSave allows it, then dumped.
   */
  protected void doTimerTask() {
	synchronized (dataSynchronizationLock) {
	    try {
	        check();
	        checkState();
	        if (data.canSave(data)) {
	          data.saveData(file,data);
	        }
	        data.dump();
	      } catch (Exception err) {
	        LoggerFactory.getLogger(getClass()).error("cache check failed", err);
	      }
	}
  }

  /**
   * Происходит сброс кэша на умышленную перезагрузку всех справоников с нуля
   */
  public void forceSynchronization() throws Exception {
    // Waits in one-second steps for a running check, clears the store with a null version, then
    // runs a full check, which sees a version change and reloads everything.
    synchronized (dataSynchronizationLock) {
      checkState();
      while (checkInProgress){
        Thread.sleep(1000);
      }
      checkState();
      data.reset(null);
      check();
    }
  }

  /**
   * Returns false without doing anything when a check is already running, true after a completed
   * update; any exception from the DataSource propagates after the flag is cleared.
   */
  public boolean check() throws Exception {
    synchronized (dataSynchronizationLock) {
      checkState();
      if (checkInProgress) {
        return false;
      }
      checkInProgress = true;
      final long timing = System.currentTimeMillis();
      try {
        // A differing version, for example stored "A" and source "B", resets the store to "B" and
        // empties the cache directory so stale files are not reloaded.
        final String oldVersion = data.getVersion();
        final String version = ds.getVersion();
        if (!MiscUtil.equals(oldVersion, version)) {
          data.reset(version);
          if (file != null && file.isDirectory()) {
            IoUtil.emptyFolder(file);
          }
          log.info("dictionaries version reset to " + version);
        }
        // Each invalid dictionary is fetched whole, ignoring ignoredTypes, and its items are added
        // or removed before the incremental batch is applied.
        final Set<String> invalidDictionaries = data.getInvalidDictionaries();
        boolean isModified = false;
        final Map<String, DictionaryDataModification> reloadedDictionaries = new HashMap<>();
        if (invalidDictionaries.size() != 0) {
          isModified = true;
          for (String dictId : invalidDictionaries) {
        	  log.info("reload dictionary " + dictId);
            DictionaryDataModification dataModification = ds.getModified(null, dictId, Collections.<String>emptySet());
            // Checked after each remote call so a dispose that happened during the call stops the
            // update before the store is touched.
            checkState();
            reloadedDictionaries.put(dictId,dataModification);
            for (BaseDictionary dict : dataModification.getModified()) {
              data.add(dict);
              log.debug(String.format("CHECK ADDED %s:%s", MiscUtil.getSimpleClassName(dict.getClass()), dict.getCode()));
            }
            for (DictionaryReference<?> ref : dataModification.getDeleted()) {
              data.remove(ref);
              log.debug(String.format("CHECK REMOVED %s:%s", MiscUtil.getSimpleClassName(ref.getType()), ref.getCode()));
            }
          }
        }
        log.debug("getting modification since " + (data.getLastCheck() == null ? null : sdf.format(data.getLastCheck())));
        MiscUtil.logTiming(timing, "starting ds.getModified");
        // A null last check asks the source for everything; ignoredTypes keeps those classes out
        // of the batch.
        final DictionaryDataModification dataModification = ds.getModified(data.getLastCheck(), null, ignoredTypes);
        checkState();
        MiscUtil.logTiming(timing, "ds.getModified completed, start data.remove(dictClassName)");
        // Reset types are removed first, so a type that is reset and resent in the same batch ends
        // up holding only the new items.
        for (String dictClassName: dataModification.getResetTypes()){
	          data.remove(dictClassName);
		        log.debug("CHECK REMOVED ALL " + dictClassName);        	
        }
        MiscUtil.logTiming(timing, "data.remove completed, start data.add");
        for (BaseDictionary dict : dataModification.getModified()) {
          data.add(dict);
          log.debug(String.format("CHECK ADDED %s:%s", MiscUtil.getSimpleClassName(dict.getClass()), dict.getCode()));
        }
        MiscUtil.logTiming(timing, "data.add completed, start data.remove(ref)"); 
        for (DictionaryReference<?> ref : dataModification.getDeleted()) {
          data.remove(ref);
          log.debug(String.format("CHECK REMOVED %s:%s", MiscUtil.getSimpleClassName(ref.getType()), ref.getCode()));
        }
        MiscUtil.logTiming(timing, "data.remove(ref) complete, start data.setLastCheck"); 
        // The batch timestamp becomes the start of the next incremental fetch.
        data.setLastCheck(dataModification.getTimeStamp());
        MiscUtil.logTiming(timing, "data.setLastCheck completed"); 
        // The flag set by the reloads above is kept. Listeners are notified when invalid
        // dictionaries were reloaded or the incremental batch has changes.
        isModified = isModified || dataModification.getResetTypes()!=null && !dataModification.getResetTypes().isEmpty() ||
        				dataModification.getModified()!=null && !dataModification.getModified().isEmpty() ||
        				dataModification.getDeleted()!=null && !dataModification.getDeleted().isEmpty();
        if (isModified) {
	        for (ModificationListener listener: listeners){
	          listener.dictionaryCacheChanged(reloadedDictionaries,dataModification);
	        }
        }
        MiscUtil.logTiming(timing, "dict cache update done");
        return true;
      } finally {
        // Cleared in finally so a failed check does not block later checks or leave dispose
        // waiting forever.
        checkInProgress = false;
      }
    }
  }

  /**
   * Adds the item without the ignored-type check and notifies listeners with onPut.
   */
  public void put(BaseDictionary dict) {
    checkState();
    data.add(dict);
    for (ModificationListener listener: listeners){
      listener.onPut(dict);
    }
  }

  /**
   * Rejects ignored types before removing the item and calling onEvict on each listener.
   */
  public void evict(BaseDictionary dict) {
    checkState();
    checkType(dict.getClass());
    data.remove(dict);
    for (ModificationListener listener: listeners){
      listener.onEvict(dict);
    }
  }

  public <D extends BaseDictionary> void evictAll(Class<D> cls) {
    checkState();
    checkType(cls);
    // Removal by class name uses the same key form as the reset types applied in check.
    data.remove(cls.getName());
    for (ModificationListener listener: listeners){
      listener.onEvictAll(cls);
    }
  }

  /**
   * Throws IllegalArgumentException when the class name is in the ignored set.
   */
  private void checkType(Class<?> cls) {
    if (!ignoredTypes.isEmpty() && ignoredTypes.contains(cls.getName())) {
      throw new IllegalArgumentException(String.format("type %s is in ignored list",cls));
    }
  }

  public Date getLastCheck(){
    return data.getLastCheck();
  }

  public <D extends BaseDictionary> Map<String, D> getAll(Class<D> cls) {
    checkState();
    checkType(cls);
    return data.getAll(cls);
  }

  /**
   * A null reference gives null; otherwise the reference's type and code are resolved through
   * findByCode.
   */
  public <D extends BaseDictionary> D resolveReference(DictionaryReference<D> ref) {
    checkState();
    if (ref == null) {
      return null;
    }
    checkType(ref.getType());
    return findByCode(ref.getType(), ref.getCode());
  }

  /**
   * A blank code returns null before the type check, so an ignored type with a blank code does not
   * throw.
   */
  public <D extends BaseDictionary> D findByCode(Class<D> cls, String code) {
    checkState();
    if (TextUtil.isBlank(code)) {
      return null;
    }
    checkType(cls);
    return data.findByCode(cls, code);
  }

  public <D extends BaseDictionary> D findByRemoteUid(Class<D> cls, String remoteUid){
	checkState();
    if (TextUtil.isBlank(remoteUid)) {
      return null;
    }
    checkType(cls);
    return data.findByRemoteUid(cls,remoteUid);
  }  
  /**
   * A blank code returns an empty set; otherwise codeSystems are passed through to the store
   * unchanged.
   */
  public <D extends BaseDictionary> Set<D> lookup(Class<D> cls, String code, String...codeSystems) {
    checkState();
    if (TextUtil.isBlank(code)) {
      return Collections.emptySet();
    }
    checkType(cls);
    return data.lookup(cls, code, codeSystems);
  }


  public <D extends BaseDictionary> Set<D> search(Class<D> cls, String pattern) {
    checkState();
    if (TextUtil.isBlank(pattern)) {
      return Collections.emptySet();
    }
    checkType(cls);
    return data.search(cls, pattern);
  }

  public <D extends BaseDictionary> Set<D> search(Class<D> cls, DictSearchCriterion criterion) {
    checkState();
    if (criterion == null) {
      return Collections.emptySet();
    }
    checkType(cls);
    return data.search(cls, criterion);
  }

  public boolean isDisposed(){
    return disposed.get();
  }

}
