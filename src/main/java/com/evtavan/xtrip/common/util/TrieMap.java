/*
 * String-keyed map built from a list of top-level Node trees; lookup, insertion, removal and
 * prefix search are done by Node. Top-level nodes are kept in insertion order and are also linked
 * to each other through prev and next. Null values are rejected, so a null returned from a node's
 * value always means the key is absent. size counts keys that hold a value and is updated only
 * here, in put, remove and clear.
 */
package com.evtavan.xtrip.common.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Data structure of type 'map' based on prefix tree (trie).
 *
 * @param <T>
 *        value type
 *
 */
public class TrieMap<T> implements Serializable {

    private static final long serialVersionUID = -863326419777326258L;

    private final LinkedList<Node<T>> nodes = new LinkedList<>();
    private int size;

    /**
     * Put node to map.
     *
     * @param key
     *        key
     * @param value
     *        value
     * @return replaced value
     */
    public T put(String key, T value) {
        // Blank keys and null values are refused up front; this is what lets a null value be read
        // as "absent" below.
        if (TextUtil.isBlank(key)) {
            throw new IllegalArgumentException("key is blank");
        }
        if (value == null) {
            throw new IllegalArgumentException("value is NULL");
        }
        Node<T> newNode = null;
        // Each top-level node is offered the key in turn, and the first one that returns a node
        // claims it.
        for (Node<T> node : nodes) {
            newNode = node.put(key);
            if (newNode != null) {
                break;
            }
        }
        // No existing tree accepted the key, so a new top-level node is appended and linked after
        // the current last node.
        if (newNode == null) {
            newNode = new Node<>();
            newNode.string = key;
            if (!nodes.isEmpty()) {
                nodes.getLast().next = newNode;
                newNode.prev = nodes.getLast();
            }
            nodes.add(newNode);
        }
        // A null previous value means the key is new, so size grows; replacing a value returns the
        // old one and leaves size unchanged.
        T result = newNode.value;
        if (result == null) {
            size++;
        }
        newNode.value = value;
        return result;
    }

    /**
     * @param key
     *        key
     * @return value
     */
    public T get(String key) {
        for (Node<T> node : nodes) {
            Node<T> result = node.get(key);
            if (result != null) {
                return result.value;
            }
        }
        return null;
    }

    /**
     * @param key
     *        key
     * @return removed value
     */
    public T remove(String key) {
        // size is decreased only when a value was actually removed, so removing an absent key
        // leaves the count unchanged.
        T result = Node.remove(nodes, key);
        if (result != null) {
            size--;
            return result;
        }
        return null;
    }

    /**
     * Clear this map.
     */
    public void clear() {
        // Clears each tree before dropping the list, then resets size to zero.
        for (Node<T> node : nodes) {
            node.clear();
        }
        nodes.clear();
        size = 0;
    }

    /**
     * Search values by the key
     *
     * @param pattern
     *        key
     * @return iterator
     */
    public Iterator<Map.Entry<String, T>> search(String pattern) {
        // The returned iterator walks whatever Node.find returns for the pattern, and the
        // iteration is lazy.
        return new NodesIterator<>(Node.find(nodes, pattern));
    }

    /**
     * @return size
     */
    public int size() {
        return size;
    }

    /**
     * @return is empty
     */
    public boolean isEmpty() {
        return size == 0;
    }

}
