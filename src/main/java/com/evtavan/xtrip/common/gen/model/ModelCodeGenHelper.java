package com.evtavan.xtrip.common.gen.model;

import com.evtavan.xtrip.common.gen.GenUtil;
import com.evtavan.xtrip.common.gen.GenerationContext;
import com.evtavan.xtrip.common.gen.JavaWriter;
import com.evtavan.xtrip.common.meta.BaseMetaElement;
import com.evtavan.xtrip.common.meta.BaseProperty;
import com.evtavan.xtrip.common.meta.BaseReferenceProperty;
import com.evtavan.xtrip.common.meta.BaseType;
import com.evtavan.xtrip.common.meta.EntityCollection;
import com.evtavan.xtrip.common.meta.EntityRef;
import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Contains some helper methods for model code generation.
 */
public final class ModelCodeGenHelper {

	/**
	 * Generates code renaming enum item values
	 * @param propertyId field id
	 * @param renamers renamers class names
	 * @throws IOException if any error occurs
	 */
	public static void generateEnumItemRenamerCode(JavaWriter writer, Set<String> renamers, String propertyId, String elementName) throws IOException {
		if (renamers.isEmpty()) {
			return;
		}
		// The generated statements sit in their own block, so oldValue and newValue can be
		// declared again by the code generated for the next field.
		writer.beginBlock();
		writer.code("String oldValue = %s.readString(%s, \"%s\");", XHelper.class.getName(), elementName, propertyId);
		// Renamers run in set order and chain: oldValue is updated after each write, so every
		// renamer sees the value left by the previous one. A blank value is left untouched, a
		// renamer not found in the registry at run time is skipped, and the value is written back
		// only when it changed.
		for (String className : renamers) {
			writer.beginBlock("if(!%s.isBlank(oldValue))", TextUtil.class.getName());
			writer.beginBlock("if(%s.get().findEnumItemRenamer(\"%s\") != null)", MetaRegistry.class.getName(), className);
			writer.code("String newValue = %s.get().findEnumItemRenamer(\"%s\").getNewName(oldValue);", MetaRegistry.class.getName(), className);
			writer.beginBlock("if(!oldValue.equals(newValue))", TextUtil.class.getName());
			writer.code("%s.writeString(%s, \"%s\", newValue);", XHelper.class.getName(), elementName, propertyId);
			writer.code("oldValue = newValue;");
			writer.endBlock();
			writer.endBlock();
			writer.endBlock();
		}
		writer.endBlock();
	}

	/**
	 * Generates properties renamers
	 * @param renamers renamers class names
	 * @throws IOException if any error occurs
	 */
	public static void generatePropertyRenamerCode(JavaWriter writer, Set<String> renamers, String elementName) throws IOException {
		if (renamers.isEmpty()) {
			return;
		}
		for (String className : renamers) {
			// Renamers not registered at run time are skipped, and the others rename properties of
			// the element in set order.
			writer.beginBlock("if(%s.get().findPropertiesRenamer(\"%s\") != null)", MetaRegistry.class.getName(), className);
			writer.code("%s.get().findPropertiesRenamer(\"%s\").renameProperties(%s);",
					MetaRegistry.class.getName(), className, elementName);
			writer.endBlock();
		}
	}

	/**
	 * Generates reference renamers
	 *
	 * @param writer     writer
	 * @param renamers   renamers class names
	 * @param elementName element name
	 * @throws IOException if any error occurs
	 */
	public static void generateRenameReferenceCode(JavaWriter writer, Set<String> renamers, String elementName) throws IOException {
		generateEntityModificationCode(writer, renamers, elementName, "renameReference");
	}

	/**
	 * Generates entity renamers
	 *
	 * @param writer     writer
	 * @param renamers   renamers class names
	 * @param elementName element name
	 * @throws IOException if any error occurs
	 */
	public static void generateRenameEntityCode(JavaWriter writer, Set<String> renamers, String elementName) throws IOException {
		generateEntityModificationCode(writer, renamers, elementName, "renameEntity");
	}

	/**
	 * Shared by the reference and entity renamer generators. The method argument is the renamer
	 * method called on the element.
	 */
	private static void generateEntityModificationCode(JavaWriter writer, Set<String> renamers, String elementName, String method) throws IOException {
		if (renamers.isEmpty()) {
			return;
		}
		for (String className : renamers) {
			writer.beginBlock("if(%s.get().findEntityRenamer(\"%s\") != null)", MetaRegistry.class.getName(), className);
			writer.code("%s.get().findEntityRenamer(\"%s\").%s(%s);",
					MetaRegistry.class.getName(), className, method, elementName);
			writer.endBlock();
		}
	}

