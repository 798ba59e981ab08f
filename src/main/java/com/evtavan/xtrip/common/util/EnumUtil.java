/*
 * Finds an enum constant by name with a linear scan over getEnumConstants; it returns the first
 * match, or null with a warning, where valueOf would throw.
 */
package com.evtavan.xtrip.common.util;

import org.slf4j.Logger;

/**
 * Enum lookups by name that don't throw.
 */
public final class EnumUtil {

	private EnumUtil() {
	}

	/**
	 * @return the item of that name, or null (logged as a warning) for an unknown name
	 */
	public static <E extends Enum<E>> E fromNameSafe(Class<E> cls, String name, Logger log) {
		return fromNameSafe(cls, name, CaseInsensitive.NO, log);
	}

	public static <E extends Enum<E>> E fromNameSafe(Class<E> cls, String name, CaseInsensitive caseInsensitive, Logger log) {
		for (E item : cls.getEnumConstants()) {
			// Any value other than YES means an exact match; a null name matches nothing, so it is
			// logged and null is returned.
			if (caseInsensitive == CaseInsensitive.YES ? item.name().equalsIgnoreCase(name) : item.name().equals(name)) {
				return item;
			}
		}
		log.warn("Unknown item '" + name + "' of enum " + cls.getName());
		return null;
	}
}
