/*
 * Static helpers for collections, maps, enums and iterators: null checks, joining, equality,
 * de-duplication, grouping, splitting, products, power sets, diffs and tree flattening. Many
 * operations take an Equator, a two-argument equality test that may compare different types, so
 * items can be matched by identity or by chosen fields instead of equals. Methods either return
 * new collections or modify the argument in place, and each method says which. The only shared
 * state is the stateless BY_EQUALS_EQUATOR. CartesianProductIterator keeps its own index state
 * between calls.
 */
package com.evtavan.xtrip.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.common.collect.HashMultiset;

/**
 * Provides common operations with collections.
 */
@SuppressWarnings("unchecked")
public final class CollectionUtil {

    /**
     * Orders objects by their toString text, passing null for null objects, and leaves the actual
     * comparison to TextUtil.compare with both flags false; Serializable so sorted collections
     * holding it can themselves be serialized.
     */
    public static class SimpleToStringComparator<T> implements Comparator<T>, Serializable {

        private static final long serialVersionUID = 5863548989033141416L;

        @Override
        public int compare(T o1, T o2) {
            return TextUtil.compare(o1 == null ? null : o1.toString(), o2 == null ? null : o2.toString(), false, false);
        }
    }

    /**
     * Scans in iteration order and returns the first item whose getUid equals uid; a null uid
     * returns null without iterating, and no match also gives null.
     */
    public static <I extends Identity> I find(Iterable<I> coll, String uid) {
        if (uid == null) {
            return null;
        }
        for (final I item : coll) {
            if (uid.equals(item.getUid())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Collects uids in iteration order, keeping duplicates and nulls; a null or empty input yields
     * an immutable empty list while any other input yields a new mutable ArrayList, so callers
     * must not add to the result.
     */
    public static <I extends Identity> List<String> getUids(Collection<I> coll) {
        if (isEmpty(coll)) {
            return Collections.emptyList();
        } else {
            final List<String> result = new ArrayList<>();
            for (final I item : coll) {
                result.add(item.getUid());
            }
            return result;
        }
    }

    /**
     * Null is treated exactly like an empty collection.
     */
    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }

    /**
     * Names come in declaration order, as getEnumConstants returns them.
     */
    public static String[] getEnumNames(Class<? extends Enum<?>> cls) {
        final Enum<?>[] enumConstants = cls.getEnumConstants();
        final String[] result = new String[enumConstants.length];
        for (int i = 0; i < enumConstants.length; i++) {
            result[i] = enumConstants[i].name();
        }
        return result;
    }

    /**
     * Exact, case-sensitive name match; a null or unknown name yields null instead of the
     * exception Enum.valueOf would throw.
     */
    public static <T extends Enum<T>> T findEnumConstant(Class<T> cls, String name) {
        if (name == null) {
            return null;
        }
        for (final T enumConstant : cls.getEnumConstants()) {
            if (enumConstant.name().equals(name)) {
                return enumConstant;
            }
        }
        return null;
    }

    /**
     * Joins the string forms with delim between appended items only, skipping null elements and
     * strings TextUtil.isBlank rejects; with unique, a string already appended is skipped.
     * Example: [a, null, b, a] with "," gives "a,b" when unique and "a,b,a" otherwise.
     */
    public static String collectionToString(Iterable<?> coll, String delim, boolean unique) {
        final StringBuilder result = new StringBuilder();
        final Set<String> set = (unique ? new HashSet<>() : null);
        for (final Object obj : coll) {
            if (obj == null) {
                continue;
            }
            final String str = obj.toString();
            if (TextUtil.isBlank(str) || ((set != null) && set.contains(str))) {
                continue;
            }
            if (result.length() > 0) {
                result.append(delim);
            }
            result.append(str);
            if (set != null) {
                set.add(str);
            }
        }
        return result.toString();
    }

    /**
     * Two nulls are equal; one null or differing sizes are not. Ordered mode compares element
     * pairs at the same position through MiscUtil.equals.
     */
    public static <T> boolean equals(Collection<T> coll1, Collection<T> coll2, boolean ignoreOrder) {
        if ((coll1 == null) && (coll2 == null)) {
            return true;
        }
        if ((coll1 == null) || (coll2 == null) || (coll1.size() != coll2.size())) {
            return false;
        }
        if (!ignoreOrder) {
            final Iterator<T> it1 = coll1.iterator();
            final Iterator<T> it2 = coll2.iterator();
            while (it1.hasNext() && it2.hasNext()) {
                if (!MiscUtil.equals(it1.next(), it2.next())) {
                    return false;
                }
            }
            if (it1.hasNext() || it2.hasNext()) {
                return false;
            }
        } else {
            // each element must occur as often in both
            return HashMultiset.create(coll1).equals(HashMultiset.create(coll2));
        }
        return true;
    }

    /**
     * In ordered mode the entry sets are walked in parallel, so two maps holding the same mappings
     * in different iteration order compare unequal. In unordered mode equal sizes make a one-way
     * check enough: every map1 key must be in map2 with an equal value.
     */
    public static <T, V> boolean equals(Map<T, V> map1, Map<T, V> map2, boolean ignoreOrder) {
        if ((map1 == null) && (map2 == null)) {
            return true;
        }
        if ((map1 == null) || (map2 == null) || (map1.size() != map2.size())) {
            return false;
        }
        if (!ignoreOrder) {
            final Iterator<Map.Entry<T, V>> it1 = map1.entrySet().iterator();
            final Iterator<Map.Entry<T, V>> it2 = map2.entrySet().iterator();
            while (it1.hasNext() && it2.hasNext()) {
                final Map.Entry<T, V> entry1 = it1.next();
                final Map.Entry<T, V> entry2 = it2.next();
                if (!MiscUtil.equals(entry1.getKey(), entry2.getKey())
                        || !MiscUtil.equals(entry1.getValue(), entry2.getValue())) {
                    return false;
                }
            }
            if (it1.hasNext() || it2.hasNext()) {
                return false;
            }
        } else {
            for (final Map.Entry<T, V> entry : map1.entrySet()) {
                // containsKey separates a missing key from a key mapped to null, which get alone
                // cannot.
                if (!map2.containsKey(entry.getKey())) {
                    return false;
                }
                if (!MiscUtil.equals(entry.getValue(), map2.get(entry.getKey()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes later duplicates in place through the iterator, keeping each first occurrence and
     * the original order, so the collection's iterator must support remove. Matching uses equals
     * through List.contains, which makes it quadratic. Example: [b,a,b,c,a] becomes [b,a,c].
     * Collections with fewer than two elements are untouched.
     */
    public static <T> void compact(Collection<T> coll) {
        if ((coll == null) || (coll.size() < 2)) {
            return;
        }
        final List<T> temp = new ArrayList<>(coll.size());
        for (final Iterator<T> it = coll.iterator(); it.hasNext();) {
            final T elm = it.next();
            if (temp.contains(elm)) {
                it.remove();
            } else {
                temp.add(elm);
            }
        }
    }

    /**
     * Each object joins the first slice whose first element eq matches, or else starts a new
     * slice, so slices appear in order of first occurrence. Only slice heads are compared, so with
     * a non-transitive equator the grouping depends on input order.
     */
    public static <T> List<List<T>> groupBy(Iterable<T> objects, Equator<T, T> eq) {
        final List<List<T>> result = new ArrayList<>();
        for (final T obj : objects) {
            boolean found = false;
            for (final List<T> slice : result) {
                final T head = CollectionUtil.head(slice);
                // A slice headed by a null gets no further members, so every null object ends up
                // in a slice of its own.
                if (head != null && eq.equal(obj, head)) {
                    slice.add(obj);
                    found = true;
                    break;
                }
            }
            if (!found) {
                final List<T> slice = new ArrayList<>();
                slice.add(obj);
                result.add(slice);
            }
        }
        return result;
    }

    /**
     * One stateless raw instance serves every element type; byEqualsEquator hands it out through
     * an unchecked cast.
     */
    @SuppressWarnings("rawtypes")
    private static final Equator BY_EQUALS_EQUATOR = new Equator() {

        @Override
        public boolean equal(Object o1, Object o2) {
            return MiscUtil.equals(o1, o2);
        }
    };

    /**
     * Equator that delegates to MiscUtil.equals.
     */
    public static <T> Equator<T, T> byEqualsEquator() {
        return BY_EQUALS_EQUATOR;
    }

    /**
     * Equality test between a T1 and a T2, used where plain equals is too strict or the types
     * differ.
     */
    public interface Equator<T1, T2> {

        boolean equal(T1 o1, T2 o2);

        /**
         * Swaps the argument order, so an Equator<Old, New> can search a collection of New items
         * for an Old value, as findChanges does.
         */
        default Equator<T2, T1> reversed() {
            Equator<T1, T2> original = this;
            return new Equator<T2, T1>() {

                @Override
                public boolean equal(T2 o2, T1 o1) {
                    return original.equal(o1, o2);
                }
            };
        }
    }

    /**
     * Returns a new list of the elements of from that have no eq match in what; neither input
     * changes. Duplicates in from are kept or dropped together. Cost is size(from) times
     * size(what).
     */
    public static <T, C1 extends Collection<T>, C2 extends Collection<T>> List<T> removeAll(C1 from, C2 what, Equator<T, T> eq) {
        final List<T> result = new ArrayList<>();
        for (final T obj : from) {
            if (!contains(what, obj, eq)) {
                result.add(obj);
            }
        }
        return result;
    }

    /**
     * The collection element is always the first equator argument. Returns the first match, or
     * null when there is none, which cannot be told apart from a matched null element.
     */
    public static <T, P, TC extends Collection<? extends P>> P find(TC coll, T what, Equator<P, T> eq) {
        for (final P obj : coll) {
            if (eq.equal(obj, what)) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Same matching as find but by position, returning -1 when nothing matches.
     */
    public static <T, P, TC extends List<P>> int indexOf(TC coll, T what, Equator<P, T> eq) {
        for (int i = 0; i < coll.size(); i++) {
            final P obj = coll.get(i);
            if (eq.equal(obj, what)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Built on find, so a match on a null element reports false.
     */
    public static <T, P, TC extends Collection<T>> boolean contains(TC collection, P item, Equator<T, P> equator) {
        return find(collection, item, equator) != null;
    }

    /**
     * Each matched element is removed from a working copy so it cannot satisfy a second item.
     * Example: collection [x] with items [x,x] gives false.
     */
    public static <T, P, TC extends Collection<T>, TP extends Collection<P>> boolean containsAll(TC collection, TP items, Equator<T, P> equator) {
        List<T> list = new ArrayList<>(collection);
        for (P item : items) {
            final T findItem = find(list, item, equator);
            if (findItem != null) {
                list.remove(findItem);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Matched collection elements are collected in the order of items and consumed once each.
     * Example: collection [a,a,b] and items [a,c,a] give [a,a].
     */
    public static <T, P, TC extends Collection<T>, PC extends Collection<P>> List<T> retainAll(TC collection, PC items, Equator<T, P> equator) {
        List<T> result = new ArrayList<>();
        List<T> list = new ArrayList<>(collection);
        for (P item : items) {
            final T searchItem = find(list, item, equator);
            if (searchItem != null) {
                list.remove(searchItem);
                result.add(searchItem);
            }
        }
        return result;
    }

    /**
     * Each tuple picks one element from each inner list, in list order. Example: [[1,2],[3]] gives
     * [[1,3],[2,3]]. Empty data gives one empty tuple, and any empty inner list gives no tuples.
     */
    public static <T> List<List<T>> cartesianProduct(List<List<T>> data) {
        return cartesianProduct(data, 0);
    }

    private static <T> List<List<T>> cartesianProduct(List<List<T>> data, int idx) {
        final List<List<T>> result = new ArrayList<>();
        // The base case yields one empty tuple, so each level above can prefix its element to it.
        if (idx == data.size()) {
            result.add(new ArrayList<>());
            return result;
        }
        for (final T obj : data.get(idx)) {
            // The recursion runs again for every obj, producing fresh tuples each time. Sharing
            // them would break the result, because add(0, obj) mutates the tuple.
            for (final List<T> entry : cartesianProduct(data, idx + 1)) {
                entry.add(0, obj);
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * An empty collection also returns true.
     */
    public static boolean containsOnlyNulls(Collection<?> col) {
        for (final Object name : col) {
            if (name != null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cuts the list into sliceCount contiguous subList views backed by col, with the first n %
     * sliceCount slices one item longer. Example: 7 items in 3 slices gives sizes 3, 2 and 2. More
     * slices than items leaves trailing empty slices, and zero slices throws ArithmeticException.
     */
    public static <T> List<List<T>> splitEvenly(List<T> col, int sliceCount) {
        final int n = col.size();
        final int minItemsPerSlice = n / sliceCount;
        final int maxItemsPerSlice = minItemsPerSlice + 1;
        final int slicesWithMaxItems = n - (sliceCount * minItemsPerSlice);
        int start = 0;
        final List<List<T>> result = new ArrayList<>();
        for (int i = 0; i < sliceCount; i++) {
            final int itemsCount = (i < slicesWithMaxItems) ? maxItemsPerSlice : minItemsPerSlice;
            final int end = start + itemsCount;
            result.add(col.subList(start, end));
            start = end;
        }
        return result;
    }

    /**
     * Cuts into consecutive new lists of sliceSize, the last possibly shorter. Example: 5 items
     * with size 2 give sizes 2, 2 and 1. An empty input gives an empty list. remains only sets the
     * capacity of each new chunk.
     */
    public static <T> List<List<T>> split(Collection<T> col, int sliceSize) {
        List<List<T>> splitted = new ArrayList<>();
        List<T> subset = null;
        int remains = col.size();
        for (T t : col) {
            if (subset == null || subset.size() == sliceSize) {
                subset = new ArrayList<>(Math.min(remains, sliceSize));
                splitted.add(subset);
            }
            subset.add(t);
            remains--;
        }
        return splitted;
    }

    /**
     * True when every element of either side has an eq match in the other; counts are ignored, so
     * [a,a,b] and [a,b] count as the same.
     */
    public static <T, C1 extends Collection<T>, C2 extends Collection<T>> boolean sameCollections(C1 c1, C2 c2, Equator<T, T> eq) {
        return removeAll(c1, c2, eq).isEmpty() && removeAll(c2, c1, eq).isEmpty();
    }

    /**
     * A null filter counts every element.
     */
    public static <T> int count(Collection<T> coll, ObjectFilter<T> filter) {
        if (filter == null) {
            return coll.size();
        }
        int result = 0;
        for (final T t : coll) {
            if (filter.accept(t)) {
                result++;
            }
        }
        return result;
    }

    public static <T> int count(Collection<T> coll, T object) {
        return count(coll, new EqualsObjectFilter<T>(object));
    }

    /**
     * Indexes values by the extracted key in a new HashMap; when two values give the same key, the
     * later one wins.
     */
    public static <K, V> Map<K, V> mapFromValues(Collection<V> values, CollectionUtil.F1<K, V> keyExtractor) {
        final Map<K, V> result = new HashMap<K, V>();
        for (V value : values) {
            result.put(keyExtractor.apply(value), value);
        }
        return result;
    }

    /**
     * Function type whose first type parameter is the result and whose second is the argument.
     */
    public interface F1<TR, TP> {

        public TR apply(TP param);
    }

    /**
     * A key that appears twice is computed twice, and the second result overwrites the first.
     */
    public static <K, V> Map<K, V> mapFromKeys(Collection<K> keys, F1<V, K> valueExtractor) {
        final Map<K, V> result = new HashMap<K, V>();
        for (K key : keys) {
            result.put(key, valueExtractor.apply(key));
        }
        return result;
    }

    /**
     * Returns the first key, in the map's iteration order, whose value equals the given one; a
     * null value returns null, so null-valued entries are never found.
     */
    public static <K, V> K getKeyByValue(Map<K, V> map, V value) {
        if (value == null) {
            return null;
        }
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Get-or-create: a missing key, or one mapped to null, gets a new ArrayList stored under it,
     * and that list is returned.
     */
    public static <K, V> Collection<V> getOrAddList(Map<K, Collection<V>> map, K key) {
        Collection<V> result = map.get(key);
        if (result == null) {
            result = new ArrayList<V>();
            map.put(key, result);
        }
        return result;
    }

    /**
     * Like getOrAddList, but the supplier decides the collection type and is called only when the
     * key has no value.
     */
    public static <K, C extends Collection> C getFromMap(Map<K, C> map, K key, Supplier<C> newCollection) {
        C result = map.get(key);
        if (result == null) {
            result = newCollection.get();
            map.put(key, result);
        }
        return result;
    }


    /**
     * Concatenates the mapped lists in input order, passing each through MiscUtil.guarded first.
     */
    public static <TResultEl, TParamEl> List<TResultEl> flatMap(List<TParamEl> list, CollectionUtil.F1<List<TResultEl>, TParamEl> mapper) {
        List<TResultEl> result = new ArrayList<>();
        for (TParamEl p : list) {
            result.addAll(MiscUtil.guarded(mapper.apply(p)));
        }
        return result;
    }

    /**
     * Null mapper results are dropped, so the output can be shorter than the input.
     */
    public static <TResultEl, TParamEl> List<TResultEl> map(List<TParamEl> list, CollectionUtil.F1<TResultEl, TParamEl> mapper) {
        List<TResultEl> result = new ArrayList<>();
        for (TParamEl p : list) {
            TResultEl res = mapper.apply(p);
            if (res != null) {
                result.add(res);
            }
        }
        return result;
    }

    /**
     * Cost depends on col2's contains, which is linear for lists; an empty col1 gives false.
     */
    public static <T> boolean containAtLeastOneCommonElement(Collection<T> col1, Collection<T> col2) {
        for (T t : col1) {
            if (col2.contains(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null counts as empty, and containsAll in both directions ignores counts, so [a,a] and [a]
     * have the same elements.
     */
    public static <T> boolean sameElements(Collection<T> col1, Collection<T> col2) {
        if (col1 == null) {
            return col2 == null || col2.isEmpty();
        }
        if (col2 == null) {
            return col1.isEmpty();
        }
        return col1.containsAll(col2) && col2.containsAll(col1);
    }

    /**
     * Varargs form: wraps the array and keeps null results.
     */
    public static <I, T> Collection<T> transform(ItemTransformer<I, T> transformer, I... items) {
        return transform(transformer, Arrays.asList(items));
    }

    public static <I, T> List<T> transform(ItemTransformer<I, T> transformer, Collection<? extends I> items) {
        return transform(transformer, items, false);
    }

    /**
     * A null or empty input gives an immutable empty list, and any other input a new ArrayList in
     * input order; excludeNulls drops null results.
     */
    public static <I, T> List<T> transform(ItemTransformer<I, T> transformer, Collection<? extends I> items, boolean excludeNulls) {
        if (items == null || items.isEmpty()) {
            return Collections.emptyList();
        }
        final List<T> transformedItems = new ArrayList<T>();
        for (final I item : items) {
            final T transformed = transformer.transform(item);
            if (excludeNulls && transformed == null) {
                continue;
            }
            transformedItems.add(transformed);
        }
        return transformedItems;
    }


    public static interface ItemTransformer<I, T> {

        public T transform(I item);
    }

    /**
     * Removes rejected elements in place through the iterator; a null filter leaves the collection
     * unchanged.
     */
    public static <T> void filter(Collection<T> col, ObjectFilter<T> filter) {
        if (filter == null) {
            return;
        }
        final Iterator<T> iter = col.iterator();
        while (iter.hasNext()) {
            if (!filter.accept(iter.next())) {
                iter.remove();
            }
        }

    }

    /**
     * Returns null for a null or empty iterable, and also when the first element itself is null.
     */
    public static <T> T head(final Iterable<T> iterable) {
        if (Objects.isNull(iterable)) {
            return null;
        }
        final Iterator<T> it = iterable.iterator();
        return it.hasNext() ? it.next() : null;
    }

    public static <T> T firstNonNull(Iterable<T> is) {
        if (is == null) {
            return null;
        }
        for (T elem : is) {
            if (elem != null) {
                return elem;
            }
        }
        return null;
    }

    /**
     * A List input is wrapped without copying, so later changes to it show through the
     * unmodifiable view; other inputs are copied first.
     */
    public static <T> List<T> list(Iterable<T> i) {
        if (i == null) {
            return null;
        }
        List<T> result;
        if (i instanceof List) {
            result = (List<T>) i;
        } else if (i instanceof Collection) {
            result = new ArrayList<>((Collection<T>) i);
        } else {
            result = new ArrayList<>();
            for (final T t : i) {
                result.add(t);
            }
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Same approach as list: a Set input is wrapped as-is, other inputs are copied into a HashSet,
     * which drops duplicates.
     */
    public static <T> Set<T> set(Iterable<T> i) {
        if (i == null) {
            return null;
        }
        Set<T> result;
        if (i instanceof Set) {
            result = (Set<T>) i;
        } else if (i instanceof Collection) {
            result = new HashSet<>((Collection<T>) i);
        } else {
            result = new HashSet<>();
            for (final T t : i) {
                result.add(t);
            }
        }
        return Collections.unmodifiableSet(result);
    }

    /**
     * The requested window is clamped to the list. A negative start is raised to 0 while the end
     * still counts from the original start. Example: size 5, start -2, count 4 gives subList(0,
     * 2). A start past the end, or an end at or below 0, gives an immutable empty list; otherwise
     * the result is a view backed by list.
     */
    public static <T> List<T> safeSubList(final List<T> list, final int start, final int count) {
        if (list == null) {
            return null;
        }
        if ((start >= list.size()) || (count <= 0) || ((start + count) <= 0)) {
            return Collections.emptyList();
        }
        final int actualFrom = Math.max(0, start);
        final int actualTo = Math.min(list.size(), start + count);
        return list.subList(actualFrom, actualTo);
    }

    public static <T> List<T> safeSubList(final List<T> list, final int start) {
        if (list == null) {
            return null;
        }
        // The count runs to the end, so a negative start covers the whole list; for example start
        // -2 on size 5 gives count 7, which is clamped to 5.
        return safeSubList(list, start, list.size() - start);
    }

    /**
     * Wraps an iterator and consumes its first element at construction; every other call passes
     * straight through.
     */
    private static class TailIterator<T> implements Iterator<T> {

        private final Iterator<T> it;

        TailIterator(final Iterator<T> it) {
            this.it = it;
            if (it.hasNext()) {
                it.next();
            }
        }

        @Override
        public boolean hasNext() {
            return it.hasNext();
        }

        @Override
        public T next() {
            return it.next();
        }

        @Override
        public void remove() {
            it.remove();
        }
    }

    /**
     * Lazy: each iterator() call takes a fresh underlying iterator and skips its first element, so
     * the tail can be iterated again whenever the source can.
     */
    public static <T> Iterable<T> tail(final Iterable<T> it) {
        return new Iterable<T>() {

            @Override
            public Iterator<T> iterator() {
                return new TailIterator<>(it.iterator());
            }
        };
    }

    /**
     * Power set: 2^n subsets including the empty set; the elements are copied to a list so they
     * can be indexed.
     */
    public static <T> List<Set<T>> combinations(Set<T> elements) {
        return combinations(new ArrayList<>(elements));
    }

    /**
     * Element i is combined only with subsets of the elements after it, so every subset appears
     * exactly once. Example: [a,b] gives {}, {a}, {a,b}, {b}. The cost grows exponentially.
     */
    private static <T> List<Set<T>> combinations(List<T> elements) {
        final List<Set<T>> combinations = new ArrayList<>();
        // The empty subset is the immutable emptySet, so callers cannot modify that first entry.
        combinations.add(Collections.emptySet());
        for (int i = 0; i < elements.size(); i++) {
            T element = elements.get(i);
            List<Set<T>> subListCombinations = combinations(elements.subList(i + 1, elements.size()));
            for (Set<T> subListCombination : subListCombinations) {
                final Set<T> combination = new HashSet<>();
                combination.add(element);
                combination.addAll(subListCombination);
                combinations.add(combination);
            }
        }
        return combinations;
    }

    /**
     * Returns a copy of col1 without matched elements. strict removes at most one col1 element per
     * col2 element; non-strict removes every col1 element matching any col2 element. Example: col1
     * [a,a,b] and col2 [a] give [a,b] when strict and [b] otherwise.
     */
    public static <T1, T2> Collection<T1> subtract(Collection<T1> col1, Collection<T2> col2, Equator<T1, T2> equator, boolean strict) {
        final List<T1> subtract = new ArrayList<T1>(col1);
        for (T2 elm2 : col2) {
            final Iterator<T1> iterator = subtract.iterator();
            while (iterator.hasNext()) {
                if (equator.equal(iterator.next(), elm2)) {
                    iterator.remove();
                    if (strict) {
                        break;
                    }
                }
            }
        }
        return subtract;
    }

    /**
     * Here strict means positional comparison, and non-strict means matching regardless of order
     * with counts respected; the earlier size check keeps col2Iterator from running out.
     */
    public static <T1, T2> boolean equals(Collection<T1> col1, Collection<T2> col2, Equator<T1, T2> equator, final boolean strict) {
        if (col1 == null && col2 == null) {
            return true;
        }
        if (col1 == null || col2 == null) {
            return false;
        }
        if (col1.size() != col2.size()) {
            return false;
        }
        if (strict) {
            final Iterator<T1> col1Iterator = col1.iterator();
            final Iterator<T2> col2Iterator = col2.iterator();
            while (col1Iterator.hasNext()) {
                if (!equator.equal(col1Iterator.next(), col2Iterator.next())) {
                    return false;
                }
            }
            return true;
        } else {
            // With equal sizes, strict subtraction can only empty col1 if every col1 element was
            // consumed by a distinct col2 element.
            return subtract(col1, col2, equator, true).size() == 0;
        }
    }

    /**
     * Removes from col1 the part that has no equator match in col2. The outer step matches by
     * equals, not by the equator. Example: strict, col1 [a,a,b] and col2 [a]: the inner step gives
     * [a,b], and subtracting that from col1 leaves [a].
     */
    public static <T1, T2> Collection<T1> intersect(Collection<T1> col1, Collection<T2> col2, Equator<T1, T2> equator, final boolean strict) {
        return subtract(col1, subtract(col1, col2, equator, strict), byEqualsEquator(), strict);
    }

    /**
     * Returns the constants that are not in list, in declaration order: the complement of list.
     */
    public static <E extends Enum<E>> List<E> convertEnumList(Class<E> clazz, List<E> list) {
        List<E> result = new ArrayList<E>(Arrays.asList(clazz.getEnumConstants()));
        result.removeAll(list);
        return result;
    }

    /**
     * Null counts as an empty map.
     */
    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmptyMap(Map<?, ?> map) {
        return !isEmptyMap(map);
    }

    /**
     * Prevents instantiation of this static-only class.
     */
    private CollectionUtil() {
    }

    /**
     * Lazy cartesian product that advances like an odometer: indexes holds the current position in
     * each list, and the last list advances fastest. Example: [[1,2],[3,4]] yields [1,3], [1,4],
     * [2,3], [2,4]. If any inner list is empty it yields one empty list, unlike cartesianProduct,
     * which yields none.
     */
    public static class CartesianProductIterator<T> implements Iterator<List<T>> {
        private final List<List<T>> data;
        private final int[] indexes;
        private boolean empty = false;

        public static <T> CartesianProductIterator<T> create(List<List<T>> data) {
            return new CartesianProductIterator<T>(data);
        }

        /**
         * An empty outer list is rejected; empty inner lists only set the empty flag.
         */
        private CartesianProductIterator(List<List<T>> data) {
            this.data = data;
            if (data.isEmpty()) {
                throw new IllegalArgumentException();
            }
            for (List<T> list : data) {
                if (list.isEmpty()) {
                    empty = true;
                    break;
                }
            }
            indexes = new int[data.size()];
        }

        @Override
        public boolean hasNext() {
            // Before the first next the answer is always true, which is why the empty case still
            // yields its single empty list.
            if (index == -1) {
                return true;
            }
            if (!empty) {
                // Tuples remain while any index is below its list's last position; the final tuple
                // has every index at its maximum.
                for (int i = 0; i < indexes.length; i++) {
                    if (indexes[i] < data.get(i).size() - 1) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public List<T> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            index++;

            if (empty) {
                return Collections.emptyList();
            }
            // The first call keeps all indexes at zero; later calls bump the rightmost index not
            // at its maximum and reset every index to its right to 0.
            if (index > 0) {
                for (int i = indexes.length - 1; i >= 0; i--) {
                    if (indexes[i] != data.get(i).size() - 1) {
                        indexes[i] = indexes[i] + 1;
                        break;
                    } else {
                        indexes[i] = 0;
                    }
                }
            }
            List<T> next = new ArrayList<T>();
            for (int i = 0; i < indexes.length; i++) {
                next.add(data.get(i).get(indexes[i]));
            }
            return next;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * -1 before the first next, then the zero-based number of the last returned tuple.
         */
        private int index = -1;

        public int getIndex() {
            return index;
        }

        /**
         * The product of the inner list sizes, or 1 in the empty case, matching the single empty
         * list it yields.
         */
        public int size() {
            if (empty) {
                return 1;
            }
            int size = 1;
            for (int i = 0; i < indexes.length; i++) {
                size *= data.get(i).size();
            }
            return size;
        }
    }

    /**
     * Returns the result of coll.add, or false if either argument is null.
     */
    public static <T> boolean addIfNotNull(Collection<T> coll, T obj) {
        if (coll == null || obj == null) {
            return false;
        } else {
            return coll.add(obj);
        }
    }

    /**
     * Returns the result of c1.addAll, or false without change if either side is null.
     */
    public static <T> boolean addAllIfNotNull(Collection<T> c1, Collection<T> c2) {
        if (c1 == null || c2 == null) {
            return false;
        } else {
            return c1.addAll(c2);
        }
    }

    /**
     * Multiset equality by equals: each collection2 item removes one occurrence from a copy of
     * collection1, and any miss or leftover means false. Example: [a,a,b] and [a,b,b] give false.
     */
    public static boolean isSameContent(Collection<?> collection1, Collection<?> collection2) {
        Collection<Object> temp = new ArrayList<>(collection1);
        for (Object item : collection2) {
            if (!temp.remove(item)) {
                return false;
            }
        }
        return temp.isEmpty();
    }

    /**
     * An empty list makes get(-1) throw IndexOutOfBoundsException.
     */
    public static <T> T getLastElement(List<T> list) {
        int size = list.size();
        return list.get(size - 1);
    }

    /**
     * Plain concatenation into a new list, keeping duplicates and skipping a null side.
     */
    public static <E> Collection<E> union(Collection<E> c1, Collection<E> c2) {
        final Collection<E> res = new ArrayList<E>();
        addAllIfNotNull(res, c1);
        addAllIfNotNull(res, c2);
        return res;
    }

    /**
     * Adds in place; since copyTo grows as it goes, a second copyFrom element that eq matches an
     * earlier one is skipped too.
     */
    public static <E> void merge(Collection<E> copyTo, Collection<E> copyFrom, Equator<E, E> eq) {
        for (E elem : copyFrom) {
            if (!contains(copyTo, elem, eq)) {
                copyTo.add(elem);
            }
        }
    }

    /**
     * A new object with no eqById match among old objects is added, and one whose match fails
     * eqByFields is changed, recorded as an (old, new) pair. An old object with no match among new
     * ones, found through the reversed equator, is removed. Each lookup takes the first match and
     * is linear, so the whole diff is quadratic.
     */
    public static <TOld, TNew> Changes<TOld, TNew> findChanges(Collection<TOld> oldObjects, Collection<TNew> newObjects,
            Equator<TOld, TNew> eqById, Equator<TOld, TNew> eqByFields) {
        final Changes<TOld, TNew> result = new Changes<>();
        for (TNew newObj : newObjects) {
            TOld oldObj = find(oldObjects, newObj, eqById);
            if (oldObj == null) {
                result.added.add(newObj);
            } else if (!eqByFields.equal(oldObj, newObj)) {
                result.changed.add(MiscUtil.Pair.of(oldObj, newObj));
            }
        }
        for (TOld oldObj : oldObjects) {
            TNew newObj = find(newObjects, oldObj, eqById.reversed());
            if (newObj == null) {
                result.removed.add(oldObj);
            }
        }
        return result;
    }

    /**
     * Result holder with mutable public lists; areTrivial is true only when all three are empty.
     */
    public static class Changes<TOld, TNew> {

        public final List<TNew> added = new ArrayList<>();
        public final List<TOld> removed = new ArrayList<>();
        public final List<MiscUtil.Pair<TOld, TNew>> changed = new ArrayList<>();

        public boolean areTrivial() {
            return added.isEmpty() && removed.isEmpty() && changed.isEmpty();
        }
    }

    /**
     * Flattens collection of 'connected' items (for example 'TreeNode's) and collect all items (parents and children) in one common list.
     */
    public static <E> Collection<E> flatTree(final Collection<E> items,
            final Function<E, Collection<E>> subItemsSupplier) {
        // Depth-first pre-order: each parent comes before its descendants. The supplier must
        // return a non-null collection, and the relation must be acyclic.
        return flatTreeStream(items, subItemsSupplier).collect(Collectors.toList());
    }

    public static <E> Stream<E> flatTreeStream(final Collection<E> items,
            final Function<E, Collection<E>> subItemsSupplier) {
        return items.stream()
                .flatMap(parent -> flatTreeStreamInternal(parent, subItemsSupplier));
    }

    private static <E> Stream<E> flatTreeStreamInternal(final E parent,
            final Function<E, Collection<E>> subItemsSupplier) {
        return Stream.concat(Stream.of(parent),
                subItemsSupplier.apply(parent).stream()
                        .flatMap(child -> flatTreeStreamInternal(child, subItemsSupplier)));
    }

    /**
     * Sorts in place and returns the same list so the call can be chained.
     */
    public static <E> List<E> sort(List<E> list, Comparator<E> comparator) {
        list.sort(comparator);
        return list;
    }

    /**
     * @return true if collection was successful modified
     */
    public static <T> boolean putIfAbsent(Collection<T> coll, T obj) {
        // Membership uses contains, so equals; true is returned only when the element was absent
        // and was added.
        if (coll == null || obj == null) {
            return false;
        } else if (!coll.contains(obj)) {
            coll.add(obj);
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return the first item matching the predicate, or the supplied item that was added to the collection
     */
    public static <T> T computeIfAbsent(Collection<T> collection,
            Predicate<T> predicate,
            Supplier<T> supplier) {
        // The first element passing the predicate is returned; a matched null element counts as
        // absent, so the supplier runs. A null supplier result is neither added nor replaced.
        Objects.requireNonNull(collection);
        Objects.requireNonNull(supplier);
        T item = collection
                .stream()
                .filter(predicate)
                .findFirst()
                .orElse(null);
        if (item == null) {
            item = supplier.get();
            if (item != null) {
                collection.add(item);
            }
        }
        return item;
    }

    public static <T> List<T> toList(T obj) {
        // Both results are immutable.
        return obj != null ? Collections.singletonList(obj) : Collections.emptyList();
    }

    public static <E> Predicate<Collection<? super E>> isIntersect(final Collection<? extends E> collection) {
        // Tests, through the captured collection's contains, whether the other collection shares
        // an element with it; null or empty on either side gives false.
        return otherCollection -> {
            if (isEmpty(collection) || isEmpty(otherCollection)) {
                return false;
            }
            Optional<? super E> contains = otherCollection
                    .stream()
                    .filter(collection::contains)
                    .findAny();
            return contains.isPresent();
        };
    }

    /**
     * Throws NullPointerException on null and IllegalArgumentException on empty, otherwise returns
     * the argument for chaining; the Supplier variants build their message only on failure.
     */
    public static <T extends Collection> T requireNonEmpty(final T collection) {
        Objects.requireNonNull(collection);
        if (collection.isEmpty()) {
            throw new IllegalArgumentException();
        }
        return collection;
    }

    public static <T extends Collection> T requireNonEmpty(final T collection, String message) {
        Objects.requireNonNull(collection, message);
        if (collection.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return collection;
    }

    public static <T extends Collection> T requireNonEmpty(final T collection, Supplier<String> messageSupplier) {
        Objects.requireNonNull(collection, messageSupplier);
        if (collection.isEmpty()) {
            throw new IllegalArgumentException(messageSupplier.get());
        }
        return collection;
    }

    public static <T extends Map> T requireNonEmpty(final T map) {
        Objects.requireNonNull(map);
        if (map.isEmpty()) {
            throw new IllegalArgumentException();
        }
        return map;
    }

    public static <T extends Map> T requireNonEmpty(final T map, String message) {
        Objects.requireNonNull(map, message);
        if (map.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return map;
    }

    public static <T extends Map> T requireNonEmpty(final T map, Supplier<String> messageSupplier) {
        Objects.requireNonNull(map, messageSupplier);
        if (map.isEmpty()) {
            throw new IllegalArgumentException(messageSupplier.get());
        }
        return map;
    }

    /**
     * Exactly one element: none throws NoSuchElementException and more than one throws
     * IllegalArgumentException.
     */
    public static <T> T single(final Collection<T> values) {
        return single(values.iterator());
    }

    static <T> T single(final Iterator<T> iter) {
        return singleOrNull(iter, false);
    }

    /**
     * No element gives null, as does a single null element; more than one still throws.
     */
    public static <T> T singleOrNull(final Collection<T> values) {
        return singleOrNull(values.iterator(), true);
    }

    static <T> T singleOrNull(final Iterator<T> iter) {
        return singleOrNull(iter, true);
    }

    /**
     * Reads at most two elements, so a long iterator is never fully consumed.
     */
    private static <T> T singleOrNull(final Iterator<T> iter, final boolean isNullPossible) {
        if (!iter.hasNext()) {
            if (isNullPossible) {
                return null;
            }
            throw new NoSuchElementException("No value present");
        }
        final T value = iter.next();
        if (iter.hasNext()) {
            throw new IllegalArgumentException("Multiple values present");
        }
        return value;
    }

    /**
     * A null key falls back to a plain get; otherwise the entries are scanned linearly for a key
     * equal ignoring case, and Streams.singleOrNull picks the entry.
     */
    public static <T> T mapGetCaseInsensitive(Map<String, T> map, String key) {
        if (key == null) {
            return map.get(null);
        }
        Map.Entry<String, T> entry = Streams.singleOrNull(map.entrySet().stream().filter(e -> key.equalsIgnoreCase(e.getKey())));
        return entry != null ? entry.getValue() : null;
    }
}
