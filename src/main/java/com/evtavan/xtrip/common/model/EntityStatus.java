package com.evtavan.xtrip.common.model;

/**
 * Entity state. Per the constant docs, only EDIT allows changing entity data.
 */
public enum EntityStatus {

	/**
	 * entity is in working state, so it can be edited.
	 */
	EDIT,

	/**
	 * entity is in final state, so entity data is fixed now.
	 */
	FINAL,

	/**
	 * entity data is no more actual.
	 */
	VOID
	
}
