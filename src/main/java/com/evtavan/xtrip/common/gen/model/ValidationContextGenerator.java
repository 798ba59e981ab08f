/*
 * Writes Java source for a nested validation context class of one entity type, which stores
 * validation messages per property and per collection. generateValidationContextClass resolves and
 * checks the super type, then opens the class. It then calls the two private helpers once per
 * property and once per collection to emit lazily created message fields with getters. Finally it
 * emits two switch methods that route a member id to those getters. The helpers share only the
 * writer, so their output must land inside the class block opened first and before its final
 * endBlock.
 */
package com.evtavan.xtrip.common.gen.model;

import com.evtavan.xtrip.common.gen.GenUtil;
import com.evtavan.xtrip.common.gen.GenerationContext;
import com.evtavan.xtrip.common.gen.JavaWriter;
import com.evtavan.xtrip.common.meta.BaseProperty;
import com.evtavan.xtrip.common.meta.EntityCollection;
import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.Property;
import com.evtavan.xtrip.common.model.ValidationContext;
import com.evtavan.xtrip.common.model.validation.ValidationMessage;
import com.evtavan.xtrip.common.util.TextUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

public class ValidationContextGenerator {
	/**
	 * Throws IllegalArgumentException when the extends id names no known type, or names a type
	 * that is not validatable, since the generated class would otherwise extend a validation
	 * context that is not generated.
	 */
	public static void generateValidationContextClass(final JavaWriter writer, final GenerationContext ctx, final EntityType ett)
			throws Exception {
		// Stays empty for root types; whether it is empty later decides if unknown ids throw or go
		// to super.
		String vcExtends = "";
		if (!TextUtil.isBlank(ett.getExtendsId())) {
			final EntityType extendsType = ModelCodeGenHelper.getEntityType(ctx, ett.getExtendsId());
			if (null == extendsType) {
				throw new IllegalArgumentException("type not found " + ett.getExtendsId());
			}
			if (!ModelCodeGenHelper.isValidatable(extendsType, ctx)) {
				throw new IllegalArgumentException(String.format(
						"super type %s of validatable entity %s must be validatable", ett.getExtendsId(), ett.getId()));
			}
			// Refers to the parent's context through the parent's outer class, because each
			// context is written as a public static nested class of its entity.
			vcExtends = " extends " + ett.getExtendsId() + "."
					+ ModelCodeGenHelper.genValidationContextClassName(ett.getExtendsId());
		}
		writer.beginBlock("public static class %s%s implements %s", ModelCodeGenHelper.genValidationContextClassName(ett
				.getId()), vcExtends, ValidationContext.class.getName());
		writer.comment("BEGIN properties");
		for (final Property prop : ett.getProperties().values()) {
			generateValidatablePropertyAccessor(writer, prop, ctx);
		}
		writer.comment("END properties");
		writer.comment("BEGIN collections");
		for (final EntityCollection coll : ett.getCollections().values()) {
			generateValidatableCollectionAccessors(writer, coll, ett, ctx);
		}
		writer.comment("END collections");
		// Dispatches by member id to the getters generated above; each case label is the raw id
		// and each getter uses its capitalized form, e.g. id price maps to
		// getPriceValidationMessages.
		writer.beginBlock("public %s<%s> getValidationMessages(final String memberId)", Collection.class.getName(),
				ValidationMessage.class.getName());
		writer.beginBlock("switch(memberId)");
		writer.comment("BEGIN properties");
		for (final Property prop : ett.getProperties().values()) {
			writer.beginBlock("case \"%s\":", prop.getId());
			writer.code("return get%sValidationMessages();", GenUtil.capitalize(prop.getId()));
			writer.endBlock();
		}
		writer.comment("END properties");
		writer.comment("BEGIN collections");
		for (final EntityCollection coll : ett.getCollections().values()) {
			writer.beginBlock("case \"%s\":", coll.getId());
			writer.code("return get%sValidationMessages();", GenUtil.capitalize(coll.getId()));
			writer.endBlock();
		}
		writer.comment("END collections");
		// A subtype handles only its own members and passes any other id up the chain; a root type
		// throws for ids it does not know.
		writer.beginBlock("default:");
		if (TextUtil.isBlank(vcExtends)) {
			writer.code("throw new IllegalArgumentException(\"unknown memberId \" + memberId);");
		} else {
			writer.code("return super.getValidationMessages(memberId);");
		}
		writer.endBlock();
		// Closes the default case, the switch and the method, in that order.
		writer.endBlock();
		writer.endBlock();
		writer.beginBlock("public %s<%s, %s<%s>> getValidationMessagesForSimpleCollection(final String collectionId)",
				Map.class.getName(), Integer.class.getName(), Collection.class.getName(), ValidationMessage.class
						.getName());
		writer.beginBlock("switch(collectionId)");
		// Each case returns the per-index message map of one collection, so callers can read
		// messages for a single element position.
		for (final EntityCollection coll : ett.getCollections().values()) {
			final EntityType elementEt = ctx.getMetaRegistry().getEntities().get(coll.getElementType());
			writer.beginBlock("case \"%s\":", coll.getId());
			writer.code("return get%sListValidationMessages();", GenUtil.capitalize(coll.getId()));
			writer.endBlock();
		}
		writer.beginBlock("default:");
		if (TextUtil.isBlank(vcExtends)) {
			writer.code("throw new IllegalArgumentException(\"unknown collectionId \" + collectionId);");
		} else {
			writer.code("return super.getValidationMessagesForSimpleCollection(collectionId);");
		}
		writer.endBlock();
		writer.endBlock();
		writer.endBlock();
		// Closes the class block opened at the start.
		writer.endBlock();
	}

