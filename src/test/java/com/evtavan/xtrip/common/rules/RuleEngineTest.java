/*
 * Sets up a RulesEnvironment with one target, one property, one condition and two actions, plus a
 * RuleSet of four ticket rules. It checks RuleEngine.applyRules and XML round trips of the rule
 * set. Each Ticket proxy keeps its fare in the property set and collects action values in the
 * action set. It also records applied categories and rule uids. The engine must skip rules outside
 * their period and rules whose category is already applied, and must stop once the stop predicate
 * holds. The XML must read back equal through DOM and StAX, including when a restriction modifier
 * rewrites a property id while reading.
 */
package com.evtavan.xtrip.common.rules;

import static org.junit.Assert.assertEquals;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.rules.elements.RuleAction;
import com.evtavan.xtrip.common.rules.elements.RuleCondition;
import com.evtavan.xtrip.common.rules.elements.RuleProperty;
import com.evtavan.xtrip.common.rules.elements.RuleProxy;
import com.evtavan.xtrip.common.rules.elements.RuleTarget;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;
import com.evtavan.xtrip.common.xml.XSUtil;
import com.evtavan.xtrip.common.xml.XUtil;
import com.google.common.base.Predicate;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Rules on tickets: FARE GT n sets a FEE, a rule without restrictions sets a MARK. Each action
 * claims the category named by its id.
 */
public class RuleEngineTest {

    /**
     * Its id "TICKET" matches Ticket.getProxyType, which ties the proxies to rules with this
     * target.
     */
    static final RuleTarget TICKET = new RuleTarget() {
        public String getId() { return "TICKET"; }
        public String getDisplayName() { return "Ticket"; }
        public String getPropertySetClassName() { return null; }
        public String getActionSetClassName() { return null; }
    };

    static final RuleCondition GT = new RuleCondition() {
        public String getId() { return "GT"; }
        public String getDisplayName() { return ">"; }
        // It has a right side, so each restriction carries a value: the fare threshold.
        public boolean hasRightSide() { return true; }
    };

    static final RuleProperty FARE = new RuleProperty() {
        public String getId() { return "FARE"; }
        public String getDisplayName() { return "Fare"; }
        public String getRendererId() { return null; }
        public void buildInfo(StringBuilder info, RuleCondition condition, Object value) { info.append("FARE > ").append(value); }
        @SuppressWarnings("unchecked")
        public boolean match(Object proxy, RuleCondition condition, Object value) {
            // Compares the proxy's "fare" with the restriction value; a missing value on either
            // side fails on unboxing.
            return ((Map<String, Integer>) proxy).get("fare") > (Integer) value;
        }
    };

    /** Puts its value into the action set under its id and claims the category of that id. */
    static class SetAction implements RuleAction {
        final String id;
        SetAction(String id) { this.id = id; }
        public String getId() { return id; }
        public String getDisplayName() { return id; }
        public String getRendererId() { return null; }
        public boolean hasValue() { return true; }
        public void buildInfo(StringBuilder info, Object value) { info.append(id).append(' ').append(value); }
        /**
         * The category equals the action id, so every FEE rule claims "FEE" and the first one
         * applied blocks the rest.
         */
        public String getRuleCategoryValue(Object value, Object tag) { return id; }
        @SuppressWarnings("unchecked")
        public void apply(RuleProxy<?, ?> proxy, Object value) {
            ((Map<String, Object>) proxy.getActionSet()).put(id, value);
            ((Collection<String>) proxy.getAppliedRuleCategories()).add(id);
        }
    }

    static final RuleAction FEE = new SetAction("FEE");
    static final RuleAction MARK = new SetAction("MARK");

    static class Ticket implements RuleProxy<Map<String, Integer>, Map<String, Object>> {
        final Map<String, Integer> properties = new HashMap<>();
        final Map<String, Object> actions = new HashMap<>();
        final List<String> categories = new ArrayList<>();
        final List<String> rules = new ArrayList<>();
        /**
         * Null unless a test sets it; only the "stopped" ticket does.
         */
        Predicate<RuleProxy<?, ?>> stop;

        Ticket(int fare) { properties.put("fare", fare); }
        public String getProxyType() { return "TICKET"; }
        /**
         * A fixed proxy date that falls after the expired rule's period.
         */
        public Date getProxyDate() { return date(2024, 6); }
        public Map<String, Integer> getPropertySet() { return properties; }
        public Map<String, Object> getActionSet() { return actions; }
        public Collection<String> getAppliedRuleCategories() { return categories; }
        public Collection<String> getDesiredRuleCategories() { return Collections.emptyList(); }
        public Collection<String> getAppliedRules() { return rules; }
        public Predicate<RuleProxy<?, ?>> getStopPredicate() { return stop; }
    }

