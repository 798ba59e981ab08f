/*
 * Holds per-thread storage flags (skip finblock checks, default data source, action source, skip
 * read try count) in a ThreadLocal. The execute, callWithThrowable and executeWithoutException
 * wrappers install a fresh copy of the current thread's context, run the task, and restore the
 * previous context afterwards, so changes made inside a wrapper stay scoped to it. Getters return
 * defaults when no wrapper is active, and setters need one to be active.
 */
package com.evtavan.xtrip.common.model.entity.misc;

import java.util.concurrent.Callable;

public class EntityStorageThreadContext {

	/**
	 * Null on a thread until a wrapper runs; nested wrappers stack by saving and restoring the
	 * outer instance.
	 */
	private static ThreadLocal<EntityStorageThreadContext> ctx = new ThreadLocal<EntityStorageThreadContext>();
	private boolean dontCheckFinblockRequests;
	private String defaultDataSource;
	private ActionSource actionSource;
	private boolean ignoreReadTryCount;

	/**
	 * Only valid inside a wrapper: with no context installed, ctx.get() is null and the assignment
	 * throws NullPointerException; the same holds for the other setters.
	 */
	public static void setDontCheckFinblockRequests(boolean value) {
		ctx.get().dontCheckFinblockRequests = value;
	}

	public static boolean isDontCheckFinblockRequests() {
		EntityStorageThreadContext sc = ctx.get();
		if (sc == null) {
			return false;
		}
		return sc.dontCheckFinblockRequests;
	}

	public static String getDefaultDataSource() {
		EntityStorageThreadContext sc = ctx.get();
		if (sc == null) {
			return null;
		}
		return sc.defaultDataSource;
	}
	
	public static ActionSource getActionSource() {
        EntityStorageThreadContext sc = ctx.get();
        if (sc == null) {
            return null;
        }
        return sc.actionSource;
    }
	
	
	public enum ActionSource{
	    PARSER,
	    MIDOFFICE_CLIENT_FX,
	    ONLINE
	}

    public static boolean isIgnoreReadTryCount() {
        EntityStorageThreadContext sc = ctx.get();
        if (sc == null) {
            return false;
        }
        return sc.ignoreReadTryCount;
    }    
	
	public static void setIgnoreReadTryCount(boolean value) {
        ctx.get().ignoreReadTryCount = value;
    }
	
	public static void setDefaultDataSource(String value) {
		ctx.get().defaultDataSource = value;
	}
	
	public static void setActionSource(ActionSource value) {
        ctx.get().actionSource = value;
    }

	/**
	 * Copies the outer context rather than sharing it, so a setter called inside changes only the
	 * copy. The finally block puts the outer context back even when the callable throws: an inner
	 * setActionSource(PARSER) is gone once execute returns.
	 */
	public static <T> T execute(Callable<T> callable) throws Exception {
		EntityStorageThreadContext oldCtx = ctx.get();
		EntityStorageThreadContext newCtx = new EntityStorageThreadContext();
		if (oldCtx != null) {
			oldCtx.copyTo(newCtx);
		}
		ctx.set(newCtx);
		try {
			return callable.call();
		} finally {
			ctx.set(oldCtx);
		}
	}

    /**
     * Same scoping as execute, for tasks declared to throw any Throwable.
     */
    public static <T> T callWithThrowable(CallableWithThrowable<T> callable) throws Throwable {
        EntityStorageThreadContext oldCtx = ctx.get();
        EntityStorageThreadContext newCtx = new EntityStorageThreadContext();
        if (oldCtx != null) {
            oldCtx.copyTo(newCtx);
        }
        ctx.set(newCtx);
        try {
            return callable.call();
        } finally {
            ctx.set(oldCtx);
        }
    }
    
	public static void execute(RunnableWithException<?> runnable) throws Exception {
		EntityStorageThreadContext oldCtx = ctx.get();
		EntityStorageThreadContext newCtx = new EntityStorageThreadContext();
		if (oldCtx != null) {
			oldCtx.copyTo(newCtx);
		}
		ctx.set(newCtx);
		try {
			runnable.run();
		} finally {
			ctx.set(oldCtx);
		}
	}

    /**
     * Same scoping for a plain Runnable; only unchecked exceptions can escape.
     */
    public static void executeWithoutException(Runnable runnable){
        EntityStorageThreadContext oldCtx = ctx.get();
        EntityStorageThreadContext newCtx = new EntityStorageThreadContext();
        if (oldCtx != null) {
            oldCtx.copyTo(newCtx);
        }
        ctx.set(newCtx);
        try {
            runnable.run();
        } finally {
            ctx.set(oldCtx);
        }
    }
    
	/**
	 * Must copy every field; a field left out here would fall back to its default inside each
	 * wrapper.
	 */
	private void copyTo(EntityStorageThreadContext newCtx) {
		newCtx.dontCheckFinblockRequests = dontCheckFinblockRequests;
		newCtx.defaultDataSource = defaultDataSource;
		newCtx.actionSource = actionSource;
		newCtx.ignoreReadTryCount = ignoreReadTryCount;
	}

	@FunctionalInterface
	public interface RunnableWithException<E extends Exception> {
		public void run() throws E;
	}

    @FunctionalInterface
    public interface CallableWithThrowable<T> {
        public T call() throws Throwable;
    }
    
}
