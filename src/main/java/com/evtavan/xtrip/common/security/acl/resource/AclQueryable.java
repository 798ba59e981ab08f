/*
 * Turns a property condition, a value and a property id into a SearchCriterion.
 */
package com.evtavan.xtrip.common.security.acl.resource;

import com.evtavan.xtrip.common.search.SearchCriterion;

public interface AclQueryable {

    public SearchCriterion getQuery(AclResourcePropertyCondition condition, Object value, String propertyId);
}