    @SuppressWarnings("deprecation")
    static Date date(int year, int month) {
        // The deprecated constructor expects year - 1900 and a zero-based month; the day is always
        // the 15th.
        return new Date(year - 1900, month - 1, 15);
    }

    /**
     * A null fareAbove gives a rule with no restrictions, which the results below show matching
     * every ticket.
     */
    static RuleSettings rule(String name, Integer fareAbove, RuleAction action, Object value) {
        RuleSettings rule = new RuleSettings();
        rule.setName(name);
        rule.setTarget(TICKET);
        if (fareAbove != null) {
            RuleRestriction restriction = new RuleRestriction();
            restriction.setProperty(FARE);
            restriction.setCondition(GT);
            restriction.setValue(fareAbove);
            rule.getRestrictions().add(restriction);
        }
        RuleResult result = new RuleResult();
        result.setAction(action);
        result.setValue(value);
        rule.getResults().add(result);
        return rule;
    }

    /**
     * Kept as fields, so the tests can compare applied uids and read the rules back.
     */
    static RuleSettings expired, high, fallback, mark;
    static final RuleSet RULES = new RuleSet();

    @BeforeClass
    public static void setUp() {
        RulesEnvironment environment = new RulesEnvironment();
        environment.add(FEE);
        environment.add(MARK);
        environment.add(TICKET);
        environment.add(FARE);
        environment.add(GT);
        Environment.publishOrReplace(environment);

        // Its threshold of 0 would match every ticket, so only its period keeps it out. The
        // "source" attribute gives the XML round trips an attribute to carry.
        expired = rule("expired", 0, FEE, 99);
        expired.setPeriodBegin(date(2020, 1));
        expired.setPeriodEnd(date(2020, 12));
        expired.getAttributes().put("source", "import");
        // List order is expired, high, fallback, mark. Fallback's FEE of 5 applies only when high
        // has not already claimed FEE.
        high = rule("high", 100, FEE, 10);
        fallback = rule("fallback", null, FEE, 5);
        mark = rule("mark", null, MARK, "m");
        RULES.getRules().addAll(Arrays.asList(expired, high, fallback, mark));
    }

    @Test
    public void applyRulesSkipsOutOfPeriodAndAppliedCategoriesAndStops() throws Exception {
        Ticket expensive = new Ticket(150);
        Ticket cheap = new Ticket(50);
        Ticket stopped = new Ticket(150);
        stopped.stop = proxy -> proxy.getAppliedRuleCategories().contains("FEE");

        RuleEngine.applyRules(Arrays.asList(expensive, cheap, stopped), RULES);

        // At fare 150: expired is out of period, and high matches (150 > 100), sets FEE 10 and
        // claims FEE. Fallback is then skipped for that category, and mark sets MARK "m".
        assertEquals(Map.of("FEE", 10, "MARK", "m"), expensive.actions);
        // Only applied rules are recorded, in the order they fired.
        assertEquals(Arrays.asList(high.getUid(), mark.getUid()), expensive.rules);
        // At fare 50, high fails its restriction, so fallback supplies FEE 5.
        assertEquals(Map.of("FEE", 5, "MARK", "m"), cheap.actions);
        // Once high claims FEE the predicate holds, so processing stops and mark never runs.
        assertEquals(Map.of("FEE", 10), stopped.actions);
    }

    @Test
    public void ruleSetSurvivesDomAndStaxRoundTrip() throws Exception {
        ByteArrayOutputStream dom = new ByteArrayOutputStream();
        XUtil.serialize(RULES, dom);
        RuleSet fromDom = XUtil.deserialize(dom.toByteArray());
        assertEquals(RULES.getRules(), fromDom.getRules());

        assertEquals(RULES.getRules(), readStax(XSUtil.toString(RULES)).getRules());
    }

    @Test
    public void streamReadRestrictionRunsModifiers() throws Exception {
        // The modifier goes into the shared published environment, so it stays in place for the
        // rest of this class's run.
        RulesEnvironment.get().add(new RuleRestrictionModifier() {
            public String getPropertyId() { return "OLD_FARE"; }
            public void modify(Element elm) { XHelper.writeStringNoDuplicate(elm, "property", "FARE"); }
        });
        // Every ">FARE<" in the XML is renamed; the rules read back equal only if the modifier for
        // OLD_FARE sets the property to FARE again.
        assertEquals(RULES.getRules(), readStax(XSUtil.toString(RULES).replace(">FARE<", ">OLD_FARE<")).getRules());
    }

    static RuleSet readStax(String xml) throws Exception {
        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
        // Moves to the root element, where readObject starts reading.
        reader.nextTag();
        return XSHelper.readObject(reader);
    }
}
