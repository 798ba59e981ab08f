/*
 * Runs one callback against one target on its own daemon thread. Any Throwable from the callback
 * is stored rather than thrown, so callers read getError and getTarget once the thread has
 * finished.
 */
package com.evtavan.xtrip.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class InvocationWorker<T> extends Thread{

	private static volatile long lastId=0L;

	private final Logger log=LoggerFactory.getLogger(getClass());

	private final long id;

	private final T target;

	private final MultiCall.Callback<T> callback;

	private Throwable error;

	private final boolean debug;

	InvocationWorker(T newTarget,MultiCall.Callback<T> newCallback,boolean enableDebug){
		debug=enableDebug;
		// Ids come from a static counter and give each worker a distinct thread name such as
		// invocation-worker-0.
		id=lastId++;
		target=newTarget;
		callback=newCallback;
		setName("invocation-worker-"+id);
		setDaemon(true);
	}

	Throwable getError(){
		return error;
	}

	T getTarget(){
		return target;
	}

	@Override
	public void run(){
		if(debug){
			DebugUtil.enableThreadDebug();
		}
		log.debug("BEGIN target="+target);
		try{
			// The callback's class loader becomes the context loader, so class lookups made during
			// invoke resolve as they would for the callback.
			setContextClassLoader(callback.getClass().getClassLoader());
			callback.invoke(target);
		}catch(final Throwable e){
			// error stays null when the callback completes normally.
			error=e;
			log.error("invocation error detected for target "+target,e);
		}finally{
			log.debug("END target="+target);
			// Runs whether or not debug was enabled at the start.
			DebugUtil.disableThreadDebug();
		}
	}

}
