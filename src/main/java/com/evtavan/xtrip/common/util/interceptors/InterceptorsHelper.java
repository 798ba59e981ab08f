/*
 * Runs each interceptor registered for an interface, in ascending priority, through a
 * caller-supplied callback. It stops at the first exception and returns it rather than rethrowing
 * it. The registry is looked up from Environment on every call.
 */
package com.evtavan.xtrip.common.util.interceptors;

import com.evtavan.xtrip.common.Environment;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InterceptorsHelper {
	
	private static final Logger log = LoggerFactory.getLogger(InterceptorsHelper.class);
	
	/**
	 * Performs interception
	 * @param interceptorClass
	 * @param callback
	 * @return <code>null</code> if operation finished successful or caught exception
	 */
	public static <I extends HasPriority> Exception performInterception(final Class<I> interceptorClass, final CodeInterceptorCallback<I> callback, final Object ...arguments) {
		// Stays null when every interceptor succeeds or none are registered; any checked or
		// runtime exception from the callback becomes the result and ends the loop, so later
		// interceptors never run.
		Exception result = null;
		for(I interceptor: Environment.getPublished(InterceptorsRegistry.class).getInterceptors(interceptorClass)) {
			try {
				callback.execute(interceptor, arguments);
			} catch(Exception e) {
				result = e;
				log.error("unable to perform operation with interceptor " + interceptor, e);
				break;
			}
		}
		return result;
	}

	/**
	 * Ensure interceptors are sorted by priority in ascendant order
	 * @param interceptors
	 */
	public static <I extends HasPriority> void sort(final List<I> interceptors) {
		// Collections.sort is stable, so interceptors of equal priority keep their registration
		// order.
		Collections.sort(interceptors, INTERCEPTORS_COMPARATOR);
	}

	static final Comparator<HasPriority> INTERCEPTORS_COMPARATOR = new Comparator<HasPriority>() {
		@Override
		public int compare(final HasPriority o1, final HasPriority o2) {
			return Double.compare(o1.getPriority(), o2.getPriority());
		}

	};

	private InterceptorsHelper() {
	}

	public interface CodeInterceptorCallback<I extends HasPriority> {
		void execute(I interceptor, Object ...parameters) throws Exception;
	}

}
