/*
 * Collects "group" strings that describe an object or a storage query in a flat text form. The
 * public `group` overloads turn each name/value pair into `name=value`, formatting enums by name,
 * references by uid and dates as epoch milliseconds. The `groups`/`groupOf…` overloads apply the
 * same formatting once per element. `groups(StorageQuery)` walks the query's criteria recursively
 * and emits prefixed entries such as `&age>18` or `|status=A`. Entries accumulate in call order in
 * one list, which `build` hands back.
 */
package com.evtavan.xtrip.common.model.cache.common;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.StorageQuery;
import com.evtavan.xtrip.common.util.Identity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.stream.Stream;

public final class GroupsBuilder {

    public static GroupsBuilder builder() {
        return new GroupsBuilder();
    }

    /**
     * Comparison operators used by query-derived groups; `getText` is the symbol placed between
     * the property name and its value.
     */
    public enum Operation {

        NE("!="),
        GE(">="),
        LE("<="),
        EQ("="),
        GT(">"),
        LT("<");

        private final String text;

        Operation(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Keeps every entry in insertion order, duplicates included, since it is a plain list.
     */
    private final Collection<String> groups = new ArrayList<>();

    /**
     * Returns the builder's own list rather than a copy, so later `group` calls still add to the
     * collection already returned.
     */
    public Collection<String> build(){
        return groups;
    }

    /**
     * A null reference is passed on as a null uid, which the String overload renders as "null",
     * e.g. `("owner", null)` gives "owner=null".
     */
    public GroupsBuilder group(String name, EntityReference<? extends BaseEntity> ref) {
        return group(name, ref != null ? ref.getUid() : null);
    }

    /**
     * The enum name must be non-null because `name()` is called on it directly; the same holds for
     * every `Enum<?> name` overload.
     */
    public GroupsBuilder group(Enum<?> name, EntityReference<? extends BaseEntity> ref) {
        return group(name.name(), ref);
    }

    public GroupsBuilder group(String name, AssetReference<? extends BaseAsset> ref) {
        return group(name, ref != null ? ref.getUid() : null);
    }

    public GroupsBuilder group(Enum<?> name, AssetReference<? extends BaseAsset> ref) {
        return group(name.name(), ref);
    }

    public GroupsBuilder group(String name, Enum<?> e) {
        return group(name, e != null ? e.name() : null);
    }

    public GroupsBuilder group(Enum<?> name, Enum<?> e) {
        return group(name.name(), e);
    }

    /**
     * `String.valueOf` turns a null value into the text "null", so the entry is still added, e.g.
     * "status=null".
     */
    public GroupsBuilder group(String name, String value) {
        groups.add(String.format("%s=%s", name, String.valueOf(value)));
        return this;
    }

    public GroupsBuilder group(Enum<?> name, String value) {
        return group(name.name(), value);
    }

    public GroupsBuilder group(String name, Number value) {
        groups.add(String.format("%s=%s", name, String.valueOf(value)));
        return this;
    }

    /**
     * Booleans become "true" or "false", e.g. `("active", true)` gives "active=true".
     */
    public GroupsBuilder group(String name, boolean value) {
        return group(name, Boolean.toString(value));
    }

    public GroupsBuilder group(Enum<?> name, Number value) {
        return group(name.name(), value);
    }

    /**
     * Dates are written as epoch milliseconds, e.g. a Date at 1000 ms gives "created=1000"; a null
     * Date is passed to format as null and prints "created=null".
     */
    public GroupsBuilder group(String name, Date value) {
        groups.add(String.format("%s=%s", name, value != null ? Long.toString(value.getTime()) : null));
        return this;
    }

    public GroupsBuilder group(Enum<?> name, Date value) {
        return group(name.name(), value);
    }

    /**
     * Query form: the prefix is "|" for a disjunctive context and "&" otherwise, then name,
     * operator symbol and value with no separator, e.g. `("price", "10", true, GT)` gives
     * "|price>10".
     */
    public GroupsBuilder group(String name, String value, boolean or, Operation operation) {
        groups.add((or ? "|" : "&") + name + operation.getText() + value);
        return this;
    }

    /**
     * Marks a property whose criterion has no text form: only the prefix and the name are written,
     * e.g. "&period".
     */
    public GroupsBuilder groupNotSupported(String name, boolean or) {
        groups.add(String.format("%s%s", or ? "|" : "&", name));
        return this;
    }

    /**
     * Each element becomes its own entry, so three references under "owner" add three "owner=uid"
     * strings.
     */
    @SafeVarargs
    public final GroupsBuilder groups(String name, EntityReference<? extends BaseEntity>... values) {
        for (EntityReference<? extends BaseEntity> value : values) {
            group(name, value);
        }
        return this;
    }

    public <E extends EntityReference<? extends BaseEntity>> GroupsBuilder groupOfEntityReferences(String name, Collection<E> values) {
        for (EntityReference<? extends BaseEntity> value : values) {
            group(name, value);
        }
        return this;
    }

    /**
     * The stream is consumed by `forEach` and cannot be used again afterwards; the same holds for
     * every Stream overload.
     */
    public <E extends EntityReference<? extends BaseEntity>> GroupsBuilder groupOfEntityReferences(String name, Stream<E> values) {
        values.forEach(v -> group(name, v));
        return this;
    }

    @SafeVarargs
    public final GroupsBuilder groups(String name, AssetReference<? extends BaseAsset>... values) {
        for (AssetReference<? extends BaseAsset> value : values) {
            group(name, value);
        }
        return this;
    }

    public <E extends AssetReference<? extends BaseAsset>> GroupsBuilder groupOfAssetReferences(String name, Stream<E> values) {
        values.forEach(v -> group(name, v));
        return this;
    }

    public <E extends AssetReference<? extends BaseAsset>> GroupsBuilder groupOfAssetReferences(String name, Collection<E> values) {
        for (AssetReference<? extends BaseAsset> value : values) {
            group(name, value);
        }
        return this;
    }

    public GroupsBuilder groups(String name, Enum<?>... values) {
        for (Enum<?> value : values) {
            group(name, value);
        }
        return this;
    }

    public <E extends Enum<?>> GroupsBuilder groupOfEnums(String name, Collection<E> values) {
        for (Enum<?> value : values) {
            group(name, value);
        }
        return this;
    }

    public <E extends Enum<?>> GroupsBuilder groupOfEnums(String name, Stream<E> values) {
        values.forEach(v -> group(name, v));
        return this;
    }

    public GroupsBuilder groups(String name, String... values) {
        for (String value : values) {
            group(name, value);
        }
        return this;
    }

    public GroupsBuilder groupOfStrings(String name, Collection<String> values) {
        for (String value : values) {
            group(name, value);
        }
        return this;
    }

    public GroupsBuilder groupOfStrings(String name, Stream<String> values) {
        values.forEach(v -> group(name, v));
        return this;
    }

    public GroupsBuilder groups(String name, Number... values) {
        for (Number value : values) {
            group(name, value);
        }
        return this;
    }

    public GroupsBuilder groupOfNumbers(String name, Collection<Number> values) {
        for (Number value : values) {
            group(name, value);
        }
        return this;
    }

    public GroupsBuilder groupOfNumbers(String name, Stream<Number> values) {
        values.forEach(v -> group(name, v));
        return this;
    }

    public GroupsBuilder groups(String name, Date... values) {
        for (Date value : values) {
            group(name, value);
        }
        return this;
    }

    public GroupsBuilder groupOfDates(String name, Collection<Date> values) {
        for (Date value : values) {
            group(name, value);
        }
        return this;
    }

    public GroupsBuilder groupOfDates(String name, Stream<Date> values) {
        values.forEach(v -> group(name, v));
        return this;
    }


    /**
     * Each top-level criterion starts with the "and" prefix and no negation; junctions and
     * negations below it change these flags for their subtrees.
     */
    public GroupsBuilder groups(StorageQuery query) {
        for (SearchCriterion criterion : query.getCriteria().getCriterions()) {
            groups(criterion, false, false);
        }
        return this;
    }

    /**
     * Gives criterion values the same text as the typed `group` overloads: an enum's name, an
     * `Identity`'s uid, a Date's epoch milliseconds, otherwise `toString`; null stays null and is
     * appended as "null".
     */
    private static String getValue(Object value) {
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Identity) {
            return ((Identity) value).getUid();
        } else if (value instanceof Date) {
            return Long.toString(((Date) value).getTime());
        } else {
            return value != null ? value.toString() : null;
        }
    }

