/*
 * Write parameters for rollback that carry only the inherited ignoreInterceptors flag.
 */
package com.evtavan.xtrip.common.model.entity.parameters;

public class EntityStorageRollbackParameters extends BaseEntityStorageWriteParameters<EntityStorageRollbackParameters> {

	private static final long serialVersionUID = 9095646521810348326L;

}
