/*
 * Rewrites a result's DOM element, keyed by action id, before RuleResult reads it.
 */
package com.evtavan.xtrip.common.rules;

import org.w3c.dom.Element;

public interface RuleResultModifier {
	String getActionId();
	void modify(Element elm);
}
