/*
 * One operation on a resource; its info text depends on the permission passed in.
 */
package com.evtavan.xtrip.common.security.acl.resource;

public interface AclResourceOperation {

    public String getId();

    public String getName();

    public String getInfo(AclResourceOperationPermission permission);
}
