/*
 * Published registry holding a one-to-one mapping between class names and uids in a Guava
 * HashBiMap. register refuses to rebind a class name or to reuse a uid under another name, logging
 * a warning instead of throwing.
 */
package com.evtavan.xtrip.common.helper;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.evtavan.xtrip.common.Environment;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UniqueSettingsRegistry {
	private final transient Logger log = LoggerFactory.getLogger(UniqueSettingsRegistry.class);

	/**
	 * Static access to registry
	 */
	public static UniqueSettingsRegistry get() {
		return Environment.getPublished(UniqueSettingsRegistry.class);
	}

	/**
	 * classname:uid bimap
	 */
	private final BiMap<String, String> uniqueEntitiesUids = HashBiMap.create();

	public void register(String className, String uid) {

		// Guava's BiMap.put throws IllegalArgumentException when the uid is already bound to a
		// different class name. That exception is caught here, so the conflict only logs a
		// warning.
		try {
			if (!uniqueEntitiesUids.containsKey(className)) {
				uniqueEntitiesUids.put(className, uid);
			} else {
				log.warn("ClassName already present, cannot register Entry {class=" + className + " uid=" + uid + "}");
			}
		} catch (IllegalArgumentException e) {
			if (Objects.equals(uniqueEntitiesUids.get(className), uid)) {
				// same value already registered.
				return;
			}
			log.warn("UID already present, cannot register Entry {class=" + className + " uid=" + uid + "}");
		}
		return;

	}

	/**
	 * Returns null for a class name that was never registered.
	 */
	public String getUidByClassName(String className) {
		return uniqueEntitiesUids.get(className);
	}

}
