package com.evtavan.xtrip.common.ibus;

public class LocalMessageContext
{
	public interface Source
	{
		StackTraceElement[] getStackTrace();
	}

	private static ThreadLocal<Source> messageContext = new ThreadLocal<>();

	/**
	 * returns LocalMessageContext.Source from Thread-Local Storage. This LocalMessageContext.Source is valid only in current Thread.
	 * 
	 * @return LocalMessageContext.Source for current Thread
	 */
	public static Source getLocalMessageContext()
	{
		return messageContext.get();
	}

	/**
	 * This method put the given LocalMessageContext.Source into Thread-Local Storage for current Thread.
	 * 
	 * @param ctx
	 *            LocalMessageContext.Source to put
	 * @return previous LocalMessageContext.Source or null
	 */
	public static Source setLocalMessageContext(Source ctx)
	{
		Source old = messageContext.get();
		// Null removes the entry rather than storing null; callers can restore an earlier context
		// by passing back the value this method returned.
		if (ctx != null)
			messageContext.set(ctx);
		else
			messageContext.remove();
		return old;
	}
}
