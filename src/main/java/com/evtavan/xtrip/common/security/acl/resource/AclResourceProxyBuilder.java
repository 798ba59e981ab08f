/*
 * An AclIdentity that turns an object into a list of resource proxies, given a container uid and a
 * parent proxy.
 */
package com.evtavan.xtrip.common.security.acl.resource;

import com.evtavan.xtrip.common.security.acl.AclIdentity;

import java.util.List;

public interface AclResourceProxyBuilder extends AclIdentity {

    public String getResourceId();

    public List<AclResourceProxy> build(Object object, String containerUid, AclResourceProxy parent) throws Exception;
}
