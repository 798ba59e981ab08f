/*
 * Describes one field of a resource by id, name, owning resource id and info text.
 */
package com.evtavan.xtrip.common.security.acl.resource;

public interface AclResourceField {

    public String getId();

    public String getName();

    public String getResourceId();

    public String getInfo();
}
