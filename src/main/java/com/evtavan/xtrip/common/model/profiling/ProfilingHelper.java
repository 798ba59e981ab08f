/*
 * Static shortcut: pass a start timestamp taken before the work, and the shared Profiler records
 * the elapsed time.
 */
package com.evtavan.xtrip.common.model.profiling;

public class ProfilingHelper {

	public static void stat(String key, long startTime) {
		stat(key, startTime, null);
	}

	public static void stat(String key, long startTime, String details) {
		if(Profiler.get().isProfilingEnabled(key))
			Profiler.get().updateTiming(key, startTime, details);
	}

}
