/*
 * Extends write parameters with an optional version value and a dontTouchTheIndexes flag, unset by
 * default as null and false. Their setters return this typed as save parameters, so they chain
 * with the inherited ignoreInterceptors setters in any order.
 */
package com.evtavan.xtrip.common.model.entity.parameters;

import com.evtavan.xtrip.common.model.VersionInfo;

public class EntityStorageSaveParameters extends BaseEntityStorageWriteParameters<EntityStorageSaveParameters> {

	private static final long serialVersionUID = -9184621868410835339L;

	/**
	 * Stays null unless a caller sets it through the fluent setter.
	 */
	private VersionInfo versionToCheckThirdPartyChanges; 
	
	private boolean dontTouchTheIndexes;

	public EntityStorageSaveParameters versionToCheckThirdPartyChanges(VersionInfo value) {
		this.versionToCheckThirdPartyChanges = value;
		return this;
	}

	public VersionInfo getVersionToCheckThirdPartyChanges() {
		return versionToCheckThirdPartyChanges;
	}

	public EntityStorageSaveParameters dontTouchTheIndexes(boolean value) {
		this.dontTouchTheIndexes = value;
		return this;
	}

	public EntityStorageSaveParameters dontTouchTheIndexes() {
		this.dontTouchTheIndexes = true;
		return this;
	}
	
	public boolean isDontTouchTheIndexes() {
		return dontTouchTheIndexes;
	}
}
