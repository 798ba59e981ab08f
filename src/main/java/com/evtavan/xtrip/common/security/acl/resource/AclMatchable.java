/*
 * Lets a value be initialised for a resource proxy, then tested against a property condition.
 */
package com.evtavan.xtrip.common.security.acl.resource;

public interface AclMatchable {

    public void init(AclResourceProxy owner, Object value);

    public boolean match(AclResourceProxy owner, AclResourcePropertyCondition condition, Object value, String propertyId);
}
