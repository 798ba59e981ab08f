/*
 * Records failures of sub-calls as one unchecked exception, keyed by the target each sub-call ran
 * against; its message lists every target with its stack trace. Keys live in a HashMap, so a
 * second failure for an equal target replaces the first one, and the listing follows the map's
 * iteration order. Null throwables are rejected with IllegalArgumentException. A null target is
 * accepted and printed as (null).
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.TextUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Следует использовать для группировки подвызовов 
 * с указанием того, какие из подвызовов завершились неудачно
 *
 */
public class MulticallException extends RuntimeException{

	private static final long serialVersionUID = 215679310424818557L;

	public MulticallException() {}
	public MulticallException(Object target, Throwable t) {
		if (null == t) {
			throw new IllegalArgumentException();
		}
		subrouteExceptions.put(target, t);
	}
	
	private static final Pattern PATTERN = Pattern.compile("\n-BEGIN OF THE LIST-.*-END OF THE LIST-", Pattern.DOTALL);

	@Override
	public String getMessage() {
		
		// the composed message is cached until a new subroute exception is added
		if (message!=null) return message;
		
		StringBuilder resultSb = new StringBuilder();

		int size = subrouteExceptions.size();
		if (subrouteExceptions.size() == 0) {
			resultSb.append("no errors has occurred.");
		} else {
			if (1 == size) {
				resultSb.append(String.format("an error has occurred %d", size));
			} else {
				resultSb.append(String.format("%d errors have occurred", size));
			}
			resultSb.append(":");

			int i = 1;
			resultSb.append("\n").append("-BEGIN OF THE LIST-");
			for (Map.Entry<Object, Throwable> entry : subrouteExceptions.entrySet()) {
				Object target = entry.getKey();
				// Target labels are cut to their first 40 characters; for example, a 55-character
				// toString shows only characters 0 to 39.
				String tar = target!=null ? target.toString() : "(null)";
				if (tar.length()>40) tar = tar.substring(0, 40);
				resultSb.append("\n").append(i++).append(" [").append(tar).append("]: ");
				Throwable ex = entry.getValue();
				try {
					String str = TextUtil.getExceptionStackTraceRegular(ex);
					// List blocks of nested multi-exceptions are indented with a tab on each line,
					// in the same way as in MultiException.
					Matcher matcher = PATTERN.matcher(str);
					int p = 0;
					while(matcher.find()){
						resultSb.append(str.substring(p, matcher.start()));
						resultSb.append(matcher.group().replace("\n", "\n\t"));
						p = matcher.end();
					}
					resultSb.append(str.substring(p));
				} catch(Throwable e){
					resultSb.append(ex.toString());
					resultSb.append("\nUNABLE TO GET STACK TRACE BECAUSE AN EXCEPTION HAS OCCURRED: " + e.getMessage());
				}
			}
			resultSb.append("\n").append("-END OF THE LIST-");
		}
		return message = resultSb.toString();
	}
	transient volatile private String message;	
	
	private final Map<Object, Throwable> subrouteExceptions = new HashMap<>();
	public void addSubrouteException(Object target, Throwable t) {
		if (null == t) {
			throw new IllegalArgumentException();
		}
		subrouteExceptions.put(target, t);
		// Clears the cached message so that getMessage rebuilds it with the new entry.
		message = null;
	}
	/**
	 * Returns a read-only view cast to the caller's key type. Because the cast is unchecked, a
	 * wrong T fails only where a key is actually used.
	 */
	@SuppressWarnings("unchecked")
	public <T> Map<T, Throwable> getSubrouteExceptions() {
		Map<T, Throwable> map = (Map<T, Throwable>) subrouteExceptions;
		return Collections.unmodifiableMap(map);
	}

	
}
