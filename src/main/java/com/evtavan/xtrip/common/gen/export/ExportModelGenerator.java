/*
 * Generates one Java class per exported entity type that passes the context's exchange type
 * filter, each extending BaseEntityExport. A single JavaWriter is shared across entities, and each
 * entity's output runs from beginCompilationUnit to endCompilationUnit. In between come the type
 * doc, a field with accessors for every property and collection, and getValue/setValue methods
 * that pick a member by ID. Every beginBlock must be matched by an endBlock in the same order, or
 * the generated source is malformed.
 */
package com.evtavan.xtrip.common.gen.export;

import com.evtavan.xtrip.common.gen.CodeGen;
import com.evtavan.xtrip.common.gen.GenUtil;
import com.evtavan.xtrip.common.gen.GenerationContext;
import com.evtavan.xtrip.common.gen.JavaWriter;
import com.evtavan.xtrip.common.meta.export.BaseExportedElementType;
import com.evtavan.xtrip.common.meta.export.ExportedCollectionType;
import com.evtavan.xtrip.common.meta.export.ExportedEntityType;
import com.evtavan.xtrip.common.meta.export.ExportedObjectsMetadataHelper;
import com.evtavan.xtrip.common.meta.export.ExportedPropertyType;
import com.evtavan.xtrip.common.model.export.BaseEntityExport;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generation of exchange format model classes.
 */
public class ExportModelGenerator implements CodeGen {

	private final Logger log = LoggerFactory.getLogger(getClass());

	@Override
	public void generate(GenerationContext ctx) throws Exception {
		JavaWriter writer = new JavaWriter();
		// Entities the filter rejects produce no class at all.
		for (ExportedEntityType ett : ctx.getExportMetaRegistry().getEntities().values()) {
			if (!ctx.getExchangeTypeFilter().accept(ett)) {
				continue;
			}
			generateEntity(writer, ctx, ett);
		}
	}

	/**
	 * The sources are rendered as an HTML definition list. Each URL is cut to start at "plugins/"
	 * when that text occurs, so "file:/x/plugins/a/m.xml" becomes "plugins/a/m.xml". An empty
	 * source list gives an empty dd element.
	 */
	static void generateTypeDoc(JavaWriter writer, GenerationContext ctx, BaseExportedElementType type, String typeName) throws IOException {
		List<URL> sources = ctx.getExportMetaRegistry().getSources(type);
		StringBuilder buf = new StringBuilder();
		buf.append(typeName).append(" generated from metadata.\n");
		buf.append("<dl>\n");
		buf.append("<dt>ID</dt><dd>").append(type.getId()).append("</dd>\n");
		buf.append("<dt>sources</dt><dd>").
				append(sources.stream().map(url -> {
					String result = url.toExternalForm();
					int p = result.indexOf("plugins/");
					return p == -1 ? result : result.substring(p);
				}).collect(Collectors.joining("<br>\n"))).
				append("</dd>\n");
		buf.append("</dl>");
		writer.doc(buf.toString());
	}

