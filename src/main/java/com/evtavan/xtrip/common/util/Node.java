/*
 * Implements a prefix tree of string fragments, in which a node's full key is its ancestors'
 * fragments followed by its own. put finds or creates the node for a key and splits nodes when
 * keys partly overlap. get, find and remove walk down by cutting matched fragments off the key.
 * Siblings are also chained through prev and next for NodesIterator.
 */
package com.evtavan.xtrip.common.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

class Node<T> implements Serializable {
	/**
	 * An exact match on a leaf is unlinked from its neighbours and from the list, while an exact
	 * match with children only loses its value. Otherwise the search descends into each node whose
	 * fragment prefixes the key and keeps going while the result is null.
	 */
	static <T> T remove(LinkedList<Node<T>> nodes,String key){
		for(Iterator<Node<T>> it = nodes.iterator();it.hasNext();){
			Node<T> node = it.next();
			if(key.equals(node.string)){
				if(node.children.isEmpty()){
					if(node.prev!=null){
						node.prev.next = node.next;
					}
					if(node.next!=null){
						node.next.prev = node.prev;
					}
					it.remove();
					return node.value;
				}
				else{
					T result = node.value;
					node.value = null;
					return result;
				}
			}
			if(!key.startsWith(node.string)){
				continue;
			}
			T result = remove(node.children,key.substring(node.string.length()));
			if(result!=null){
				return result;
			}
		}
		return null;
	}
	/**
	 * Matches by prefix, so key "a" against sibling "ab" returns "ab". Once a fragment prefixes
	 * the key, the result of descending is returned without trying other siblings.
	 */
	static <T> Node<T> find(LinkedList<Node<T>> nodes,String key){
		if(TextUtil.isBlank(key))
			return null;
		for(Node<T> node:nodes){
			if(key.startsWith(node.string)){
				if(key.equals(node.string)){
					return node;
				}
				return find(node.children,key.substring(node.string.length()));
			}
			if(node.string.startsWith(key)){
				return node;
			}
		}
		return null;
	}
	/**
	 * Returns the index of the last shared leading character, or -1 when none is shared;
	 * match("abc", "abd") is 1.
	 */
	private static int match(String str1,String str2){
		int i = 0;
		for(;i<str1.length() && i<str2.length() && str1.charAt(i) == str2.charAt(i);i++){};
    	return i - 1;
	}
	Node(){
	}
	/**
	 * A null value is skipped by NodesIterator.
	 */
	T value;
	Node<T> parent;
	Node<T> prev;
	Node<T> next;
	void clear(){
		for(Node<T> node:children){
			node.clear();
		}
		children.clear();
		string = null;
		value = null;
	}
	Node<T> get(String key){
		if(key.equals(string)){
			return this;
		}
		if(!key.startsWith(string)){
			return null;
		}
		String subKey = key.substring(string.length());
		for(Node<T> node:children){
			Node<T> result = node.get(subKey);
			if(result!=null){
				return result;
			}
		}
		return null;
	}
	/**
	 * Returns null only when key and fragment differ at the first character, which tells the
	 * caller to try the next sibling.
	 */
	Node<T> put(String key){
		if(key.equals(string)){
			return this;
		}
		int matchPos = match(string,key);
		if(matchPos == -1)
			return null;
		// The fragment is a full prefix of the key. The first child sharing a character takes the
		// rest; otherwise a new child is appended, so siblings start with different characters.
		if(matchPos == string.length()-1){
			String subKey = key.substring(string.length());
			for(Node<T> node:children){
				Node<T> result = node.put(subKey);
				if(result!=null){
					return result;
				}
			}
			Node<T> result = new Node<T>();
			result.string = subKey.intern();
			if(!children.isEmpty()){
				children.getLast().next = result;
				result.prev = children.getLast();
			}
			result.parent = this;
			children.add(result);
			return result;
		}
		// The key is a proper prefix of the fragment, so the remainder, with the value and
		// children, moves into a single new child, and this node is returned with a null value.
		if(matchPos == key.length()-1){
			Node<T> node = new Node<T>();
			node.string = string.substring(key.length()).intern();
			node.value = value;
			node.children.addAll(children);
			node.parent = this;
			for(Node<T> child:children){
				child.parent = node;
			}
			string = key.intern();
			value = null;
			children.clear();
			children.add(node);
			return this;
		}
		// Putting "abd" into "abc" leaves "ab" with children "c", which keeps the old value, and
		// "d", which is returned.
		Node<T> node = new Node<T>();
		node.string = string.substring(matchPos+1).intern();
		node.value = value;
		value = null;
		node.children.addAll(children);
		node.parent = this;
		for(Node<T> child:children){
			child.parent = node;
		}
		Node<T> result = new Node<T>();
		result.string = key.substring(matchPos+1).intern();
		string = string.substring(0,matchPos+1).intern();
		children.clear();
		children.add(node);
		children.getLast().next = result;
		result.prev = children.getLast();
		result.parent = this;
		children.add(result);
		return result;
	}
	/**
	 * For "c" under "b" under "a" this gives "abc".
	 */
	String getKey(){
		StringBuilder buf = new StringBuilder();
		buf.append(string);
		for(Node<T> p=parent;p!=null;p=p.parent){
			buf.insert(0, p.string);
		}
		return buf.toString();
	}

	String string;
	final LinkedList<Node<T>> children = new LinkedList<Node<T>>();
	@Override
	public String toString() {
		return String.format("{Node: %s=%s (%s)}",string,value,children.size());
	}
	private static final long serialVersionUID = -8901780439404667814L;
}
