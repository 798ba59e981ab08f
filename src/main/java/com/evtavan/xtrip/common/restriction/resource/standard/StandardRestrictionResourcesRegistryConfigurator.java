/*
 * Populates a restriction resources registry with every constant of the five standard enums: group
 * resources, operations, conditions, value handlers and dynamic value handlers. configure only
 * adds to the given registry and returns nothing. A null registry throws NullPointerException at
 * the first addResource call.
 */
package com.evtavan.xtrip.common.restriction.resource.standard;

import com.evtavan.xtrip.common.restriction.resource.RestrictionResource;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourceOperation;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyCondition;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyDynamicValueHandler;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyValueHandler;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcesRegistry;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcesRegistryConfigurator;

/**
 * Стандартый конфигуратор реестра ресурсов безопасности
 * @see RestrictionResourcesRegistryConfigurator
 */
public class StandardRestrictionResourcesRegistryConfigurator implements RestrictionResourcesRegistryConfigurator {

    /**
     * Конфигурирование 
     * @param registry реестр ресурсов безопасности
     */
    @Override
    public void configure(RestrictionResourcesRegistry registry) {
        // Constants are added in declaration order, so GROUP_ALL and GROUP_TOOL are added before
        // the groups that name them as parent; calling configure twice adds each constant again,
        // with a result that depends on how the registry treats duplicates.
        for (RestrictionResource r : StandardRestrictionGroupResources.values()) {
            registry.addResource(r);
        }
        for (RestrictionResourceOperation op : StandardRestrictionResourceOperations.values()) {
            registry.addOperation(op);
        }
        for (RestrictionResourcePropertyCondition cond : StandardRestrictionResourcePropertyConditions.values()) {
            registry.addCondition(cond);
        }
        for (RestrictionResourcePropertyValueHandler vh : StandardRestrictionResourcePropertyValueHandlers.values()) {
            registry.addValueHandler(vh);
        }
        for (RestrictionResourcePropertyDynamicValueHandler dvh : StandardRestrictionResourcePropertyDynamicValueHandlers.values()) {
            registry.addDynamicValueHandler(dvh);
        }
    }   
}
