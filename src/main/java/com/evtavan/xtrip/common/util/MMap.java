/*
 * Declares a deprecated multimap keeping a list of values per key; put returns the map for
 * chaining, and views come grouped or flattened.
 */
package com.evtavan.xtrip.common.util;

import java.util.List;

@Deprecated
public interface MMap<TKey, TVal> {
    public MMap<TKey, TVal> put(TKey key, TVal val);

    public List<TVal> get(TKey key);

    public List<MiscUtil.Pair<TKey, List<TVal>>> entriesGrouped();

    public List<MiscUtil.Pair<TKey, TVal>> entriesPlain();

    public List<TKey> keys();

    public List<List<TVal>> valuesGrouped();

    public List<TVal> valuesPlain();

    public void clear();
}
