/*
 * Adds an ignoreInterceptors flag, false by default, to write parameter objects, with setters that
 * return the concrete subclass so calls chain.
 */
package com.evtavan.xtrip.common.model.entity.parameters;

abstract public class BaseEntityStorageWriteParameters<P extends BaseEntityStorageWriteParameters<P>> extends BaseEntityStorageParameters<P> {

	private boolean ignoreInterceptors = false;

	public boolean isIgnoreInterceptors() {
		return ignoreInterceptors;
	}

	@SuppressWarnings("unchecked")
	public P ignoreInterceptors(boolean value) {
		this.ignoreInterceptors = value;
		return (P) this;
	}

	@SuppressWarnings("unchecked")
	public P ignoreInterceptors() {
		this.ignoreInterceptors = true;
		return (P) this;
	}
	
}
