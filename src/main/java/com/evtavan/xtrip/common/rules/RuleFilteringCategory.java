/*
 * Names a rule filtering category by identifier and display name.
 */
package com.evtavan.xtrip.common.rules;

public interface RuleFilteringCategory {

    String getId();
    
    String getDisplayName();
    
}
