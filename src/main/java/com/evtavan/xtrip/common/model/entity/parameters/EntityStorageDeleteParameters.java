/*
 * Write parameters for deletion that add nothing to the inherited ignoreInterceptors flag.
 */
package com.evtavan.xtrip.common.model.entity.parameters;

public class EntityStorageDeleteParameters extends BaseEntityStorageWriteParameters<EntityStorageDeleteParameters> {

	private static final long serialVersionUID = 3094449045667082618L;

}
