/*
 * Parses profiling Properties into one global configuration: which dotted keys are enabled,
 * history lengths per record type and an extreme-record count. initialize() builds and publishes a
 * new instance, replacing the previous one, and get() throws until it has been called once. A
 * single "enabled" property switches every key at once; otherwise per-key "<key>.enabled"
 * properties enable or disable key prefixes.
 */
package com.evtavan.xtrip.common.model.profiling;

import com.evtavan.xtrip.common.util.TextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ProfilingConfiguration {

	private static volatile ProfilingConfiguration instance;

	static ProfilingConfiguration get() {
		if (instance == null)
			throw new IllegalStateException("configuration is not initialized");
		else
			return instance;
	}

	static ProfilingConfiguration initialize(Properties props) {
		ProfilingConfiguration config = new ProfilingConfiguration(props);
		instance = config;
		return instance;
	}

	private final Logger log = LoggerFactory.getLogger(getClass());

	private final Map<String, Boolean> enabledKeys = new HashMap<>();

	private int maxExtremeRecordsCount = 0;

	private final Map<ProfiledEntryRecordType, Integer> historyLength = new HashMap<>();

	private boolean hasEnabledKeys = false;

	private ProfilingConfiguration(Properties props) {
		if (props != null) {
			// When "enabled" is present, every "<key>.enabled" property is ignored; only the exact
			// lowercase "true" enables all keys, and any other value leaves enabledKeys empty so
			// every key is disabled.
			if (props.containsKey("enabled")) {
				if ("true".equals(props.getProperty("enabled"))){
					// The null key marks "all keys enabled" and is checked first by
					// isProfilingEnabled(String).
					enabledKeys.put(null, true);
					hasEnabledKeys=true;
				}
			} else {
				for (Object item : props.keySet())
					if (item instanceof  String) {
						String key=(String) item;
						if (key.endsWith(".enabled")) {
							// For example "db.query.enabled=TRUE" stores "db.query" as true; the
							// global flag becomes true if any such property is true.
							boolean enabled="true".equalsIgnoreCase(props.getProperty(key));
							hasEnabledKeys=hasEnabledKeys||enabled;
							enabledKeys.put(key.substring(0, key.length() - ".enabled".length()), enabled);
						}
					}
			}
		}
		// Absent props and missing, blank or unparseable values fall back to defaults: 0 extreme
		// records and 60, 24 and 30 entries for MINUTE, HOUR and DAY.
		maxExtremeRecordsCount = readInt(props, "maxExtremeRecordsCount", maxExtremeRecordsCount);
		historyLength.put(ProfiledEntryRecordType.MINUTE, readInt(props, "historyLength.MINUTE", 60));
		historyLength.put(ProfiledEntryRecordType.HOUR, readInt(props, "historyLength.HOUR", 24));
		historyLength.put(ProfiledEntryRecordType.DAY, readInt(props, "historyLength.DAY", 30));
	}

	private int readInt(Properties props, String key, int def) {
		if(props==null)
			return def;
		String str = props.getProperty(key);
		if (!TextUtil.isBlank(str))
			try {
				return Integer.parseInt(str.trim());
			} catch (Throwable e) {
				log.error("unable to read config param " + key, e);
				return def;
			}
		else
			return def;
	}

	int getMaxExtremeRecordsCount() {
		return maxExtremeRecordsCount;
	}

	boolean isProfilingEnabled(String key) {
		if (TextUtil.isBlank(key))
			return false;
		if (enabledKeys.isEmpty())
			return false;
		if (enabledKeys.containsKey(null))
			return enabledKeys.get(null);
		String currentKey = key;
		Boolean val;
		// Walks from the full key to ever shorter prefixes and the most specific match wins: with
		// a.enabled=true and a.b.enabled=false, key "a.b.c" tries "a.b.c", then "a.b" and returns
		// false, while "a.x" falls back to "a" and returns true.
		while (true){
			val = enabledKeys.get(currentKey);
			if (val != null)
				return val;
			int index = currentKey.lastIndexOf(".");
			if (index == -1)
				return false;
			currentKey = currentKey.substring(0, index);
		}
	}

	Map<ProfiledEntryRecordType, Integer> getHistoryLength() {
		return historyLength;
	}

	boolean isProfilingEnabled() {
		return hasEnabledKeys;
	}

}
