/*
 * Walks a node's subtree depth-first in pre-order and yields only nodes whose value is non-null.
 * Each entry's key is the node's full key, including fragments above the starting node. hasNext
 * looks ahead without moving, and next advances current. Entries read the node's value live and
 * reject setValue.
 */
package com.evtavan.xtrip.common.util;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

class NodesIterator<T> implements Iterator<Map.Entry<String, T>>{
	private final Node<T> root;
	private Node<T> current;

	NodesIterator(Node<T> node){
		root = node;
	}
	@Override
	public boolean hasNext() {
		if(current!=null){
			return getNext(current) != null;
		}
		if(root==null)
			return false;
		if(root.value!=null){
			return true;
		}
		return getNext(root) != null;
	}
	@Override
	public Map.Entry<String, T> next() {
		if(current!=null){
			current = getNext(current);
		}
		else if(root==null){
			current = null;
		}
		else if(root.value!=null){
			current = root;
		}
		else{
			current = getNext(root);
		}
		if(current==null){
			throw new NoSuchElementException();
		}
		final Node<T> result = current;
		return new Map.Entry<String, T>() {
			@Override
			public String getKey() {
				return result.getKey();
			}
			@Override
			public T getValue() {
				return result.value;
			}
			@Override
			public T setValue(T value) {
				throw new UnsupportedOperationException();
			}
		};
	}
	private Node<T> getNext(Node<T> node) {
		Node<T> result = node;
		do{
			result = getNextInternal(result);
		}
		while(result!=null && result.value == null);
		return result;
	}
	/**
	 * Moves to the first child, or else the next sibling, or else the next sibling of the nearest
	 * ancestor. The walk stops at root, so siblings of the starting node are never visited.
	 */
	private Node<T> getNextInternal(Node<T> node) {
		if(!node.children.isEmpty()){
			return node.children.getFirst();
		}
		if(node==root)
			return null;
		if(node.next!=null)
			return node.next;
		for(Node<T> result=node.parent;;result=result.parent){
			if(result==root)
				return null;
			if(result.next!=null)
				return result.next;
		}
	}
	@Override
	public void remove() {
		throw new UnsupportedOperationException("not implemented yet");
	}
}
