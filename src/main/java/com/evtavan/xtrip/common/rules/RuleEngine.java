/*
 * Applies rule settings to a list of rule proxies, one proxy at a time. For each proxy, the rules
 * are checked in list order against the proxy type, an optional date period, the categories
 * already applied or desired, and the rule's restrictions. A rule that passes all checks has its
 * results applied as actions. An optional RuleResultHandler hears about each matching rule, each
 * result and the end of each proxy, and a proxy's stop predicate can end its rule processing
 * early.
 */
package com.evtavan.xtrip.common.rules;

import com.evtavan.xtrip.common.incidents.IncidentsLog;
import com.evtavan.xtrip.common.rules.elements.RuleProxy;

import java.util.List;
import java.util.RandomAccess;

public final class RuleEngine {

    public static void applyRules(List<? extends RuleProxy<?,?>> objects,RuleSet rules) throws Exception{
        applyRules(objects, rules, null);
    }

    public static void applyRules(List<? extends RuleProxy<?, ?>> objects, RuleSet rules, RuleResultHandler ruleResultHandler) throws Exception {
        // A null rule set means nothing is applied and the handler is never called.
        if(rules==null) {
            return;
        }
        applyRules(objects,rules.getRules(), ruleResultHandler);
    }

    public static void applyRules(List<? extends RuleProxy<?,?>> objects, List<RuleSettings> rules) throws Exception {
        applyRules(objects, rules, null);
    }

    public static void applyRules(List<? extends RuleProxy<?,?>> objects, List<RuleSettings> rules, RuleResultHandler ruleResultHandler) throws Exception {
        // Lists are walked by index, so a non-RandomAccess list is only reported as an incident
        // and processing carries on.
        if(!(objects instanceof RandomAccess)) {
            IncidentsLog.reportStackTrace("List and not RandomAccess");
        }
        for(int i=0;i<objects.size();i++) {
            RuleProxy<?,?> proxy = objects.get(i);
            if(!(rules instanceof RandomAccess)) {
                IncidentsLog.reportStackTrace("List and not RandomAccess");
            }
            // a triggered stop predicate also skips the final done() notification
            boolean stop = false;
            for(int j=0;j< rules.size();j++) {
                RuleSettings rs = rules.get(j);
                if(rs.getTarget()==null || !proxy.getProxyType().equals(rs.getTarget().getId())) {
                    continue;
                }
                // Period bounds are inclusive: a begin equal to the proxy date is not after it, so
                // the rule still applies. A proxy without a date never matches a rule that has
                // either bound.
                if(rs.getPeriodBegin()!=null) {
                    if(proxy.getProxyDate()==null || rs.getPeriodBegin().after(proxy.getProxyDate())) {
                        continue;
                    }
                }
                if(rs.getPeriodEnd()!=null) {
                    if(proxy.getProxyDate()==null || rs.getPeriodEnd().before(proxy.getProxyDate())) {
                        continue;
                    }
                }
                // The handler is called once type and period match, before the category and
                // restriction checks, so it may see rules that are skipped later.
                if(ruleResultHandler!=null) {
                    ruleResultHandler.processRule(proxy, rs);
                }
                boolean skip = false;
                if(!(rs.getResults() instanceof RandomAccess)) {
                    IncidentsLog.reportStackTrace("List and not RandomAccess");
                }
                // This pre-scan drops the rule if any result category is already applied to the
                // proxy, unless the handler asks to process all results. It also drops the rule if
                // the proxy lists desired categories and this category is not among them. A result
                // without an action, or with a null category, never causes a skip.
                for(int k=0;k<rs.getResults().size();k++) {
                    RuleResult res = rs.getResults().get(k);
                    if(res.getAction()!=null) {
                        String category = res.getAction().getRuleCategoryValue(proxy.getActionSet(),res.getValue());
                        if(category!=null && proxy.getAppliedRuleCategories().contains(category)) {
                            if(ruleResultHandler==null || !ruleResultHandler.isProcessAllRuleResults()) {
                                skip = true;
                                break;
                            }
                        }
                        if(category!=null && !proxy.getDesiredRuleCategories().isEmpty()) {
                            if(!proxy.getDesiredRuleCategories().contains(category)) {
                                skip = true;
                                break;
                            }
                        }
                    }
                }
                if(skip) {
                    continue;
                }
                if(!(rs.getRestrictions() instanceof RandomAccess)) {
                    IncidentsLog.reportStackTrace("List and not RandomAccess");
                }
                // Every restriction that has a property must match, and one failure skips the
                // whole rule.
                for(int k=0;k<rs.getRestrictions().size();k++) {
                    RuleRestriction restr = rs.getRestrictions().get(k);
                    if(restr.getProperty()!=null) {
                        if(!restr.getProperty().match(proxy.getPropertySet(), restr.getCondition(), restr.getValue())) {
                            skip = true;
                            break;
                        }
                    }
                }
                if(skip) {
                    continue;
                }
                for(int k=0;k<rs.getResults().size();k++) {
                    RuleResult res = rs.getResults().get(k);
                    if(res.getAction()!=null) {
                        String category = res.getAction().getRuleCategoryValue(proxy.getActionSet(),res.getValue());
                        if(ruleResultHandler!=null) {
                            ruleResultHandler.processRuleResult(proxy, rs, res);
                        }
                        // An action runs only if its category is not applied yet. The rule's uid
                        // is recorded only when running the action actually added that category.
                        if(!proxy.getAppliedRuleCategories().contains(category)) {
                            res.getAction().apply(proxy,res.getValue());
                            if(proxy.getAppliedRuleCategories().contains(category)) {
                                proxy.getAppliedRules().add(rs.getUid());
                            }
                        }
                        // The predicate is checked after every result that has an action, even
                        // when that action was not applied.
                        if(proxy.getStopPredicate()!=null && proxy.getStopPredicate().apply(proxy)) {
                            stop = true;
                            break;
                        }
                    }
                }
                if(stop) {
                    break;
                }
            }
            if(!stop && ruleResultHandler!=null) {
                ruleResultHandler.done(proxy);
            }
        }
    }

    private RuleEngine() {
    }

}
