/*
 * Read parameters for searches that carry only the inherited noCache flag, false by default.
 */
package com.evtavan.xtrip.common.model.entity.parameters;

public class EntityStorageSearchParameters extends BaseEntityStorageReadParameters<EntityStorageSearchParameters> {

	private static final long serialVersionUID = 1032610634834491727L;

}
