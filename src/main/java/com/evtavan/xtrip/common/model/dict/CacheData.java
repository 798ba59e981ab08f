/*
 * Contract for a store of dictionary entities. It offers lookups by class filter with a code,
 * remote uid, text pattern, criterion or code systems, and adding and removing by entity,
 * reference or uid. It also keeps a version and last-check time, and loads or saves against a file
 * with another CacheData as source.
 */
package com.evtavan.xtrip.common.model.dict;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.Set;

interface CacheData {

	void dispose();

	void dump();

	void reset(String version);

	Set<String> getInvalidDictionaries();

	Date getLastCheck();

	<D extends BaseDictionary> Set<D> search(Class<D> id, DictSearchCriterion criterion);

	<D extends BaseDictionary> Set<D> search(Class<D> filter, String pattern);

	<D extends BaseDictionary> Set<D> lookup(Class<D> filter, String value, String... codeSystems);

	<D extends BaseDictionary> D findByCode(Class<D> filter, String value);

	<D extends BaseDictionary> D findByRemoteUid(Class<D> filter, String value);

	void remove(BaseDictionary element);

	void remove(DictionaryReference<?> ref);

    void remove(String uid);

	void add(BaseDictionary element);

	<D extends BaseDictionary> Map<String, D> getAll(Class<D> filter);

	void setLastCheck(Date now);

	String getVersion();

	void loadData(File infosrc, CacheData source);

	void saveData(File infosrc, CacheData source);

    boolean canSave(CacheData source);
}
