/*
 * Adds a noCache flag, false by default, to read parameter objects, with fluent setters that
 * return the concrete subclass for chaining.
 */
package com.evtavan.xtrip.common.model.entity.parameters;

abstract public class BaseEntityStorageReadParameters<P extends BaseEntityStorageReadParameters<P>> extends BaseEntityStorageParameters<P> {

	private static final long serialVersionUID = 1718392220544122312L;

	private boolean noCache = false;

	public boolean isNoCache() {
		return noCache;
	}

	@SuppressWarnings("unchecked")
	public P noCache(boolean value) {
		this.noCache = value;
		// The unchecked cast holds because each subclass passes itself as P.
		return (P) this;
	}

	public P noCache() {
		return noCache(true);
	}

}
