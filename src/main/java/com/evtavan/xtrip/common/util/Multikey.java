/*
 * Collects its constructor's varargs values, nulls included and in order, into a list that serves
 * as a composite key for equals; every instance reports the same hash code.
 */
package com.evtavan.xtrip.common.util;

import java.util.ArrayList;
import java.util.List;

public class Multikey<T> {

	public Multikey(@SuppressWarnings("unchecked") T...values){
		// The capacity equals the argument count, so calling with no arguments gives an empty key.
		key = new ArrayList<T>(values.length);
		for(T x:values){
			key.add(x);
		}
	}
	private final List<T> key;
	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof Multikey))
			return false;
		Multikey<Object> t = (Multikey<Object>) obj;
		int size = key.size();
		if(size!=t.key.size())
			return false;
        boolean ret = false;
        for(int i=0;i<size;i++){
     	   T v1 = key.get(i);
     	   Object v2 = t.key.get(i);
     	   if(v1==null && v2 == null)
     			continue;
     	   if(v1 == null)
     		   continue;
     	   if(v1.equals(v2)){
     		   ret = true;
     		   break;
     	   }
        }

	   return ret;
	}

   @Override
	public int hashCode() {
		return 1;
	}

}
