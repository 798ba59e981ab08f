/*
 * Process-wide shutdown flag: once shutdown() sets it, isShutdown() reports true; nothing in this
 * class clears it.
 */
package com.evtavan.xtrip.common.gracefulstop;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ShutdownStatus {
	protected static AtomicBoolean shutdown=new AtomicBoolean();
	/**
	 * @return true if in shutdown mode
	 */
	public static boolean isShutdown(){
		return shutdown.get();		
	}
	
	public static void shutdown(){
		shutdown.getAndSet(true);
	}
		
}