	/**
	 * Gets reference types renamers classnames
	 *
	 * @param metaRegistry meta registry
	 * @param typeId entity or entity reference type ID
	 * @return entity renamers class names
	 */
	public static Set<String> getEntityRenamersClassNames(MetaRegistry metaRegistry, String typeId) {
		// An entity reference type yields only its own renamers, and an unknown ID yields an empty
		// set. An abstract entity also collects the renamers of every type that directly extends
		// it, recursively through their subtypes.
		EntityRef entityRefType = metaRegistry.getEntityRefs().get(typeId);
		if (entityRefType != null) {
			return entityRefType.getEntityRenamers();
		}
		EntityType entityType = metaRegistry.getEntities().get(typeId);
		if (entityType == null) {
			return Collections.emptySet();
		}
		HashSet<String> result = new HashSet<>(entityType.getEntityRenamers());
		if (!entityType.isAbstract()) {
			return result;
		}
		for (EntityType ett : metaRegistry.getEntities().values()) {
			if (typeId.equals(ett.getExtendsId())) {
				result.addAll(getEntityRenamersClassNames(metaRegistry, ett.getId()));
			}
		}
		return result;
	}

	/**
	 * Gets Java counterpart for meta element type.
	 *
	 * @param metaType meta type
	 * @param ctx context
	 * @return Java type
	 */
	public static String getJavaType(String metaType, GenerationContext ctx) {
		if (ctx.getMetaRegistry().getDictionaries().containsKey(metaType)) {
			return String.format("%s<%s>", DictionaryReference.class.getName(), metaType);
		}
		EntityType ett = ctx.getMetaRegistry().getEntities().get(metaType);
		if (ett != null) {
			// Root entities are referred to through EntityReference, and non-root entities are
			// used by their own type.
			if (isRoot(ctx, ett)) {
				return EntityReference.class.getName() + "<" + metaType + ">";
			} else {
				return metaType;
			}
		}
		if ("text".equals(metaType)) {
			return "String";
		}
		if ("compressed".equals(metaType)) {
			return "byte[]";
		}
		return metaType;
	}

	/**
	 * Gets Java counterpart for meta type of property.
	 *
	 * @param prop property
	 * @param ctx context
	 * @param <P> property type
	 * @return Java type
	 */
	public static <P extends BaseProperty> String getType(P prop, GenerationContext ctx) {
		String type;
		// The dictionary check comes first, so a dictionary type becomes a DictionaryReference
		// even if the property is marked as a reference or has generics.
		if (ctx.getMetaRegistry().getDictionaries().containsKey(prop.getType())) {
			type = String.format("%s<%s>", DictionaryReference.class.getName(), prop.getType());
		} else if (prop instanceof BaseReferenceProperty && ((BaseReferenceProperty) prop).isReference()) {
			String subtype = prop.getType();
			EntityType ett = ctx.getMetaRegistry().getEntities().get(prop.getType());
			// An unknown or abstract target type gets a wildcard, so an abstract Foo gives
			// EntityReference<? extends Foo> and references to its subtypes fit.
			if (ett == null || ett.isAbstract()) {
				subtype = "? extends " + subtype;
			}
			type = EntityReference.class.getName() + "<" + subtype + ">";
		} else if ("text".equals(prop.getType())) {
			type = "String";
		} else if ("compressed".equals(prop.getType())) {
			type = "byte[]";
		} else if (!TextUtil.isBlank(prop.getGenerics())) {
			type = String.format("%s<%s>", prop.getType(), prop.getGenerics());
		} else {
			type = prop.getType();
		}
		return type;
	}

	/**
	 * Gets Java counterpart for meta type of collection.
	 *
	 * @param coll collection
	 * @param ctx context
	 * @param key get element or key
	 * @return Java type
	 */
	public static String getType(EntityCollection coll, GenerationContext ctx, boolean key) {
		// The key flag selects both the type and the reference flag of the key. Unlike the
		// property version, "compressed" and generics are not mapped here.
		String type = key ? coll.getKeyType() : coll.getElementType();
		boolean reference = key ? coll.isKeyReference() : coll.isReference();
		String elementType;
		if (ctx.getMetaRegistry().getDictionaries().containsKey(type)) {
			elementType = String.format("%s<%s>", DictionaryReference.class.getName(), type);
		} else if (reference) {
			String subtype = type;
			EntityType ett = ctx.getMetaRegistry().getEntities().get(type);
			// Unknown or abstract element types get the same "? extends" wildcard as reference
			// properties.
			if (ett == null || ett.isAbstract()) {
				subtype = "? extends " + subtype;
			}
			elementType = EntityReference.class.getName() + "<" + subtype + ">";
		} else if ("text".equals(type)) {
			elementType = "String";
		} else {
			elementType = type;
		}
		return elementType;
	}

