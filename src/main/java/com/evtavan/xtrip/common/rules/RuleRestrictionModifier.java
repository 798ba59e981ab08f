/*
 * Rewrites a restriction's XML element in place before RuleRestriction parses it.
 */
package com.evtavan.xtrip.common.rules;

import org.w3c.dom.Element;

public interface RuleRestrictionModifier {

    String getPropertyId();

    void modify(Element elm);


}
