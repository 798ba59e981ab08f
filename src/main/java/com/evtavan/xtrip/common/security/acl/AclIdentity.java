package com.evtavan.xtrip.common.security.acl;

import com.evtavan.xtrip.common.restriction.RestrictionIdentity;

/**
 * Identity of an ACL element (resource, principal): id, display name and description.
 */
public interface AclIdentity extends RestrictionIdentity {
}
