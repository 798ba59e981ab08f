/*
 * Extends load parameters with two flags, both false by default, each set through a setter that
 * returns this for chaining.
 */
package com.evtavan.xtrip.common.model.entity.parameters;

public class EntityStorageActualizeParameters extends EntityStorageLoadParameters {

	private static final long serialVersionUID = 2305984821170513925L;

	private boolean useRemoteCallIfNecessary = false;
	
	private boolean processedUncachedEntity = false;

	public boolean isUseRemoteCallIfNecessary() {
		return useRemoteCallIfNecessary;
	}

	public boolean isProcessedUncachedEntity() {
		return processedUncachedEntity;
	}

	/**
	 * The inherited noCache setters return EntityStorageLoadParameters, so in one chain call these
	 * setters before noCache.
	 */
	public EntityStorageActualizeParameters useRemoteCallIfNecessary(boolean value) {
		this.useRemoteCallIfNecessary = value;
		return this;
	}

	public EntityStorageActualizeParameters processedUncachedEntity(boolean value) {
		this.processedUncachedEntity = value;
		return this;
	}
	
}
