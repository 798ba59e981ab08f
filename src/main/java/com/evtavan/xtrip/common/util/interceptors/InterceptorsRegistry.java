/*
 * Maps each interceptor interface to a list of instances kept sorted by ascending priority; each
 * registration appends and then re-sorts the whole list.
 */
package com.evtavan.xtrip.common.util.interceptors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterceptorsRegistry {
	
	private final Map<Class<?>, List<HasPriority>> interceptors = new HashMap<>();
	
	public <I extends HasPriority, T extends I> void registerInterceptor(final Class<I> interceptorClass, final T interceptor) {
		List<HasPriority> lst = interceptors.get(interceptorClass);
		if (lst == null) {
			lst = new ArrayList<>();
			interceptors.put(interceptorClass, lst);
		}
		lst.add(interceptor);
		InterceptorsHelper.sort(lst);
	}
	
	@SuppressWarnings("unchecked")
	public <I extends HasPriority> List<I> getInterceptors(final Class<I> interceptorClass) {
		final List<HasPriority> list = interceptors.get(interceptorClass);
		// Returns the live internal list, not a copy; the unchecked cast holds only if everything
		// registered under the key implements that interface.
		return list == null ? Collections.emptyList() : (List<I>) (List<?>) list;
	}

}