	private void generateEntity(JavaWriter writer, GenerationContext ctx, ExportedEntityType ett) throws Exception {
		log.debug("generating entity "+ett.getId());
		// The entity ID is used both as the compilation unit name and, through getSimpleClassName,
		// as the class name.
		writer.beginCompilationUnit(ctx.getOutFolder(), ett.getId());

		generateTypeDoc(writer, ctx, ett, "Entity");

		String extendsId = BaseEntityExport.class.getName();
		writer.beginBlock("public class %s extends %s", GenUtil.getSimpleClassName(ett.getId()), extendsId);
		writer.blank();

		//declare properties
		writer.comment("BEGIN properties");
		for (ExportedPropertyType prop : ett.getProperties().values()) {
			generateAccessors(writer, prop, ett, ctx);
		}
		writer.comment("END properties");

		//declare collections
		writer.blank();
		writer.comment("BEGIN collections");
		for (ExportedCollectionType coll : ett.getCollections().values()) {
			generateAccessors(writer, coll, ett, ctx);
		}
		writer.comment("END collections");

		writer.blank();
		writer.comment("implement com.evtavan.xtrip.common.meta.Introspectable");

		//declares getValue method
		writer.blank();
		// Each member gets its own if-block that returns the field. Any ID that no block matches
		// falls through to super.getValue.
		writer.beginBlock("public Object getValue(final String memberId)", ett.getId());
		writer.comment("BEGIN properties");
		for (BaseExportedElementType prop : ett.getProperties().values()) {
			String propertyName = ExportedObjectsMetadataHelper.getPropertyName(prop.getId());
			// When the derived property name equals the ID, a single equals test is emitted.
			// Otherwise callers may pass either the raw ID or the property name.
			if (propertyName.equals(prop.getId())) {
				writer.beginBlock("if (\"%s\".equals(memberId))", prop.getId());
			} else {
				writer.beginBlock("if (\"%s\".equals(memberId) || \"%s\".equals(memberId))", prop.getId(), propertyName);
			}
			// The returned field is the name derived from the ID, matching the field declared by
			// generateAccessors.
			writer.code("return this.%s;", ExportedObjectsMetadataHelper.getPropertyName(prop.getId()));
			writer.endBlock();
		}
		writer.comment("END properties");
		writer.blank();
		writer.comment("BEGIN collections");
		// Collections use the same two-name matching and return the live list field.
		for (ExportedCollectionType prop : ett.getCollections().values()) {
			String propertyName = ExportedObjectsMetadataHelper.getPropertyName(prop.getId());
			if (propertyName.equals(prop.getId())) {
				writer.beginBlock("if (\"%s\".equals(memberId))", prop.getId());
			} else {
				writer.beginBlock("if (\"%s\".equals(memberId) || \"%s\".equals(memberId))", prop.getId(), propertyName);
			}
			writer.code("return this.%s;", propertyName);
			writer.endBlock();
		}
		writer.comment("END collections");
		// This line is reached only when no branch above returned.
		writer.code("return super.getValue(memberId);");
		writer.endBlock();

		//declares setValue method
		writer.beginBlock("public void setValue(final String memberId, Object value)", ett.getId());
		writer.comment("BEGIN properties");
		// Only scalar properties are assignable here. Collection fields are declared final, so a
		// collection ID falls through to super.setValue.
		for (ExportedPropertyType prop : ett.getProperties().values()) {
			String propertyName = ExportedObjectsMetadataHelper.getPropertyName(prop.getId());
			if (propertyName.equals(prop.getId())) {
				writer.beginBlock("if (\"%s\".equals(memberId))", prop.getId());
			} else {
				writer.beginBlock("if (\"%s\".equals(memberId) || \"%s\".equals(memberId))", prop.getId(), propertyName);
			}
			// The generated cast uses the property's value type. A value of another type makes the
			// generated code throw ClassCastException at run time.
			writer.code("this.%s = (%s) value;", ExportedObjectsMetadataHelper.getPropertyName(prop.getId()),
					ExportedObjectsMetadataHelper.getValueType(prop));
			// This return keeps a matched member from also being passed to super.setValue.
			writer.code("return;");
			writer.endBlock();
		}
		writer.comment("END properties");
		writer.code("super.setValue(memberId, value);");
		writer.endBlock();

		// This closes the class block, which must happen before endCompilationUnit.
		writer.endBlock();
		writer.endCompilationUnit();
	}


	/**
	 * Generates collection accessors.
	 *
	 * @param writer writer
	 * @param coll collection
	 * @param ett enclosing entity
	 * @param ctx context
	 * @throws Exception if any error occurs
	 */
	public static void generateAccessors(JavaWriter writer, ExportedCollectionType coll, ExportedEntityType ett, GenerationContext ctx) throws Exception {
		// The element type is resolved through the export registry, so it can depend on other
		// registered types.
		String valueType = ExportedObjectsMetadataHelper.getValueType(coll, ctx.getExportMetaRegistry());
		String propertyName = ExportedObjectsMetadataHelper.getPropertyName(coll.getId());
		// The list is created eagerly and never replaced. Only a getter is generated, so callers
		// change the contents through the returned list.
		writer.code("private final %s<%s> %s = new %s<%s>();", List.class.getName(), valueType, propertyName, ArrayList.class.getName(), valueType);

		writer.blank();
		writer.beginBlock("public %s<%s> get%s()", List.class.getName(), valueType, GenUtil.capitalize(propertyName));
		writer.code("return %s;", propertyName);
		writer.endBlock();
	}

	static void generateAccessors(JavaWriter writer, ExportedPropertyType prop, ExportedEntityType ett, GenerationContext ctx) throws Exception {
		// A property's value type is resolved from the property alone, without the registry.
		String valueType = ExportedObjectsMetadataHelper.getValueType(prop);
		String propertyName = ExportedObjectsMetadataHelper.getPropertyName(prop.getId());
		writer.code("private %s %s;", valueType, propertyName, valueType);

		writer.blank();
		// boolean properties are not detected, so a get-accessor is always generated
		boolean booleanProperty = false;
		if (booleanProperty) {
			writer.beginBlock("public boolean is%s()", GenUtil.capitalize(propertyName));
		} else {
			writer.beginBlock("public %s get%s()", valueType, GenUtil.capitalize(propertyName));
		}
		writer.code("return %s;", propertyName);
		writer.endBlock();

		writer.blank();
		// The setter name and parameter type follow the same capitalized property name and value
		// type as the getter.
		writer.beginBlock("public void set%s(final %s value)", GenUtil.capitalize(propertyName), valueType);
		writer.code("this.%s = value;", propertyName);
		writer.endBlock();
	}
}
