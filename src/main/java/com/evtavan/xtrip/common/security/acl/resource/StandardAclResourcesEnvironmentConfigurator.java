/*
 * Loads the standard group resources, operations and conditions into an AclResourcesEnvironment.
 * It then links each group to its parent and to the operations it offers.
 */
package com.evtavan.xtrip.common.security.acl.resource;

public class StandardAclResourcesEnvironmentConfigurator implements AclResourcesEnvironmentConfigurator {

    @Override
    public void configure(AclResourcesEnvironment environment) {
        for (AclResource resource : StandardAclGroupResources.values()) {
            environment.addResource(resource);
        }
        for (AclResourceOperation operation : StandardAclResourceOperations.values()) {
            environment.addOperation(operation);
        }
        for (AclResourcePropertyCondition condition : StandardAclResourcePropertyConditions.values()) {
            environment.addCondition(condition);
        }
        // This second pass over the groups runs after all three add loops, so each resource and
        // operation id it registers has already been added. GROUP_ALL passes a null parent id.
        for (AclResource resource : StandardAclGroupResources.values()) {
            environment.registerParent(resource.getId(), resource.getParentId());
            for (String operationId : resource.getOperationIds()) {
                environment.registerOperation(resource.getId(), operationId);
            }
        }
    }

}
