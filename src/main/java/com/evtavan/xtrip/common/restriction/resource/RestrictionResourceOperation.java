/*
 * Describes an operation on a restriction resource: its identifier, its name, and info text that
 * depends on the given permission.
 */
package com.evtavan.xtrip.common.restriction.resource;

import com.evtavan.xtrip.common.security.acl.resource.AclResourceOperationPermission;

/**
 * Описатель операции над ресурсом ограничения.
 */
public interface RestrictionResourceOperation {

	String getId();

	String getName();

	String getInfo(AclResourceOperationPermission permission);

}
