/*
 * Tests whether one in-memory object satisfies a list of SearchCriterion trees. matchCriterions
 * first has getORPropertyRestrictions and the recursive addCriterion flatten the criteria into a
 * list of alternatives ("tokens"), each mapping property to operation to a set of values. While
 * flattening, negation is pushed down through a `not` flag, and between, in, empty checks and date
 * keywords are rewritten into simple comparisons. The object matches when any token has all its
 * restrictions hold. matchQuery sends each restriction to a per-operation matcher, and
 * toComparableValue lets references and enums compare by uid, code or name; getType separately
 * maps type names to classes.
 */
package com.evtavan.xtrip.common.search.utils;

import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.NestedEntityReference;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.search.PredefinedKeyWords;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.util.CollectionUtil;
import com.evtavan.xtrip.common.util.DateInterval;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class QueryComparisonHelper {

    /**
     * Pairs a property name with restrictions keyed by operation; both fields are package-visible
     * and set only through the constructor.
     */
    public static class PropertyRestrictions {
        final String property;
        final Map<QueryOperation, Object> restrictions;

        PropertyRestrictions(String property, Map<QueryOperation, Object> restrictions) {
            this.property = property;
            this.restrictions = restrictions;
        }
    }

    /**
     * Operations stored in the tokens and evaluated by matchQuery. Each negatable check has a NOT_
     * twin, so addCriterion can push a negation down by choosing the twin.
     */
    public static enum QueryOperation {
        EQ, NE, LIKE, ILIKE, NOT_LIKE, NOT_ILIKE, GT, LT, GE, LE, CONTAINS, NOT_CONTAINS, BEGINS, NOT_BEGINS, STARTS_WITH, NOT_STARTS_WITH, ISTARTS_WITH, NOT_ISTARTS_WITH, ENDS, NOT_ENDS, CONTAINS_ONLY, NOT_CONTAINS_ONLY, IS_EMPTY, NOT_EMPTY, IEQ, NOT_IEQ, QUERY, NOT_QUERY
    }

    private QueryComparisonHelper() {
    }

    /**
     * Returns true at once for an empty criterion list, without asking the provider for anything.
     * Otherwise the criteria become alternatives and the first alternative whose restrictions all
     * hold decides. For example, [or(eq(a,1), eq(b,2)), eq(c,3)] becomes the tokens {a:EQ{1},
     * c:EQ{3}} and {b:EQ{2}, c:EQ{3}}, and the object matches if either one holds in full.
     */
    public static <T> boolean matchCriterions(T object, List<SearchCriterion> criterions, FieldValuesProvider<T> provider) {
        if (criterions.isEmpty()) {
            return true;
        }
        // Every token's restrictions are ANDed, and the tokens themselves are ORed.
        List<Map<String, Map<QueryOperation, Set<Object>>>> tokens = getORPropertyRestrictions(criterions, provider);
        // The label lets the first failing restriction abandon the whole token and move on to the
        // next alternative.
        l1:
        for (Map<String, Map<QueryOperation, Set<Object>>> token : tokens) {
            for (Map.Entry<String, Map<QueryOperation, Set<Object>>> fieldEntry : token.entrySet()) {
                String fieldName = fieldEntry.getKey();
                // The field is read again for each token that mentions it. The provider is called
                // once per field per token, not once per object.
                Object value = provider.getFieldValue(object, fieldName);
                for (Map.Entry<QueryOperation, Set<Object>> queryEntry : fieldEntry.getValue().entrySet()) {
                    QueryOperation queryOperation = queryEntry.getKey();
                    Set<Object> queryValues = queryEntry.getValue();
                    if (!matchQuery(value, queryOperation, queryValues)) {
                        continue l1;
                    }
                }
            }
            // Reached only when every operation on every field of this token held.
            return true;
        }
        // No token matched. This includes the case where flattening produced no tokens at all,
        // such as criteria made only of an OR with no parts.
        return false;
    }

    /**
     * All values for one operation sit in one set, so the matchers receive them together. QUERY
     * and NOT_QUERY have no case here and end in the exception below. GE is computed as "not
     * strictly less" and GT as "not less-or-equal".
     */
    private static boolean matchQuery(Object value, QueryOperation queryOperation, Set<Object> queryValues) {
        switch (queryOperation) {
            case CONTAINS:
                return matchContains(value, queryValues);
            case NOT_CONTAINS:
                return !matchContains(value, queryValues);
            case EQ:
                return matchEquals(value, queryValues);
            case NE:
                // An empty value set makes NE fail. Otherwise NE holds only when the field equals
                // none of the values, so not in(a,[1,2]) becomes NE{1,2} and rejects both 1 and 2.
                if (queryValues.isEmpty()) {
                    return false;
                }
                for (Object queryValue : queryValues) {
                    if (matchEquals(value, Collections.singleton(queryValue))) {
                        return false;
                    }
                }
                return true;
            case GE:
                return !matchLessThan(value, queryValues, false);
            case GT:
                return !matchLessThan(value, queryValues, true);
            case LE:
                return matchLessThan(value, queryValues, true);
            case LT:
                return matchLessThan(value, queryValues, false);
            case ILIKE:
                return matchLike(value, queryValues, true);
            case NOT_ILIKE:
                return !matchLike(value, queryValues, true);
            case LIKE:
                return matchLike(value, queryValues, false);
            case NOT_LIKE:
                return !matchLike(value, queryValues, false);
            case BEGINS:
                return matchBegins(value, queryValues);
            case NOT_BEGINS:
                return !matchBegins(value, queryValues);
            case STARTS_WITH:
                return matchStartsWith(value, queryValues);
            case NOT_STARTS_WITH:
                return !matchStartsWith(value, queryValues);
            case ISTARTS_WITH:
                return matchIStarstWith(value, queryValues);
            case NOT_ISTARTS_WITH:
                return !matchIStarstWith(value, queryValues);
            case ENDS:
                return matchEnds(value, queryValues);
            case NOT_ENDS:
                return !matchEnds(value, queryValues);
            case CONTAINS_ONLY:
                return matchContainsOnly(value, queryValues);
            case NOT_CONTAINS_ONLY:
                return !matchContainsOnly(value, queryValues);
            case IS_EMPTY:
                return matchIsEmpty(value, queryValues);
            case NOT_EMPTY:
                return !matchIsEmpty(value, queryValues);
            case IEQ:
                return matchIequals(value, queryValues);
            case NOT_IEQ:
                return !matchIequals(value, queryValues);

        }
        throw new IllegalStateException("unsupported query operation " + queryOperation);
    }

    /**
     * The query values are ignored. The field value itself must be a Collection, and a null value
     * is not one, so it throws too. Non-String fields reach this through the CheckCriterion
     * branch, which stores a null value.
     */
    private static boolean matchIsEmpty(Object value, Set<Object> queryValues) {
        if (!(value instanceof Collection<?>)) {
            throw new IllegalStateException(String.format("operations \"IS_EMPTY\", \"NOT_EMPTY\" must be checked against collection , but the value is %s", value));
        }
        return ((Collection<?>) value).isEmpty();
    }


    /**
     * More than one value means two different equalities were ANDed on one property in the same
     * token, for example and(eq(a,1), eq(a,2)). No value can satisfy both, so this returns false.
     * Repeating the same value collapses in the set, so and(eq(a,1), eq(a,1)) still works as a
     * single equality.
     */
    private static boolean matchEquals(Object value, Set<Object> queryValues) {
        if (queryValues.isEmpty()) {
            throw new IllegalStateException("\"EQUAL\", \"NOT_EQUAL\" operation must contain at least one value");
        }
        if (queryValues.size() > 1) {
            return false;
        }
        return MiscUtil.equals(toComparableValue(value), toComparableValue(queryValues.iterator().next()));
    }

    /**
     * Applies the same rules as matchEquals for an empty or multi-valued set. Only a String field
     * against a String value goes to TextUtil.isSame with the flag set; every other pair is
     * compared through toComparableValue exactly as EQ is.
     */
    private static boolean matchIequals(Object value, Set<Object> queryValues) {
        if (queryValues.isEmpty()) {
            throw new IllegalStateException("\"IEQUAL\", \"NOT_IEQUAL\" operation must contain at least one value");
        }
        if (queryValues.size() > 1) {
            return false;
        }
        Object queryValue = queryValues.iterator().next();
        if (value instanceof String && queryValue instanceof String) {
            return TextUtil.isSame((String) value, (String) queryValue, true);
        }
        return MiscUtil.equals(toComparableValue(value), toComparableValue(queryValues.iterator().next()));
    }

    /**
     * Brings both sides of a comparison to a common form. A query value given as a plain uid, code
     * or enum name therefore equals a field holding the reference or enum, and the reverse.
     * EntityReference is tested first, so a value that is both kinds of reference compares by uid.
     */
    private static Object toComparableValue(Object value) {
        if (value instanceof EntityReference) {
            return ((EntityReference) value).getUid();
        }
        if (value instanceof DictionaryReference) {
            return ((DictionaryReference) value).getCode();
        }
        if (value instanceof Enum<?>) {
            return ((Enum<?>) value).name();
        }
        return value;
    }


    /**
     * Needs exactly one query value. A null field never matches, so NOT_LIKE and NOT_ILIKE hold
     * for null. Any Iterable field is matched against its toString text: a list of "a" and "b"
     * becomes "[a, b]", and LIKE then tests substrings of that text.
     */
    private static boolean matchLike(Object value, Set<Object> queryValues, boolean ignoreCase) {
        if (queryValues.size() != 1) {
            throw new IllegalStateException("\"LIKE\",\"NOT_LIKE\",\"ILIKE\",\"NOT_LIKE\" operations must contain only one value");
        }
        Object correctedValue = value;
        if (correctedValue instanceof Iterable<?>) {
            Iterable<?> coll = (Iterable<?>) correctedValue;
            correctedValue = coll.toString();
        }
        if (correctedValue == null) {
            return false;
        }
        if (!(correctedValue instanceof String)) {
            throw new IllegalStateException("\"LIKE\",\"NOT_LIKE\",\"ILIKE\",\"NOT_LIKE\" operations must be cheked agains String");
        }
        String objValue = (String) correctedValue;
        Object val = queryValues.iterator().next();
        if (!(val instanceof String)) {
            throw new IllegalStateException("\"LIKE\",\"NOT_LIKE\",\"ILIKE\",\"NOT_LIKE\" operations operation must contain String value");
        }
        // Every '%' is stripped and the rest is used as a plain substring, so wildcard positions
        // are lost. "%abc%" searches for "abc", "a%c" searches for "ac", and "%" alone becomes "",
        // which any non-null string contains.
        String queryValue = ((String) val).replace("%", "");
        if (MiscUtil.equals(objValue, queryValue)) {
            return true;
        }
        // With ignoreCase, both sides are lowercased before the substring test. Without it, only
        // the exact-case contains below applies.
        if (ignoreCase && objValue.toLowerCase().contains(queryValue.toLowerCase())) {
            return true;
        }
        return objValue.contains(queryValue);
    }

    /**
     * Returns value < query, or value <= query when orEquals is set. With value 5 and query 5, res
     * is 0, so LE and GE hold while LT and GT do not. A null field satisfies LE only against a
     * null query, and LT never. A non-null field against a null query is false. Mismatched
     * Comparable types, such as an Integer field against a Long value, fail inside compareTo with
     * a ClassCastException.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean matchLessThan(Object value, Set<Object> queryValues, boolean orEquals) {
        if (queryValues.size() != 1) {
            throw new IllegalStateException("\"GT\", \"GE\",\"LT\", \"LE\" operations must contain only one value");
        }
        Object val = queryValues.iterator().next();
        if (val != null && !(val instanceof Comparable<?>)) {
            throw new IllegalStateException("\"GT\", \"GE\",\"LT\", \"LE\" must be checked against comparable value");
        }
        Comparable<Object> queryValue = (Comparable) val;
        if (value == null) {
            return orEquals && queryValue == null;
        }
        if (queryValue == null) {
            return false;
        }
        if (!(value instanceof Comparable<?>)) {
            throw new IllegalStateException("\"GT\", \"GE\",\"LT\", \"LE\" must contain comparable value");
        }
        Comparable<Object> objValue = (Comparable) value;
        int res = objValue.compareTo(queryValue);
        if (res < 0) {
            return true;
        }
        if (res == 0 && orEquals) {
            return true;
        }
        return false;
    }

    /**
     * Chooses a contains test by the field value's runtime type, using isInstance. It is filled
     * only in the static block below. A value cannot be both a String and a Collection, so at most
     * one handler applies, even though HashMap iteration order is not fixed.
     */
    private static final Map<Class<?>, BiPredicate<Object, Object>> CONTAINS_HANDLERS = new HashMap<>();

    static {
        // Case-sensitive substring test. A null query value never matches, and a query value that
        // is not a String fails on the cast.
        CONTAINS_HANDLERS.put(String.class, (objectValue, queryValue) -> {
            if (Objects.isNull(queryValue)) {
                return false;
            }
            String queryStr = (String) queryValue;
            String objectStr = (String) objectValue;
            return objectStr.contains(queryStr);
        });
        // Matches when any element equals the query after both go through toComparableValue. A
        // list holding enum constants RED and BLUE therefore contains the query value "RED". An
        // empty collection contains nothing.
        CONTAINS_HANDLERS.put(Collection.class, (objectValue, queryValue) -> {
            Object queryComparableValue = toComparableValue(queryValue);
            Collection<?> collection = (Collection<?>) objectValue;
            if (CollectionUtil.isEmpty(collection)) {
                return false;
            }
            Optional<?> firstEquals = collection.stream().filter(collectionItem -> (MiscUtil.equals(toComparableValue(collectionItem), queryComparableValue))).findAny();
            return firstEquals.isPresent();
        });
    }

    /**
     * A null field never contains anything, so NOT_CONTAINS holds for null. Types with no handler,
     * such as a number, throw. Every query value in the set must be contained: against "cab", the
     * set {"a","b"} matches and {"a","z"} does not. An empty set matches, since no value fails.
     */
    private static boolean matchContains(Object objectValue, Set<Object> queryValues) {
        if (Objects.isNull(objectValue)) {
            return false;
        }
        Optional<BiPredicate<Object, Object>> containsHandler = CONTAINS_HANDLERS.entrySet().stream().filter(containsHandlerEntry -> containsHandlerEntry.getKey().isInstance(objectValue))
                .map(containsHandlerEntry -> containsHandlerEntry.getValue()).findAny();
        if (!containsHandler.isPresent()) {
            throw new IllegalStateException("no handler for cls=" + objectValue.getClass().getName());
        }
        Optional<Object> notContains = queryValues.stream().filter(queryValue -> !containsHandler.get().test(objectValue, queryValue)).findAny();
        return !notContains.isPresent();
    }


    /**
     * Takes exactly one query value. For a String field the query must be a String, or the cast
     * throws, and the test is a case-sensitive prefix check. For a collection, only the whole
     * first element is compared, by equality.
     */
    @SuppressWarnings("rawtypes")
    private static boolean matchBegins(Object objectValue, Set<Object> queryValues) {
        if (objectValue == null) {
            return false;
        }
        if (queryValues.size() != 1) {
            throw new IllegalStateException("\"BEGINS\", \"NOT_BEGINS\" operation must contain only one value");
        }
        if (!(objectValue instanceof Collection<?>) && !(objectValue instanceof String)) {
            throw new IllegalStateException(String.format("operation \"BEGINS\" must be checked against collection or String, but the value is %s", objectValue));
        }
        Object queryValue = queryValues.iterator().next();
        if (objectValue instanceof String) {
            String value = (String) objectValue;
            return queryValue != null && value.startsWith((String) queryValue);
        }
        // Only the first element is compared, and an empty collection begins with nothing.
        if (((Collection) objectValue).isEmpty()) {
            return false;
        }
        Object obj = ((Collection) objectValue).iterator().next();
        if (MiscUtil.equals(toComparableValue(queryValue), toComparableValue(obj))) {
            return true;
        }
        return false;
    }

    /**
     * For a String field this works like BEGINS. For a collection it differs: it holds when any
     * element's String.valueOf text starts with the query's text, so ["abc","xyz"] starts with
     * "xy". A null query is compared as the text "null".
     */
    @SuppressWarnings("rawtypes")
    private static boolean matchStartsWith(Object objectValue, Set<Object> queryValues) {
        if (objectValue == null) {
            return false;
        }
        if (queryValues.size() != 1) {
            throw new IllegalStateException("\"START_WITH\", \"NOT_STARTS\" operation must contain only one value");
        }
        if (!(objectValue instanceof Collection<?>) && !(objectValue instanceof String)) {
            throw new IllegalStateException(String.format("operation \"START_WITH\" must be checked against collection or String, but the value is %s", objectValue));
        }
        Object queryValue = queryValues.iterator().next();
        if (objectValue instanceof String) {
            String value = (String) objectValue;
            return queryValue != null && value.startsWith((String) queryValue);
        }
        for (Object o : (Collection) objectValue) {
            String value = String.valueOf(o);
            if (value.startsWith(String.valueOf(queryValue))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lowercases both sides with the default locale and then tests the prefix. It accepts only a
     * String field, and a non-String query value fails on the cast.
     */
    private static boolean matchIStarstWith(Object objectValue, Set<Object> queryValues) {
        if (objectValue == null) {
            return false;
        }
        if (queryValues.size() != 1) {
            throw new IllegalStateException("\"ISTART_WITH\", \"NOT_ISTARTS\" operation must contain only one value");
        }
        if (!(objectValue instanceof String)) {
            throw new IllegalStateException(String.format("operation \"ISTART_WITH\" must be checked against String, but the value is %s", objectValue));
        }
        Object queryValue = queryValues.iterator().next();
        String value = ((String) objectValue).toLowerCase();
        return queryValue != null && value.startsWith(((String) queryValue).toLowerCase());
    }


    /**
     * Needs exactly one query value. A String field is tested with a case-sensitive endsWith. A
     * collection is compared by equality of its last element in iteration order, so for an
     * unordered collection that element is not fixed.
     */
    @SuppressWarnings("rawtypes")
    private static boolean matchEnds(Object objectValue, Set<Object> queryValues) {
        if (objectValue == null) {
            return false;
        }
        if (queryValues.size() != 1) {
            throw new IllegalStateException("\"ENDS\", \"NOT_ENDS\" operation must contain only one value");
        }
        if (!(objectValue instanceof Collection<?>) && !(objectValue instanceof String)) {
            throw new IllegalStateException(String.format("operation \"ENDS\" must be checked against collection or String, but the value is %s", objectValue));
        }
        Object queryValue = queryValues.iterator().next();
        if (objectValue instanceof String) {
            String value = (String) objectValue;
            return queryValue != null && value.endsWith((String) queryValue);
        }
        Iterator<?> iter = ((Collection) objectValue).iterator();
        // Walks to the last element. An empty collection ends with nothing.
        if (!iter.hasNext()) {
            return false;
        }
        Object obj = iter.next();
        while (iter.hasNext()) {
            obj = iter.next();
        }
        if (MiscUtil.equals(toComparableValue(queryValue), toComparableValue(obj))) {
            return true;
        }
        return false;
    }


    /**
     * For a String field this is plain equals, so a query value that is not a String never
     * matches. For a collection it requires exactly one element equal to the query: [X] matches X,
     * while [X, X] and [X, Y] do not.
     */
    @SuppressWarnings("rawtypes")
    private static boolean matchContainsOnly(Object objectValue, Set<Object> queryValues) {
        if (objectValue == null) {
            return false;
        }
        if (queryValues.size() != 1) {
            throw new IllegalStateException("\"CONTAINS_ONLY\", \"NOT_CONTAINS_ONLY\" operation must contain only one value");
        }
        if (!(objectValue instanceof Collection<?>) && !(objectValue instanceof String)) {
            throw new IllegalStateException(String.format("operation \"CONTAINS_ONLY\" must be checked against collection or String, but the value is %s", objectValue));
        }
        Object queryValue = queryValues.iterator().next();
        if (objectValue instanceof String) {
            String value = (String) objectValue;
            return queryValue != null && value.equals(queryValue);
        }
        Iterator<?> iter = ((Collection) objectValue).iterator();
        // Counts elements while keeping the last one, so only a single-element collection whose
        // element equals the query value matches. An empty collection does not match.
        if (!iter.hasNext()) {
            return false;
        }
        Object obj = iter.next();
        int n = 1;
        while (iter.hasNext()) {
            obj = iter.next();
            n++;
        }
        if (n == 1 && MiscUtil.equals(toComparableValue(queryValue), toComparableValue(obj))) {
            return true;
        }
        return false;
    }


    /**
     * Supplies field metadata while the criteria are flattened, and field values while matching.
     * getFieldClass must return a class for every property of a simple criterion, because
     * addCriterion calls isEnum on the result.
     */
    public interface FieldValuesProvider<T> {
        Class<?> getFieldClass(String fieldName);

        Object getFieldValue(T entity, String fieldName);
    }

    /**
     * When the provider has this type, prepareValue rewrites each simple criterion's value before
     * the enum lookup and before the value is stored in a token.
     */
    public interface FieldValuesProviderEx<T> extends FieldValuesProvider<T> {
        Object prepareValue(String property, Object value);

        String getSortProperty(String property);
    }


    /**
     * The top-level list is an implicit AND. Each criterion is added, un-negated, into the same
     * growing list of alternatives.
     */
    private static <T> List<Map<String, Map<QueryOperation, Set<Object>>>> getORPropertyRestrictions(List<SearchCriterion> query, FieldValuesProvider<T> provider) {
        List<Map<String, Map<QueryOperation, Set<Object>>>> criterions = new ArrayList<>();
        for (SearchCriterion crit : query) {
            addCriterion(criterions, crit, false, provider);
        }
        return criterions;
    }

    /**
     * Rewrites one criterion into the alternatives list in place. `not` is true when an odd number
     * of NotCriterion wrappers enclose the criterion, and by De Morgan it turns AND into OR and
     * each leaf into its opposite. An effective OR multiplies the existing tokens by its parts'
     * alternatives, while an effective AND adds its parts into the same tokens.
     */
    private static <T> void addCriterion(List<Map<String, Map<QueryOperation, Set<Object>>>> criterions, SearchCriterion crit,
                                         boolean not, FieldValuesProvider<T> provider) {
        // Only the flag is flipped, so not(not(x)) is added exactly like x.
        if (crit instanceof SearchCriterion.NotCriterion) {
            SearchCriterion.NotCriterion notCrit = (SearchCriterion.NotCriterion) crit;
            addCriterion(criterions, notCrit.getCriterion(), !not, provider);
            return;
        } else if (crit instanceof SearchCriterion.JunctionCriterion) {
            SearchCriterion.JunctionCriterion junctionCrit = (SearchCriterion.JunctionCriterion) crit;
            // True for a plain OR and for a negated AND; both become alternatives.
            if ((!not && junctionCrit.isDisjunction()) || (not && !junctionCrit.isDisjunction())) {
                List<Map<String, Map<QueryOperation, Set<Object>>>> subCriterions = new ArrayList<>();
                for (SearchCriterion crit2 : junctionCrit.getCriterions()) {
                    // Each part is expanded on its own empty list, giving that part's
                    // alternatives, and these are collected side by side.
                    List<Map<String, Map<QueryOperation, Set<Object>>>> subSubCriterions = new ArrayList<>();
                    addCriterion(subSubCriterions, crit2, not, provider);
                    subCriterions.addAll(subSubCriterions);
                }
                List<Map<String, Map<QueryOperation, Set<Object>>>> result = new ArrayList<>();
                // With no tokens yet, the parts' alternatives become the tokens directly.
                if (criterions.isEmpty()) {
                    result.addAll(subCriterions);
                } else {
                    // Parts that yield no alternatives, such as an empty OR, leave the existing
                    // tokens as they are.
                    if (subCriterions.isEmpty()) {
                        result.addAll(criterions);
                    } else {
                        // Builds the cross product: existing [{a}] with parts [{b},{c}] gives
                        // [{a,b},{a,c}]. The number of tokens multiplies, so 2 existing tokens and
                        // 3 alternatives give 6.
                        for (Map<String, Map<QueryOperation, Set<Object>>> sc : criterions) {
                            for (Map<String, Map<QueryOperation, Set<Object>>> sc2 : subCriterions) {
                                // Each combination starts from a fresh map, and merge copies the
                                // sets into it. Later leaf additions into one token then cannot
                                // change another token.
                                Map<String, Map<QueryOperation, Set<Object>>> item = new HashMap<>();
                                merge(item, sc);
                                merge(item, sc2);
                                result.add(item);
                            }
                        }
                    }
                }
                // The list is replaced in place because the caller keeps the same reference and
                // goes on adding to it.
                criterions.clear();
                criterions.addAll(result);
                return;
            } else {
                // An AND, or a negated OR, adds each part into the same list, so every restriction
                // lands in every existing token. An empty one holds always: it keeps the tokens and,
                // with none yet, seeds one empty token.
                if (junctionCrit.getCriterions().isEmpty() && criterions.isEmpty()) {
                    criterions.add(new HashMap<>());
                }
                for (SearchCriterion crit2 : junctionCrit.getCriterions()) {
                    addCriterion(criterions, crit2, not, provider);
                }
                return;
            }
        } else if (crit instanceof SearchCriterion.NotBetweenCriterion) {
            SearchCriterion.NotBetweenCriterion nbc = (SearchCriterion.NotBetweenCriterion) crit;
            // A not-between becomes gt(hi) OR lt(lo) and a between becomes ge(lo) AND le(hi), so
            // the bounds belong to the range. Both are expanded under the current negation.
            addCriterion(criterions, SearchCriterion.or(SearchCriterion.gt(nbc.getProperty(), nbc.getHi()),
                    SearchCriterion.lt(nbc.getProperty(), nbc.getLo())), not, provider);
            return;
        } else if (crit instanceof SearchCriterion.BetweenCriterion) {
            // For example, not between(x,1,5) becomes a negated AND: the GE turns into LT 1 and
            // the LE into GT 5. These are ORed, giving the two tokens {x:LT{1}} and {x:GT{5}}.
            SearchCriterion.BetweenCriterion nbc = (SearchCriterion.BetweenCriterion) crit;
            addCriterion(criterions, SearchCriterion.and(SearchCriterion.ge(nbc.getProperty(), nbc.getLo()),
                    SearchCriterion.le(nbc.getProperty(), nbc.getHi())), not, provider);
            return;
        } else if (crit instanceof SearchCriterion.InCriterion) {
            // Becomes an OR of equalities, one per value. Negated, it becomes a single token of
            // NEs. An empty value array gives an OR with no parts, which adds nothing.
            SearchCriterion.InCriterion iCtr = (SearchCriterion.InCriterion) crit;
            SearchCriterion[] list = new SearchCriterion[iCtr.getValues().length];
            for (int n = 0; n < iCtr.getValues().length; n++) {
                list[n] = SearchCriterion.eq(iCtr.getProperty(),
                        iCtr.getValues()[n]);
            }
            addCriterion(criterions, SearchCriterion.or(list), not, provider);
            return;
        } else if (crit instanceof SearchCriterion.CheckCriterion) {
            // On String fields, the emptiness checks become equality or inequality with "", so the
            // normal EQ/NE rules and negation apply. On other fields they become the collection
            // checks, swapped when negated. Check kinds other than these two add no restriction.
            SearchCriterion.CheckCriterion iCtr = (SearchCriterion.CheckCriterion) crit;
            String property = iCtr.getProperty();
            Class<?> cls = provider.getFieldClass(property);
            if (String.class.equals(cls)) {
                switch (iCtr.getCheck()) {
                    case IS_EMPTY:
                        addCriterion(criterions,
                                SearchCriterion.eq(property, ""), not, provider);
                        return;
                    case NOT_EMPTY:
                        addCriterion(criterions,
                                SearchCriterion.ne(property, ""), not, provider);
                        return;
                    default:
                        break;
                }
            } else {
                switch (iCtr.getCheck()) {
                    case IS_EMPTY:
                        addCriterion(criterions, not ? QueryOperation.NOT_EMPTY : QueryOperation.IS_EMPTY, property, null);
                        break;
                    case NOT_EMPTY:
                        addCriterion(criterions, not ? QueryOperation.IS_EMPTY : QueryOperation.NOT_EMPTY, property, null);
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        // Any other criterion type is treated as a simple property/operation/value triple; a type
        // that is not one fails on this cast.
        SearchCriterion.SimpleCriterion sc = (SearchCriterion.SimpleCriterion) crit;
        String property = sc.getProperty();
        Object value = sc.getValue();
        // Date keywords are turned into a [lo, hi] range, and the operation is then rewritten
        // against those bounds.
        if (value instanceof PredefinedKeyWords) {
            PredefinedKeyWords keyword = (PredefinedKeyWords) value;
            Date lo = null;
            Date hi = null;
            switch (keyword) {
                case TODAY:
                    // lo is today with the time cleared, and hi is today's time as set by
                    // MiscUtil.setDayEndTime.
                    Date today = new Date();
                    lo = MiscUtil.clearTime((today));
                    hi = MiscUtil.setDayEndTime(today);
                    break;
                case YESTERDAY:
                    // Moves the current calendar back one day, then takes the same day bounds as
                    // for TODAY.
                    GregorianCalendar cal = new GregorianCalendar();
                    cal.add(Calendar.DATE, -1);
                    lo = MiscUtil.clearTime(cal.getTime());
                    hi = MiscUtil.setDayEndTime(cal.getTime());
                    break;
                case CURRENT_WEEK_BSP:
                    // The week and decade keywords share getStartDecade and getEndDecade and
                    // differ only in the argument passed.
                    lo = MiscUtil.getStartDecade(3);
                    hi = MiscUtil.getEndDecade(3);
                    break;
                case LAST_WEEK_BSP:
                    lo = MiscUtil.getStartDecade(4);
                    hi = MiscUtil.getEndDecade(4);
                    break;
                case CURRENT_DECADE:
                    lo = MiscUtil.getStartDecade(1);
                    hi = MiscUtil.getEndDecade(1);
                    break;
                case LAST_DECADE:
                    lo = MiscUtil.getStartDecade(2);
                    hi = MiscUtil.getEndDecade(2);
                    break;
                case CURRENT_MONTH: {
                    DateInterval interval = MiscUtil.getCurrentMonth();
                    lo = interval.getBeginDate();
                    hi = interval.getEndDate();
                    break;
                }
                case LAST_MONTH: {
                    DateInterval interval = MiscUtil.getPreviousMonth();
                    lo = interval.getBeginDate();
                    hi = interval.getEndDate();
                    break;
                }
                case LAST_7_DAYS: {
                    DateInterval interval = MiscUtil.getLastDays(7);
                    lo = interval.getBeginDate();
                    hi = interval.getEndDate();
                    break;
                }
                case LAST_30_DAYS: {
                    DateInterval interval = MiscUtil.getLastDays(30);
                    lo = interval.getBeginDate();
                    hi = interval.getEndDate();
                    break;
                }
                case LAST_HALF_YEAR: {
                    DateInterval interval = MiscUtil.getLastHalfYear();
                    lo = interval.getBeginDate();
                    hi = interval.getEndDate();
                    break;
                }
                default:
                    throw new IllegalStateException("unsupported keyword search criterion" + keyword);
            }
            // Every case above either sets both bounds or throws. This guards against a helper
            // returning null.
            if (lo == null || hi == null) {
                throw new IllegalStateException("date interval is not defined");
            }
            // Each comparison picks the bound that keeps the whole day or period together. ">
            // TODAY" becomes gt(hi), meaning after the end of today, and "< TODAY" becomes lt(lo).
            // EQ becomes an inclusive between.
            switch (sc.getOperation()) {
                case EQ:
                    addCriterion(criterions, SearchCriterion.between(property, lo, hi),
                            not, provider);
                    return;
                case GE:
                    addCriterion(criterions, SearchCriterion.ge(property, lo),
                            not, provider);
                    return;
                case GT:
                    addCriterion(criterions, SearchCriterion.gt(property, hi),
                            not, provider);
                    return;
                case LE:
                    addCriterion(criterions, SearchCriterion.le(property, hi),
                            not, provider);
                    return;
                case LT:
                    addCriterion(criterions, SearchCriterion.lt(property, lo),
                            not, provider);
                    return;
                // Inequality also accepts a null date, as an explicit eq(null) alternative beside
                // the out-of-range test.
                case NE: {
                    addCriterion(criterions, SearchCriterion.or(
                            SearchCriterion.eq(property, null),
                            SearchCriterion.notbetween(property, lo, hi)), not, provider);
                    return;
                }
                default:
                    throw new IllegalStateException("unsupported search criterion operation " + sc.getOperation());
            }
        }
        // Value preparation runs before the enum lookup, so a provider can turn the raw value into
        // something findEnumValue accepts.
        if (provider instanceof FieldValuesProviderEx<?>) {
            value = ((FieldValuesProviderEx<?>) provider).prepareValue(property, value);
        }
        Enum<?> enumValue = null;
        Class<Enum<?>> enumClass = null;
        // The field class decides whether equality on the property is expanded over enum
        // constants.
        Class<?> cls = provider.getFieldClass(property);
        if (cls.isEnum()) {
            enumClass = (Class<Enum<?>>) cls;
            enumValue = findEnumValue(enumClass, value);
        }
        switch (sc.getOperation()) {
            // Un-negated, equality is stored as EQ on both enum and plain fields. Negated, an enum
            // field is expanded into its other constants plus null, while a plain field gets NE.
            case EQ:
                if (enumClass != null) {
                    if (not) {
                        ne(criterions, property, enumClass, enumValue, provider);
                    } else {
                        addCriterion(criterions, QueryOperation.EQ, property, value);
                    }
                } else {
                    if (not) {
                        addCriterion(criterions, QueryOperation.NE, property, value);
                    } else {
                        addCriterion(criterions, QueryOperation.EQ, property, value);
                    }
                }
                return;
            // Negation swaps each comparison for its complement: not GE is LT, not GT is LE, and
            // so on.
            case GE:
                if (not) {
                    addCriterion(criterions, QueryOperation.LT, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.GE, property, value);
                }
                return;
            case GT:
                if (not) {
                    addCriterion(criterions, QueryOperation.LE, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.GT, property, value);
                }
                return;
            case LE:
                if (not) {
                    addCriterion(criterions, QueryOperation.GT, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.LE, property, value);
                }
                return;
            case LT:
                if (not) {
                    addCriterion(criterions, QueryOperation.GE, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.LT, property, value);
                }
                return;
            // A negated NE is a plain EQ, whether or not the field is an enum.
            case NE:
                if (not) {
                    addCriterion(criterions, QueryOperation.EQ, property, value);
                } else {
                    // An un-negated NE on an enum field is expanded through ne, the same way as a
                    // negated EQ.
                    if (enumClass != null) {
                        ne(criterions, property, enumClass, enumValue, provider);
                    } else {
                        addCriterion(criterions, QueryOperation.NE, property, value);
                    }
                }
                return;
            // ICONTAINS is matched as ILIKE, a case-insensitive substring test.
            case ICONTAINS:
                if (not) {
                    addCriterion(criterions, QueryOperation.NOT_ILIKE, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.ILIKE, property, value);
                }
                return;
            case CONTAINS:
                if (not) {
                    // On an enum field too the constant is excluded directly. The collection
                    // handler turns enum items into names, so a name matches them.
                    addCriterion(criterions, QueryOperation.NOT_CONTAINS, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.CONTAINS, property, value);
                }
                return;
            case ILIKE:
                if (not) {
                    addCriterion(criterions, QueryOperation.NOT_ILIKE, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.ILIKE, property, value);
                }
                return;
            case LIKE:
                if (not) {
                    addCriterion(criterions, QueryOperation.NOT_LIKE, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.LIKE, property, value);
                }
                return;
            case BEGINS:
                if (not) {
                    addCriterion(criterions, QueryOperation.NOT_BEGINS, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.BEGINS, property, value);
                }
                return;
            case ENDS:
                if (not) {
                    addCriterion(criterions, QueryOperation.NOT_ENDS, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.ENDS, property, value);
                }
                return;
            case CONTAINS_ONLY:
                if (not) {
                    addCriterion(criterions, QueryOperation.NOT_CONTAINS_ONLY, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.CONTAINS_ONLY, property, value);
                }
                return;
            case STARTS_WITH:
                if (not) {
                    addCriterion(criterions, QueryOperation.NOT_STARTS_WITH, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.STARTS_WITH, property, value);
                }
                return;
            case ISTARTS_WITH:
                if (not) {
                    addCriterion(criterions, QueryOperation.NOT_ISTARTS_WITH, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.ISTARTS_WITH, property, value);
                }
                return;
            case IEQ:
                if (not) {
                    addCriterion(criterions, QueryOperation.NOT_IEQ, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.IEQ, property, value);
                }
                return;
            // QUERY is stored as an operation, but matchQuery has no case for it, so matching such
            // a token throws.
            case QUERY:
                if (not) {
                    addCriterion(criterions, QueryOperation.NOT_QUERY, property, value);
                } else {
                    addCriterion(criterions, QueryOperation.QUERY, property, value);
                }
                return;
            default:
                // Operations that this switch does not list are rejected while the criteria are
                // flattened, before any object is matched.
                throw new IllegalStateException("unsupported search criterion operation " + sc.getOperation());

        }
    }

    /**
     * Expresses "not this constant" as an OR of equality with every other constant, plus equality
     * with null. For constants A, B, C and value B, it adds or(eq A, eq C, eq null), which
     * multiplies the tokens by three. It passes not=false because the negation is already applied.
     * When enumValue is null, every constant is included.
     */
    private static <T> void ne(List<Map<String, Map<QueryOperation, Set<Object>>>> criterions, String property,
                               Class<Enum<?>> enumClass, Enum<?> enumValue, FieldValuesProvider<T> provider) {
        List<SearchCriterion> hcriterions = new ArrayList<>();
        for (Enum<?> item : enumClass.getEnumConstants()) {
            if (enumValue != item) {
                hcriterions.add(SearchCriterion.eq(property, item));
            }
        }
        hcriterions.add(SearchCriterion.eq(property, null));
        addCriterion(criterions, SearchCriterion.or(hcriterions.toArray(new SearchCriterion[hcriterions.size()])), false, provider);
    }

    /**
     * Null stays null and an enum is returned as is. A String resolves by exact, case-sensitive
     * name, so "red" does not find RED. Any other value, or a name with no matching constant,
     * gives null.
     */
    private static Enum<?> findEnumValue(Class<Enum<?>> cls, Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Enum) {
            return (Enum<?>) value;
        }
        if (value instanceof String) {
            for (Enum<?> item : cls.getEnumConstants()) {
                if (item.name().equals(value)) {
                    return item;
                }
            }
        }
        return null;
    }


    /**
     * Adds one leaf restriction to every existing alternative, which is how AND spreads across the
     * tokens. With no tokens it first creates one empty token. Because values are kept in a set,
     * repeating the same operation and value on a property adds nothing new.
     */
    private static void addCriterion(List<Map<String, Map<QueryOperation, Set<Object>>>> criterions, QueryOperation operation,
                                     String property, Object value) {
        if (criterions.isEmpty()) {
            criterions.add(new HashMap<>());
        }
        for (Map<String, Map<QueryOperation, Set<Object>>> crit : criterions) {
            Map<QueryOperation, Set<Object>> operations = crit.get(property);
            if (operations == null) {
                operations = new HashMap<>();
                crit.put(property, operations);
            }
            Set<Object> values = operations.get(operation);
            if (values == null) {
                values = new HashSet<>();
                operations.put(operation, values);
            }
            values.add(value);
        }
    }


    /**
     * Unions sc2 into item for each property and operation. Containers that item lacks are created
     * fresh and filled with addAll, so item does not share sets with sc2.
     */
    private static void merge(Map<String, Map<QueryOperation, Set<Object>>> item, Map<String, Map<QueryOperation, Set<Object>>> sc2) {
        for (Map.Entry<String, Map<QueryOperation, Set<Object>>> entry : sc2.entrySet()) {
            String property = entry.getKey();
            Map<QueryOperation, Set<Object>> operations = item.get(property);
            if (operations == null) {
                operations = new HashMap<>();
                item.put(property, operations);
            }
            for (Map.Entry<QueryOperation, Set<Object>> entry2 : entry.getValue().entrySet()) {
                QueryOperation operation = entry2.getKey();
                Set<Object> values = operations.get(operation);
                if (values == null) {
                    values = new HashSet<>();
                    operations.put(operation, values);
                }
                values.addAll(entry2.getValue());
            }
        }
    }

    /**
     * Resolves a type name to a class. Generic arguments are cut at the first '<', so
     * "List<String>" is looked up as "List". Any name containing "||" maps to
     * NestedEntityReference. "text" and "String" map to String, and primitive names map to their
     * wrapper classes. Any other name goes to XHelper.getClass, whose failure surfaces as the
     * declared ClassNotFoundException.
     */
    public static Class<?> getType(String originalType) throws ClassNotFoundException {
        String typeName = originalType;
        if (typeName.indexOf("<") != -1) {
            typeName = typeName.substring(0, typeName.indexOf("<"));
        }
        if (typeName.indexOf("||") != -1) {
            return NestedEntityReference.class;
        }
        if ("String".equals(typeName) || "text".equals(typeName)) {
            return String.class;
        }
        if ("boolean".equals(typeName) || "Boolean".equals(typeName)) {
            return Boolean.class;
        }
        if ("byte".equals(typeName) || "Byte".equals(typeName)) {
            return Byte.class;
        }
        if ("char".equals(typeName) || "Character".equals(typeName)) {
            return Character.class;
        }
        if ("short".equals(typeName) || "Short".equals(typeName)) {
            return Short.class;
        }
        if ("int".equals(typeName) || "Integer".equals(typeName)) {
            return Integer.class;
        }
        if ("long".equals(typeName) || "Long".equals(typeName)) {
            return Long.class;
        }
        if ("float".equals(typeName) || "Float".equals(typeName)) {
            return Float.class;
        }
        if ("double".equals(typeName) || "Double".equals(typeName)) {
            return Double.class;
        }
        return XHelper.getClass(typeName);
    }

}
