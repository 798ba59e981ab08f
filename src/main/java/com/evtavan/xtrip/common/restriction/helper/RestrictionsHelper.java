/*
 * Builds readable descriptions of ACL actions, field restrictions, resource paths and nested
 * restriction groups by resolving their ids through the RestrictionResourcesRegistry singleton,
 * and also prunes, checks and dumps restriction trees. A restriction tree is a RestrictionGroup
 * whose type decides its value: SIMPLE holds one RestrictionValue, while NOT, AND and OR hold a
 * list of child groups, which the describing, cleaning and dumping methods walk recursively. The
 * describing methods return null when an id is missing or unregistered, and composite groups drop
 * null child texts. The nested builders assemble such trees fluently, and each keeps its parent so
 * that end() climbs back up.
 */
package com.evtavan.xtrip.common.restriction.helper;

import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.restriction.RestrictionGroup;
import com.evtavan.xtrip.common.restriction.RestrictionGroupType;
import com.evtavan.xtrip.common.restriction.RestrictionValue;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResource;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourceField;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourceOperation;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourceProperty;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyCondition;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyDynamicValueHandler;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyValueHandler;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcesRegistry;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceOperationPermission;
import com.evtavan.xtrip.common.security.acl.rule.AclAction;
import com.evtavan.xtrip.common.security.acl.rule.AclFieldRestriction;
import com.evtavan.xtrip.common.util.DateInterval;
import com.evtavan.xtrip.common.util.MiscUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestrictionsHelper {

    private static final Logger log = LoggerFactory.getLogger(RestrictionsHelper.class);

    /**
     * Orders resources by name, ignoring case under the current locale from LocaleManager; a null
     * resource sorts before any non-null one, and two nulls compare equal, so a list may hold
     * nulls. Null names are passed on to MiscUtil.compare as null.
     */
    public static final Comparator<RestrictionResource> restrictionResourceComparator = new Comparator<RestrictionResource>() {

        @Override
        public int compare(RestrictionResource o1, RestrictionResource o2) {
            if (o1 == null) {
                return o2 == null ? 0 : -1;
            }
            if (o2 == null) {
                return 1;
            }
            return MiscUtil.compare(o1.getName() != null ? o1.getName().toLowerCase(LocaleManager.get().getCurrentLocale()) : null,
                    o2.getName() != null ? o2.getName().toLowerCase(LocaleManager.get().getCurrentLocale()) : null);
        }
    };

    /**
     * Builds a path of names from the outermost ancestor down to the resource, joined by " / ".
     * Parents are fetched one at a time from the registry by parent id, and the walk stops at a
     * resource with no parent id or at an id the registry cannot resolve. The useHtml flag plays
     * no part in the output.
     */
    public static String getResourceInfo(RestrictionResource resource, boolean useHtml) {
        List<RestrictionResource> resources = new ArrayList<>();
        RestrictionResource parent = resource;
        while (parent != null) {
            // the top-level resource is skipped unless it is the resource itself
            if (resources.size() == 0 || parent.getParentId() != null) {
                resources.add(parent);
            }
            parent = parent.getParentId() != null ? RestrictionResourcesRegistry.get().getResource(parent.getParentId()) : null;
        }
        // Ancestors were collected from the resource upward, so reversing puts the outermost
        // first. Example: C with parent B, B with parent A, A top-level: the list is [C, B],
        // reversed to [B, C], giving "B / C"; a top-level resource alone yields just its own name.
        Collections.reverse(resources);
        StringBuilder stringBuilder = new StringBuilder();
        for (RestrictionResource resourcee : resources) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" / ");
            }
            stringBuilder.append(resourcee.getName());
        }
        return stringBuilder.toString();
    }

    /**
     * Joins the text of each action, separated by an HTML line break or a single space; the
     * separator is written only once something has been appended, so an empty collection gives an
     * empty string.
     */
    public static String getActionInfo(Collection<AclAction> actions, boolean useHtml) {
        StringBuilder stringBuilder = new StringBuilder();
        for (AclAction action : actions) {
            if (stringBuilder.length() > 0) {
                if (useHtml) {
                    stringBuilder.append("<br>");
                } else {
                    stringBuilder.append(" ");
                }
            }
            stringBuilder.append(getActionInfo(action, useHtml));
        }
        return stringBuilder.toString();
    }

    /**
     * Resolves the action's operation in the registry and lets it render the action's permission.
     * Each lookup step returns null early: no operation id, no permission, or an operation id the
     * registry does not know.
     */
    public static String getActionInfo(AclAction action, boolean useHtml) {
        String operationId = action.getOperationId();
        if (operationId == null) {
            log.debug("operation id of action is null, returning null");
            return null;
        }
        AclResourceOperationPermission permission = action.getPermission();
        if (permission == null) {
            log.debug("permissiion of action is null, returning null");
            return null;
        }
        RestrictionResourceOperation operation = RestrictionResourcesRegistry.get().getOperation(operationId);
        if (operation == null) {
            log.debug(String.format("operation %s is not registered, returning null", operationId));
            return null;
        }
        return operation.getInfo(permission);
    }

    /**
     * Joins the texts of top-level groups with the same conjunction that AND groups use, bold and
     * on a new line in HTML mode, so the caller's groups read as all required.
     */
    public static String getRestrictionInfo(Collection<RestrictionGroup> restrictionGroups, Collection<RestrictionResourcePropertyDynamicValueHandler> handlers, boolean useHtml) {
        StringBuilder stringBuilder = new StringBuilder();
        for (RestrictionGroup group : restrictionGroups) {
            if (stringBuilder.length() > 0) {
                if (useHtml) {
                    stringBuilder.append("<br><b>и</b> ");
                } else {
                    stringBuilder.append(" и ");
                }
            }
            stringBuilder.append(getRestrictionInfo(group, handlers, useHtml));
        }
        return stringBuilder.toString();
    }

    /**
     * Recursively renders one group. SIMPLE groups are rendered by a value handler; composite
     * groups render their children and join the non-null texts in parentheses. The casts need the
     * group's value to match its type: a RestrictionValue for SIMPLE and a list of groups
     * otherwise; a mismatch throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public static String getRestrictionInfo(RestrictionGroup restrictionGroup, Collection<RestrictionResourcePropertyDynamicValueHandler> handlers, boolean useHtml) {
        log.debug(String.format("checking restriction group %s", restrictionGroup.getType()));
        if (restrictionGroup.getType() == RestrictionGroupType.SIMPLE) {
            RestrictionValue restrictionValue = (RestrictionValue) restrictionGroup.getValue();
            String propertyId = restrictionValue.getPropertyId();
            if (propertyId == null) {
                log.debug("property id of restriction value is null, returning null");
                return null;
            }
            String conditionId = restrictionValue.getConditionId();
            if (conditionId == null) {
                log.debug("condition id of restriction value is null, returning null");
                return null;
            }
            log.debug(String.format("checking restriction of property %s", propertyId));
            RestrictionResourceProperty property = RestrictionResourcesRegistry.get().getProperty(propertyId);
            if (property == null) {
                log.debug(String.format("property %s is not registered, returning null", propertyId));
                return null;
            }
            RestrictionResourcePropertyCondition condition = RestrictionResourcesRegistry.get().getCondition(conditionId);
            if (condition == null) {
                log.debug(String.format("condition %s is not registered, returning null", conditionId));
                return null;
            }
            String info = null;
            // A dynamic value is computed at evaluation time by a handler named in the value, so
            // the handler is looked up by that id rather than through the property and condition.
            if (restrictionValue.getValue() instanceof RestrictionValue.DynamicValue) {
                log.debug("value of restriction value is dynamic value");
                RestrictionValue.DynamicValue dynamicValue = (RestrictionValue.DynamicValue) restrictionValue.getValue();
                String dynamicValueHandlerId = dynamicValue.getHandlerId();
                if (dynamicValueHandlerId == null) {
                    log.debug("dynamic value handler id is null, returning null");
                    return null;
                }
                // Registry handlers come first in the concatenated stream, so when a
                // caller-supplied handler has the same id as a registered one, the registered one
                // wins; caller handlers only add ids the registry lacks.
                RestrictionResourcePropertyDynamicValueHandler dynamicValueHandler = Stream.concat(RestrictionResourcesRegistry.get().getDynamicValueHandlers().stream(), handlers.stream())
                        .filter(t -> t.getId().equals(dynamicValueHandlerId))
                        .findFirst()
                        .orElse(null);
                if (dynamicValueHandler == null) {
                    log.debug(String.format("dynamic value handler %s is not registered, returning null", dynamicValueHandlerId));
                    return null;
                }
                info = dynamicValueHandler.getInfo(property, condition, restrictionValue.getValue());
            } else {
                log.debug("value of restriction value is simple value");
                // For a literal value, the registry maps the property and condition pair to a
                // value handler id, so the same property may be rendered differently under
                // different conditions.
                String valueHandlerId = RestrictionResourcesRegistry.get().getPropertyConditionValueHandler(propertyId, conditionId);
                if (valueHandlerId == null) {
                    log.debug("value handler id is null, returning null");
                    return null;
                }
                RestrictionResourcePropertyValueHandler valueHandler = RestrictionResourcesRegistry.get().getValueHandler(valueHandlerId);
                if (valueHandler == null) {
                    log.debug(String.format("value handler %s is not registered, returning null", valueHandlerId));
                    return null;
                }
                info = valueHandler.getInfo(property, condition, restrictionValue.getValue());
            }
            // A null text from the handler is passed up as null, so an enclosing composite group
            // skips this restriction instead of printing an empty term.
            if (info != null) {
                log.debug(String.format("info of property %s is not empty", property.getId()));
                return info;
            }
            log.debug(String.format("info of property %s is empty, returning null", property.getId()));
            return null;
        } else if (restrictionGroup.getType() == RestrictionGroupType.NOT) {
            // Each child of a NOT group gets its own negation word, and the negated children are
            // joined with the AND conjunction, so NOT over x and y reads as "not x and not y" in
            // the configured wording.
            StringBuilder stringBuilder = new StringBuilder();
            for (RestrictionGroup group : (List<RestrictionGroup>) restrictionGroup.getValue()) {
                String info = getRestrictionInfo(group, handlers, useHtml);
                if (info != null) {
                    if (stringBuilder.length() > 0) {
                        if (useHtml) {
                            stringBuilder.append("<br><b>и</b> ");
                        } else {
                            stringBuilder.append(" и ");
                        }
                    }
                    if (useHtml) {
                        stringBuilder.append("<b>не</b> ");
                    } else {
                        stringBuilder.append("не ");
                    }
                    stringBuilder.append(info);
                }
            }
            // Returning null for a group whose children all rendered to null lets the parent drop
            // it entirely, instead of showing empty parentheses.
            return stringBuilder.length() > 0 ? String.format("(%s)", stringBuilder.toString()) : null;
        } else if (restrictionGroup.getType() == RestrictionGroupType.AND) {
            // Example: an AND of two SIMPLE children rendering to "x" and "y" yields the two
            // joined by the plain-text conjunction and wrapped as "(...)"; a child rendering to
            // null is skipped without leaving a stray separator.
            StringBuilder stringBuilder = new StringBuilder();
            for (RestrictionGroup group : (List<RestrictionGroup>) restrictionGroup.getValue()) {
                String info = getRestrictionInfo(group, handlers, useHtml);
                if (info != null) {
                    if (stringBuilder.length() > 0) {
                        if (useHtml) {
                            stringBuilder.append("<br><b>и</b> ");
                        } else {
                            stringBuilder.append(" и ");
                        }
                    }
                    stringBuilder.append(info);
                }
            }
            return stringBuilder.length() > 0 ? String.format("(%s)", stringBuilder.toString()) : null;
        } else if (restrictionGroup.getType() == RestrictionGroupType.OR) {
            // Same as AND, but with the disjunction word as the separator; parentheses keep
            // nesting unambiguous when an OR sits inside an AND.
            StringBuilder stringBuilder = new StringBuilder();
            for (RestrictionGroup group : (List<RestrictionGroup>) restrictionGroup.getValue()) {
                String info = getRestrictionInfo(group, handlers, useHtml);
                if (info != null) {
                    if (stringBuilder.length() > 0) {
                        if (useHtml) {
                            stringBuilder.append("<br><b>или</b> ");
                        } else {
                            stringBuilder.append(" или ");
                        }
                    }
                    stringBuilder.append(info);
                }
            }
            return stringBuilder.length() > 0 ? String.format("(%s)", stringBuilder.toString()) : null;
        } else {
            log.debug(String.format("restriction group %s is not supported, returning null", restrictionGroup.getType()));
        }
        return null;
    }

    /**
     * Joins the text of each field restriction with an HTML line break or a space, in the
     * collection's iteration order.
     */
    public static String getFieldInfo(Collection<AclFieldRestriction> retrictions, boolean useHtml) {
        StringBuilder stringBuilder = new StringBuilder();
        for (AclFieldRestriction restiction : retrictions) {
            if (stringBuilder.length() > 0) {
                if (useHtml) {
                    stringBuilder.append("<br>");
                } else {
                    stringBuilder.append(" ");
                }
            }
            stringBuilder.append(getFieldInfo(restiction, useHtml));
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the registered field's own text; a null field id or an unregistered field gives
     * null.
     */
    public static String getFieldInfo(AclFieldRestriction restriction, boolean useHtml) {
        String fieldId = restriction.getFieldId();
        if (fieldId == null) {
            log.debug("field id of field restriction is null, returning null");
            return null;
        }
        RestrictionResourceField field = RestrictionResourcesRegistry.get().getField(fieldId);
        if (field == null) {
            log.debug(String.format("field %s is not registered, returning null", fieldId));
            return null;
        }
        return field.getInfo();
    }

    /**
     * Removes, in place, every SIMPLE group whose value fails the predicate, together with any
     * composite group left with no children. The collection and every nested child list must
     * support Iterator.remove. Null entries and groups of other types are skipped and kept.
     */
    @SuppressWarnings("unchecked")
    public static void cleanRestrictions(Collection<RestrictionGroup> restrictionGroups, Predicate<RestrictionValue> valueChecker) {
        Iterator<RestrictionGroup> restrictionGroupsIterator = restrictionGroups.iterator();
        while (restrictionGroupsIterator.hasNext()) {
            RestrictionGroup restrictionGroup = restrictionGroupsIterator.next();
            if (restrictionGroup == null) {
                continue;
            }
            if (restrictionGroup.getType() == RestrictionGroupType.SIMPLE) {
                RestrictionValue restrictionValue = (RestrictionValue) restrictionGroup.getValue();
                if (!valueChecker.test(restrictionValue)) {
                    restrictionGroupsIterator.remove();
                }
            } else if (restrictionGroup.getType() == RestrictionGroupType.NOT || restrictionGroup.getType() == RestrictionGroupType.AND || restrictionGroup.getType() == RestrictionGroupType.OR) {
                List<RestrictionGroup> childRestrictionGroups = (List<RestrictionGroup>) restrictionGroup.getValue();
                // Children are cleaned before the emptiness check, so pruning cascades upward: an
                // OR whose only child is an AND of rejected values is removed as well, along with
                // its emptied AND.
                cleanRestrictions(childRestrictionGroups, valueChecker);
                if (childRestrictionGroups.isEmpty()) {
                    restrictionGroupsIterator.remove();
                }
            }
        }
    }

    /**
     * A value is consistent when it has a property id and a registered condition, and, if that
     * condition takes a right-hand operand, a non-null value; a dynamic value must also name its
     * handler. Example: a condition without a right side needs no value, while one with a right
     * side and a DynamicValue whose handler id is null fails.
     */
    public static boolean isConsistent(RestrictionValue restriction) {
        return restriction.getPropertyId() != null &&
                restriction.getConditionId() != null && RestrictionResourcesRegistry.get().getCondition(restriction.getConditionId()) != null && (
                !RestrictionResourcesRegistry.get().getCondition(restriction.getConditionId()).hasRightSide() ||
                        (restriction.getValue() != null && (!(restriction.getValue() instanceof RestrictionValue.DynamicValue) || ((RestrictionValue.DynamicValue) restriction.getValue()).getHandlerId() != null))
        );
    }

    /**
     * Empty means none of the three parts is set, the state of a freshly created value; a value
     * can be neither empty nor consistent, such as one with only a property id.
     */
    public static boolean isEmpty(RestrictionValue restriction) {
        return restriction.getPropertyId() == null &&
                restriction.getConditionId() == null && restriction.getValue() == null;
    }

    /**
     * Renders a tree as an indented multi-line dump, starting at no indentation.
     */
    public static String toString(RestrictionGroup item) {
        return toString(item, "");
    }

    /**
     * Each nesting level adds four spaces to the prefix, and missing ids or a missing value print
     * as "?". Example: an AND with one SIMPLE child of property p, condition c and value 5 gives
     * "AND" and then a line of four spaces followed by "SIMPLE p c 5". An unsupported type prints
     * a bare "?" without the prefix.
     */
    @SuppressWarnings("unchecked")
    public static String toString(RestrictionGroup item, String prefix) {
        if (item.getType() == RestrictionGroupType.SIMPLE) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(prefix);
            stringBuilder.append(item.getType().name());
            RestrictionValue value = (RestrictionValue) item.getValue();
            if (value != null) {
                stringBuilder.append(" ");
                stringBuilder.append(value.getPropertyId() != null ? value.getPropertyId() : "?");
                stringBuilder.append(" ");
                stringBuilder.append(value.getConditionId() != null ? value.getConditionId() : "?");
                if (value.getValue() != null) {
                    stringBuilder.append(" ");
                    if (value.getValue() instanceof RestrictionValue.DynamicValue) {
                        RestrictionValue.DynamicValue dynamicValue = (RestrictionValue.DynamicValue) value.getValue();
                        stringBuilder.append(dynamicValue.getHandlerId());
                        if (dynamicValue.getParameters() != null) {
                            stringBuilder.append(" ");
                            stringBuilder.append(dynamicValue.getParameters());
                        }
                    } else {
                        stringBuilder.append(value.getValue());
                    }
                }
            } else {
                stringBuilder.append(" ");
                stringBuilder.append("?");
            }
            return stringBuilder.toString();
        } else if (item.getType() == RestrictionGroupType.NOT || item.getType() == RestrictionGroupType.AND || item.getType() == RestrictionGroupType.OR) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(prefix);
            stringBuilder.append(item.getType().name());
            for (RestrictionGroup group : (List<RestrictionGroup>) item.getValue()) {
                stringBuilder.append("\n").append(toString(group, prefix + "    "));
            }
            return stringBuilder.toString();
        } else {
            return "?";
        }
    }

    /**
     * Common base of the fluent builders: resource is the id prefix applied to property names,
     * object is the node being filled in, and parent is the builder that end() returns to, so the
     * generic P records the full chain back to the root.
     */
    public static abstract class AbstractRestrictonBuilder<O, P> {

        protected final String resource;
        protected final P parent;
        protected final O object;

        private AbstractRestrictonBuilder(String resource, P parent, O object) {
            this.resource = resource;
            this.parent = parent;
            this.object = object;
        }

        public P end() {
            return parent;
        }
    }

    /**
     * Root of a builder chain; its own parent type is Void, so its end() returns null, and build()
     * is the call that finishes the chain.
     */
    public final static class RestrictionBuilder extends AbstractRestrictonBuilder<RestrictionGroup, Void> {

        /**
         * Starts a tree under an implicit AND group with an empty list and returns a group builder
         * for it, whose end() returns this root builder. Example:
         * of("r").simple().property("p").condition("c").value(1).end().end().build() returns a
         * list with one SIMPLE group for property "r.p".
         */
        public static RestrictionGroupBuilder<RestrictionBuilder> of(String resource) {
            RestrictionGroup group = new RestrictionGroup();
            group.setType(RestrictionGroupType.AND);
            group.setValue(new ArrayList<>());
            RestrictionBuilder root = new RestrictionBuilder(group);
            return new RestrictionGroupBuilder<>(resource, root, group);
        }

        private RestrictionBuilder(RestrictionGroup group) {
            super(null, null, group);
        }

        /**
         * Returns the root AND group's child list rather than the group itself, so the caller
         * receives top-level groups that are combined as required together, matching how the
         * collection forms of getRestrictionInfo join them.
         */
        @SuppressWarnings("unchecked")
        public List<RestrictionGroup> build() {
            return (List<RestrictionGroup>) object.getValue();
        }
    }

    public final static class RestrictionGroupBuilder<P extends AbstractRestrictonBuilder<?, ?>> extends AbstractRestrictonBuilder<RestrictionGroup, P> {

        private RestrictionGroupBuilder(String resource, P parent, RestrictionGroup group) {
            super(resource, parent, group);
        }

        /**
         * Adds a new SIMPLE group holding an empty RestrictionValue to this group's child list,
         * taken through MiscUtil.computeIfNull, and returns a value builder whose end() comes back
         * to this group builder.
         */
        public RestrictionValueBuilder<RestrictionGroupBuilder<P>> simple() {
            List<RestrictionGroup> groups = MiscUtil.computeIfNull(object, RestrictionGroup::getValue, RestrictionGroup::setValue, ArrayList<RestrictionGroup>::new);
            RestrictionValue value = new RestrictionValue();
            RestrictionGroup group = new RestrictionGroup();
            group.setType(RestrictionGroupType.SIMPLE);
            group.setValue(value);
            groups.add(group);
            return new RestrictionValueBuilder<>(resource, this, value);
        }

        /**
         * The NOT group is added to the list with no value set; its child list is only obtained
         * when a child is added through the returned builder.
         */
        public RestrictionGroupBuilder<RestrictionGroupBuilder<P>> not() {
            List<RestrictionGroup> groups = MiscUtil.computeIfNull(object, RestrictionGroup::getValue, RestrictionGroup::setValue, ArrayList<RestrictionGroup>::new);
            RestrictionGroup group = new RestrictionGroup();
            group.setType(RestrictionGroupType.NOT);
            groups.add(group);
            return new RestrictionGroupBuilder<>(resource, this, group);
        }

        public RestrictionGroupBuilder<RestrictionGroupBuilder<P>> and() {
            List<RestrictionGroup> groups = MiscUtil.computeIfNull(object, RestrictionGroup::getValue, RestrictionGroup::setValue, ArrayList<RestrictionGroup>::new);
            RestrictionGroup group = new RestrictionGroup();
            group.setType(RestrictionGroupType.AND);
            groups.add(group);
            return new RestrictionGroupBuilder<>(resource, this, group);
        }

        public RestrictionGroupBuilder<RestrictionGroupBuilder<P>> or() {
            List<RestrictionGroup> groups = MiscUtil.computeIfNull(object, RestrictionGroup::getValue, RestrictionGroup::setValue, ArrayList<RestrictionGroup>::new);
            RestrictionGroup group = new RestrictionGroup();
            group.setType(RestrictionGroupType.OR);
            groups.add(group);
            return new RestrictionGroupBuilder<>(resource, this, group);
        }
    }

    public static class RestrictionValueBuilder<P extends AbstractRestrictonBuilder<?, ?>> extends AbstractRestrictonBuilder<RestrictionValue, P> {

        private RestrictionValueBuilder(String resource, P parent, RestrictionValue value) {
            super(resource, parent, value);
        }

        /**
         * Qualifies the property id with the resource name unless the id already starts with it.
         * Example: with resource "trip", "date" becomes "trip.date" and "trip.date" is kept; any
         * id starting with "trip" is kept as-is.
         */
        public RestrictionValueBuilder<P> property(String property) {
            object.setPropertyId(property.startsWith(resource) ? property : String.format("%s.%s", resource, property));
            return this;
        }

        public RestrictionValueBuilder<P> condition(String condition) {
            object.setConditionId(condition);
            return this;
        }

        /**
         * Booleans, numbers, Date, DateInterval, collections and null are stored unchanged. Any
         * other value, such as the String "x", is stored as an immutable one-element list ["x"].
         */
        public RestrictionValueBuilder<P> value(Object value) {
            // plain single values are wrapped into a list
            object.setValue(value == null || value instanceof Boolean || value instanceof Number || value instanceof Date || value instanceof DateInterval || value instanceof Collection ? value : Collections.singletonList(value));
            return this;
        }
    }
}
