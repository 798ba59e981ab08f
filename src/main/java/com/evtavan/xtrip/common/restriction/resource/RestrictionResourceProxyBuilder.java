/*
 * Turns one object into a list of restriction resource proxies for its resource id, using a
 * context uid, a parent proxy and the registry.
 */
package com.evtavan.xtrip.common.restriction.resource;

import com.evtavan.xtrip.common.restriction.RestrictionIdentity;

import java.util.List;

public interface RestrictionResourceProxyBuilder extends
		RestrictionIdentity {

	String getResourceId();

	List<RestrictionResourceProxy> build(Object object, String contextUid,
			RestrictionResourceProxy parent, RestrictionResourcesRegistry registry)
			throws Exception;

}
