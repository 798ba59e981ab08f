/*
 * Single-method contract that receives an AclResourcesEnvironment to set up.
 */
package com.evtavan.xtrip.common.security.acl.resource;

public interface AclResourcesEnvironmentConfigurator {

	void configure(AclResourcesEnvironment environment);

}
