/*
 * Contract for a disposable task executor that is also a factory for further named pools; get()
 * returns the instance published in Environment. The task methods mirror ExecutorService. close()
 * is redeclared without a checked exception, so try-with-resources needs no catch.
 */
package com.evtavan.xtrip.common.service;

import com.evtavan.xtrip.common.Disposable;
import com.evtavan.xtrip.common.Environment;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public interface ExecutorServiceFacade extends Disposable, AutoCloseable
{
	<T> Future<T> submit(Callable<T> task);
	Future<?> submit(Runnable task);
	void execute (Runnable command);
	<T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException;

	ExecutorServiceFacade newCachedThreadPool(String owner);
	ExecutorServiceFacade newCachedThreadPool(String owner, int nThreads);
	ExecutorServiceFacade newFixedThreadPool(String owner, int nThreads);
	ExecutorServiceFacade newFixedThreadPool(String owner, int minThreads, int maxThreads);
	ExecutorServiceFacade newFixedThreadPool(int nThreads, ThreadFactory threadFactory);

	void initiateShutdown();

	boolean canShutdown();

	@Override
	void close();

	static ExecutorServiceFacade get() {
		return Environment.getPublished(ExecutorServiceFacade.class);
	}
}
