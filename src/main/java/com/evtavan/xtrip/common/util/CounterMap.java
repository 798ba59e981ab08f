/*
 * Counts occurrences per enum constant, backed by an EnumMap in which a key appears only after it
 * has been counted once.
 */
package com.evtavan.xtrip.common.util;

import java.io.Serializable;
import java.util.EnumMap;

/**
 * tiny containter for keeping enum-key to integer value association 
 * used for counting of enumerable items
 */
public class CounterMap<E extends Enum<E>> implements Serializable {

    private static final long serialVersionUID = -3737772506980436973L;

    private final EnumMap<E, Integer> map;


    public CounterMap(Class<E> cls) {
        map = new EnumMap<>(cls);
    }


    /**
     * Returns the count after the increment: the first add of a key gives 1 and the next gives 2.
     * A null key is ignored and gives 0.
     */
    public int add(E key) {
        if (key == null) {
            return 0;
        }
        Integer result = map.get(key);
        if (result == null) {
            result = 1;
        } else {
            result = result + 1;
        }
        map.put(key, result);
        return result;
    }


    public int get(E key) {

        if (key == null) {
            return 0;
        }
        Integer result = map.get(key);
        return result == null ? 0 : result;
    }


    /**
     * Sums all counts, so adding A twice and B once gives 3, while size() gives 2.
     */
    public int total() {
        int result = 0;
        for (Integer integer : map.values()) {
            result += integer;
        }
        return result;
    }


    public int size() {
        return map.size();
    }
}
