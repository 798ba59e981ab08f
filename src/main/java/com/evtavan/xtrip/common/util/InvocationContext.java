/*
 * Per-thread, per-category tracking of call nesting, together with the Identity objects seen
 * during one outermost call. State is held in thread-locals, so each thread gets its own context
 * for a category. Balanced enter and exit calls raise and lower the depth, and the outermost exit
 * forgets all identities.
 */
package com.evtavan.xtrip.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InvocationContext{

	private static final ConcurrentMap<String, ThreadLocal<InvocationContext>> threadLocals=
		new ConcurrentHashMap<String, ThreadLocal<InvocationContext>>();

	public static InvocationContext get(String category){
		ThreadLocal<InvocationContext> threadLocal=threadLocals.get(category);
		if(threadLocal==null){
			// putIfAbsent returns null when this thread's ThreadLocal won the race, so the stored
			// one is read back. Otherwise it returns the one another thread inserted, and every
			// thread shares a single ThreadLocal per category.
			threadLocal=threadLocals.putIfAbsent(category, 
				ThreadLocal.withInitial(() -> new InvocationContext(category)));
			if(threadLocal==null){
				threadLocal=threadLocals.get(category);
			}
		}
		return threadLocal.get();
	}

	transient private final Logger log=LoggerFactory.getLogger(getClass());

	private int callDepth;

	private final Map<String,Identity> uids=new HashMap<>();

	private final String category;

	InvocationContext(String category){
		this.category=category;
	}

	public String getCategory(){
		return category;
	}

	public void enter(){
		callDepth++;
	}

	public boolean enter(Identity identity){
		String identityUid=identity.getUid();
		// A uid already registered at this level returns false without raising the depth. Only a
		// true result should be paired with exit.
		if(uids.containsKey(identityUid)){
			return false;
		}
		uids.put(identityUid, identity);
		callDepth++;
		return true;
	}

	public void exit(){
		callDepth--;
		// An exit without a matching enter would leave a negative depth, so the depth is reset to
		// 0 with a warning.
		if(callDepth<0){
			if(log.isWarnEnabled()){
				log.warn("invalid call depth detected, category="
					+category+", callDepth="
					+callDepth);
			}
			callDepth=0;
		}
		// Back at depth 0, the outermost call has ended, so its identities are dropped.
		if(callDepth==0){
			uids.clear();
		}
	}

	public int getCallDepth(){
		return callDepth;
	}

	public Identity getIdentity(String uid){
		return Objects.isNull(uid) ? null : uids.get(uid);
	}

	public void putIdentity(Identity identity){
		uids.put(identity.getUid(), identity);
	}

	public void removeIdentity(Identity identity){
		uids.remove(identity.getUid());
	}
}
