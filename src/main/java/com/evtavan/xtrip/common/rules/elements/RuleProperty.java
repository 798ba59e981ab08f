/*
 * Describes one rule property: its ids for the GUI, text for a condition, matching a proxy against
 * a condition value, and a default rank of 1.
 */
package com.evtavan.xtrip.common.rules.elements;

import java.io.Serializable;

public interface RuleProperty extends Serializable {

    String getId();

    String getDisplayName();

    String getRendererId();

    void buildInfo(StringBuilder info, RuleCondition condition, Object value);

    boolean match(Object proxy, RuleCondition condition, Object value);

    /**
     * Rank - относительная важность условий правил для данного свойства
     */
    default double getRank() {
        return 1;
    }
}
