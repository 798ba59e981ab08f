/*
 * Emits Java source for a nested static validation-context class for one REST entity type, writing
 * through the JavaWriter. Each property, collection and map gets a LinkedHashSet-backed message
 * field with a getter. Collections and maps also get a second map holding messages per element.
 * Two dispatch methods then pick a field by member id; when the entity extends a validatable type
 * they fall back to the parent's context class, and otherwise they throw. The public method drives
 * the private helpers in the order properties, collections, maps, and uses the same order inside
 * both dispatch methods.
 */
package com.evtavan.xtrip.common.gen.rest;

import com.evtavan.xtrip.common.gen.GenUtil;
import com.evtavan.xtrip.common.gen.GenerationContext;
import com.evtavan.xtrip.common.gen.JavaWriter;
import com.evtavan.xtrip.common.meta.reflection.MetaReflectionHelper;
import com.evtavan.xtrip.common.meta.rest.RestCollection;
import com.evtavan.xtrip.common.meta.rest.RestEntityType;
import com.evtavan.xtrip.common.meta.rest.RestMap;
import com.evtavan.xtrip.common.meta.rest.RestProperty;
import com.evtavan.xtrip.common.model.rest.ValidationContext;
import com.evtavan.xtrip.common.model.validation.ValidationMessage;
import com.evtavan.xtrip.common.util.TextUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ValidationContextGenerator {

	/**
	 * Writes the whole nested class. The extends clause points at the context class nested in the
	 * parent entity type. For example, an entity extending "Vehicle" gets " extends Vehicle." plus
	 * the context class name generated for "Vehicle", but only if that parent is itself
	 * validatable.
	 */
	public static void generateValidationContextClass(JavaWriter writer, GenerationContext ctx, RestEntityType ett)
			throws Exception {
		String vcExtends = "";
		if (!TextUtil.isBlank(ett.getExtendsId())) {
			RestEntityType extendsType = RestCodeGenHelper.getEntityType(ctx, ett.getExtendsId());
			if (null == extendsType) {
				// An extends id that no known entity type carries stops generation, rather than
				// emitting a class that extends nothing valid.
				throw new IllegalArgumentException("type not found " + ett.getExtendsId());
			}
			if (RestCodeGenHelper.isValidatable(extendsType, ctx.getRestMetaRegistry())) {
				vcExtends = " extends " + ett.getExtendsId() + "."
						+ RestCodeGenHelper.genValidationContextClassName(ett.getExtendsId());
			}
		}
		writer.beginBlock("public static class %s%s implements %s",
				RestCodeGenHelper.genValidationContextClassName(ett.getId()), vcExtends,
				ValidationContext.class.getName());
		writer.comment("BEGIN properties");
		for (RestProperty prop : ett.getProperties().values()) {
			generateValidatablePropertyAccessor(writer, prop, ctx);
		}
		writer.comment("END properties");
		writer.comment("BEGIN collections");
		for (RestCollection coll : ett.getCollections().values()) {
			generateValidatableCollectionAccessors(writer, coll, ett, ctx);
		}
		writer.comment("END collections");
		writer.comment("BEGIN maps");
		for (RestMap map : ett.getMaps().values()) {
			generateValidatableMapAccessors(writer, map, ett, ctx);
		}
		writer.comment("END maps");
		// The generated method compares memberId against each property, collection and map id in
		// turn and returns the first matching field. If two members share an id, the earlier group
		// wins.
		writer.beginBlock("public %s<%s> getValidationMessages(final String memberId)", Collection.class.getName(),
				ValidationMessage.class.getName());
		writer.comment("BEGIN properties");
		for (RestProperty prop : ett.getProperties().values()) {
			writer.beginBlock("if (\"%s\".equals(memberId))", prop.getId());
			writer.code("return %sValidationMessages;", prop.getId());
			writer.endBlock();
		}
		writer.comment("END properties");
		writer.comment("BEGIN collections");
		for (RestCollection coll : ett.getCollections().values()) {
			writer.beginBlock("if (\"%s\".equals(memberId))", coll.getId());
			writer.code("return %sValidationMessages;", coll.getId());
			writer.endBlock();
		}
		writer.comment("END collections");
		writer.comment("BEGIN maps");
		for (RestMap map : ett.getMaps().values()) {
			writer.beginBlock("if (\"%s\".equals(memberId))", map.getId());
			writer.code("return %sValidationMessages;", map.getId());
			writer.endBlock();
		}
		writer.comment("END maps");
		// With no validatable parent, an id that matches no member fails loudly. With a parent,
		// the lookup is handed to the inherited implementation, so ids declared on the parent
		// still resolve.
		if (TextUtil.isBlank(vcExtends)) {
			writer.code("throw new IllegalArgumentException(\"unknown memberId \" + memberId);");
		} else {
			writer.code("return super.getValidationMessages(memberId);");
		}
		writer.endBlock();
		// Covers only collections and maps, because properties have no per-element map. A property
		// id therefore reaches the throw or the super call below.
		writer.beginBlock(
				"public %s<%s, %s<%s>> getValidationMessagesForSimpleCollection(final String collectionId)",
				Map.class.getName(), Object.class.getName(), Collection.class.getName(),
				ValidationMessage.class.getName());
		for (RestCollection coll : ett.getCollections().values()) {
			writer.beginBlock("if (\"%s\".equals(collectionId))", coll.getId());
			// The per-element map is keyed by Integer for collections and by the resolved key type
			// for maps. The cast to raw Map lets either fit the declared Map<Object,
			// Collection<ValidationMessage>> return type in the generated code.
			writer.code("return (%s)%sListValidationMessages;", Map.class.getName(), coll.getId());
			writer.endBlock();
		}
		for (RestMap map : ett.getMaps().values()) {
			writer.beginBlock("if (\"%s\".equals(collectionId))", map.getId());
			writer.code("return (%s)%sListValidationMessages;", Map.class.getName(), map.getId());
			writer.endBlock();
		}
		if (TextUtil.isBlank(vcExtends)) {
			writer.code("throw new IllegalArgumentException(\"unknown collectionId \" + collectionId);");
		} else {
			writer.code("return super.getValidationMessagesForSimpleCollection(collectionId);");
		}
		writer.endBlock();
		writer.endBlock();
	}

	/**
	 * Emits two fields and two getters for one collection: a flat message set for the collection
	 * as a whole and a HashMap of message sets keyed by Integer. maybeDeprecated is called before
	 * every emitted member, so whatever it writes precedes each field and each getter.
	 */
	private static void generateValidatableCollectionAccessors(JavaWriter writer, RestCollection coll,
			RestEntityType ett, GenerationContext ctx) throws Exception {
		String variableType = String.format("%s<%s>", Collection.class.getName(), ValidationMessage.class.getName());
		String variableInstance = String.format("%s<%s>", LinkedHashSet.class.getName(),
				ValidationMessage.class.getName());
		RestCodeGenHelper.maybeDeprecated(coll, writer);
		writer.code("private final %s %sValidationMessages = new %s();", variableType, coll.getId(), variableInstance);
		writer.blank();
		RestCodeGenHelper.maybeDeprecated(coll, writer);
		writer.beginBlock("public %s get%sValidationMessages()", variableType, GenUtil.capitalize(coll.getId()));
		writer.code("return %sValidationMessages;", coll.getId());
		writer.endBlock();
		// For a collection id "items", this produces the field itemsListValidationMessages and the
		// getter getItemsListValidationMessages. Both are typed as
		// java.util.Map<java.lang.Integer, java.util.Collection<…ValidationMessage>> and backed by
		// a java.util.HashMap.
		variableType = String.format("%s<%s, %s<%s>>", Map.class.getName(), Integer.class.getName(),
				Collection.class.getName(), ValidationMessage.class.getName());
		variableInstance = String.format("%s<%s, %s<%s>>", HashMap.class.getName(), Integer.class.getName(),
				Collection.class.getName(), ValidationMessage.class.getName());
		RestCodeGenHelper.maybeDeprecated(coll, writer);
		writer.code("private final %s %sListValidationMessages = new %s();", variableType, coll.getId(),
				variableInstance);
		writer.blank();
		RestCodeGenHelper.maybeDeprecated(coll, writer);
		writer.beginBlock("public %s get%sListValidationMessages()", variableType, GenUtil.capitalize(coll.getId()));
		writer.code("return %sListValidationMessages;", coll.getId());
		writer.endBlock();
	}

	/**
	 * Same shape as the collection helper, except that the per-element map is keyed by the Java
	 * type of the map's REST key type instead of Integer.
	 */
	private static void generateValidatableMapAccessors(JavaWriter writer, RestMap map, RestEntityType ett,
			GenerationContext ctx) throws Exception {
		String variableType = String.format("%s<%s>", Collection.class.getName(), ValidationMessage.class.getName());
		String variableInstance = String.format("%s<%s>", LinkedHashSet.class.getName(),
				ValidationMessage.class.getName());
		RestCodeGenHelper.maybeDeprecated(map, writer);
		writer.code("private final %s %sValidationMessages = new %s();", variableType, map.getId(), variableInstance);
		writer.blank();
		RestCodeGenHelper.maybeDeprecated(map, writer);
		writer.beginBlock("public %s get%sValidationMessages()", variableType, GenUtil.capitalize(map.getId()));
		writer.code("return %sValidationMessages;", map.getId());
		writer.endBlock();
		// Resolves the key type through both the general and the REST meta registries. The
		// resulting name is spliced verbatim into the generic types below, so it must be valid
		// Java source.
		String keyType = MetaReflectionHelper.getJavaTypeForRest(map.getKeyType(), ctx.getMetaRegistry(),
				ctx.getRestMetaRegistry(), true);
		variableType = String.format("%s<%s, %s<%s>>", Map.class.getName(), keyType, Collection.class.getName(),
				ValidationMessage.class.getName());
		variableInstance = String.format("%s<%s, %s<%s>>", HashMap.class.getName(), keyType, Collection.class.getName(),
				ValidationMessage.class.getName());
		RestCodeGenHelper.maybeDeprecated(map, writer);
		writer.code("private final %s %sListValidationMessages = new %s();", variableType, map.getId(),
				variableInstance);
		writer.blank();
		RestCodeGenHelper.maybeDeprecated(map, writer);
		writer.beginBlock("public %s get%sListValidationMessages()", variableType, GenUtil.capitalize(map.getId()));
		writer.code("return %sListValidationMessages;", map.getId());
		writer.endBlock();
	}

	/**
	 * Writes a single message field and its getter for one property. Unlike the collection and map
	 * helpers, it calls maybeDeprecated only before the getter, not before the field.
	 */
	private static void generateValidatablePropertyAccessor(JavaWriter writer, RestProperty prop,
			GenerationContext ctx) throws Exception {
		// Fully qualified class names are used throughout, so the generated code compiles without
		// any import statements.
		writer.code("private final %s<%s> %sValidationMessages = new %s<%s>();", Collection.class.getName(),
				ValidationMessage.class.getName(), prop.getId(), LinkedHashSet.class.getName(),
				ValidationMessage.class.getName());
		writer.blank();
		RestCodeGenHelper.maybeDeprecated(prop, writer);
		writer.beginBlock("public %s<%s> get%sValidationMessages()", Collection.class.getName(),
				ValidationMessage.class.getName(), GenUtil.capitalize(prop.getId()));
		writer.code("return %sValidationMessages;", prop.getId());
		writer.endBlock();
	}

}