	/**
	 * Emits two lazily created fields per collection: a HashSet of messages for the collection as
	 * a whole, and a HashMap from element index to that element's messages.
	 */
	private static void generateValidatableCollectionAccessors(final JavaWriter writer, final EntityCollection coll,
			final EntityType ett, final GenerationContext ctx) throws Exception {
		String variableType = String.format("%s<%s>", Collection.class.getName(), ValidationMessage.class.getName());
		String variableInstance = String.format("%s<%s>", HashSet.class.getName(), ValidationMessage.class.getName());
		ModelCodeGenHelper.maybeDeprecated(coll, writer);
		writer.code("private %s %sValidationMessages;", variableType, coll.getId());
		writer.blank();
		ModelCodeGenHelper.maybeDeprecated(coll, writer);
		writer.beginBlock("public %s get%sValidationMessages()", variableType, GenUtil
				.capitalize(coll.getId()));
		// Lazy creation means a member with no messages allocates nothing, and since only the
		// getter assigns the private field, it never returns null.
		writer.beginBlock("if (%sValidationMessages == null)", coll.getId());
		writer.code("%sValidationMessages = new %s();", coll.getId(), variableInstance);
		writer.endBlock();
		writer.code("return %sValidationMessages;", coll.getId());
		writer.endBlock();

		{
			variableType = String.format("%s<%s, %s<%s>>", Map.class.getName(), Integer.class.getName(),
					Collection.class.getName(), ValidationMessage.class.getName());
			variableInstance = String.format("%s<%s, %s<%s>>", HashMap.class.getName(), Integer.class.getName(),
					Collection.class.getName(), ValidationMessage.class.getName());
			ModelCodeGenHelper.maybeDeprecated(coll, writer);
			writer.code("private %s %sListValidationMessages;", variableType, coll.getId());
			writer.blank();
			ModelCodeGenHelper.maybeDeprecated(coll, writer);
			writer.beginBlock("public %s get%sListValidationMessages()", variableType, GenUtil.capitalize(coll.getId()));
			writer.beginBlock("if (%sListValidationMessages == null)", coll.getId());
			writer.code("%sListValidationMessages = new %s();", coll.getId(), variableInstance);
			writer.endBlock();
			writer.code("return %sListValidationMessages;", coll.getId());
			writer.endBlock();
		}
	}

	/**
	 * Emits one field and getter per property; messages go in a LinkedHashSet, so equal messages
	 * collapse and insertion order is kept.
	 */
	private static void generateValidatablePropertyAccessor(final JavaWriter writer, final BaseProperty prop,
			final GenerationContext ctx) throws Exception {
		writer.code("private %s<%s> %sValidationMessages;", Collection.class.getName(), ValidationMessage.class
				.getName(), prop.getId());
		writer.blank();
		ModelCodeGenHelper.maybeDeprecated(prop, writer);
		writer.beginBlock("public %s<%s> get%sValidationMessages()", Collection.class.getName(), ValidationMessage.class
				.getName(), GenUtil.capitalize(prop.getId()));
		writer.beginBlock("if (%sValidationMessages == null)", prop.getId());
		writer.code("%sValidationMessages = new %s<%s>();", prop.getId(), LinkedHashSet.class.getName(),
				ValidationMessage.class.getName());
		writer.endBlock();
		writer.code("return %sValidationMessages;", prop.getId());
		writer.endBlock();
	}
}
