/*
 * Describes one property of a resource: its Java type, owning resource, the condition ids it
 * accepts, a renderer id chosen by key, and info text built from a condition and a value.
 */
package com.evtavan.xtrip.common.security.acl.resource;

import java.util.Set;

public interface AclResourceProperty {

    public String getId();

    public String getName();

    public Class<?> getType();

    public String getResourceId();

    public Set<String> getConditionIds();

    public String getRendererId(String rendererKey);

    public String getInfo(AclResourcePropertyCondition condition, Object value);
}
