/*
 * A comparison condition with id and name; hasRightSide says whether it takes a value.
 */
package com.evtavan.xtrip.common.security.acl.resource;

public interface AclResourcePropertyCondition {

    public String getId();

    public String getName();

    public boolean hasRightSide();
}
