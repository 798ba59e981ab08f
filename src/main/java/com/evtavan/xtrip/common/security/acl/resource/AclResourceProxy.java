/*
 * Wraps a resource object with its id, resource id, a parent proxy link, a property map and a
 * container uid.
 */
package com.evtavan.xtrip.common.security.acl.resource;

import java.util.Map;

public interface AclResourceProxy {

    public String getId();

    public String getResourceId();

    public AclResourceProxy getParent();

    public Object getObject();

    public Map<String, Object> getProperties();

    public String containerUid();
}