	/**
	 * Writes @Deprecated annotation for annotated element.
	 *
	 * @param meta meta element
	 * @param writer writer
	 * @throws IOException if any error occurs
	 */
	public static void maybeDeprecated(BaseMetaElement meta, JavaWriter writer) throws IOException {
		if (meta.isDeprecated()) {
			writer.code("@Deprecated");
		}
	}

	/**
	 * Generates name of validation context.
	 *
	 * @param mainClassId main class ID
	 * @return name of validation context
	 */
	public static String genValidationContextClassName(String mainClassId) {
		return GenUtil.getSimpleClassName(mainClassId) + "ValidationContext";
	}

	/**
	 * Tests if entity type is validatable.
	 *
	 * @param type entity type
	 * @param ctx context
	 * @return validatable or not
	 */
	public static boolean isValidatable(EntityType type, GenerationContext ctx) {
		// A type is validatable if it or any ancestor is. An extends ID missing from the registry
		// ends the search with false.
		if (type.isValidatable()) {
			return true;
		}
		if (type.getExtendsId() == null) {
			return false;
		}
		EntityType parent = getEntityType(ctx, type.getExtendsId());
		if (parent == null) {
			return false;
		}
		return isValidatable(parent, ctx);
	}

	/**
	 * Gets entity type by ID
	 *
	 * @param ctx context
	 * @param id entity type ID
	 * @return entity type
	 */
	public static EntityType getEntityType(GenerationContext ctx, String id) {
		return ctx.getMetaRegistry().getEntities().get(id);
	}

	/**
	 * Tests if type is a nested reference
	 *
	 * @param type type
	 * @return nested reference or not
	 */
	public static boolean isNestedEntityReferenceType(String type) {
		// A null type counts as not nested.
		return type != null && type.contains("||");
	}

	/**
	 * Gets nested entity reference types
	 *
	 * @param type type
	 * @return parent and nested entity types
	 */
	public static MiscUtil.Pair<String, String> getNestedEntityReferenceTypes(String type) {
		// Splits at the first "||", so "A||B||C" gives ("A", "B||C"). The type must contain "||"
		// (see isNestedEntityReferenceType); without it, substring throws
		// StringIndexOutOfBoundsException.
		int index = type.indexOf("||");
		String mainType = type.substring(0, index);
		String nestedType = type.substring(index + 2);
		return new MiscUtil.Pair<>(mainType, nestedType);
	}

	/**
	 * Check if entity type is root.
	 *
	 * @param ctx context
	 * @param type type
	 * @return root or not
	 */
	static boolean isRoot(GenerationContext ctx, EntityType type) {
		// A type is root if it or any ancestor is. An extends ID missing from the registry ends
		// the search with false.
		if (type.isRoot()) {
			return true;
		}
		if (type.getExtendsId() == null) {
			return false;
		}
		EntityType parent = ctx.getMetaRegistry().getEntities().get(type.getExtendsId());
		if (parent == null) {
			return false;
		}
		return isRoot(ctx, parent);
	}

	static void generateTypeDoc(JavaWriter writer, GenerationContext ctx, BaseType type, String typeName) throws IOException {
		StringBuilder buf = new StringBuilder();
		buf.append(typeName).append(" generated from metadata.\n");
		buf.append("<dl>\n");
		buf.append("<dt>ID</dt><dd>").append(type.getId()).append("</dd>\n");
		buf.append("<dt>sources</dt><dd>").
				append(type.getSources().stream().map(url -> {
					String result = url.toExternalForm();
					int p = result.indexOf("plugins/");
					return p == -1 ? result : result.substring(p);
				}).collect(Collectors.joining("<br>\n"))).
				append("</dd>\n");
		buf.append("</dl>");
		// The parameters table is written only when the type has parameters.
		if (!type.getParameters().isEmpty()) {
			buf.append("\nParameters:\n");
			buf.append("<table border=1 cellspacing=0 cellpadding=5>\n");
			buf.append("<tr><th>Name</th><th>Value</th></tr>\n");
			for (Map.Entry<String, String> entry : type.getParameters().entrySet()) {
				buf.append("<tr><td>").append(entry.getKey()).append("</td><td>").append(entry.getValue()).append("</td></tr>\n");
			}
			buf.append("</table>");
		}
		writer.doc(buf.toString());
	}

	private ModelCodeGenHelper() {
	}
}
