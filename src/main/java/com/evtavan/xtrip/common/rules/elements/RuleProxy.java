package com.evtavan.xtrip.common.rules.elements;

import com.google.common.base.Predicate;

import java.util.Collection;

/**
 * Object the rule engine applies rules to: properties are matched on the property set, actions
 * are applied to the action set. The category and rule collections are live and changed by the
 * engine and the actions.
 */
public interface RuleProxy<P, A> extends RuleProxyDeterminant {

    /**
     * Passed to RuleProperty.match.
     */
    P getPropertySet();

    /**
     * Passed to RuleAction.getRuleCategoryValue.
     */
    A getActionSet();

    /**
     * Categories already applied; a rule whose result category is here is skipped.
     */
    Collection<String> getAppliedRuleCategories();

    /**
     * When not empty, only rules whose result categories are here are applied.
     */
    Collection<String> getDesiredRuleCategories();

    /**
     * Uids of the rules that added a category.
     */
    Collection<String> getAppliedRules();

    /**
     * Checked after every applied result; true stops rule processing for this proxy. May be null.
     */
    Predicate<? super RuleProxy<?, ?>> getStopPredicate();
}
