package com.evtavan.xtrip.common.incidents;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holder for additional context data that will be added to logs and exce&shy;ption-stacktrace<br>
 * 
 */
public class IncidentsContext
{
	/**
	 * Each thread gets its own map, created on first access; entries stay on that thread until
	 * clearContext, so reused pooled threads keep them.
	 */
	private static final ThreadLocal<HashMap<String, String>> context = ThreadLocal.withInitial(HashMap::new);

	/**
	 * Sets context value identified by String key
	 * 
	 * @param key
	 *            to put value
	 * @param value
	 *            put in context
	 */
	public static void setContextValue(String key, String value)
	{
		context.get().put(key, value);
	}

	/**
	 * Returns context unmodifiable map
	 * 
	 * @return unmodifiable Map containing context values
	 */
	public static Map<String, String> getContext()
	{
		// The view is read-only but not a copy; later puts on this thread show through it.
		return Collections.unmodifiableMap(context.get());
	}

	/**
	 * Clears context
	 */
	public static void clearContext()
	{
		context.get().clear();
	}
}
