/*
 * Turns the types in the shared meta registry into Java source files: enums, validation-message
 * factories, dictionaries and their reference classes, interfaces, entities, and indexes with
 * instrumented subclasses. generate walks each registry map in a fixed order and skips any type
 * the context's type filter rejects. For each kept type it calls one private generator. All
 * generators share one JavaWriter, and each one opens and closes its own compilation unit on it,
 * so they run one after another and never nest. Property and collection members are written
 * through PropertyGenerator and CollectionGenerator. The private helpers at the end emit the
 * shared bits of the getValue and setValue bodies.
 */
package com.evtavan.xtrip.common.gen.model;

import com.evtavan.xtrip.common.gen.CodeGen;
import com.evtavan.xtrip.common.gen.GenUtil;
import com.evtavan.xtrip.common.gen.GenerationContext;
import com.evtavan.xtrip.common.gen.JavaWriter;
import com.evtavan.xtrip.common.l10n.model.LocaleString;
import com.evtavan.xtrip.common.meta.BaseProperty;
import com.evtavan.xtrip.common.meta.BaseReferenceProperty;
import com.evtavan.xtrip.common.meta.DictionaryProperty;
import com.evtavan.xtrip.common.meta.DictionaryType;
import com.evtavan.xtrip.common.meta.EntityCollection;
import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.EnumItem;
import com.evtavan.xtrip.common.meta.EnumType;
import com.evtavan.xtrip.common.meta.IndexCollection;
import com.evtavan.xtrip.common.meta.IndexProperty;
import com.evtavan.xtrip.common.meta.IndexType;
import com.evtavan.xtrip.common.meta.InterfaceType;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.MetaRegistryHelper;
import com.evtavan.xtrip.common.meta.Property;
import com.evtavan.xtrip.common.meta.ValidationMessageItem;
import com.evtavan.xtrip.common.meta.ValidationMessagesType;
import com.evtavan.xtrip.common.meta.reflection.MetaReflectionHelper;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityIndex;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.Validatable;
import com.evtavan.xtrip.common.model.ValidationContext;
import com.evtavan.xtrip.common.model.dict.BaseDictionary;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.model.validation.ValidationMessage;
import com.evtavan.xtrip.common.model.validation.ValidationMessagesFactory;
import com.evtavan.xtrip.common.usage.IndexUsageHandler;
import com.evtavan.xtrip.common.util.Identity;
import com.evtavan.xtrip.common.util.InvocationContext;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XReference;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class ModelCodeGen implements CodeGen {

	/**
	 * The logger is taken from getClass(), so a subclass logs under its own class name; it is used
	 * only for the debug line at the start of each generator.
	 */
	private final transient Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Fully qualified name of LocaleString; generated enums are made to implement it and to
	 * provide toString(Locale).
	 */
	private static final String LOCALE_STRING_INTERFACE = LocaleString.class.getName();

	@Override
	public void generate(GenerationContext ctx) throws Exception {
		JavaWriter writer = new JavaWriter();
		for (EnumType enm : ctx.getMetaRegistry().getEnums().values()) {
			if (!ctx.getTypeFilter().accept(enm)) {
				continue;
			}
			generateEnum(writer, ctx, enm);
		}
		for (ValidationMessagesType vmt : ctx.getMetaRegistry().getValidationMessages().values()) {
			if (!ctx.getTypeFilter().accept(vmt)) {
				continue;
			}
			generateValidationMessages(writer, ctx, vmt);
		}
		for (DictionaryType dict : ctx.getMetaRegistry().getDictionaries().values()) {
			if (!ctx.getTypeFilter().accept(dict)) {
				continue;
			}
			generateDictionary(writer, ctx, dict);
			// References are made only for concrete dictionaries; generateDictionary emits
			// toReference() under the same test, so the XxxReference class it names exists
			// whenever that method is emitted.
			if (!dict.isAbstract()) {
				generateDictionaryReference(writer, ctx, dict);
			}
		}
		for (InterfaceType intrf : ctx.getMetaRegistry().getInterfaces().values()) {
			if (!ctx.getTypeFilter().accept(intrf)) {
				continue;
			}
			generateInterface(writer, ctx, intrf);
		}
		for (EntityType ett : ctx.getMetaRegistry().getEntities().values()) {
			if (!ctx.getTypeFilter().accept(ett)) {
				continue;
			}
			generateEntity(writer, ctx, ett);
		}
		for (IndexType idx : ctx.getMetaRegistry().getIndexes().values()) {
			if (!ctx.getTypeFilter().accept(idx)) {
				continue;
			}
			// Each index yields two units: the plain index class, then Instrumented<Name>, which
			// extends it and must come second.
			generateIndex(writer, ctx, idx);
			generateInstrumentedIndex(writer, ctx, idx);
		}
	}

	private void generateEnum(JavaWriter writer, GenerationContext ctx, EnumType enm) throws IOException {
		log.debug("generating enum " + enm.getId());
		writer.beginCompilationUnit(ctx.getOutFolder(), enm.getId());
		ModelCodeGenHelper.generateTypeDoc(writer, ctx, enm, "Enum");
		if (enm.isDeprecated()) {
			writer.code("@Deprecated");
		}
		// Builds the implements clause. LocaleString is added first unless the meta type already
		// lists it, so the clause is never empty. For example, interfaces [x.A] give "implements
		// ...LocaleString, x.A", and [] gives "implements ...LocaleString".
		StringBuilder impl = new StringBuilder();
		List<String> interfaces = enm.getInterfaces();
		if (!interfaces.contains(LOCALE_STRING_INTERFACE)) {
			impl.append(LOCALE_STRING_INTERFACE);
		}
		for (String itf : interfaces) {
			if (impl.length() > 0) {
				impl.append(", ");
			}
			impl.append(itf);
		}
		if (impl.length() > 0) {
			impl.insert(0, "implements ");
		}
		writer.beginBlock("public enum %s %s", GenUtil.getSimpleClassName(enm.getId()), impl);
		writer.comment("BEGIN items");
		// One-based counter, compared with the item count, so that the last item ends with ";" and
		// the others with ",". With three items the first two get "," and the third ";".
		int i = 1;
		for (EnumItem item : enm.getItems().values()) {
			// An item with a code fragment becomes a constant with a class body, "ID {", the
			// fragment, then "}" plus the separator; otherwise only "ID" plus the separator is
			// written.
			if (TextUtil.nonBlank(item.getCodeFragment())) {
				writer.code("%s {", item.getId());
				writer.code(item.getCodeFragment());
				writer.code("}%s", ((i++ == enm.getItems().size()) ? ";" : ","));
			} else {
				writer.code("%s%s", item.getId(), ((i++ == enm.getItems().size()) ? ";" : ","));
			}
		}
		// With no items, a lone ";" is still needed so that the code fragments and methods after
		// it form a legal enum body.
		if (enm.getItems().values().isEmpty()) {
			writer.code(";");
		}
		writer.comment("END items");
		writer.comment("BEGIN code fragments");
		for (String codeFragment : enm.getCodeFragments("model")) {
			writer.code(codeFragment);
			writer.blank();
		}
		writer.comment("END code fragments");
		// The emitted method fetches the EnumType by this enum's id from MetaRegistry.get() at run
		// time. It falls back to name() when the type or item is missing, and uses the default
		// display name when locale is null.
		writer.beginBlock("public String toString(final java.util.Locale locale)");
		writer.code("%s et = %s.get().getEnums().get(\"%s\");", EnumType.class.getName(), MetaRegistry.class.getName(),
				enm.getId());
		writer.beginBlock("if (et == null)");
		writer.code("return name();");
		writer.endBlock();
		writer.code("%s ei = et.getItems().get(name());", EnumItem.class.getName());
		writer.code("return (ei == null) ? name() : (locale == null) ? ei.getDisplayName() : ei.getDisplayName(locale);");
		writer.endBlock();
		writer.blank();
		// The emitted no-argument toString delegates with a null locale, so it returns the default
		// display name.
		writer.beginBlock("public String toString()");
		writer.code("return this.toString(null);");
		writer.endBlock();
		writer.endBlock();
		writer.endCompilationUnit();
	}

	/**
	 * Writes a final class extending ValidationMessagesFactory, with one static getter per message
	 * item and a private constructor so it is never instantiated.
	 */
	private void generateValidationMessages(JavaWriter writer, GenerationContext ctx, ValidationMessagesType vmt) throws IOException {
		log.debug("generating validation messages " + vmt.getId());
		writer.beginCompilationUnit(ctx.getOutFolder(), vmt.getId());
		ModelCodeGenHelper.generateTypeDoc(writer, ctx, vmt, "Validation messages");
		if (vmt.isDeprecated()) {
			writer.code("@Deprecated");
		}
		writer.beginBlock("public final class %s extends %s", GenUtil.getSimpleClassName(vmt.getId()), ValidationMessagesFactory.class.getName());
		for (ValidationMessageItem item : vmt.getMessages().values()) {
			String spec = "";
			String args = "";
			// For each parameter, the method signature gets "Type name" and the call arguments get
			// ", name". For parameters {min:int, max:int}, spec becomes "int min, int max", args
			// becomes ", min, max", and the body is return getMessage("typeId", "itemId", min,
			// max).
			for (Map.Entry<String, String> entry : item.getParameters().entrySet()) {
				if (spec.length() > 0) {
					spec += ", ";
				}
				// The parameter value is a meta type id, turned into a Java type by getJavaType;
				// the order follows the parameter map's iteration order.
				spec += ModelCodeGenHelper.getJavaType(entry.getValue(), ctx) + ' ' + entry.getKey();
				args += ", " + entry.getKey();
			}
			if (item.isDeprecated()) {
				writer.code("@Deprecated");
			}
			// The getter name is "get" plus the capitalized item id, so item "tooLong" yields
			// getTooLong(...).
			writer.beginBlock("public static %s get%s(%s)", ValidationMessage.class.getName(), GenUtil.capitalize(item.getId()), spec);
			writer.code("return getMessage(\"%s\", \"%s\"%s);", vmt.getId(), item.getId(), args);
			writer.endBlock();
		}
		writer.beginBlock("private %s()", GenUtil.getSimpleClassName(vmt.getId()));
		writer.comment("no-op");
		writer.endBlock();
		writer.endBlock();
		writer.endCompilationUnit();
	}

	/**
	 * Writes the dictionary class. It has constructors, a Property enum, accessors,
	 * getValue/setValue by member id, XML serialization guarded by InvocationContext, copyFrom
	 * and, for concrete dictionaries, toReference(). The member loops in each section all iterate
	 * the same property and collection maps.
	 */
	private void generateDictionary(JavaWriter writer, GenerationContext ctx, DictionaryType dict) throws Exception {
		log.debug("generating dictionary " + dict.getId());
		writer.beginCompilationUnit(ctx.getOutFolder(), dict.getId());
		ModelCodeGenHelper.generateTypeDoc(writer, ctx, dict, "Dictionary");
		String baseName = GenUtil.getSimpleClassName(dict.getId());
		String modifier = "";
		if (dict.isAbstract()) {
			modifier += "abstract";
		}
		String extendsId = dict.getExtendsId();
		// Dictionaries with no parent extend BaseDictionary directly.
		if (TextUtil.isBlank(extendsId)) {
			extendsId = BaseDictionary.class.getName();
		}
		StringBuilder impl = new StringBuilder();
		for (String itf : dict.getInterfaces()) {
			if (impl.length() > 0) {
				impl.append(", ");
			}
			impl.append(itf);
		}
		if (impl.length() > 0) {
			impl.insert(0, "implements ");
		}
		if (dict.isDeprecated()) {
			writer.code("@Deprecated");
		}
		writer.beginBlock("public %s class %s extends %s %s", modifier, GenUtil.getSimpleClassName(dict.getId()), extendsId, impl);
		// The serial version UID is computed from the id together with the property and collection
		// maps, so adding or removing a member changes the emitted value.
		writer.code("private static final long serialVersionUID = %sL;",
				GenUtil.generateSerialVersionUID(dict.getId(), dict.getProperties(), dict.getCollections()));
		writer.blank();
		writer.comment("BEGIN factory support");
		writer.beginBlock("public %s()", GenUtil.getSimpleClassName(dict.getId()));
		writer.code("super();");
		writer.endBlock();
		writer.beginBlock("public %s(final String uid)", GenUtil.getSimpleClassName(dict.getId()));
		writer.code("super(uid);");
		writer.endBlock();
		// Only concrete dictionaries get the newInstance(uid) factory, since an abstract class
		// cannot be instantiated.
		if (!dict.isAbstract()) {
			writer.beginBlock("public %s newInstance(final String uid)", BaseEntity.class.getName());
			writer.code("return new %s(uid);", GenUtil.getSimpleClassName(dict.getId()));
			writer.endBlock();
		}
		writer.comment("END factory support");
		// The nested Property enum lists properties first, then collections; each constant gets a
		// trailing comma.
		writer.beginBlock("public static enum Property");
		writer.comment("properties");
		for (DictionaryProperty prop : dict.getProperties().values()) {
			writer.code("%s,", prop.getId());
		}
		writer.comment("collections");
		for (EntityCollection coll : dict.getCollections().values()) {
			writer.code("%s,", coll.getId());
		}
		writer.endBlock();
		writer.comment("BEGIN properties");
		for (DictionaryProperty prop : dict.getProperties().values()) {
			PropertyGenerator.generateAccessors(writer, prop, dict, ctx);
		}
		writer.comment("END properties");
		writer.comment("BEGIN collections");
		for (EntityCollection coll : dict.getCollections().values()) {
			CollectionGenerator.generateAccessors(writer, coll, dict, ctx);
		}
		writer.comment("END collections");
		writer.comment("BEGIN code fragments");
		for (String codeFragment : dict.getCodeFragments("model")) {
			writer.code(codeFragment);
			writer.blank();
		}
		writer.comment("END code fragments");
		// The emitted getValue switches on the member id. Each case returns the field, boxed
		// through valueOf when it is a primitive. Unknown ids fall to super.getValue, so inherited
		// members still resolve.
		writer.beginBlock("public Object getValue(final String memberId)", dict.getId());
		writer.beginBlock("switch (memberId)");
		writer.comment("BEGIN properties");
		for (DictionaryProperty prop : dict.getProperties().values()) {
			writer.beginBlock("case \"%s\":", prop.getId());
			// When the helper writes the boxed return it returns true, and the plain return must
			// not be written as well.
			if (!handlePrimitiveWrappingInIntrospectable(writer, prop)) {
				writer.code("return this.%s;", prop.getId());
			}
			writer.endBlock();
		}
		writer.comment("END properties");
		writer.comment("BEGIN collections");
		for (EntityCollection coll : dict.getCollections().values()) {
			writer.beginBlock("case \"%s\":", coll.getId());
			writer.code("return this.%s;", coll.getId());
			writer.endBlock();
			// A nullable collection also has a flag field whose name comes from
			// getNullableCollectionPropName, and it gets its own case so that getValue can read
			// it.
			if (coll.isNullable()) {
				String propName = MetaRegistryHelper.getNullableCollectionPropName(coll.getId());
				writer.beginBlock("case \"%s\":", propName);
				writer.code("return this.%s;", propName);
				writer.endBlock();
			}
		}
		writer.comment("END collections");
		writer.beginBlock("default:");
		writer.code("return super.getValue(memberId);");
		writer.endBlock();
		writer.endBlock();
		writer.endBlock();
		// The emitted setValue casts the value to the property's introspection type. A wrong type
		// therefore fails with ClassCastException at run time, and unknown ids go to
		// super.setValue.
		writer.beginBlock("public void setValue(final String memberId, Object value)");
		writer.beginBlock("switch (memberId)");
		writer.comment("BEGIN properties");
		for (DictionaryProperty prop : dict.getProperties().values()) {
			// Historical and periodical properties get no case here, so setting them by id falls
			// through to super.setValue.
			if (prop.isHistorical() || prop.isPeriodical()) {
				continue;
			}
			writer.beginBlock("case \"%s\":", prop.getId());
			writer.code("this.%s = (%s) value;", prop.getId(), MetaReflectionHelper.getTypeForIntrospection(prop, ctx.getMetaRegistry()));
			writer.code("return;");
			writer.endBlock();
		}
		writer.comment("END properties");
		writer.comment("BEGIN collections");
		// Collections themselves cannot be set by id; only the Boolean flag of a nullable
		// collection gets a case.
		for (EntityCollection coll : dict.getCollections().values()) {
			if (coll.isNullable()) {
				String propName = MetaRegistryHelper.getNullableCollectionPropName(coll.getId());
				writer.beginBlock("case \"%s\":", propName);
				writer.code("this.%s = (Boolean) value;", propName);
				writer.code("return;");
				writer.endBlock();
			}
		}
		writer.comment("END collections");
		writer.beginBlock("default:");
		writer.code("super.setValue(memberId, value);");
		writer.endBlock();
		writer.endBlock();
		writer.endBlock();
		writer.comment("BEGIN %s implementation", XSerializable.class.getName());
		writer.code("@Override");
		writer.beginBlock("public void fromXML(final %s elm) throws Exception", Element.class.getName());
		// The emitted code enters the "entityDeserialize" invocation context and keeps its boolean
		// result. The finally block calls exit only when enter returned true, so the context is
		// left exactly once, even if reading throws.
		writer.code("boolean doExit = %s.get(\"entityDeserialize\").enter(this);", InvocationContext.class.getName());
		writer.beginBlock("try");
		// Renamer code is written to work on elm before super.fromXML and the member readers run
		// in this dictionary version.
		ModelCodeGenHelper.generatePropertyRenamerCode(writer, dict.getPropertiesRenamers(), "elm");
		writer.code("super.fromXML(elm);");
		for (DictionaryProperty prop : dict.getProperties().values()) {
			PropertyGenerator.generateFromXML(writer, prop, dict, ctx);
		}
		for (EntityCollection coll : dict.getCollections().values()) {
			CollectionGenerator.generateFromXML(writer, coll, dict, ctx);
		}
		writer.restartBlock("finally");
		writer.beginBlock("if (doExit)");
		writer.code("%s.get(\"entityDeserialize\").exit();", InvocationContext.class.getName());
		writer.endBlock();
		writer.endBlock();
		writer.endBlock();
		writer.code("@Override");
		writer.beginBlock("public void toXML(final %s elm) throws Exception", Element.class.getName());
		writer.code("boolean doExit = %s.get(\"entitySerialize\").enter(this);", InvocationContext.class.getName());
		writer.beginBlock("try");
		writer.code("super.toXML(elm);");
		for (DictionaryProperty prop : dict.getProperties().values()) {
			PropertyGenerator.generateToXML(writer, prop, dict, ctx);
		}
		for (EntityCollection coll : dict.getCollections().values()) {
			CollectionGenerator.generateToXML(writer, coll, dict, ctx);
		}
		writer.restartBlock("finally");
		writer.beginBlock("if (doExit)");
		writer.code("%s.get(\"entitySerialize\").exit();", InvocationContext.class.getName());
		writer.endBlock();
		writer.endBlock();
		writer.endBlock();
		writer.comment("END %s implementation", XSerializable.class.getName());
		writer.blank();
		writer.comment("BEGIN %s implementation", BaseEntity.class.getName());
		writer.code("@Override");
		// Streaming reads are not supported by generated dictionaries: the emitted readXMLElement
		// always throws UnsupportedOperationException.
		writer.beginBlock("protected boolean readXMLElement(final %s reader) throws Exception", XMLStreamReader.class.getName());
		writer.code("throw new UnsupportedOperationException();");
		writer.endBlock();
		writer.code("@Override");
		// Streaming writes are supported and use the same "entitySerialize" enter/exit guard as
		// toXML, with the superclass writing its elements first.
		writer.beginBlock("protected void writeXMLElements(final %s writer) throws Exception", XMLStreamWriter.class.getName());
		writer.code("boolean doExit = %s.get(\"entitySerialize\").enter(this);", InvocationContext.class.getName());
		writer.beginBlock("try");
		writer.code("super.writeXMLElements(writer);");
		for (DictionaryProperty prop : dict.getProperties().values()) {
			PropertyGenerator.generateWriteXMLElements(writer, prop, dict, ctx);
		}
		for (EntityCollection coll : dict.getCollections().values()) {
			CollectionGenerator.generateWriteXMLElements(writer, coll, dict, ctx);
		}
		writer.restartBlock("finally");
		writer.beginBlock("if (doExit)");
		writer.code("%s.get(\"entitySerialize\").exit();", InvocationContext.class.getName());
		writer.endBlock();
		writer.endBlock();
		writer.endBlock();
		writer.code("@Override");
		// The emitted copyFrom first lets the superclass copy its members. Members of this type
		// are copied only when the source is an instance of this dictionary class, so another
		// BaseEntity gets just the inherited part.
		writer.beginBlock("public void copyFrom(final %s sourceEntity, final boolean newUids, final %s<String, String> uids) throws Exception",
				BaseEntity.class.getName(), Map.class.getName());
		writer.code("super.copyFrom(sourceEntity, newUids, uids);");
		writer.beginBlock("if (sourceEntity instanceof %s)", dict.getId());
		writer.code("%s source = (%1$s) sourceEntity;", dict.getId());
		for (DictionaryProperty prop : dict.getProperties().values()) {
			PropertyGenerator.generateCopyFrom(writer, prop, dict, ctx);
		}
		for (EntityCollection coll : dict.getCollections().values()) {
			CollectionGenerator.generateCopyFrom(writer, coll, dict, ctx);
		}
		writer.endBlock();
		writer.endBlock();
		writer.comment("END %s implementation", BaseEntity.class.getName());
		writer.blank();
		// toReference is only written for concrete dictionaries, which are the ones generate also
		// makes a Reference class for.
		if (!dict.isAbstract()) {
			writer.beginBlock("public %sReference toReference()", baseName);
			writer.code("return new %sReference(this);", baseName);
			writer.endBlock();
		}
		writer.endBlock();
		writer.endCompilationUnit();
	}

	/**
	 * Writes <Dict>Reference, a DictionaryReference typed to the dictionary, with constructors
	 * taking a code, a code and caption, the dictionary itself, or nothing, and getType()
	 * returning the dictionary class.
	 */
	private void generateDictionaryReference(JavaWriter writer, GenerationContext ctx, DictionaryType dict) throws Exception {
		log.debug("generating reference to dictionary " + dict.getId());
		writer.beginCompilationUnit(ctx.getOutFolder(), dict.getId() + "Reference");
		ModelCodeGenHelper.generateTypeDoc(writer, ctx, dict, "Dictionary reference");
		if (dict.isDeprecated()) {
			writer.code("@Deprecated");
		}
		String baseName = GenUtil.getSimpleClassName(dict.getId());
		writer.beginBlock("public class %sReference extends %s<%1$s>", baseName, DictionaryReference.class.getName());
		// The reference has no members of its own, so empty maps are passed and the UID depends
		// only on the reference class name.
		writer.code("private static final long serialVersionUID = %sL;",
				GenUtil.generateSerialVersionUID(dict.getId() + "Reference", new HashMap(), new HashMap()));
		writer.blank();
		writer.beginBlock("public %sReference(final String code)", baseName);
		writer.code("super(code);");
		writer.endBlock();
		writer.beginBlock("public %sReference(final String code, final String caption)", baseName);
		writer.code("super(code, caption);");
		writer.endBlock();
		writer.beginBlock("public %sReference(final %1$s dict)", baseName);
		writer.code("super(dict);");
		writer.endBlock();
		writer.beginBlock("public %sReference()", baseName);
		writer.code("super();");
		writer.endBlock();
		writer.code("@Override");
		writer.beginBlock("public Class<%s> getType()", baseName);
		writer.code("return %s.class;", baseName);
		writer.endBlock();
		writer.endBlock();
		writer.endCompilationUnit();
	}

	/**
	 * Writes an interface with one getter per property and collection, then the model code
	 * fragments; the listed interfaces become its extends clause.
	 */
	private void generateInterface(JavaWriter writer, GenerationContext ctx, InterfaceType intrf) throws Exception {
		log.debug("generating interface " + intrf.getId());
		writer.beginCompilationUnit(ctx.getOutFolder(), intrf.getId());
		ModelCodeGenHelper.generateTypeDoc(writer, ctx, intrf, "Interface");
		StringBuilder impl = new StringBuilder();
		for (String itf : intrf.getInterfaces()) {
			if (impl.length() > 0) {
				impl.append(", ");
			}
			impl.append(itf);
		}
		if (impl.length() > 0) {
			impl.insert(0, "extends ");
		}
		if (intrf.isDeprecated()) {
			writer.code("@Deprecated");
		}
		writer.beginBlock("public interface %s %s", GenUtil.getSimpleClassName(intrf.getId()), impl);
		writer.blank();
		writer.comment("BEGIN properties");
		for (Property prop : intrf.getProperties().values()) {
			if (prop.isDeprecated()) {
				writer.code("@Deprecated");
			}
			String type = ModelCodeGenHelper.getType(prop, ctx);
			// Only a property whose resolved type is exactly "boolean" gets an isX() getter; every
			// other type, including Boolean, gets getX().
			if ("boolean".equals(type)) {
				writer.code("%s is%s();", type, GenUtil.capitalize(prop.getId()));
			} else {
				writer.code("%s get%s();", type, GenUtil.capitalize(prop.getId()));
			}
			writer.blank();
		}
		writer.comment("END properties");
		writer.blank();
		writer.comment("BEGIN collections");
		for (EntityCollection coll : intrf.getCollections().values()) {
			if (coll.isDeprecated()) {
				writer.code("@Deprecated");
			}
			// Both the key and element types are resolved. The key type is used only when the
			// collection type is java.util.Map, which yields Map<K, V>; any other collection type
			// yields Type<E>.
			String keyType = ModelCodeGenHelper.getType(coll, ctx, true);
			String elementType = ModelCodeGenHelper.getType(coll, ctx, false);
			if (Map.class.getName().equals(coll.getType())) {
				writer.code("%s<%s, %s> get%s();", coll.getType(), keyType, elementType, GenUtil.capitalize(coll.getId()));
			} else {
				writer.code("%s<%s> get%s();", coll.getType(), elementType, GenUtil.capitalize(coll.getId()));
			}
			writer.blank();
		}
		writer.comment("END collections");
		writer.blank();
		writer.comment("BEGIN code fragments");
		for (String codeFragment : intrf.getCodeFragments("model")) {
			writer.code(codeFragment);
			writer.blank();
		}
		writer.comment("END code fragments");
		writer.endBlock();
		writer.endCompilationUnit();
	}

	/**
	 * Writes the entity class. It covers accessors, optional validation support, constructors,
	 * getValue/setValue by member id, XML serialization with an identity guard, copyFrom, and for
	 * validatable entities a nested validation context class written just before the class is
	 * closed.
	 */
	private void generateEntity(JavaWriter writer, GenerationContext ctx, EntityType ett) throws Exception {
		log.debug("generating entity " + ett.getId());
		writer.beginCompilationUnit(ctx.getOutFolder(), ett.getId());
		// Root entities, as decided by isRoot, get "<b>Root</b> entity" in their type doc instead
		// of "Entity".
		ModelCodeGenHelper.generateTypeDoc(writer, ctx, ett, (ModelCodeGenHelper.isRoot(ctx, ett) ? "<b>Root</b> entity" : "Entity"));
		String modifier = "";
		if (ett.isAbstract()) {
			// The trailing space is part of the modifier because the class header format has no
			// space between %s and "class".
			modifier += "abstract ";
		}
		String extendsId = ett.getExtendsId();
		if (TextUtil.isBlank(extendsId)) {
			extendsId = BaseEntity.class.getName();
		}
		StringBuilder impl = new StringBuilder();
		for (String itf : ett.getInterfaces()) {
			if (impl.length() > 0) {
				impl.append(", ");
			}
			impl.append(itf);
		}
		// When isValidatable holds, Validatable is appended after the declared interfaces, and
		// later steps add the validationContext field, its getter and the nested context class.
		if (ModelCodeGenHelper.isValidatable(ett, ctx)) {
			if (impl.length() > 0) {
				impl.append(", ");
			}
			impl.append(Validatable.class.getName());
		}
		if (impl.length() > 0) {
			impl.insert(0, "implements ");
		}
		if (ett.isDeprecated()) {
			writer.code("@Deprecated");
		}
		writer.beginBlock("public %sclass %s extends %s %s", modifier, GenUtil.getSimpleClassName(ett.getId()), extendsId, impl);
		writer.code("private static final long serialVersionUID = %sL;",
				GenUtil.generateSerialVersionUID(ett.getId(), ett.getProperties(), ett.getCollections()));
		writer.blank();
		writer.comment("BEGIN properties");
		for (Property prop : ett.getProperties().values()) {
			// An entity property named "uid" would hide BaseEntity's uid, so generation aborts
			// with an exception naming the entity.
			if ("uid".equals(prop.getId())) {
				throw new Exception(String.format("'uid' property in entity %s is hiding the 'uid' property of BaseEntity", ett.getId()));
			}
			PropertyGenerator.generateAccessors(writer, prop, ett, ctx);
		}
		writer.comment("END properties");
		writer.comment("BEGIN collections");
		for (EntityCollection coll : ett.getCollections().values()) {
			CollectionGenerator.generateAccessors(writer, coll, ett, ctx);
		}
		writer.comment("END collections");
		writer.comment("BEGIN code fragments");
		for (String codeFragment : ett.getCodeFragments("model")) {
			writer.code(codeFragment);
			writer.blank();
		}
		writer.comment("END code fragments");
		if (ModelCodeGenHelper.isValidatable(ett, ctx)) {
			String validContextType = ModelCodeGenHelper.genValidationContextClassName(ett.getId());
			String validContextName = "validationContext";
			// The field's type name comes from genValidationContextClassName. The class itself is
			// written by ValidationContextGenerator near the end of this class body.
			writer.code("private final %s %s = new %s();", validContextType, validContextName, validContextType);
			writer.blank();
			// The getter name is "get" plus the capitalized simple name of ValidationContext, so
			// it reads getValidationContext().
			writer.beginBlock("public %s get%s()", validContextType, GenUtil.capitalize(MiscUtil.getSimpleClassName(ValidationContext.class)));
			writer.code("return %s;", validContextName);
			writer.endBlock();
		}
		writer.comment("BEGIN factory support");
		List<String> constructorCodeFragments = ett.getCodeFragments("constructor");
		// Constructor code fragments, when present, replace both default constructors; such
		// fragments must then declare every constructor the class needs, including the uid one
		// that newInstance calls.
		if (constructorCodeFragments.isEmpty()) {
			writer.beginBlock("public %s()", GenUtil.getSimpleClassName(ett.getId()));
			writer.code("super();");
			writer.endBlock();
			writer.beginBlock("public %s(final String uid)", GenUtil.getSimpleClassName(ett.getId()));
			writer.code("super(uid);");
			writer.endBlock();
		} else {
			for (String codeFragment : constructorCodeFragments) {
				writer.code(codeFragment);
				writer.blank();
			}
		}
		if (!ett.isAbstract()) {
			writer.beginBlock("public %s newInstance(final String uid)", BaseEntity.class.getName());
			writer.code("return new %s(uid);", GenUtil.getSimpleClassName(ett.getId()));
			writer.endBlock();
		}
		writer.comment("END factory support");
		writer.beginBlock("public Object getValue(final String memberId)", ett.getId());
		writer.beginBlock("switch(memberId)");
		writer.comment("BEGIN properties");
		for (Property prop : ett.getProperties().values()) {
			writer.beginBlock("case \"%s\":", prop.getId());
			// For a final property the emitted getValue creates the field on first access with the
			// no-argument constructor of its declared type, so the value returned is never null.
			if (prop.isFinalProperty()) {
				writer.beginBlock("if(this.%s == null)", prop.getId());
				writer.code("this.%s = new %s();", prop.getId(), prop.getType());
				writer.endBlock();
			}
			if (!handlePrimitiveWrappingInIntrospectable(writer, prop)) {
				writer.code("return this.%s;", prop.getId());
			}
			writer.endBlock();
		}
		writer.comment("END properties");
		writer.comment("BEGIN collections");
		for (EntityCollection coll : ett.getCollections().values()) {
			writer.beginBlock("case \"%s\":", coll.getId());
			writer.code("return this.%s;", coll.getId());
			writer.endBlock();
			if (coll.isNullable()) {
				String propName = MetaRegistryHelper.getNullableCollectionPropName(coll.getId());
				writer.beginBlock("case \"%s\":", propName);
				writer.code("return this.%s;", propName);
				writer.endBlock();
			}
		}
		writer.comment("END collections");
		writer.beginBlock("default:");
		writer.code("return super.getValue(memberId);");
		writer.endBlock();
		writer.endBlock();
		writer.endBlock();
		// Same emitted setValue shape as for dictionaries: historical and periodical properties
		// and ordinary collections fall through to super.setValue.
		writer.beginBlock("public void setValue(final String memberId, Object value)", ett.getId());
		writer.beginBlock("switch(memberId)");
		writer.comment("BEGIN properties");
		for (Property prop : ett.getProperties().values()) {
			if (prop.isHistorical() || prop.isPeriodical()) {
				continue;
			}
			writer.beginBlock("case \"%s\":", prop.getId());
			writer.code("this.%s = (%s) value;", prop.getId(), MetaReflectionHelper.getTypeForIntrospection(prop, ctx.getMetaRegistry()));
			writer.code("return;");
			writer.endBlock();
		}
		writer.comment("END properties");
		writer.comment("BEGIN collections");
		for (EntityCollection coll : ett.getCollections().values()) {
			if (coll.isNullable()) {
				String propName = MetaRegistryHelper.getNullableCollectionPropName(coll.getId());
				writer.beginBlock("case \"%s\":", propName);
				writer.code("this.%s = (Boolean) value;", propName);
				writer.code("return;");
				writer.endBlock();
			}
		}
		writer.comment("END collections");
		writer.beginBlock("default:");
		writer.code("super.setValue(memberId, value);");
		writer.endBlock();
		writer.endBlock();
		writer.endBlock();
		writer.comment("BEGIN %s implementation", XSerializable.class.getName());
		// Entities that list XReference among their interfaces get fromXML, toXML and
		// writeXMLElements without any InvocationContext guard or try/finally.
		boolean isXReference = ett.getInterfaces().stream().anyMatch(i -> XReference.class.getName().equals(i));
		writer.code("@Override");
		writer.beginBlock("public void fromXML(final %s elm) throws Exception", Element.class.getName());
		if (!isXReference) {
			writer.code("boolean doExit = false;");
			// The guard is emitted for every non-XReference entity but takes effect at run time
			// only when the instance is an Identity; otherwise doExit stays false and the finally
			// does nothing.
			writer.beginBlock("if (this instanceof %s)", Identity.class.getName());
			writer.comment("WE SET UID EXPLICITLY IN ORDER METHOD entityDeserialize TO HANDLE THIS IDENTITY CORRECTLY");
			// The emitted code reads the uid under the name "uid" and, if absent, under "@uid". It
			// sets the uid before entering the context, so the context is entered with the
			// identity already carrying the uid from the XML.
			writer.code("String value = %s.readString(elm, \"uid\");", XHelper.class.getName());
			writer.beginBlock("if (value == null)");
			writer.code("value = %s.readString(elm, \"@uid\");", XHelper.class.getName());
			writer.endBlock();
			writer.beginBlock("if (value != null)");
			writer.code("setUid(value);");
			writer.endBlock();
			writer.code("doExit = %s.get(\"entityDeserialize\").enter((%s) this);", InvocationContext.class.getName(), Identity.class.getName());
			writer.endBlock();
			writer.beginBlock("try");
		}
		// In entities, super.fromXML runs before the renamer code and the member readers.
		writer.code("super.fromXML(elm);");
		ModelCodeGenHelper.generatePropertyRenamerCode(writer, ett.getPropertiesRenamers(), "elm");
		for (Property prop : ett.getProperties().values()) {
			PropertyGenerator.generateFromXML(writer, prop, ett, ctx);
		}
		for (EntityCollection coll : ett.getCollections().values()) {
			CollectionGenerator.generateFromXML(writer, coll, ett, ctx);
		}
		if (!isXReference) {
			writer.restartBlock("finally");
			// The extra argument passed here is not used by the "if (doExit)" format.
			writer.beginBlock("if (doExit)", Identity.class.getName());
			writer.code("%s.get(\"entityDeserialize\").exit();", InvocationContext.class.getName());
			writer.endBlock();
			writer.endBlock();
		}
		writer.endBlock();
		writer.code("@Override");
		writer.beginBlock("public void toXML(final %s elm) throws Exception", Element.class.getName());
		if (!isXReference) {
			writer.code("boolean doExit = false;");
			writer.beginBlock("if (this instanceof %s)", Identity.class.getName());
			// Serialization enters "entitySerialize" for Identity instances only, and the matching
			// finally leaves it only when enter returned true.
			writer.code("doExit = %s.get(\"entitySerialize\").enter((%s) this);", InvocationContext.class.getName(), Identity.class.getName());
			writer.endBlock();
			writer.beginBlock("try");
		}
		writer.code("super.toXML(elm);");
		for (Property prop : ett.getProperties().values()) {
			PropertyGenerator.generateToXML(writer, prop, ett, ctx);
		}
		for (EntityCollection coll : ett.getCollections().values()) {
			CollectionGenerator.generateToXML(writer, coll, ett, ctx);
		}
		if (!isXReference) {
			writer.restartBlock("finally");
			writer.beginBlock("if (doExit)", Identity.class.getName());
			writer.code("%s.get(\"entitySerialize\").exit();", InvocationContext.class.getName());
			writer.endBlock();
			writer.endBlock();
		}
		writer.endBlock();
		writer.comment("END %s implementation", XSerializable.class.getName());
		writer.blank();
		writer.comment("BEGIN %s implementation", BaseEntity.class.getName());
		writer.code("@Override");
		// Streaming reads are not supported by generated entities either; the emitted method
		// always throws.
		writer.beginBlock("protected boolean readXMLElement(final %s reader) throws Exception", XMLStreamReader.class.getName());
		writer.code("throw new UnsupportedOperationException();");
		writer.endBlock();
		writer.code("@Override");
		writer.beginBlock("protected void writeXMLElements(final %s writer) throws Exception", XMLStreamWriter.class.getName());
		if (!isXReference) {
			writer.code("boolean doExit = false;");
			writer.beginBlock("if (this instanceof %s)", Identity.class.getName());
			writer.code("doExit = %s.get(\"entitySerialize\").enter((%s) this);", InvocationContext.class.getName(), Identity.class.getName());
			writer.endBlock();
			writer.beginBlock("try");
		}
		writer.code("super.writeXMLElements(writer);");
		for (Property prop : ett.getProperties().values()) {
			PropertyGenerator.generateWriteXMLElements(writer, prop, ett, ctx);
		}
		for (EntityCollection coll : ett.getCollections().values()) {
			CollectionGenerator.generateWriteXMLElements(writer, coll, ett, ctx);
		}
		if (!isXReference) {
			writer.restartBlock("finally");
			writer.beginBlock("if (doExit)", Identity.class.getName());
			writer.code("%s.get(\"entitySerialize\").exit();", InvocationContext.class.getName());
			writer.endBlock();
			writer.endBlock();
		}
		writer.endBlock();
		writer.code("@Override");
		writer.beginBlock("public void copyFrom(final %s sourceEntity, final boolean newUids, final %s<String, String> uids) throws Exception",
				BaseEntity.class.getName(), Map.class.getName());
		writer.code("super.copyFrom(sourceEntity, newUids, uids);");
		writer.beginBlock("if (sourceEntity instanceof %s)", ett.getId());
		writer.code("%s source = (%1$s) sourceEntity;", ett.getId());
		for (Property prop : ett.getProperties().values()) {
			PropertyGenerator.generateCopyFrom(writer, prop, ett, ctx);
		}
		for (EntityCollection coll : ett.getCollections().values()) {
			CollectionGenerator.generateCopyFrom(writer, coll, ett, ctx);
		}
		writer.endBlock();
		writer.endBlock();
		writer.comment("END %s implementation", BaseEntity.class.getName());
		// The nested validation context class goes last, after the BaseEntity section and before
		// the entity's closing brace.
		if (ModelCodeGenHelper.isValidatable(ett, ctx)) {
			ValidationContextGenerator.generateValidationContextClass(writer, ctx, ett);
		}
		writer.endBlock();
		writer.endCompilationUnit();
	}

	/**
	 * Writes Instrumented<Name> in the index's package. It extends the index, adds instrumented
	 * accessors, and makes getValue report each lookup to IndexUsageHandler before delegating.
	 */
	private void generateInstrumentedIndex(JavaWriter writer, GenerationContext ctx, IndexType ixt) throws Exception {
		int index = ixt.getId().lastIndexOf(".");
		// The class name is built from the last dot: "a.b.FooIndex" gives
		// "a.b.InstrumentedFooIndex". An id with no dot gives index -1, and substring(0, -1)
		// throws StringIndexOutOfBoundsException.
		String instrumentedIndexClassName = String.format("%s.Instrumented%s", ixt.getId().substring(0, index), ixt.getId().substring(index + 1));
		log.debug("generating instrumented index " + instrumentedIndexClassName);
		writer.beginCompilationUnit(ctx.getOutFolder(), instrumentedIndexClassName);
		if (ixt.isDeprecated()) {
			writer.code("@Deprecated");
		}
		writer.beginBlock("public class %s extends %s", GenUtil.getSimpleClassName(instrumentedIndexClassName), ixt.getId());
		// The UID is taken from the instrumented class name and the index properties, so it
		// differs from the base index's UID.
		writer.code("private static final long serialVersionUID = %sL;", GenUtil.generateSerialVersionUID(instrumentedIndexClassName, ixt.getProperties()));
		writer.blank();
		writer.beginBlock("public %s(final String uidValue)", GenUtil.getSimpleClassName(instrumentedIndexClassName));
		writer.code("super(uidValue);");
		writer.endBlock();
		writer.comment("BEGIN properties");
		for (IndexProperty prop : ixt.getProperties().values()) {
			PropertyGenerator.generateInstumentedIndexAccessors(writer, prop, ixt, ctx);
		}
		writer.comment("END properties");
		writer.comment("BEGIN collections");
		for (IndexCollection coll : ixt.getCollections().values()) {
			CollectionGenerator.generateInstrumentedAccessors(writer, coll, ixt, ctx);
		}
		writer.comment("END collections");
		writer.beginBlock("public Object getValue(final String memberId)", ixt.getId());
		// The emitted code records the index id and the requested member id with statRetrieving,
		// then returns whatever the plain index returns.
		writer.code("%s.get().statRetrieving(\"%s\",memberId );", IndexUsageHandler.class.getName(), ixt.getId());
		writer.code("return super.getValue(memberId);");
		writer.endBlock();
		writer.endCompilationUnit();
	}

	/**
	 * Writes the index class, which implements EntityIndex typed to its entity. Besides the
	 * generated members it has fixed modified, source, navigationKey and uid fields, and
	 * getValue/setValue built as if-chains that throw on an unknown member.
	 */
	private void generateIndex(JavaWriter writer, GenerationContext ctx, IndexType ixt) throws Exception {
		log.debug("generating index " + ixt.getId());
		writer.beginCompilationUnit(ctx.getOutFolder(), ixt.getId());
		ModelCodeGenHelper.generateTypeDoc(writer, ctx, ixt, "Index");
		if (ixt.isDeprecated()) {
			writer.code("@Deprecated");
		}
		StringBuilder impl = new StringBuilder();
		// Each extra interface is prefixed with ", ", so the string can follow EntityIndex<...>
		// directly; with no interfaces it is empty and the header ends after the type argument.
		for (String itf : ixt.getInterfaces()) {
			impl.append(", ").append(itf);
		}
		writer.beginBlock("public class %s implements %s<%s>%s", GenUtil.getSimpleClassName(ixt.getId()), EntityIndex.class.getName(), ixt
				.getEntityId(), impl.toString());
		writer.code("private static final long serialVersionUID = %sL;", GenUtil.generateSerialVersionUID(ixt.getId(), ixt.getProperties()));
		writer.blank();
		writer.beginBlock("public static enum Property");
		writer.comment("properties");
		for (IndexProperty prop : ixt.getProperties().values()) {
			writer.code("%s,", prop.getId());
		}
		writer.comment("collections");
		for (IndexCollection coll : ixt.getCollections().values()) {
			writer.code("%s,", coll.getId());
		}
		writer.endBlock();
		// The only constructor takes the uid value, so every index instance is created with its
		// uid set.
		writer.beginBlock("public %s(final String uidValue)", GenUtil.getSimpleClassName(ixt.getId()));
		writer.code("uid = uidValue;");
		writer.endBlock();
		writer.comment("BEGIN properties");
		for (IndexProperty prop : ixt.getProperties().values()) {
			PropertyGenerator.generateIndexAccessors(writer, prop, ixt, ctx);
		}
		writer.comment("END properties");
		// modified, with its getter and setter, is written for every index regardless of its meta
		// properties.
		writer.code("private %s modified;", Date.class.getName());
		writer.beginBlock("public %s getModified()", Date.class.getName());
		writer.code("return modified;");
		writer.endBlock();
		writer.beginBlock("public void setModified(%s value)", Date.class.getName());
		writer.code("modified = value;");
		writer.endBlock();
		writer.comment("BEGIN collections");
		for (IndexCollection coll : ixt.getCollections().values()) {
			CollectionGenerator.generateAccessors(writer, coll, ixt, ctx);
		}
		writer.comment("END collections");
		writer.comment("BEGIN code fragments");
		for (String codeFragment : ixt.getCodeFragments("model")) {
			writer.code(codeFragment);
			writer.blank();
		}
		writer.comment("END code fragments");
		// source is an EntityReference typed to the indexed entity, that is, the entity id from
		// the index meta type.
		writer.code("private %s<%s> source;", EntityReference.class.getName(), ixt.getEntityId());
		writer.blank();
		writer.beginBlock("public %s<%s> getSource()", EntityReference.class.getName(), ixt.getEntityId());
		writer.code("return source;");
		writer.endBlock();
		writer.beginBlock("public void setSource(final %s<%s> value)", EntityReference.class.getName(), ixt.getEntityId());
		writer.code("source = value;");
		writer.endBlock();
		writer.code("private String navigationKey;");
		writer.blank();
		writer.beginBlock("public String getNavigationKey()");
		writer.code("return navigationKey;");
		writer.endBlock();
		writer.beginBlock("public void setNavigationKey(final String value)");
		writer.code("navigationKey = value;");
		writer.endBlock();
		writer.code("private String uid;");
		writer.blank();
		writer.beginBlock("public String getUid()");
		writer.code("return uid;");
		writer.endBlock();
		writer.beginBlock("public void setUid(final String value)");
		writer.code("uid = value;");
		writer.endBlock();
		// The emitted getValue checks uid, source and navigationKey first, then each property,
		// with primitives boxed, then each collection. Any other id throws
		// IllegalArgumentException instead of delegating.
		writer.beginBlock("public Object getValue(final String memberId)", ixt.getId());
		addIntegratedPropGetValue(writer, "uid");
		addIntegratedPropGetValue(writer, "source");
		addIntegratedPropGetValue(writer, "navigationKey");
		writer.comment("BEGIN properties");
		for (IndexProperty prop : ixt.getProperties().values()) {
			writer.beginBlock("if (\"%s\".equals(memberId))", prop.getId());
			if (!handlePrimitiveWrappingInIntrospectable(writer, prop)) {
				writer.code("return %s;", prop.getId());
			}
			writer.endBlock();
		}
		writer.comment("END properties");
		writer.comment("BEGIN collections");
		for (IndexCollection coll : ixt.getCollections().values()) {
			writer.beginBlock("if (\"%s\".equals(memberId))", coll.getId());
			writer.code("return %s;", coll.getId());
			writer.endBlock();
		}
		writer.comment("END collections");
		writer.code("throw new IllegalArgumentException(\"unknown member ID \" + memberId);");
		writer.endBlock();
		writer.beginBlock("public void setValue(final String memberId, Object value)", ixt.getId());
		// The fixed fields are settable by id with casts to their declared types. Collections get
		// no branch in setValue, so setting one by id throws.
		addIntegratedPropSetValue(writer, "uid", "String");
		addIntegratedPropSetValue(writer, "source", String.format("%s<%s>", EntityReference.class.getName(), ixt.getEntityId()));
		addIntegratedPropSetValue(writer, "navigationKey", "String");
		writer.comment("BEGIN properties");
		for (IndexProperty prop : ixt.getProperties().values()) {
			writer.beginBlock("if (\"%s\".equals(memberId))", prop.getId());
			writer.code("%s = (%s) value;", prop.getId(), MetaReflectionHelper.getTypeForIntrospection(prop, ctx.getMetaRegistry()));
			writer.code("return;");
			writer.endBlock();
		}
		writer.comment("END properties");
		writer.code("throw new IllegalArgumentException(\"unknown member ID \" + memberId);");
		writer.endBlock();
		writer.endBlock();
		writer.endCompilationUnit();
	}

	/**
	 * Emits one "if id matches, return the field" branch of an index getValue; the field is
	 * referenced without "this.".
	 */
	private void addIntegratedPropGetValue(JavaWriter writer, String propId) throws IOException {
		writer.beginBlock("if (\"%s\".equals(memberId))", propId);
		writer.code("return %s;", propId);
		writer.endBlock();
	}

	/**
	 * Emits one "if id matches, cast and assign, then return" branch of an index setValue. typeId
	 * is the cast target, so a mismatched value fails with ClassCastException in the generated
	 * code.
	 */
	private void addIntegratedPropSetValue(JavaWriter writer, String propId, String typeId) throws IOException {
		writer.beginBlock("if (\"%s\".equals(memberId))", propId);
		writer.code("%s = (%s) value;", propId, typeId);
		writer.code("return;");
		writer.endBlock();
	}

	/**
	 * Maps each of the eight Java primitive type names to its wrapper's simple name. A property
	 * type not in the map, including a wrapper or any class, is returned unboxed.
	 */
	private static final Map<String, String> PRIMITIVES_TO_WRAPPERS = new HashMap<>();

	static {
		PRIMITIVES_TO_WRAPPERS.put("boolean", "Boolean");
		PRIMITIVES_TO_WRAPPERS.put("byte", "Byte");
		PRIMITIVES_TO_WRAPPERS.put("char", "Character");
		PRIMITIVES_TO_WRAPPERS.put("double", "Double");
		PRIMITIVES_TO_WRAPPERS.put("float", "Float");
		PRIMITIVES_TO_WRAPPERS.put("int", "Integer");
		PRIMITIVES_TO_WRAPPERS.put("long", "Long");
		PRIMITIVES_TO_WRAPPERS.put("short", "Short");
	}

	/**
	 * Looks up the property's type in the map; on a match it writes the boxed return and returns
	 * true, telling the caller to skip its plain return. For an int property "count" it writes
	 * "return Integer.valueOf(this.count);".
	 */
	private boolean baseHandlePrimitiveWrappingInIntrospectable(JavaWriter writer, BaseProperty prop) throws Exception {
		if (PRIMITIVES_TO_WRAPPERS.containsKey(prop.getType())) {
			writer.code("return %s.valueOf(this.%s);", PRIMITIVES_TO_WRAPPERS.get(prop.getType()), prop.getId());
			return true;
		}
		return false;
	}

	/**
	 * A historical property is never boxed here: it returns false so the caller writes a plain
	 * field return, whatever the property's declared type.
	 */
	private boolean handlePrimitiveWrappingInIntrospectable(JavaWriter writer, BaseReferenceProperty prop) throws Exception {
		if (prop.isHistorical()) {
			return false;
		}
		return baseHandlePrimitiveWrappingInIntrospectable(writer, prop);
	}

	/**
	 * Index properties have no historical check and always go straight to the map lookup; the
	 * overload is chosen by the argument's declared type.
	 */
	private boolean handlePrimitiveWrappingInIntrospectable(JavaWriter writer, IndexProperty prop) throws Exception {
		return baseHandlePrimitiveWrappingInIntrospectable(writer, prop);
	}

}
