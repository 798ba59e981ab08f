/*
 * Defines the hooks that record retrieving, sorting and filtering of an index per uid, and
 * supplies the published implementation through get(). A per-thread IndexUsageContext, set only by
 * wrapAndExecute, tells implementations which source and report the current work belongs to.
 */
package com.evtavan.xtrip.common.usage;

import com.evtavan.xtrip.common.Environment;

import java.util.concurrent.Callable;

/**
 * handles various index usage statistic elements
 */
public abstract class IndexUsageHandler {
	
	
	/**
	 * Each thread sees only the context it set itself; the value is null until wrapAndExecute runs
	 * on that thread.
	 */
	protected static final ThreadLocal<IndexUsageContext> context = new ThreadLocal<>();
	
	/**
	 * Holder is loaded, and the lookup done, only on first access to INSTANCE, and the JVM runs
	 * that initialisation once even under concurrent calls.
	 */
	private static class Holder {
		public static final IndexUsageHandler INSTANCE = Environment.getPublished(IndexUsageHandler.class);
	}
	
	/**
	 * Outside tests this returns the one cached instance. In tests it asks Environment on every
	 * call, so a test can publish a different handler between calls.
	 */
	public static IndexUsageHandler get() {
		if (!Environment.isTest()) {
			return Holder.INSTANCE;
		}
		return Environment.getPublished(IndexUsageHandler.class);
	}
	
	/**
	 * wraps clb in given context and executes clb in this thread
	 * when clb completes the original context is restored in this thread
	 * thread-safe
	 * @param ctx source of filter operations
	 * @param clb body to execute
	 * @return result returned by clb
	 */
	public static <T> T wrapAndExecute(IndexUsageContext ctx, Callable<T> clb) throws Exception {
		IndexUsageContext oldContext = context.get();
		context.set(ctx);
		try {
			return clb.call();
		} finally {
			// Restoring in finally lets nested calls unwind: with context A set and an inner call
			// using B, A is back once the inner callable returns or throws.
			context.set(oldContext);
		}
	}	

	public abstract void statRetrieving(String indexId, String uid);

	public abstract void statSorting(String indexId, String uid);

	public abstract void statFiltering(String indexId, String uid);
	
	public abstract boolean isStatEnabled();
		

	/**
	 * allows to discern different filtering contexts, e.g. we need to know that filter is applied by user in some report
	 * context goes with ThreadLocal-like scheme
	 */	
	public static class IndexUsageContext {

		public final IndexUsageSource source; 
		public final String reportId;
		public final String reportDescriptionId;
		
		public IndexUsageContext(IndexUsageSource source, String reportId, String reportDescriptionId) {
			super();
			this.source = source;
			this.reportId = reportId;
			this.reportDescriptionId = reportDescriptionId;
		}


	}	

}
