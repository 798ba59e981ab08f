/*
 * Wraps a ThreadPoolExecutor subclass that, after every task, clears the worker thread's
 * thread-local map by reflection, so the next task on that thread starts without the earlier
 * values. The no-arg constructor builds an unbounded cached pool for owner "common". Each
 * new...ThreadPool method builds a separate executor inside a new facade and leaves this one
 * untouched. Threads come from DefaultThreadFactory, which names them by owner and a process-wide
 * pool counter. Shutdown uses shutdownNow, and dispose waits up to five seconds.
 */
package com.evtavan.xtrip.common.service.impl;

import com.evtavan.xtrip.common.service.ExecutorServiceFacade;
import com.evtavan.xtrip.common.util.TextUtil;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutorServiceFacadeImpl implements ExecutorServiceFacade
{

	protected static final Logger log = LoggerFactory.getLogger(ExecutorServiceFacadeImpl.class);

	private final ThreadPoolExecutorEx service;

	/**
	 * Resolved once in the static initializer; if reflective access fails, class initialization
	 * throws, and no instance can be created.
	 */
	private static final Field threadLocalsField;

	static
	{
		try
		{
			threadLocalsField = Thread.class.getDeclaredField("threadLocals");
			threadLocalsField.setAccessible(true);
		}
		catch (Exception e)
		{
			log.error("error while acquire thread locals field",e);
			throw new RuntimeException(e);
		}
	}

	public ExecutorServiceFacadeImpl()
	{
		this.service = createNewCachedThreadPool("common");
	}

	/**
	 * The given executor is used as is; dispose and initiateShutdown act on it directly.
	 */
	public ExecutorServiceFacadeImpl(ThreadPoolExecutorEx service)
	{
		this.service = service;
	}

	@Override
	public <T> Future<T> submit(Callable<T> task) {
		return service.submit(task);
	}
	@Override
	public Future<?> submit(Runnable task) {
		return service.submit(task);
	}
	@Override
	public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException{
		return service.invokeAll(tasks);
	}

	@Override
	public void execute(Runnable command) {
		service.execute(command);
	}

	@Override
	public ExecutorServiceFacade newCachedThreadPool(String owner) {
		return new ExecutorServiceFacadeImpl(createNewCachedThreadPool(owner));
	}

	@Override
	public ExecutorServiceFacade newCachedThreadPool(String owner, int nThreads) {
		return new ExecutorServiceFacadeImpl(createNewCachedThreadPool(owner,nThreads));
	}

	@Override
	public ExecutorServiceFacade newFixedThreadPool(String owner, int nThreads) {
		return new ExecutorServiceFacadeImpl(createNewFixedThreadPool(owner,nThreads));
	}

	@Override
	public ExecutorServiceFacade newFixedThreadPool(String owner, int minThreads, int maxThreads) {
		return new ExecutorServiceFacadeImpl(createNewFixedThreadPool(owner,minThreads,maxThreads));
	}

	@Override
	public ExecutorServiceFacade newFixedThreadPool(int nThreads, ThreadFactory threadFactory) {
		return new ExecutorServiceFacadeImpl(createNewFixedThreadPool(nThreads,threadFactory));
	}
	@Override
	public void initiateShutdown() {
		// shutdownNow interrupts running workers and removes queued tasks; the list of removed
		// tasks it returns is discarded here.
		this.service.shutdownNow();
	}
	@Override
	public boolean canShutdown(){
		// True only if no worker is running a task at the moment of the call; the count is a
		// snapshot and may change right after.
		return  service.getActiveCount() == 0;
	}

	@Override
	public void dispose() {
		if(service.isTerminated()){
			return;
		}
		// A pool already shutting down only gets waited on, with no second shutdownNow.
		if(!service.isTerminating()){
			service.shutdownNow();
		}
		try
		{
			// On timeout this only logs, and workers may still be running afterwards.
			if (!service.awaitTermination(5000, TimeUnit.MILLISECONDS))
			{
				log.error("pool did not terminate");
			}
		}
		catch (InterruptedException ie)
		{
			log.warn("executor service dispose interrupted",ie);
			// Restores the interrupt flag so callers further up can still see it.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void close() {
		dispose();
	}

	protected ThreadPoolExecutorEx createNewCachedThreadPool(String owner)
	{
		// With zero core threads and a SynchronousQueue, each task goes straight to an idle thread
		// or a new one; threads idle for 60 seconds exit.
		return new ThreadPoolExecutorEx(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
				defaultThreadFactory(owner));
	}

	protected ThreadPoolExecutorEx createNewCachedThreadPool(String owner,int nThreads)
	{
		// Capped at nThreads with no queue: a submit while all nThreads are busy is rejected with
		// RejectedExecutionException under the default policy.
		return new ThreadPoolExecutorEx(0, nThreads, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
				defaultThreadFactory(owner));
	}

	protected ThreadPoolExecutorEx createNewFixedThreadPool(String owner,int nThreads)
	{
		// Core equals max and the queue is unbounded, so extra tasks wait, and the nThreads
		// threads never time out.
		return new ThreadPoolExecutorEx(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
				defaultThreadFactory(owner));
	}

	/**
	 * The LinkedBlockingQueue is unbounded, so the pool would never grow past its core size: the
	 * core is maxThreads, and idle threads expire after 60 milliseconds.
	 */
	protected ThreadPoolExecutorEx createNewFixedThreadPool(String owner,int minThreads,int maxThreads)
	{
		ThreadPoolExecutorEx pool = new ThreadPoolExecutorEx(maxThreads, maxThreads, 60L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
				defaultThreadFactory(owner));
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	protected ThreadPoolExecutorEx createNewFixedThreadPool(int nThreads, ThreadFactory threadFactory)
	{
		// The caller's factory replaces DefaultThreadFactory, so its naming, daemon and priority
		// rules do not apply.
		return new ThreadPoolExecutorEx(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
				threadFactory);
	}

	protected static class ThreadPoolExecutorEx extends ThreadPoolExecutor
	{
		public ThreadPoolExecutorEx(int corePoolSize,int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory)
		{
			super(corePoolSize,maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t)
		{
			try
			{
				// afterExecute runs on the worker that just ran r. Exceptions are caught and
				// logged, because an exception thrown here would end that worker thread.
				clearThreadLocals(Thread.currentThread());
			}
			catch (Exception e){
				log.error("error while clear thread locals",e);
			}
		}
	}

	protected static  ThreadFactory defaultThreadFactory(String owner)
	{
		return new DefaultThreadFactory(owner);
	}


	protected static class DefaultThreadFactory implements ThreadFactory
	{
		/**
		 * Shared by all factories, so each factory gets the next number: the first one for
		 * "common" names threads pool-common-1-thread-1, pool-common-1-thread-2, and so on.
		 */
		private static final AtomicInteger poolNumber = new AtomicInteger(1);

		private final ThreadGroup group;

		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;

		public DefaultThreadFactory(String owner)
		{
			SecurityManager securityManager = System.getSecurityManager();
			group = securityManager!=null?securityManager.getThreadGroup():Thread.currentThread()
					.getThreadGroup();
			// An owner that TextUtil.nonBlank rejects is shown as "(unknown)".
			namePrefix = "pool-" + (TextUtil.nonBlank(owner)?owner:"(unknown)") + "-" + poolNumber.getAndIncrement() + "-thread-";
		}

		@Override
		public Thread newThread(Runnable r)
		{
			// Stack size 0 means the platform default.
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
			// New threads inherit daemon status and priority from their creator, so both are
			// reset. As non-daemon threads, the workers keep the JVM alive until the pool shuts
			// down.
			if (t.isDaemon())
			{
				t.setDaemon(false);
			}
			if (t.getPriority() != Thread.NORM_PRIORITY)
			{
				t.setPriority(Thread.NORM_PRIORITY);
			}
			return t;
		}
	}

	public static void clearThreadLocals(Thread thread) throws Exception
	{
			// Setting the field to null drops every ThreadLocal value on that thread at once, not
			// only the values the task set.
			threadLocalsField.set(thread,null);
	}
}
