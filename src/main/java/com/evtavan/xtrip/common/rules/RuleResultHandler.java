/*
 * Callbacks that a rule run hands each result to. isProcessAllRuleResults is a flag the caller
 * reads, and processRule and done do nothing by default.
 */
package com.evtavan.xtrip.common.rules;

import com.evtavan.xtrip.common.rules.elements.RuleProxy;

public interface RuleResultHandler {
	boolean isProcessAllRuleResults();
	void processRuleResult(RuleProxy<?, ?> proxy, RuleSettings ruleSettings, RuleResult ruleResult) throws Exception;
	default void processRule(RuleProxy<?, ?> proxy, RuleSettings ruleSettings) throws Exception {
	}
	default void done(RuleProxy<?, ?> proxy) throws Exception {
	}
}
