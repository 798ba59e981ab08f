package com.evtavan.xtrip.common.rules.elements;

import java.io.Serializable;

/**
 * The two deprecated class-name getters have no default, so every implementation must still supply
 * them.
 */
public interface RuleTarget extends Serializable {

    String getId();

    /**
     * то, что можно показать пользователю (свойство имеет смысл скорее для GUI)
     */
    String getDisplayName();

    /**
     * @return можно ли создавать правила для данного объекта
     */
    default boolean isAvailableToCreate() {
        // Targets allow rule creation unless they override this.
        return true;
    }

    /**
     * какое имя класса propertySet будет использоваться для
     * доступа к свойствам конкретно этого класса объектов
     */
    @Deprecated
    String getPropertySetClassName();

    /**
     * какое имя класса actionSet будет использоваться для
     * доступа к действиям конкретно этого класса объектов
     */
    @Deprecated
    String getActionSetClassName();
}
