/*
 * Read parameters for loads that carry only the inherited noCache flag, and that actualize
 * parameters extend.
 */
package com.evtavan.xtrip.common.model.entity.parameters;

public class EntityStorageLoadParameters extends BaseEntityStorageReadParameters<EntityStorageLoadParameters> {

	private static final long serialVersionUID = 7566897883224084969L;

}
