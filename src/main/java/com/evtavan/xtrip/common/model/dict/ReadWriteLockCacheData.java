package com.evtavan.xtrip.common.model.dict;

import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.util.IoUtil;
import com.evtavan.xtrip.common.util.MiscUtil;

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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dictionary cache data guarded by read/write locks.
 */
public class ReadWriteLockCacheData implements CacheData {
	/**
	 * Logger.
	 */
	private static final Logger log = LoggerFactory.getLogger(DefaultCacheData.class);
	static void load(File folder, ReadWriteLockCacheData data){
		if(log.isDebugEnabled()){
			log.debug(String.format("load [folder = %s, data = %s]", folder==null ? "null" : folder.getPath(), String.valueOf(data)));
			data.dump();
		}
		if(folder==null || !folder.isDirectory())
			return;
		long timing = System.currentTimeMillis();
		File configFile = new File(folder, MiscUtil.getSimpleClassName(CacheConfig.class) + ".ser");
		// Index files without a readable config are never used; the whole folder is emptied.
		if (!configFile.exists()) {
			log.warn("cach config file does not exist");
			IoUtil.emptyFolder(folder);
			return;
		}
		try {
			try (ObjectInput i = new ObjectInputStream(new BufferedInputStream(Files.newInputStream(configFile.toPath())))) {
				CacheConfig config = (CacheConfig) i.readObject();
				log.debug("cache config loaded from " + configFile + ". " + config.toString());
				data.config = config;
			}
		} catch (Exception ex) {
			// An unreadable config empties the folder and resets the data with a null version.
			log.warn("failed loading cache config from file " + configFile, ex);
			IoUtil.emptyFolder(folder);
			data.reset(null);
			return;
		}
		// A cache whose last check is more than three months old is dropped. A last check three
		// months and one day ago is cleared; one exactly three months ago is kept. A null last
		// check skips this test.
		if (data.getLastCheck() != null && MiscUtil.toLocalDateTime(data.getLastCheck()).plusMonths(3).isBefore(LocalDateTime.now())) {
			log.info("dictionary cache is hopelessly outdated, clear it");
			IoUtil.emptyFolder(folder);
			data.reset(null);
			return;
		}
		// Ignored dictionary types are never read from disk.
		List<String> names = MetaRegistry.get().getDictionaries().keySet().stream().filter(c -> !data.ignoredDictionaryTypes.contains(c)).collect(Collectors.toList());
		for (String clsName : names) {
			File indexFile = new File(folder, clsName + ".ser");
			// A missing index file marks the dictionary invalid and gives it an empty index.
			if (!indexFile.isFile()) {
				log.warn(String.format("index data file %s does not exist", indexFile));
				data.resetDictionary(clsName);
				continue;
			}
			try {
				try (ObjectInput i = new ObjectInputStream(new BufferedInputStream(Files.newInputStream(indexFile.toPath())))) {
					Index<?> index = (Index<?>) i.readObject();
					log.debug("cache index loaded from " + indexFile);
					data.indexes.put(clsName, new IndexData(index));
				}
			} catch (Exception ex) {
				log.warn("failed loading cache index from file " + indexFile, ex);
				// An unreadable index file marks the dictionary invalid and is deleted, so the
				// next load does not read it again. A failed delete is only logged.
				data.resetDictionary(clsName);
				try {
					if (!indexFile.delete())
						throw new IOException("unable to delete file " + indexFile);
				} catch (Exception ex2) {
					log.warn("failed loading cache index from file " + indexFile, ex2);
				}
			}
		}
		if (log.isDebugEnabled()) {
			data.dump();
		}
		MiscUtil.logTiming(timing, "cache data loaded");
	}
	static void save(File file, ReadWriteLockCacheData data){
		if(log.isDebugEnabled()){
			log.debug(String.format("save [file = %s, data = %s]", file==null ? "null" : file.getPath(), String.valueOf(data)));
			if(data!=null)
				data.dump();
		}
		if(file==null || data==null)
			return;

		long timing = System.currentTimeMillis();
		// The result is ignored; a missing folder shows up as a failed write below.
		file.mkdirs();
		File configFile = new File(file, MiscUtil.getSimpleClassName(CacheConfig.class) + ".ser");
		// The config file is deleted first and written last. If a save stops part way, the folder
		// has no config, and load then empties the whole folder instead of mixing old and new
		// index files.
		if (configFile.exists() && !configFile.delete()) {
			log.warn("failed deleting file " + configFile);
			return;
		}
		for (Map.Entry<String, IndexData> entry : data.indexes .entrySet()) {
			IndexData index = entry.getValue();
			Lock lock = index.getWriteLock();
			lock.lock();
			try {
				// Only indexes with a modified mark are written; the others keep their earlier
				// file. The write and the clearing of the mark happen under the write lock, so an
				// add cannot slip in between and lose its mark.
				if (index.getIndex().getModified() == null)
					continue;
				File indexFile = new File(file, entry.getKey() + ".ser");
				// An index file that cannot be replaced ends the save before the config is
				// written, which leaves the folder without a config.
				if (indexFile.exists() && !indexFile.delete()) {
					log.warn("failed deleting file " + indexFile);
					return;
				}
				try (ObjectOutput i = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(indexFile.toPath())))) {
					i.writeObject(index.getIndex());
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
		try (ObjectOutput i = new ObjectOutputStream(new BufferedOutputStream(Files.newOutputStream(configFile.toPath())))) {
			i.writeObject(data.config);
			log.debug("cache config wrote to " + configFile);
		} catch (Exception ex) {
			log.warn("failed writing config to " + configFile, ex);
			return;
		}
		MiscUtil.logTiming(timing, "cache data saved");
	}
	/**
	 * Cache config.
	 */
	private volatile CacheConfig config = new CacheConfig();
	/**
	 * Cache data.
	 */
	private final ConcurrentMap<String, IndexData> indexes = new ConcurrentHashMap<>();
	/**
	 * Dictionaries that are not validated by cache.
	 */
	private final Set<String> invalidDictionaries = new CopyOnWriteArraySet<>();
	/**
	 * Dictionaries that should not be cached
	 */
	private final Set<String> ignoredDictionaryTypes=new HashSet<>();
	/**
	 * Init cache data.
	 *
	 * @param ignoredTypes dictionary types that should not be cached.
	 */
	ReadWriteLockCacheData(Set<String> ignoredTypes){
		// The names are copied, so later changes to the caller's set have no effect. A null set
		// throws NullPointerException.
		ignoredDictionaryTypes.addAll(ignoredTypes);
	}
	/**
	 * Retrieve last check.
	 *
	 * @return Last check date.
	 */
	public Date getLastCheck(){
		return config.getLastCheck();
	}
	/**
	 * @param value Last check date to set.
	 */
	public void setLastCheck(Date value){
		config.setLastCheck(value);
		// A new check date means every dictionary has been validated again, so the invalid set is
		// emptied.
		invalidDictionaries.clear();
	}

	/**
	 * @return Cache version.
	 */
	public String getVersion() {
		return config.getVersion();
	}

	/**
	 * Reset all cache data.
	 *
	 * @param version Version to be set.
	 */
	public void reset(String version) {
		config.setLastCheck(null);
		config.setVersion(version);
		indexes.clear();
		invalidDictionaries.clear();
	}

	/**
	 * Reset single dictionary by class name.
	 *
	 * @param className Dictionary class name.
	 */
	void resetDictionary(String className) {
		// The class stays mapped to an empty index rather than being unmapped, so lookups find no
		// entries instead of no index.
		invalidDictionaries.add(className);
		remove(className);
	}

	/**
	 * @return Dictionaries that are not validated by cache.
	 */
	public Set<String> getInvalidDictionaries() {
		return invalidDictionaries;
	}

	/**
	 * Add dictionary to cache.
	 *
	 * @param dict Dictionary to be added.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void add(BaseDictionary dict) {
		while (true) {
			IndexData index = getIndex(dict);
			// If two threads add the first entry of a class at once, putIfAbsent makes both use the
			// same index.
			if (index == null) {
				index = new IndexData(new Index<>());
				IndexData prev = indexes.putIfAbsent(dict.getClass().getName(), index);
				if (prev != null)
					index = prev;
			}
			Lock lock = index.getWriteLock();
			lock.lock();
			try {
				// If the class was remapped to another index meanwhile, try again with the current one.
				if (indexes.get(dict.getClass().getName()) != index)
					continue;
				((Index) index.getIndex()).add(dict, true);
				return;
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * Retrieve dictionary index.
	 *
	 * @param dict Encapsulating dictionary.
	 * @return Dictionary index.
	 */
	protected IndexData getIndex(BaseDictionary dict) {
		return indexes.get(dict.getClass().getName());
	}

	/**
	 * Remove dictionary from index.
	 *
	 * @param className Dictionary class name.
	 * @param code      Dictionary code.
	 */
	private void remove(String className, String code) {
		IndexData index = indexes.get(className);
		if (index != null) {
			Lock lock = index.getWriteLock();
			lock.lock();
			try {
				index.getIndex().remove(code, true);
				// When the last code is gone, the class is remapped to a fresh empty index. The
				// lock held here belongs to the old index.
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
	/**
	 * Remove all dictionaries of given class from index.
	 *
	 * @param dictionaryClassName Dictionary class name.
	 */
	public void remove(String dictionaryClassName) {
		// Uses put, not remove, so the key stays mapped to an empty index.
		indexes.put(dictionaryClassName, new IndexData(new Index<>()));
	}

	/**
	 * Remove dictionary from index.
	 *
	 * @param ref Dictionary reference.
	 */
	public void remove(DictionaryReference<?> ref) {
		remove(ref.getType().getName(), ref.getCode());
	}

	/**
	 * Remove dictionary from index.
	 *
	 * @param dict Dictionary.
	 */
	public void remove(BaseDictionary dict) {
		remove(dict.getClass().getName(), dict.getCode());
	}
	/**
	 * Retrieve snapshot of all dictionaries of given type.
	 *
	 * @param cls Dictionary type.
	 * @return Map of cached items.
	 */
	@SuppressWarnings("unchecked")
	public <D extends BaseDictionary> Map<String,D> getAll(Class<D> cls){
		IndexData index = indexes.get(cls.getName());
		if (index == null)
			return Collections.emptyMap();
		// If a snapshot exists it is returned without locking. Otherwise it is built under the
		// write lock.
		Map<String, D> snapshot = (Map<String, D>) index.getIndex().getSnapshot();
		if (snapshot != null)
			return snapshot;
		Lock lock = index.getWriteLock();
		lock.lock();
		try {
			return (Map<String, D>) index.getIndex().createNGetSnapshot();
		} finally {
			lock.unlock();
		}
	}
	/**
	 * Find dictionary entry by code.
	 *
	 * @param cls  Dictionary class.
	 * @param code Dictionary code.
	 * @return Retrieved dictionary entry or <code>null</code>.
	 */
	@SuppressWarnings("unchecked")
	public <D extends BaseDictionary> D findByCode(Class<D> cls, String code){
		IndexData index = indexes.get(cls.getName());
		if(index==null)
			return null;
		// Read locks let lookups on one class run at the same time. They wait only while add,
		// remove or save hold the write lock.
		Lock lock = index.getReadLock();
		lock.lock();
		try{
			return (D) index.getIndex().findByCode(code);
		}finally {
			lock.unlock();
		}
	}

	/**
	 * Find dictionary entry by remote uid.
	 *
	 * @param cls       Dictionary class.
	 * @param remoteUid Remote uid.
	 * @return Retrieved dictionary entry or <code>null</code> if not found.
	 */
	@SuppressWarnings("unchecked")
	public <D extends BaseDictionary> D findByRemoteUid(Class<D> cls, String remoteUid){
		IndexData index = indexes.get(cls.getName());
		if(index==null)
			return null;
		Lock lock = index.getReadLock();
		lock.lock();
		try{
			return (D) index.getIndex().findByRemoteUid(remoteUid);
		}finally {
			lock.unlock();
		}
	}

	/**
	 * Lookup dictionary entries.
	 * @param cls  Dictionary class.
	 * @param code Dictionary code.
	 * @param codeSystems Dictionary code systems.
	 * @return Retrieved dictionaries.
	 */
	@SuppressWarnings("unchecked")
	public <D extends BaseDictionary> Set<D> lookup(Class<D> cls,String code,String... codeSystems) {
		IndexData index = indexes.get(cls.getName());
		if(index==null)
			return Collections.emptySet();
		Lock lock = index.getReadLock();
		lock.lock();
		try{
			return (Set<D>) index.getIndex().lookup(code,codeSystems);
		}finally {
			lock.unlock();
		}
	}
	/**
	 * Search by pattern.
	 *
	 * @param cls     Dictionary class.
	 * @param pattern Search pattern.
	 * @return Retrieved dictionaries.
	 */
	@SuppressWarnings("unchecked")
	public <D extends BaseDictionary> Set<D> search(Class<D> cls,String pattern) {
		IndexData index = indexes.get(cls.getName());
		if(index==null)
			return Collections.emptySet();
		Lock lock = index.getReadLock();
		lock.lock();
		try{
			return (Set<D>) index.getIndex().search(pattern);
		}finally {
			lock.unlock();
		}
	}

	/**
	 * Search by criterion.
	 *
	 * @param cls       Dictionary class.
	 * @param criterion Search criterion.
	 * @return Retrieved dictionaries.
	 */
	@SuppressWarnings("unchecked")
	public <D extends BaseDictionary> Set<D> search(Class<D> cls,DictSearchCriterion criterion) {
		IndexData index = indexes.get(cls.getName());
		if(index==null)
			return Collections.emptySet();
		Lock lock = index.getReadLock();
		lock.lock();
		try{
			return (Set<D>) index.getIndex().search(criterion);
		}finally {
			lock.unlock();
		}
	}
	/**
	 * Log state to debug.
	 */
	@Override
	public void dump(){
		// Returns early so the dump text is not built when debug is off.
		if(!log.isDebugEnabled())
			return;
		StringBuilder buf = new StringBuilder();
		for (Map.Entry<String, IndexData> entry : indexes.entrySet()) {
			buf.append("\t").append(entry.getKey())
					.append("\r\n");
			Lock lock = entry.getValue().getReadLock();
			lock.lock();
			try{
				entry.getValue().getIndex().dump(buf);
			}finally {
				lock.unlock();
			}
		}
		buf.append("\tLast check: ").append(config.getLastCheck());
		log.debug("cache state dump:" + "\r\n" + buf);
	}
	/**
	 * Clear all data.
	 */
	@Override
	public void dispose() {
		// Unlike reset, this keeps the version and the invalid set.
		indexes.clear();
		config.setLastCheck(null);
	}
	/**
	 * Dictionary entry index data structure.
	 */
	static class IndexData {
		/**
		 * Dictionary index.
		 */
		private final Index<?> index;
		/**
		 * Read/Write lock.
		 */
		private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

		/**
		 * Init index data.
		 *
		 * @param idx Dictionary index.
		 */
		public IndexData(Index<?> idx) {
			index = idx;
		}

		/**
		 * @return Dictionary index.
		 */
		public Index<?> getIndex() {
			return index;
		}

		/**
		 * @return Read lock.
		 */
		public Lock getReadLock() {
			return lock.readLock();
		}

		/**
		 * @return Write lock.
		 */
		public Lock getWriteLock() {
			return lock.writeLock();
		}
	}

	@Override
	public void loadData(File file,CacheData data){
		// The data must be a ReadWriteLockCacheData, or the cast throws ClassCastException.
		load(file, (ReadWriteLockCacheData) data);
	}
	@Override
	public void saveData(File file,CacheData data){
		save(file, (ReadWriteLockCacheData) data);
	}
	@Override
	public boolean canSave(CacheData data){
		return true;
	}
}
