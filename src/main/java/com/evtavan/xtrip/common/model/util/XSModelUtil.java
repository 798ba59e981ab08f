/*
 * Compares two entity graphs deeply, using the properties and collections that the meta registry
 * declares for the entity type. entityEquals walks those members and passes each value to
 * valueEquals, which calls back into entityEquals for nested entities. The shared uidContext maps
 * each uid already seen in the first graph to its counterpart in the second. That ends cycles and
 * forces each entity to match the same counterpart every time it appears.
 */
package com.evtavan.xtrip.common.model.util;

import com.evtavan.xtrip.common.meta.EntityCollection;
import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.MetaRegistryHelper;
import com.evtavan.xtrip.common.meta.Property;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.Introspectable;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.util.MiscUtil;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Вспомогательные X-priori методы работы с моделью
 */
public class XSModelUtil {
	
	/**
	 * Both entities must be non-null, since getClass is called on each; a false result can come
	 * back early, leaving uidContext only partly filled.
	 */
	public static boolean entityEquals(BaseEntity be1, BaseEntity be2, Map<String,String> uidContext){
		if(!be1.getClass().equals(be2.getClass())){
			return false;
		}
		// entity already visited: only the uid mapping has to match
		if(be1.getUid() != null && uidContext.containsKey(be1.getUid())){
			// A null mapping matches only a null uid on the other side.
			if(uidContext.get(be1.getUid()) == null){
				if(be2.getUid() == null){
					return true;
				}
				return false;
			}
			return uidContext.get(be1.getUid()).equals(be2.getUid());
		}
		// The mapping is recorded before recursing, so a cycle back to be1 hits the visited check
		// above; a null uid is stored but never counts as visited, because that check requires a
		// non-null uid.
		uidContext.put(be1.getUid(), be2.getUid());
		EntityType et = MetaRegistryHelper.getEntityType(be1.getClass().getName());
		for(Property p:MetaRegistryHelper.getAllProperties(et).values()){
			Object expectedValue = be1.getValue(p.getId());
			Object actualValue = be2.getValue(p.getId());
			if(!valueEquals(expectedValue, actualValue, uidContext)){
				return false;
			}
		}
		for(EntityCollection ec:MetaRegistryHelper.getAllCollections(et).values()){
			Object v1 = be1.getValue(ec.getId());
			Object v2 = be2.getValue(ec.getId());
			// Each declared collection must be a List on the first side; any other value,
			// including null, makes the whole comparison false.
			if(v1 instanceof List){
				if(!(v2 instanceof List)){
					return false;
				}
				List<Object> list1 = (List<Object>)v1;
				List<Object> list2 = (List<Object>)v2;
				
				// Sorting mutates both entities' lists in place. It happens only for collections
				// that are marked unordered and have designators, so equal elements line up by
				// index.
				if(ec.getUnitTestParameters() != null &&
						!ec.getUnitTestParameters().isOrdered() && 
						!ec.getUnitTestParameters().getDesignators().isEmpty()){
					
					Collections.sort(list1, (a,b)->MiscUtil.compare(buildSortKey(a, ec.getUnitTestParameters().getDesignators()), 
							buildSortKey(b, ec.getUnitTestParameters().getDesignators())));
					Collections.sort(list2, (a,b)->MiscUtil.compare(buildSortKey(a, ec.getUnitTestParameters().getDesignators()), 
							buildSortKey(b, ec.getUnitTestParameters().getDesignators())));
				}												
				
				// Sizes are compared after sorting, then elements pairwise, each through
				// valueEquals.
				if(list1.size() != list2.size()){
					return false;
				}
				for(int i=0;i<list1.size();i++){
					Object list1Val = list1.get(i);
					Object list2Val = list2.get(i);
					boolean result = valueEquals(list1Val, list2Val, uidContext);
					if(!result){
						return false;
					}
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Joins the designator values with "|". A dictionary reference contributes its code, an entity
	 * reference its uid, and anything else its string form, so null becomes "null". For example, a
	 * code "A1" and a name "x" give "A1|x". Each element must be Introspectable.
	 */
	private static String buildSortKey(Object obj, List<String> designators){
		Introspectable in = (Introspectable)obj;
		StringBuilder sb = new StringBuilder();
		for(String designator:designators){
			if(sb.length()>0){
				sb.append("|");
			}
			Object value = in.getValue(designator);
			if(value instanceof DictionaryReference){
				sb.append(((DictionaryReference<?>)value).getCode());
			} else if(value instanceof EntityReference){
				sb.append(((EntityReference<?>)value).getUid());
			} else{
				sb.append(value);
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Null equals an empty Collection or Map in either order: null against an empty list gives
	 * true, while null against [x] gives false.
	 */
	private static boolean valueEquals(Object v1, Object v2, Map<String,String> uidContext){
		if(v1 == null){
			if(v2 != null){
				if(v2 instanceof Collection){
					if(((Collection<?>)v2).isEmpty()){
						return true;
					}
				} else if(v2 instanceof Map){
					if(((Map<?,?>)v2).isEmpty()){
						return true;
					}
				}
			}
			return v2 == null;
		}
		if(v2 == null){
			
			if(v1 instanceof Collection){
				if(((Collection<?>)v1).isEmpty()){
					return true;
				}
			} else if(v1 instanceof Map){
				if(((Map<?,?>)v1).isEmpty()){
					return true;
				}
			}			
			
			return false;
		}
		// Values of different runtime classes are never equal, so Integer 1 and Long 1 differ.
		if(!v1.getClass().equals(v2.getClass())){
			return false;
		}
		boolean result = false;
		
		if(v1 instanceof BaseEntity){
			result = entityEquals((BaseEntity)v1, (BaseEntity)v2, uidContext);
		} else if(v1 instanceof BigDecimal){
			// compareTo ignores scale, so 1.0 and 1.00 count as equal, which equals would not
			// allow.
			result = ((BigDecimal)v1).compareTo((BigDecimal)v2) == 0;
		} else{
			// Everything else uses its own equals, so a List property is compared by List.equals
			// rather than element by element through entityEquals; a NullPointerException from
			// equals leaves the result false.
			try{
				result = v1.equals(v2);
			} catch(NullPointerException npe){
			}
		}
		return result;
	}
}
