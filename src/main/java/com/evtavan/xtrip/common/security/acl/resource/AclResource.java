/*
 * An AclIdentity that also reports a parent id and the set of operation ids it allows.
 */
package com.evtavan.xtrip.common.security.acl.resource;

import com.evtavan.xtrip.common.security.acl.AclIdentity;

import java.util.Set;

public interface AclResource extends AclIdentity {

    public String getParentId();

    public Set<String> getOperationIds();
}
