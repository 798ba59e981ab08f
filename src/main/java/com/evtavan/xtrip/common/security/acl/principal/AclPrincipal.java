/*
 * Marker type joining AclIdentity and Serializable; AclGroup and AclUser implement it.
 */
package com.evtavan.xtrip.common.security.acl.principal;

import com.evtavan.xtrip.common.security.acl.AclIdentity;

import java.io.Serializable;

@SuppressWarnings("all")
public interface AclPrincipal
  extends AclIdentity,Serializable
{
}
