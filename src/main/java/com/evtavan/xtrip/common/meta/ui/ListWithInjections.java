/*
 * Keeps an ordered list where some items are placed relative to other items by id. Plain items are
 * appended in arrival order. Items that name a before or after target are held back as injections.
 * The first asList call builds and caches the final list, and after that addOrInject refuses
 * changes, so every addition must come before the first read.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

class ListWithInjections<T> {


    private final Function<T, String> idFunc;

    private List<T> processed;

    private List<T> added;

    private List<Injection<T>> injected;

    ListWithInjections(Function<T, String> idFunction) {
        this.idFunc = idFunction;
    }

    /**
     * Only when both targets are blank does the item go straight to the plain list; a single
     * non-blank target makes it an injection.
     */
    void addOrInject(T item, String before, String after) {
        if (processed != null) {
            throw new IllegalStateException("modifications of processed list not allowed");
        }
        if (TextUtil.isBlank(after) && TextUtil.isBlank(before)) {
            if (added == null) {
                added = new ArrayList<>();
            }
            added.add(item);
        } else {
            if (injected == null) {
                injected = new ArrayList<>();
            }
            injected.add(new Injection<>(item, before, after));
        }
    }

    List<T> asList() {
        if (processed == null) {
            processed = process();
        }
        return processed;
    }

    /**
     * Plain items come first, then injections run in registration order against the growing
     * result, so an injected item can be the target of a later one. Example: plain [a, b], then x
     * after a, then y before x gives [a, x, b] and then [a, y, x, b].
     */
    private List<T> process() {
        List<T> result = new ArrayList<>();
        if (added != null) {
            result.addAll(added);
            added = null;
        }
        if (injected != null) {
            for (Injection<T> injection : injected) {
                injection.inject(result, idFunc);
            }
            injected = null;
        }
        return result;
    }


    private static class Injection<T> {


        private final T item;

        private final String before;

        private final String after;


        Injection(T item, String before, String after) {
            this.item = item;
            this.before = before;
            this.after = after;
        }

        /**
         * The first element in list order that matches either target decides, and for one element
         * the after target is checked before the before target. Null elements are skipped, and an
         * item whose targets match nothing is appended at the end.
         */
        void inject(List<T> list, Function<T, String> idFunc) {
            for (int i = 0; i < list.size(); i++) {
                T element = list.get(i);
                if (element != null) {
                    String id = idFunc.apply(element);
                    if (id.equals(after)) {
                        list.add(i + 1, item);
                        return;
                    } else if (id.equals(before)) {
                        list.add(i, item);
                        return;
                    }
                }
            }
            list.add(item);
        }
    }


}
