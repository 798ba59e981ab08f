/*
 * Folds a list so that items which accept each other are combined, while items that are not
 * IMergeable stay where they are. Each implementation decides compatibility in canBeMerged and
 * builds the combined item in merge. mergeWhatIsPossible drives the pairing, and
 * CollectionMergeable concatenates collections.
 */
package com.evtavan.xtrip.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Набор методов, связанных с определением того, можно ли сливать два ресурса в один и,
 * если такое слияние возможно, слить их
 *
 */
public class Mergeables {

    /**
     * Интерфейс, который мы ставим на слитаемые объекты. Методы:
     *
     * canBeMerged: позволяет определить, можно ли сливать данный элемент
     * и предложенный второй.
     *
     * merge: возвращает элемент, получаемый в результате
     * слияния this и предложенного. Может быть и this, и предложенный, и некоторый третий
     */
    public static interface IMergeable<M extends IMergeable<M>> {
        /**
         * mergeWhatIsPossible calls merge through a raw type whenever this returns true, so it
         * must return true only for items that merge can accept.
         */
        public boolean canBeMerged(IMergeable<?> item);

        public M merge(M item);
    }

    /**
     * Типизированная обёртка над mergeWhatIsPossible
     *
     * @param mergeables items to merge
     */
    public static <M extends IMergeable<?>> List<M> merge(List<M> mergeables){
        // Unchecked cast; null input gives null, and the result may be shorter than the input.
        return (List<M>) mergeWhatIsPossible(mergeables);
    }

    /**
     * @param items items to merge
     * @return List<Object>
     */
    public static List<?> mergeWhatIsPossible(List<?> items) {
        if (items == null){
            return null;
        }

        final List<Object> results = new ArrayList<>();
        // A single pass keeps input order. Each mergeable is offered to earlier results from the
        // front and replaces the first one that accepts it with the merged item. A merged result
        // is not offered again to other slots.
        for (final Object o: items){
            if (!(o instanceof IMergeable<?>)) {
                results.add(o);
                continue;
            }
            final IMergeable<?> m = (IMergeable<?>) o;
            boolean mergedWithAnything = false;
            for (int i = 0; i < results.size() && !mergedWithAnything; i++) {
                final Object res = results.get(i);
                if (res instanceof IMergeable<?>) {
                    final IMergeable m2 = (IMergeable) res;
                    // The earlier result decides through canBeMerged and receives the new item as
                    // the argument of merge.
                    if (m2.canBeMerged(m)) {
                        results.set(i, m2.merge(m));
                        mergedWithAnything = true;
                    }
                }
            }
            if (!mergedWithAnything){
                results.add(m);
            }
        }
        return results;
    }

    /**
     *
     * Представление коллекции как мержайбла. Две коллекции могут быть объединены в
     * одну новую, независимую, не нарушающую целостность.
     */
    public static class CollectionMergeable<T> implements IMergeable<CollectionMergeable<T>> {
        private final Collection<T> coll;

        public CollectionMergeable(Collection<T> coll) {
            this.coll = MiscUtil.guarded(coll, new ArrayList<>());
        }

        public CollectionMergeable(){
            this(new ArrayList<>());
        }

        @Override
        public CollectionMergeable<T> merge(final CollectionMergeable<T> cm) {
            // An empty other side returns this unchanged. Otherwise a new list copies this
            // collection and then the other, so neither input is modified.
            if (CollectionUtil.isEmpty(cm.coll)){
                return this;
            }
            final Collection<T> temp = new ArrayList<>(coll);
            temp.addAll(cm.coll);
            return new CollectionMergeable<>(temp);
        }

        @Override
        public boolean canBeMerged(final IMergeable<?> mergeable) {
            // Accepts any CollectionMergeable, whatever its element type.
            return mergeable instanceof CollectionMergeable<?>;
        }

        public Collection<T> getCollection() {
            return coll;
        }

    }
}
