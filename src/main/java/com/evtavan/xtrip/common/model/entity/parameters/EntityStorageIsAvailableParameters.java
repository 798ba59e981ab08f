/*
 * Read parameters for availability checks, whose constructor turns noCache on, so instances start
 * with it true unless a caller resets it.
 */
package com.evtavan.xtrip.common.model.entity.parameters;

public class EntityStorageIsAvailableParameters extends BaseEntityStorageReadParameters<EntityStorageIsAvailableParameters> {

	private static final long serialVersionUID = -7713132118545898826L;

	public EntityStorageIsAvailableParameters() {
		noCache(true);
	}

}