    /**
     * Recursive translation. `or` only switches from false to true on the way down, so once inside
     * a disjunction every descendant gets "|". `not` is toggled by each negation it passes
     * through.
     */
    private void groups(SearchCriterion criterion, boolean or, boolean not) {
        if (criterion instanceof SearchCriterion.SimpleCriterion) {
            String property = ((SearchCriterion.SimpleCriterion) criterion).getProperty();
            SearchCriterion.SimpleCriterion.Operation operation = ((SearchCriterion.SimpleCriterion) criterion).getOperation();
            Operation o;
            // CONTAINS is emitted as plain equality; any other operation emits only the
            // unsupported marker and stops, so no value is written.
            switch (operation) {
                case EQ:
                case CONTAINS:
                    o = Operation.EQ;
                    break;
                case NE:
                    o = Operation.NE;
                    break;
                case GE:
                    o = Operation.GE;
                    break;
                case GT:
                    o = Operation.GT;
                    break;
                case LE:
                    o = Operation.LE;
                    break;
                case LT:
                    o = Operation.LT;
                    break;
                default:
                    groupNotSupported(property, or);
                    return;
            }
            // Negation is applied after the mapping, e.g. NOT(age GT 18) under a conjunction
            // becomes "&age<=18".
            if (not) o = invert(o);
            final Object value = ((SearchCriterion.SimpleCriterion) criterion).getValue();
            group(property, getValue(value), or, o);
        } else if (criterion instanceof SearchCriterion.InCriterion) {
            String property = ((SearchCriterion.InCriterion) criterion).getProperty();
            Object[] values = ((SearchCriterion.InCriterion) criterion).getValues();
            for (Object value : values) {
                group(property, getValue(value), or, Operation.EQ);
            }
        } else if (criterion instanceof SearchCriterion.JunctionCriterion) {
            // A child is disjunctive if this junction is a disjunction or any enclosing one was,
            // so an AND nested in an OR still yields "|" entries.
            for (SearchCriterion sc : ((SearchCriterion.JunctionCriterion) criterion).getCriterions()) {
                groups(sc, ((SearchCriterion.JunctionCriterion) criterion).isDisjunction() || or, not);
            }
        } else if (criterion instanceof SearchCriterion.CheckCriterion) {
            // Check and between criteria have no operator mapping, so only the marker is written.
            String property = ((SearchCriterion.CheckCriterion) criterion).getProperty();
            groupNotSupported(property, or);
        } else if (criterion instanceof SearchCriterion.BetweenCriterion) {
            String property = ((SearchCriterion.BetweenCriterion) criterion).getProperty();
            groupNotSupported(property, or);
        } else if (criterion instanceof SearchCriterion.NotCriterion) {
            // A negation flips the not flag and keeps the inherited or flag for its subtree.
            groups(((SearchCriterion.NotCriterion) criterion).getCriterion(), or, !not);
        }
    }

    /**
     * Returns the logical complement: EQ↔NE, GT↔LE, GE↔LT. All six constants return inside the
     * switch, and the throw after it is there because Java requires every path through the method
     * to end in a return or a throw.
     */
    private Operation invert(Operation operation) {
        switch (operation) {
            case EQ:
                return Operation.NE;
            case NE:
                return Operation.EQ;
            case GT:
                return Operation.LE;
            case GE:
                return Operation.LT;
            case LT:
                return Operation.GE;
            case LE:
                return Operation.GT;
        }
        throw new UnsupportedOperationException(operation.name());
    }

}
