/*
 * Keeps dictionary entries in memory by dictionary class name and can persist them to a folder of
 * serialized files. Each class's entries sit in an Index that is paired with its own ReentrantLock
 * inside an IndexData, and a CacheConfig holds the last check date and the version. The static
 * load reads CacheConfig.ser and then one <className>.ser per registered, non-ignored dictionary.
 * The static save writes the modified indexes first and the config last, and canSave holds saving
 * back while an index changed recently. Queries fetch the IndexData from the concurrent map and
 * lock it. remove(className) swaps in a fresh IndexData, so add re-checks the mapping after
 * locking.
 */
package com.evtavan.xtrip.common.model.dict;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.service.ExecutorServiceFacade;
import com.evtavan.xtrip.common.util.IoUtil;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class DefaultCacheData implements CacheData {

	private static final Logger log = LoggerFactory.getLogger(DefaultCacheData.class);

	/**
	 * Fills the given data in place and never throws for bad files. A missing config, an
	 * unreadable config or a stale cache empties the folder and returns early instead.
	 */
	static void load(File folder, DefaultCacheData data) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("load [folder = %s, data = %s]", folder == null ? "null" : folder.getPath(), String.valueOf(data)));
			data.dump();
		}
		// With no usable folder, data keeps whatever state it already has.
		if (folder == null || !folder.isDirectory()) {
			return;
		}
		long timing = System.currentTimeMillis();
		File configFile = new File(folder, MiscUtil.getSimpleClassName(CacheConfig.class) + ".ser");
		// The index files are not read without the config. The folder is emptied here, but data
		// itself is not reset.
		if (!configFile.exists()) {
			log.warn("cache config file does not exist");
			IoUtil.emptyFolder(folder);
			return;
		}
		try (
				ObjectInput input = new ObjectInputStream(new BufferedInputStream(Files.newInputStream(configFile.toPath())))) {
			CacheConfig config = (CacheConfig) input.readObject();
			log.debug("cache config loaded from " + configFile + ". " + config.toString());
			data.config = config;
		} catch (Exception ex) {
			log.warn("failed loading cache config from file " + configFile, ex);
			IoUtil.emptyFolder(folder);
			data.reset(null);
			return;
		}
		// For example, a last check four months ago plus three months still lies in the past, so
		// the folder and all in-memory state are discarded.
		if (data.getLastCheck() != null && MiscUtil.toLocalDateTime(data.getLastCheck())
				.plusMonths(3).isBefore(LocalDateTime.now())) {
			log.info("dictionary cache is hopelessly outdated, clear it");
			IoUtil.emptyFolder(folder);
			data.reset(null);
			return;
		}
		// A missing file only marks the class invalid and installs an empty index. An unreadable
		// file is also deleted so the next load does not trip on it. It can run on several threads
		// because indexes and invalidDictionaries are concurrent collections.
		Consumer<String> loader = className -> {
			File indexFile = new File(folder, className + ".ser");
			if (!indexFile.isFile()) {
				log.warn(String.format("index data file %s does not exist", indexFile));
				data.resetDictionary(className);
				return;
			}
			try (ObjectInput input = new ObjectInputStream(new BufferedInputStream(Files.newInputStream(indexFile.toPath())))) {
				Index<?> index = (Index<?>) input.readObject();
				log.debug("cache index loaded from " + indexFile);
				data.indexes.put(className, new IndexData(index));
			} catch (Exception ex) {
				log.warn("failed loading cache index from file " + indexFile, ex);
				data.resetDictionary(className);
				try {
					if (!indexFile.delete()) {
						throw new IOException("unable to delete file " + indexFile);
					}
				} catch (Exception innerEx) {
					log.warn("failed loading cache index from file " + indexFile, innerEx);
				}
			}
		};
		// Registry entries flagged as reset are reset through the peek side effect, which runs
		// because collect is terminal. They are then left out of the names to load.
		List<String> names = MetaRegistry.get().getDictionaries().entrySet().stream()
				.filter(entry -> !data.ignoredDictionaryTypes.contains(entry.getKey())).peek(entry -> {
					if (entry.getValue().isReset()) {
						data.resetDictionary(entry.getKey());
					}
				}).filter(entry -> !entry.getValue().isReset()).map(Map.Entry::getKey).collect(Collectors.toList());
		// The count comes from a system property and defaults to 1. Any value below 2 loads every
		// name on the calling thread.
		int threadCount = Integer.getInteger("com.evtavan.xtrip.common.cache-data.load.thread-count", 1);
		if (threadCount < 2) {
			names.forEach(loader);
		} else {
			try (ExecutorServiceFacade service = Environment.getPublished(ExecutorServiceFacade.class)
					.newFixedThreadPool("load-cache-data", threadCount)) {
				// The latch starts at one per name. Each task counts down in finally, so a loader
				// that throws still releases the wait.
				CountDownLatch barrier = new CountDownLatch(names.size());
				for (String className : names) {
					service.submit(() -> {
						try {
							loader.accept(className);
						} finally {
							barrier.countDown();
						}
					});
				}
				// Interrupts are swallowed and the wait is retried. As a result, load returns only
				// after every submitted task has finished.
				for (; ; ) {
					try {
						barrier.await();
						break;
					} catch (InterruptedException ignored) {
					}
				}
			}
		}
		if (log.isDebugEnabled()) {
			data.dump();
		}
		MiscUtil.logTiming(timing, "cache data loaded");
	}

	/**
	 * Returns false while any index was modified less than debouncePeriod ago. For example, with
	 * the default 300000 ms, an index modified 120000 ms ago blocks saving. A null modified time
	 * never blocks. The modified times are read without taking the locks.
	 */
	static boolean canSave(DefaultCacheData data) {
		long currentTimeMillis = System.currentTimeMillis();
		for (Map.Entry<String, IndexData> entry : data.indexes.entrySet()) {
			IndexData index = entry.getValue();
			if (index.getIndex().getModified() != null
					&& currentTimeMillis - index.getIndex().getModified().getTime() < data.debouncePeriod)
				return false;
		}
		return true;
	}


	/**
	 * The config is deleted before any index is written and rewritten only at the end. A save that
	 * stops midway therefore leaves no config file, and load then empties the folder instead of
	 * mixing old and new files.
	 */
	static void save(File file, DefaultCacheData data) {
		if (log.isDebugEnabled()) {
			log.debug(String.format("save [file = %s, data = %s]", file == null ? "null" : file.getPath(), String.valueOf(data)));
			if (data != null) {
				data.dump();
			}
		}
		if (file == null || data == null) {
			return;
		}
		long timing = System.currentTimeMillis();
		file.mkdirs();
		File configFile = new File(file, MiscUtil.getSimpleClassName(CacheConfig.class) + ".ser");
		if (configFile.exists() && !configFile.delete()) {
			log.warn("failed deleting file " + configFile);
			return;
		}
		for (Map.Entry<String, IndexData> entry : data.indexes.entrySet()) {
			IndexData index = entry.getValue();
			Lock lock = index.getLock();
			lock.lock();
			try {
				// Indexes that are unchanged since the last save keep their existing file.
				if (index.getIndex().getModified() == null) continue;
				File indexFile = new File(file, entry.getKey() + ".ser");
				if (indexFile.exists() && !indexFile.delete()) {
					log.warn("failed deleting file " + indexFile);
					return;
				}
				try (ObjectOutput output = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(indexFile.toPath())))) {
					output.writeObject(index.getIndex());
					// Modified is cleared while the lock is held, so an add that arrives after
					// this write marks the index again and the next save picks it up.
					index.getIndex().setModified(null);
					log.debug("cache index wrote to " + indexFile);
				} catch (Exception ex) {
					log.warn("failed writing index to " + indexFile, ex);
					return;
				}
			} finally {
				lock.unlock();
			}
		}
		try (ObjectOutput output = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(configFile.toPath())))) {
			output.writeObject(data.config);
			log.debug("cache config wrote to " + configFile);
		} catch (Exception ex) {
			log.warn("failed writing config to " + configFile, ex);
			return;
		}
		MiscUtil.logTiming(timing, "cache data saved");
	}

	/**
	 * load replaces this reference wholesale. Being volatile, the new config is visible to threads
	 * that read it afterwards.
	 */
	private volatile CacheConfig config;
	private final ConcurrentMap<String, IndexData> indexes = new ConcurrentHashMap<>();
	/**
	 * Holds the class names reset since the last setLastCheck or reset. getInvalidDictionaries
	 * hands out this live set, and copy-on-write lets callers iterate it while loader threads add
	 * to it.
	 */
	private final Set<String> invalidDictionaries = new CopyOnWriteArraySet<>();
	/**
	 * Filled only by the constructor and only read afterwards.
	 */
	private final Set<String> ignoredDictionaryTypes = new HashSet<>();
	private final long debouncePeriod;

	/**
	 * The debounce property is given in seconds, so "30" becomes 30000 ms. A blank or absent
	 * property gives five minutes, 300000 ms. A non-numeric value makes the constructor throw
	 * NumberFormatException.
	 */
	DefaultCacheData(Set<String> ignoredTypes) {
		config = new CacheConfig();
		ignoredDictionaryTypes.addAll(ignoredTypes);
		String debouncePeriodStr = System.getProperty("midoffice.debouncePeriod");
		if (!TextUtil.isBlank(debouncePeriodStr)) {
			debouncePeriod=TimeUnit.SECONDS.toMillis( Integer.parseInt(debouncePeriodStr));
		} else
			this.debouncePeriod = TimeUnit.MINUTES.toMillis(5);
	}

	@Override
	public Date getLastCheck() {
		return config.getLastCheck();
	}

	@Override
	public void setLastCheck(Date value) {
		config.setLastCheck(value);
		invalidDictionaries.clear();
	}

	@Override
	public String getVersion() {
		return config.getVersion();
	}

	@Override
	public void reset(String version) {
		config.setLastCheck(null);
		config.setVersion(version);
		indexes.clear();
		invalidDictionaries.clear();
	}

	/**
	 * Records the class as invalid and replaces its index with an empty one under a new lock.
	 */
	void resetDictionary(String className) {
		invalidDictionaries.add(className);
		remove(className);
	}

	@Override
	public Set<String> getInvalidDictionaries() {
		return invalidDictionaries;
	}

	@Override
	public void add(BaseDictionary dict) {
		// putIfAbsent makes two threads racing to add to a new class share one IndexData. The loop
		// repeats when remove(className) replaced that IndexData before the lock was taken.
		while (true) {
			IndexData index = indexes.get(dict.getClass().getName());
			if (index == null) {
				index = new IndexData(new Index<>());
				IndexData prev = indexes.putIfAbsent(dict.getClass().getName(), index);
				if (prev != null) {
					index = prev;
				}
			}
			Lock lock = index.getLock();
			lock.lock();
			try {
				// If the class was remapped to another index meanwhile, try again with the current one.
				if (indexes.get(dict.getClass().getName()) != index) {
					continue;
				}
				((Index) index.getIndex()).add(dict, true);
				return;
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * When the last entry goes, the emptied index is swapped for a fresh one. Its modified time is
	 * copied over so canSave and save still treat the dictionary as changed and write it out.
	 */
	private void remove(String className, String code) {
		IndexData index = indexes.get(className);
		if (index != null) {
			Lock lock = index.getLock();
			lock.lock();
			try {
				index.getIndex().remove(code, true);
				if (index.getIndex().size() == 0) {
					remove(className);
					IndexData fresh = indexes.get(className);
					if (fresh != null) {
						fresh.getIndex().setModified(index.getIndex().getModified());
					}
				}
			} finally {
				lock.unlock();
			}
		}
	}

	@Override
	public void remove(String dictionaryClassName) {
		indexes.put(dictionaryClassName, new IndexData(new Index<>()));
	}

	@Override
	public void remove(DictionaryReference<?> ref) {
		remove(ref.getType().getName(), ref.getCode());
	}

	@Override
	public void remove(BaseDictionary dict) {
		remove(dict.getClass().getName(), dict.getCode());
	}

	@Override
	public <D extends BaseDictionary> Map<String, D> getAll(Class<D> cls) {
		IndexData index = indexes.get(cls.getName());
		if (index == null) {
			return Collections.emptyMap();
		}
		Map<String, D> snapshot = (Map<String, D>) index.getIndex().getSnapshot();
		if (snapshot != null) {
			return snapshot;
		}
		Lock lock = index.getLock();
		lock.lock();
		try {
			return (Map<String, D>) index.getIndex().createNGetSnapshot();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public <D extends BaseDictionary> D findByCode(Class<D> cls, String code) {
		IndexData index = indexes.get(cls.getName());
		if (index == null) {
			return null;
		}
		Lock lock = index.getLock();
		lock.lock();
		try {
			return (D) index.getIndex().findByCode(code);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public <D extends BaseDictionary> D findByRemoteUid(Class<D> cls, String remoteUid) {
		IndexData index = indexes.get(cls.getName());
		if (index == null) {
			return null;
		}
		Lock lock = index.getLock();
		lock.lock();
		try {
			return (D) index.getIndex().findByRemoteUid(remoteUid);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public <D extends BaseDictionary> Set<D> lookup(Class<D> cls, String code, String... codeSystems) {
		IndexData index = indexes.get(cls.getName());
		if (index == null) {
			return Collections.emptySet();
		}
		Lock lock = index.getLock();
		lock.lock();
		try {
			return (Set<D>) index.getIndex().lookup(code, codeSystems);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public <D extends BaseDictionary> Set<D> search(Class<D> cls, String pattern) {
		IndexData index = indexes.get(cls.getName());
		if (index == null) {
			return Collections.emptySet();
		}
		Lock lock = index.getLock();
		lock.lock();
		try {
			return (Set<D>) index.getIndex().search(pattern);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public <D extends BaseDictionary> Set<D> search(Class<D> cls, DictSearchCriterion criterion) {
		IndexData index = indexes.get(cls.getName());
		if (index == null) {
			return Collections.emptySet();
		}
		Lock lock = index.getLock();
		lock.lock();
		try {
			return (Set<D>) index.getIndex().search(criterion);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void dump() {
		if (!log.isDebugEnabled()) {
			return;
		}
		StringBuilder buf = new StringBuilder();
		for (Map.Entry<String, IndexData> entry : indexes.entrySet()) {
			buf.append("\t").append(entry.getKey()).append("\r\n");
			Lock lock = entry.getValue().getLock();
			lock.lock();
			try {
				entry.getValue().getIndex().dump(buf);
			} finally {
				lock.unlock();
			}
		}
		buf.append("\tLast check: ").append(config.getLastCheck());
		log.debug("cache state dump:\r\n" + buf);
	}

	@Override
	public void dispose() {
		indexes.clear();
		config.setLastCheck(null);
	}

	/**
	 * The lock belongs to the IndexData instance, so replacing a map entry also replaces the lock
	 * that guards it.
	 */
	private static class IndexData {

		private final Index<?> index;

		private final Lock lock;

		public IndexData(Index<?> idx) {
			lock = new ReentrantLock();
			index = idx;
		}

		public Index<?> getIndex() {
			return index;
		}

		public Lock getLock() {
			return lock;
		}
	}

	@Override
	public void loadData(File file, CacheData data) {
		load(file, (DefaultCacheData) data);
	}

	@Override
	public void saveData(File file, CacheData data) {
		save(file, (DefaultCacheData) data);
	}

	@Override
	public boolean canSave(CacheData data) {
		return canSave((DefaultCacheData) data);
	}

}
