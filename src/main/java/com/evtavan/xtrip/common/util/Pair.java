/*
 * Holds two values of one type, compared together by equals. PairUtil treats the two values as
 * range bounds, where null means open.
 */
package com.evtavan.xtrip.common.util;

import java.io.Serializable;

public class Pair<T> implements Serializable,Cloneable{
	
	public Pair(T f,T l){
		first = f;
		last = l;
	}

	public Pair() {
		super();
	}

	private static final long serialVersionUID = 1732878116905616367L;

	private T first;
	
	private T last;

	public T getFirst() {
		return first;
	}
	
	public T getLast() {
		return last;
	}

	public void setFirst(T first) {
		this.first = first;
	}

	public void setLast(T last) {
		this.last = last;
	}

	public Pair<T> reverse(){
		return new Pair<T>(last, first);
	}

	@Override
	public boolean equals(Object obj) {
		if(this==obj)
			return true;
		if(!(obj instanceof Pair<?>))
			return false;
		Pair<?> other = (Pair<?>)obj;
		return MiscUtil.equals(first,other.first) &&
			MiscUtil.equals(last,other.last);
	}

	@Override
	public int hashCode() {
		// XOR is symmetric, so a pair and its reverse get the same hash.
		return 0x23fa95 ^ (first!=null ? first.hashCode() : 0)
		 ^ (last != null ? last.hashCode() : 0);
	}
	
	@Override
	public Object clone() {
		return new Pair<T>(first,last);
	}

	@Override
	public String toString() {
		return String.format("{%s: first=%s; last=%s}",MiscUtil.getSimpleClassName(getClass()),
			first,last);
	}
	
}
