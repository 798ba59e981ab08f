/*
 * Builds fragments of generated REST class declarations: implements clauses, type parameter lists
 * for generic entities, and the type arguments a subclass passes to a generic parent. Items are
 * joined with comma, which adds a separator only once the builder already holds text.
 * RestEntityGeneric supplies the type variable names that getEntityGeneric and getExtendGeneric
 * turn into angle-bracket lists. writeProperty and writeCollection use the same object to skip
 * members that the generic parent declares.
 */
package com.evtavan.xtrip.common.gen.rest;

import com.evtavan.xtrip.common.gen.GenerationContext;
import com.evtavan.xtrip.common.meta.rest.RestCollection;
import com.evtavan.xtrip.common.meta.rest.RestEntityType;
import com.evtavan.xtrip.common.meta.rest.RestProperty;
import com.evtavan.xtrip.common.model.rest.Validatable;
import com.evtavan.xtrip.common.util.CollectionUtil;
import com.evtavan.xtrip.common.util.TextUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Базовые функции для создания модели
 */
public final class RestCodeGenUtils {

	private RestCodeGenUtils() {
	}

	/**
	 * A null parent generic means there is no generic parent, so every member is written;
	 * otherwise members the parent already declares generically are skipped.
	 */
	public static boolean writeCollection(
			RestCollection entityCollection, RestEntityGeneric parentGeneric) {
		if (parentGeneric == null) {
			return true;
		}
		return !parentGeneric.getCollections().containsKey(entityCollection.getId());
	}

	public static boolean writeProperty(
			RestProperty entityProperty, RestEntityGeneric parentGeneric) {
		if (parentGeneric == null) {
			return true;
		}
		return !parentGeneric.getProperties().containsKey(entityProperty.getId());
	}

	/**
	 * For interfaces A and B on a validatable entity the result is implements A, B and
	 * Validatable's full name; with no interfaces and no validation it is the empty string.
	 */
	public static String getImplements(GenerationContext ctx, RestEntityType entity) {
		Objects.requireNonNull(entity);
		StringBuilder res = new StringBuilder();
		for (String itf : entity.getInterfaces()) {
			comma(res);
			res.append(itf);
		}
		if (RestCodeGenHelper.isValidatable(entity, ctx.getRestMetaRegistry())) {
			comma(res);
			res.append(Validatable.class.getName());
		}
		if (res.length() > 0) {
			res.insert(0, "implements ");
		}
		return res.toString();
	}

	public static String getEntityGeneric(RestEntityGeneric entityGeneric) {
		Objects.requireNonNull(entityGeneric);
		// Each entry becomes its variable name, a space and its normalized declaration text, so
		// two entries give <T1 x, T2 y>.
		if (CollectionUtil.isEmptyMap(entityGeneric.getGenerics())) {
			return "";
		}
		StringBuilder res = new StringBuilder();
		for (Map.Entry<String, String> generic : entityGeneric.getGenerics().entrySet()) {
			comma(res);
			res.append(generic.getValue());
			res.append(' ');
			res.append(generic.getKey());
		}
		res.insert(0, '<');
		res.append('>');
		return res.toString();
	}

	public static String getExtendGeneric(
			GenerationContext ctx, RestEntityType entity, RestEntityGeneric parentGeneric) {
		if (CollectionUtil.isEmptyMap(parentGeneric.getGenerics())) {
			return "";
		}
		// The subclass must redeclare every member that the parent types with a variable, because
		// the concrete types are read from those members.
		if (!entity.getProperties().keySet().containsAll(parentGeneric.getProperties().keySet())) {
			throw new RuntimeException(
					String.format("entity=[%s] don't contain all generic parent=[%s] properties",
							entity.getId(), parentGeneric.getId()));
		}
		if (!entity.getCollections().keySet().containsAll(parentGeneric.getCollections().keySet())) {
			throw new RuntimeException(
					String.format("entity=[%s] don't contain all generic parent=[%s] collections",
							entity.getId(), parentGeneric.getId()));
		}
		// Each type variable is emitted once, at its first use, scanning properties and then
		// collections in the same order the constructor numbered them; e.g. parent a->T1, b->T1,
		// c->T2 with entity a String and c Long yields <String, Long>.
		Set<String> generics = new HashSet<>();
		StringBuilder res = new StringBuilder();
		for (Map.Entry<String, String> property : parentGeneric.getProperties().entrySet()) {
			if (!generics.contains(property.getValue())) {
				comma(res);
				generics.add(property.getValue());
				res.append(entity.getProperties().get(property.getKey()).getType());
			}
		}
		for (Map.Entry<String, String> collection : parentGeneric.getCollections().entrySet()) {
			if (!generics.contains(collection.getValue())) {
				comma(res);
				generics.add(collection.getValue());
				res.append(entity.getCollections().get(collection.getKey()).getElementType());
			}
		}
		res.insert(0, '<');
		res.append('>');
		return res.toString();
	}

	public static RestEntityType getParent(GenerationContext ctx, RestEntityType entity) {
		Objects.requireNonNull(entity);
		// Unlike isValidatable, an unknown parent id is an error here rather than false.
		if (TextUtil.isBlank(entity.getExtendsId())) {
			return null;
		}
		RestEntityType res = ctx.getRestMetaRegistry().getEntities().get(entity.getExtendsId());
		if (res == null) {
			throw new IllegalArgumentException("unsupported base entity type " + entity.getExtendsId());
		}
		return res;
	}

	public static void comma(StringBuilder builder) {
		if (builder != null && builder.length() > 0) {
			builder.append(", ");
		}
	}


}
