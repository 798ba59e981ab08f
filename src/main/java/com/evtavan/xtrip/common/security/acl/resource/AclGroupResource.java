/*
 * Marker subtype of AclResource with no additional members declared here.
 */
package com.evtavan.xtrip.common.security.acl.resource;

public interface AclGroupResource extends AclResource {}
