/*
 * Keeps a debug switch for each thread in a ThreadLocal, and formats the caller's current stack as
 * text.
 */
package com.evtavan.xtrip.common.util;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Debug flag of the current thread and stack trace text.
 */
public final class DebugUtil {

	private static final ThreadLocal<Boolean> THREAD_DEBUG = new ThreadLocal<>();

	private DebugUtil() {
	}

	public static void enableThreadDebug() {
		THREAD_DEBUG.set(Boolean.TRUE);
	}

	public static void disableThreadDebug() {
		// remove rather than set(FALSE), so the thread keeps no entry at all.
		THREAD_DEBUG.remove();
	}

	public static boolean isThreadDebugEnabled() {
		return Boolean.TRUE.equals(THREAD_DEBUG.get());
	}

	/**
	 * @return the stack of the current thread as text
	 */
	public static String getStackTrace() {
		// The Throwable is only created, never thrown; its stack is that of this call, and its
		// message names the thread.
		return ExceptionUtils.getFullStackTrace(new Throwable("Stack trace of " + Thread.currentThread().getName()));
	}
}
