/*
 * Generates Java source files for the REST model elements held in a GenerationContext's registry:
 * enums, entity classes, validation and information message factories, and interfaces. generate
 * walks each registry section in that order and skips elements the context's filter rejects. It
 * hands each remaining element to a per-kind method, which opens a compilation unit on one shared
 * JavaWriter, emits declarations through it and closes the unit. After all entity sources are
 * written, each accepted entity's descendants collection is filled with the ids of its direct
 * subclasses. Private helpers derive getter and setter names and resolve Java types, trying
 * generic bindings before the registry-based type mapping.
 */
package com.evtavan.xtrip.common.gen.rest;

import com.evtavan.xtrip.common.gen.CodeGen;
import com.evtavan.xtrip.common.gen.GenUtil;
import com.evtavan.xtrip.common.gen.GenerationContext;
import com.evtavan.xtrip.common.gen.JavaWriter;
import com.evtavan.xtrip.common.meta.reflection.MetaReflectionHelper;
import com.evtavan.xtrip.common.meta.rest.RestCollection;
import com.evtavan.xtrip.common.meta.rest.RestEntityType;
import com.evtavan.xtrip.common.meta.rest.RestEnumItem;
import com.evtavan.xtrip.common.meta.rest.RestEnumProperty;
import com.evtavan.xtrip.common.meta.rest.RestEnumType;
import com.evtavan.xtrip.common.meta.rest.RestInformationMessageItem;
import com.evtavan.xtrip.common.meta.rest.RestInformationMessagesType;
import com.evtavan.xtrip.common.meta.rest.RestInterfaceType;
import com.evtavan.xtrip.common.meta.rest.RestMap;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistryHelper;
import com.evtavan.xtrip.common.meta.rest.RestProperty;
import com.evtavan.xtrip.common.meta.rest.RestValidationMessageItem;
import com.evtavan.xtrip.common.meta.rest.RestValidationMessagesType;
import com.evtavan.xtrip.common.model.rest.ValidationContext;
import com.evtavan.xtrip.common.model.validation.ValidationMessage;
import com.evtavan.xtrip.common.model.validation.ValidationMessagesFactory;
import com.evtavan.xtrip.common.rest.BaseRestEntity;
import com.evtavan.xtrip.common.rest.InformationMessage;
import com.evtavan.xtrip.common.rest.InformationMessagesFactory;
import com.evtavan.xtrip.common.rest.util.PropertyValue;
import com.evtavan.xtrip.common.rest.util.ShortName;
import com.evtavan.xtrip.common.util.CollectionUtil;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-run state besides the logger; each generate call creates its own writer, so all
 * output for one run goes through that single JavaWriter one compilation unit at a time.
 */
public class RestCodeGen implements CodeGen{

    /**
     * Logger named after the runtime class; it receives one debug line per generated element,
     * while generate also prints progress to standard output.
     */
    private final transient Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Name of the boolean field added to entities that have an XSS-protected property; the
     * generated setters of protected string properties read it to decide whether to strip the
     * incoming value.
     */
    private static final String OMIT_XSS_PROTECTION_FIELD = "omitXssProtection";

    /**
     * Sections run in a fixed order: enums, entities, descendant linking, validation messages,
     * information messages, interfaces; an exception from any generator stops the run and leaves
     * later elements ungenerated.
     */
    public void generate(GenerationContext ctx) throws Exception {
        JavaWriter writer = new JavaWriter();
        for(RestEnumType enm : ctx.getRestMetaRegistry().getEnums().values()){
            if(!ctx.getRestElementsFilter().accept(enm)){
                continue;
            }
            generateEnum(writer, ctx, enm);
        }
        // Entities are announced on standard output as well as in the debug log, which helps
        // locate the element that caused a failure.
        for(RestEntityType ett : ctx.getRestMetaRegistry().getEntities().values()){
            if(!ctx.getRestElementsFilter().accept(ett)){
                continue;
            }
            System.out.println("generate entity " + ett.getId());
            generateEntity(writer, ctx, ett);
        }
        // For each accepted parent, every entity in the registry is scanned, including ones the
        // filter rejected; a child is linked when its non-blank extendsId equals the parent id
        // exactly. This runs after generateEntity, so entity generation sees only descendants the
        // registry already held.
        for(RestEntityType parent : ctx.getRestMetaRegistry().getEntities().values()){
            if(!ctx.getRestElementsFilter().accept(parent)){
                continue;
            }
            System.out.println("populating descendants " + parent.getId());
            ctx.getRestMetaRegistry().getEntities().values().stream()
                    .filter(child -> StringUtils.isNotBlank(child.getExtendsId()))
                    .filter(child -> child.getExtendsId().equals(parent.getId()))
                    .forEach(child -> parent.getDescendants().add(child.getId()));
        }
        for(RestValidationMessagesType vmt : ctx.getRestMetaRegistry().getValidationMessages().values()){
            if(!ctx.getRestElementsFilter().accept(vmt)){
                continue;
            }
            generateValidationMessages(writer, ctx, vmt);
        }
        for(RestInformationMessagesType imt : ctx.getRestMetaRegistry().getInformationMessages().values()){
            if(!ctx.getRestElementsFilter().accept(imt)){
                continue;
            }
            generateInformationMessages(writer, ctx, imt);
        }
        for(RestInterfaceType it : ctx.getRestMetaRegistry().getInterfaces().values()){
            if(!ctx.getRestElementsFilter().accept(it)){
                continue;
            }
            generateInterface(writer, ctx, it);
        }
    }

    private void generateEnum(JavaWriter writer, GenerationContext ctx, RestEnumType enm) throws IOException {
        log.debug(String.format("generating enum %s", enm.getId()));
        writer.beginCompilationUnit(ctx.getOutFolder(), enm.getId());
        RestCodeGenHelper.generateTypeDoc(writer, ctx, enm, "Enum", enm.getDocumentation());
        if(enm.isDeprecated()){
            writer.code("@Deprecated");
        }
        StringBuilder buffer = new StringBuilder();
        buffer.setLength(0);
        // The buffer collects the implements clause: declared interfaces first, then the ShortName
        // and PropertyValue markers, with a comma separator added only when something already
        // precedes the marker.
        buffer.append(StringUtils.join(enm.getInterfaces(), ", "));
        if(enm.isShortName()) {
            if(buffer.length() > 0) {
                buffer.append(", ");
            }
            buffer.append(ShortName.class.getName());
        }
        if(enm.isPropertyValue()) {
            if(buffer.length() > 0) {
                buffer.append(", ");
            }
            buffer.append(PropertyValue.class.getName());
        }
        // The keyword is prefixed only when the clause is non-empty; for example interfaces [a.B]
        // plus shortName give "implements a.B, " followed by the ShortName class name.
        if(buffer.length() > 0) {
            buffer.insert(0, "implements ");
        }
        writer.beginBlock("public enum %s %s", GenUtil.getSimpleClassName(enm.getId()), buffer);
        buffer.setLength(0);
        writer.comment("BEGIN items");
        // Every item line ends with a comma except the last, which ends with a semicolon so that
        // fields and methods can follow; an empty item map emits a lone semicolon for the same
        // reason.
        if (!CollectionUtil.isEmptyMap(enm.getItems())) {
            int i = 1;
            for(RestEnumItem item : enm.getItems().values()){
                String doc = RestMetaRegistryHelper.joinStrings(" ", item.getDocumentation(), ctx.getDocLang());
                if(!TextUtil.isBlank(doc)){
                    writer.doc(doc);
                }
                buffer.setLength(0);
                buffer.append(item.getId());
                // Item values become constructor arguments in property order, so their count must
                // match the property count; values are written verbatim and must be valid Java
                // expressions, e.g. properties (code, rank) with values ("A", 1) yield ITEM("A",
                // 1).
                if( !CollectionUtil.isEmpty(item.getValues())) {
                    if( enm.getProperties().size() != item.getValues().size()) {
                        throw new IllegalArgumentException(String.format("enum=[%s] item.values.size != enum.properties.size", enm.getId()));
                    }
                    buffer.append('(');
                    buffer.append(StringUtils.join(item.getValues(), ", "));
                    buffer.append(')');
                }
                // i counts items from 1, so with three items only the third reaches size and gets
                // the semicolon.
                if(i++ == enm.getItems().size()){
                    buffer.append(';');
                }else{
                    buffer.append(',');
                }
                writer.code("%s", buffer);
            }
        } else {
            writer.code(";");
        }
        writer.comment("END items");
        buffer.setLength(0);
        // Each enum property becomes a private field and a getter; a "boolean" REST type gets an
        // "is" prefix unless the id already starts with is or has followed by an uppercase letter.
        if (! CollectionUtil.isEmpty( enm.getProperties().values() )) {
            writer.blank();
            writer.comment("BEGIN properties");
            for (RestEnumProperty property  :  enm.getProperties().values()) {
                String doc = RestMetaRegistryHelper.joinStrings(" ", property.getDocumentation(), ctx.getDocLang());
                if(!TextUtil.isBlank(doc)){
                    writer.doc(doc);
                }
                if(property.isDeprecated()){
                    writer.code("@Deprecated");
                }
                // The type is resolved as non-optional, and the same resolution is repeated for
                // the constructor parameters below, so field and parameter types agree.
                String  javaType = MetaReflectionHelper.getJavaTypeForRest(property.getType(), ctx.getMetaRegistry(), ctx.getRestMetaRegistry(), false);
                writer.code("private %s %s;", javaType, property.getId());
                writer.blank();
                if(!TextUtil.isBlank(doc)){
                    writer.doc(doc);
                }
                if(property.isDeprecated()){
                    writer.code("@Deprecated");
                }
                String getter = getGetterName(property.getId(),
                        "boolean".equals(property.getType()) ? "is" : "get");
                writer.beginBlock("public %s %s()", javaType, getter);
                writer.code("return this.%s;",property.getId());
                writer.endBlock();
            }
            writer.comment("END properties");
            writer.blank();
        }
        buffer.setLength(0);
        // Constructor parameters follow the iteration order of getProperties(), the same order
        // item values were written in, so the two loops depend on that map iterating stably.
        if (! CollectionUtil.isEmpty( enm.getProperties().values() )) {
            writer.blank();
            writer.comment("BEGIN constructor");
            for (RestEnumProperty property  :  enm.getProperties().values()) {
                String  javaType = MetaReflectionHelper.getJavaTypeForRest(property.getType(), ctx.getMetaRegistry(), ctx.getRestMetaRegistry(), false);
                if (buffer.length() > 0) {
                    buffer.append(", ");
                }
                buffer.append(String.format("final %s %s", javaType, property.getId()));
            }
            writer.beginBlock("private %s(%s)", GenUtil.getSimpleClassName(enm.getId()), buffer);
            buffer.setLength(0);
            for (RestEnumProperty property  :  enm.getProperties().values()) {
                writer.code("this.%1$s = %1$s;", property.getId());
            }
            writer.endBlock();
            writer.comment("END constructor");
            writer.blank();
        }
        // The code fragment is copied verbatim into the enum body and must compile as member
        // declarations.
        if(!TextUtil.isBlank(enm.getCodeFragment())){
            writer.comment("BEGIN code fragment");
            writer.code(enm.getCodeFragment());
            writer.blank();
            writer.comment("END code fragment");
        }


        // The generated toString looks up this enum's metadata at runtime in
        // RestMetaRegistry.get() by class name and returns the item's display name, falling back
        // to name() when the enum or the item is not registered.
        writer.beginBlock("public String toString()");
        writer.code("%s et = %s.get().getEnums().get(getClass().getName());", RestEnumType.class.getName(), RestMetaRegistry.class.getName());
        writer.beginBlock("if (et == null)");
        writer.code("return name();");
        writer.endBlock();
        writer.code("%s ei = et.getItems().get(name());", RestEnumItem.class.getName());
        writer.code("return (ei == null) ? name() : ei.getDisplayName();");
        writer.endBlock();

        buffer.setLength(0);
        // getShortName is emitted only for enums that also list ShortName in their implements
        // clause; it uses the same registry lookup and fallback as toString but returns the item's
        // short name.
        if (enm.isShortName()) {
            writer.blank();
            writer.comment("BEGIN shortName()");

            writer.beginBlock("public String getShortName()");
            writer.code("%s et = %s.get().getEnums().get(getClass().getName());", RestEnumType.class.getName(), RestMetaRegistry.class.getName());
            writer.beginBlock("if (et == null)");
            writer.code("return name();");
            writer.endBlock();
            writer.code("%s ei = et.getItems().get(name());", RestEnumItem.class.getName());
            writer.code("return (ei == null) ? name() : ei.getShortName();");
            writer.endBlock();

            writer.comment("END shortName()");
            writer.blank();
        }
        buffer.setLength(0);
        // getProperty is a chain of string comparisons against each property id that returns the
        // matching field; unknown names throw IllegalArgumentException, and with no properties
        // every call throws.
        if (enm.isPropertyValue()) {
            writer.blank();
            writer.comment("BEGIN getProperty()");

            writer.beginBlock("public Object getProperty(final String name) throws IllegalArgumentException");
            for (RestEnumProperty property : enm.getProperties().values()) {
                writer.beginBlock("if(\"%s\".equals(name))", property.getId());
                writer.code("return this.%s;", property.getId());
                writer.endBlock();
            }
            writer.code("throw new IllegalArgumentException(\"unknown property \" + name);");
            writer.endBlock();

            writer.comment("END getProperty()");
            writer.blank();
        }
        writer.endBlock();
        writer.endCompilationUnit();
    }

    /**
     * Writes one entity class, e.g. "public abstract class Foo<T> extends a.Bar<T> implements
     * ...", followed by fields with accessors, optional messages and validation context,
     * reflective getValue/setValue, and a nested validation context class.
     */
    private void generateEntity(JavaWriter writer, GenerationContext ctx, RestEntityType ett) throws Exception {
        log.debug("generating entity " + ett.getId());
        writer.beginCompilationUnit(ctx.getOutFolder(), ett.getId());
        RestCodeGenHelper.generateTypeDoc(writer, ctx, ett, "Entity", ett.getDocumentation());
        RestEntityGeneric entityGeneric = new RestEntityGeneric(ett);
        // Without a parent the class extends BaseRestEntity; with one, parentGeneric lets
        // writeProperty and writeCollection decide whether this class emits a member the parent
        // already covers.
        RestEntityType parent = RestCodeGenUtils.getParent(ctx, ett);
        RestEntityGeneric parentGeneric = parent != null ? new RestEntityGeneric(parent) : null;
        StringBuilder buffer = new StringBuilder();
        buffer.setLength(0);
        buffer.append("public ");
        if(ett.isAbstract()){
            buffer.append("abstract ");
        }
        buffer.append("class ");
        buffer.append(GenUtil.getSimpleClassName(ett.getId()));
        buffer.append(RestCodeGenUtils.getEntityGeneric(entityGeneric));
        buffer.append(' ');
        buffer.append("extends ");
        if (parent == null) {
            buffer.append(BaseRestEntity.class.getName());
        }else{
            buffer.append(parent.getId());
            buffer.append(RestCodeGenUtils.getExtendGeneric(ctx, ett, parentGeneric));
        }
        buffer.append(' ');
        buffer.append(RestCodeGenUtils.getImplements(ctx, ett));
        if(ett.isDeprecated()){
            writer.code("@Deprecated");
        }
        writer.beginBlock(buffer.toString());
        // The serialVersionUID value comes from RestCodeGenHelper and is derived from the entity
        // definition.
        writer.code("private static final long serialVersionUID = %sL;", RestCodeGenHelper.generateSerialVersionUID(ett));
        writer.blank();

        // The messages list is declared only when no ancestor already has messages, so subclasses
        // inherit the ancestor's list; the "messages" branch of getValue below follows the same
        // flag.
        boolean messagesGenerated = ett.isWithMessages() && !RestCodeGenHelper.isParentWithMessages(ett, ctx.getRestMetaRegistry());
        if(messagesGenerated){
            writer.code("private final %s<%s> messages = new %1$s<%2$s>();", ArrayList.class.getName(), InformationMessage.class.getName());
            writer.blank();
            writer.beginBlock("public %s<%s> getMessages()", List.class.getName(), InformationMessage.class.getName());
            writer.code("return messages;");
            writer.endBlock();
        }
        writer.comment("BEGIN properties");
        // The omitXssProtection property is built once, on the first XSS-protected property,
        // whether or not that property is itself emitted here; it is a boolean defaulting to false
        // and owned by that property's owner.
        RestProperty omitXssProtectionProp = null;
        for(RestProperty prop : ett.getProperties().values()){
            if(RestCodeGenUtils.writeProperty(prop, parentGeneric)) {
                generateAccessors(writer, prop, ctx, entityGeneric);
            }
            if(prop.isXssProtected() && omitXssProtectionProp == null) {
                omitXssProtectionProp = new RestProperty(prop.getOwner());
                omitXssProtectionProp.setId(OMIT_XSS_PROTECTION_FIELD);
                omitXssProtectionProp.setType("boolean");
                omitXssProtectionProp.setDefaultValue("false");
            }
        }
        // The extra field passes through the same writeProperty check as ordinary properties
        // before its accessors are written.
        if(omitXssProtectionProp != null && RestCodeGenUtils.writeProperty(omitXssProtectionProp, parentGeneric)) {
            generateAccessors(writer, omitXssProtectionProp, ctx, entityGeneric);
        }
        writer.comment("END properties");
        writer.comment("BEGIN collections");
        // Collections are emitted only when writeCollection approves them against the parent's
        // generic bindings.
        for(RestCollection coll : ett.getCollections().values()){
            if(RestCodeGenUtils.writeCollection(coll, parentGeneric)) {
                generateAccessors(writer, coll, ctx, entityGeneric);
            }
        }
        writer.comment("END collections");
        writer.comment("BEGIN maps");
        // Maps are emitted with no parent check, unlike properties and collections.
        for(RestMap map : ett.getMaps().values()){
            generateAccessors(writer, map, ctx);
        }
        writer.comment("END maps");

        if(!TextUtil.isBlank(ett.getCodeFragment())){
            writer.comment("BEGIN code fragment");
            writer.code(ett.getCodeFragment());
            writer.blank();
            writer.comment("END code fragment");
        }

        // Validatable entities get a final validation context field and a getter named after
        // ValidationContext's simple name; the context class itself is generated near the end,
        // inside this class body.
        if(RestCodeGenHelper.isValidatable(ett, ctx.getRestMetaRegistry())){
            String validContextType = RestCodeGenHelper.genValidationContextClassName(ett.getId());
            String validContextName = "validationContext";

            writer.code("private final %s %s = new %s();", validContextType, validContextName, validContextType);
            writer.blank();

            writer.beginBlock("public %s get%s()", validContextType, GenUtil.capitalize(MiscUtil.getSimpleClassName(ValidationContext.class)));
            writer.code("return %s;", validContextName);
            writer.endBlock();
        }

        // The generated getValue compares memberId against each member declared in this class;
        // unmatched ids fall through to super.getValue, so members declared higher up are resolved
        // by the parent's getValue.
        writer.beginBlock("public Object getValue(final String memberId)", ett.getId());
        if(messagesGenerated) {
            writer.beginBlock("if (\"messages\".equals(memberId))");
            writer.code("return this.messages;");
            writer.endBlock();
        }
        writer.comment("BEGIN properties");
        // The same writeProperty filter as for the accessors keeps getValue in step with the
        // fields this class actually declares.
        for(RestProperty prop : ett.getProperties().values()){
            if(!RestCodeGenUtils.writeProperty(prop, parentGeneric)) {
                continue;
            }
            writer.beginBlock("if (\"%s\".equals(memberId))", prop.getId());
            writer.code("return this.%s;", prop.getId());
            writer.endBlock();
        }
        writer.comment("END properties");
        writer.comment("BEGIN collections");
        for(RestCollection coll : ett.getCollections().values()){
            if(!RestCodeGenUtils.writeCollection(coll, parentGeneric)) {
                continue;
            }
            writer.beginBlock("if (\"%s\".equals(memberId))", coll.getId());
            writer.code("return this.%s;", coll.getId());
            writer.endBlock();
        }
        writer.comment("END collections");
        writer.comment("BEGIN maps");
        for(RestMap map : ett.getMaps().values()){
            writer.beginBlock("if (\"%s\".equals(memberId))", map.getId());
            writer.code("return this.%s;", map.getId());
            writer.endBlock();
        }
        writer.comment("END maps");
        writer.code("return super.getValue(memberId);");
        writer.endBlock();

        // setValue covers only properties, because collections and maps are final fields; the cast
        // uses the same type resolution as the field declaration, so a value of the wrong type
        // fails with ClassCastException at runtime.
        writer.beginBlock("public void setValue(final String memberId, Object value)", ett.getId());
        writer.comment("BEGIN properties");
        for(RestProperty prop : ett.getProperties().values()){
            if(!RestCodeGenUtils.writeProperty(prop, parentGeneric)) {
                continue;
            }
            String type = getJavaType(ctx, entityGeneric.getProperties(), prop.getId(), prop.getType(), prop.isOptional());
            writer.beginBlock("if (\"%s\".equals(memberId))", prop.getId());
            writer.code("this.%s = (%s) value;", prop.getId(), type);
            writer.code("return;");
            writer.endBlock();
        }
        writer.comment("END properties");
        writer.code("super.setValue(memberId, value);");
        writer.endBlock();

        // Called before the closing endBlock, so the generated validation context class is nested
        // inside the entity class.
        if(RestCodeGenHelper.isValidatable(ett, ctx.getRestMetaRegistry())){
            ValidationContextGenerator.generateValidationContextClass(writer, ctx, ett);
        }


        writer.endBlock();
        writer.endCompilationUnit();
    }

    /**
     * Writes a final class extending ValidationMessagesFactory with one static method per item;
     * e.g. item tooLong with parameter max yields getTooLong(<resolved type> max) returning
     * getMessage("<type id>", "tooLong", max).
     */
    private void generateValidationMessages(JavaWriter writer, GenerationContext ctx, RestValidationMessagesType vmt) throws IOException {
        log.debug("generating validation messages " + vmt.getId());
        writer.beginCompilationUnit(ctx.getOutFolder(), vmt.getId());
        RestCodeGenHelper.generateTypeDoc(writer, ctx, vmt, "Validation messages", Collections.emptyList());
        if(vmt.isDeprecated()){
            writer.code("@Deprecated");
        }
        writer.beginBlock("public final class %s extends %s", GenUtil.getSimpleClassName(vmt.getId()), ValidationMessagesFactory.class.getName());
        for(RestValidationMessageItem item : vmt.getMessages().values()){
            String spec = "";
            String args = "";
            // spec gets a comma only between parameters, while args gets a leading comma per
            // parameter because it follows the two fixed string arguments; parameter order follows
            // the map's iteration order.
            for(Map.Entry<String, String> entry : item.getParameters().entrySet()){
                if(spec.length() > 0){
                    spec += ", ";
                }
                spec += MetaReflectionHelper.getJavaTypeForRest(entry.getValue(), ctx.getMetaRegistry(), ctx.getRestMetaRegistry(), false) + ' ' + entry.getKey();
                args += ", " + entry.getKey();
            }
            String doc = RestMetaRegistryHelper.joinStrings(" ", item.getDocumentation(), ctx.getDocLang());
            if(!TextUtil.isBlank(doc)){
                writer.doc(doc);
            }
            if(item.isDeprecated()){
                writer.code("@Deprecated");
            }
            String getter = getGetterName(item.getId(),"get");
            writer.beginBlock("public static %s %s(%s)", ValidationMessage.class.getName(), getter, spec);
            writer.code("return getMessage(\"%s\", \"%s\"%s);", vmt.getId(), item.getId(), args);
            writer.endBlock();
        }
        // The private constructor blocks instantiation; the class serves only its static factory
        // methods.
        writer.beginBlock("private %s()", GenUtil.getSimpleClassName(vmt.getId()));
        writer.comment("no-op");
        writer.endBlock();
        writer.endBlock();
        writer.endCompilationUnit();
    }

    /**
     * Same layout as generateValidationMessages, but the class extends InformationMessagesFactory
     * and the methods return InformationMessage.
     */
    private void generateInformationMessages(JavaWriter writer, GenerationContext ctx, RestInformationMessagesType imt) throws IOException {
        log.debug("generating information messages " + imt.getId());
        writer.beginCompilationUnit(ctx.getOutFolder(), imt.getId());
        RestCodeGenHelper.generateTypeDoc(writer, ctx, imt, "Information messages", Collections.emptyList());
        if(imt.isDeprecated()){
            writer.code("@Deprecated");
        }
        writer.beginBlock("public final class %s extends %s", GenUtil.getSimpleClassName(imt.getId()), InformationMessagesFactory.class.getName());
        for(RestInformationMessageItem item : imt.getMessages().values()){
            String spec = "";
            String args = "";
            for(Map.Entry<String, String> entry : item.getParameters().entrySet()){
                if(spec.length() > 0){
                    spec += ", ";
                }
                spec += MetaReflectionHelper.getJavaTypeForRest(entry.getValue(), ctx.getMetaRegistry(), ctx.getRestMetaRegistry(), false) + ' ' + entry.getKey();
                args += ", " + entry.getKey();
            }
            String doc = RestMetaRegistryHelper.joinStrings(" ", item.getDocumentation(), ctx.getDocLang());
            if(!TextUtil.isBlank(doc)){
                writer.doc(doc);
            }
            if(item.isDeprecated()){
                writer.code("@Deprecated");
            }
            String getter = getGetterName(item.getId(),"get");
            writer.beginBlock("public static %s %s(%s)", InformationMessage.class.getName(), getter, spec);
            writer.code("return getMessage(\"%s\", \"%s\"%s);", imt.getId(), item.getId(), args);
            writer.endBlock();
        }
        writer.beginBlock("private %s()", GenUtil.getSimpleClassName(imt.getId()));
        writer.comment("no-op");
        writer.endBlock();
        writer.endBlock();
        writer.endCompilationUnit();
    }

    /**
     * Compiles the pattern on every call and requires the whole string to match.
     */
    private static boolean doMatch(String pattern, String str){
        return Pattern.compile(pattern).matcher(str).matches();
    }

    /**
     * True when str is the prefix followed by an uppercase letter, e.g. "isActive" matches "is"
     * but "island" does not.
     */
    private static boolean startsWith(String pattern, String str){
        return doMatch(pattern + "\\p{Upper}.*", str);
    }

    /**
     * Ids that already read as predicates are kept as they are, e.g. "isActive" or "hasItems";
     * otherwise the prefix is prepended, so "active" with "is" gives "isActive" and "name" with
     * "get" gives "getName".
     */
    private String getGetterName(String id, String def){
        if(startsWith("is", id) || startsWith("has", id)){
            return id;
        }
        return def + GenUtil.capitalize(id);
    }

    /**
     * The predicate prefix is replaced by "set": "isActive" gives "setActive", "hasItems" gives
     * "setItems", and "name" gives "setName".
     */
    private String getSetterName(String id){
        if(startsWith("is", id)){
            return "set" + id.substring(2);
        }
        if(startsWith("has", id)){
            return "set" + id.substring(3);
        }
        return "set" + GenUtil.capitalize(id);
    }

    /**
     * A member id bound in the generics map resolves to its binding, parameterizing the declared
     * type when one is given, e.g. binding T with type Foo gives "Foo<T>" and with a blank type
     * just "T"; unbound members use the registry mapping with the optional flag.
     */
    private String getJavaType(GenerationContext ctx, Map<String, String> generics,
                               String id, String type, boolean isOptional){
        if(generics.containsKey(id)){
            if(!TextUtil.isBlank(type)){
                StringBuilder builder = new StringBuilder();
                builder.append(type);
                builder.append('<');
                builder.append(generics.get(id));
                builder.append('>');
                return builder.toString();
            }
            return generics.get(id);
        }
        return MetaReflectionHelper.getJavaTypeForRest(type, ctx.getMetaRegistry(), ctx.getRestMetaRegistry(), isOptional);
    }

    private void generateAccessors(JavaWriter writer, RestProperty prop, GenerationContext ctx, RestEntityGeneric entityGeneric) throws IOException {
        String javaType = getJavaType(ctx, entityGeneric.getProperties(), prop.getId(), prop.getType(), prop.isOptional());
        if(prop.isDeprecated()){
            writer.code("@Deprecated");
        }
        if (Objects.nonNull( prop.getDefaultValue())) {
            writer.code("private %s %s = %s;", javaType, prop.getId(), prop.getDefaultValue());
        } else {
            writer.code("private %s %s;", javaType, prop.getId());
        }
        writer.blank();
        String doc = RestMetaRegistryHelper.joinStrings(" ", prop.getDocumentation(), ctx.getDocLang());
        if(!TextUtil.isBlank(doc)){
            writer.doc(doc);
        }
        if(prop.isDeprecated()){
            writer.code("@Deprecated");
        }
        String getter = getGetterName(prop.getId(),
                "boolean".equals(prop.getType()) ? "is" : "get");
        writer.beginBlock("public %s %s()", javaType, getter);
        writer.code("return this.%s;",prop.getId());
        writer.endBlock();
        if(!TextUtil.isBlank(doc)){
            writer.doc(doc);
        }
        if(prop.isDeprecated()){
            writer.code("@Deprecated");
        }
        String setter = getSetterName(prop.getId());
        writer.beginBlock("public void %s(final %s value)", setter, javaType);
        // Stripping applies only to XSS-protected properties of REST type "string"; the flag is
        // read on each call, so omitXssProtection must be set to true before these setters run for
        // the raw value to be kept.
        if(prop.isXssProtected() && "string".equals(prop.getType())) {
            writer.code("this.%s = this.%s ? value : com.evtavan.xtrip.common.rest.util.XssHelper.get().strip(value);",
                    prop.getId(), OMIT_XSS_PROTECTION_FIELD);
        }else{
            writer.code("this.%s = value;", prop.getId());
        }
        writer.endBlock();
    }

    /**
     * A collection becomes a final ArrayList with a getter and no setter, so callers change its
     * contents through the returned list; element types are resolved as optional.
     */
    private void generateAccessors(JavaWriter writer, RestCollection coll, GenerationContext ctx, RestEntityGeneric entityGeneric) throws IOException{
        String javaElementType = getJavaType(ctx, entityGeneric.getCollections(), coll.getId(), coll.getElementType(), true);
        if(coll.isDeprecated()){
            writer.code("@Deprecated");
        }
        writer.code("private final %s<%s> %s = new %1$s<%2$s>();", ArrayList.class.getName(), javaElementType, coll.getId());
        writer.blank();
        String doc = RestMetaRegistryHelper.joinStrings(" ", coll.getDocumentation(), ctx.getDocLang());
        if(!TextUtil.isBlank(doc)){
            writer.doc(doc);
        }
        writer.beginBlock("public %s<%s> get%s()", List.class.getName(), javaElementType, GenUtil.capitalize(coll.getId()));
        writer.code("return this.%s;", coll.getId());
        writer.endBlock();
    }

    /**
     * Map key types are chosen in order: "string" gives String; a REST or meta enum gives an
     * EnumMap; a dictionary gives DictionaryReference<id>; java.time.LocalDate is passed through;
     * any other key type throws and stops generation.
     */
    private void generateAccessors(JavaWriter writer, RestMap map, GenerationContext ctx) throws IOException{
        String javaKeyType;
        boolean enumMap = false;
        if ("string".equals(map.getKeyType())) {
            javaKeyType = "String";
        }else if (ctx.getRestMetaRegistry().getEnums().containsKey(map.getKeyType()) ||
                ctx.getMetaRegistry().getEnums().containsKey(map.getKeyType())) {
            enumMap = true;
            javaKeyType = map.getKeyType();
        }else if (ctx.getMetaRegistry().getDictionaries().containsKey(map.getKeyType())){
            javaKeyType = String.format("com.evtavan.xtrip.common.model.dict.DictionaryReference<%s>", map.getKeyType());
        }else if ("java.time.LocalDate".equals(map.getKeyType())) {
            javaKeyType = "java.time.LocalDate";
        }else{
            throw new IllegalArgumentException("unsupported map key type " + map.getKeyType());
        }
        String javaValueType = MetaReflectionHelper.getJavaTypeForRest(map.getValueType(), ctx.getMetaRegistry(), ctx.getRestMetaRegistry(), true);
        // A value collection wraps the resolved value type, e.g. value type X becomes
        // java.util.List<X>.
        if(map.isValueCollection()){
            javaValueType = String.format("%s<%s>", List.class.getName(), javaValueType);
        }
        if(map.isDeprecated()){
            writer.code("@Deprecated");
        }
        // EnumMap needs the key class in its constructor, hence the "Key.class" argument; all
        // other keys use a plain HashMap.
        if (enumMap) {
            writer.code("private final %s<%s, %s> %s = new %1$s<%2$s, %3$s>(%2$s.class);", EnumMap.class.getName(), javaKeyType, javaValueType, map.getId());
        }else {
            writer.code("private final %s<%s, %s> %s = new %1$s<%2$s, %3$s>();", HashMap.class.getName(), javaKeyType, javaValueType, map.getId());
        }
        writer.blank();
        String doc = RestMetaRegistryHelper.joinStrings(" ", map.getDocumentation(), ctx.getDocLang());
        if(!TextUtil.isBlank(doc)){
            writer.doc(doc);
        }
        writer.beginBlock("public %s<%s, %s> get%s()", Map.class.getName(), javaKeyType, javaValueType, GenUtil.capitalize(map.getId()));
        writer.code("return %s;", map.getId());
        writer.endBlock();
    }

    /**
     * Writes a public interface whose extends clause lists the declared interfaces; properties and
     * collections become abstract accessor declarations, maps are not included, and any code
     * fragment is copied in verbatim.
     */
    private void generateInterface(JavaWriter writer, GenerationContext ctx, RestInterfaceType itf)
            throws Exception{
        log.debug("generating interface " + itf.getId());
        writer.beginCompilationUnit(ctx.getOutFolder(), itf.getId());
        RestCodeGenHelper.generateTypeDoc(writer, ctx, itf, "Interface", itf.getDocumentation());
        StringBuilder buffer = new StringBuilder();
        buffer.append(StringUtils.join(itf.getInterfaces(), ", "));
        if(buffer.length() > 0){
            buffer.insert(0, "extends ");
        }
        if(itf.isDeprecated()){
            writer.code("@Deprecated");
        }
        writer.beginBlock("public interface %s %s", GenUtil.getSimpleClassName(itf.getId()), buffer);
        writer.blank();
        writer.comment("BEGIN properties");
        for(RestProperty prop : itf.getProperties().values()){
            generateInterfaceAccessors(writer, prop, ctx);
        }
        writer.comment("END properties");
        writer.comment("BEGIN collections");
        for(RestCollection coll : itf.getCollections().values()){
            generateInterfaceAccessors(writer, coll, ctx);
        }
        writer.comment("END collections");
        if(!TextUtil.isBlank(itf.getCodeFragment())){
            writer.comment("BEGIN code fragment");
            writer.code(itf.getCodeFragment());
            writer.blank();
            writer.comment("END code fragment");
        }
        writer.endBlock();
        writer.endCompilationUnit();
    }

    /**
     * Declares only a List getter for the collection, with the element type resolved as optional,
     * matching what generated entities expose.
     */
    private void generateInterfaceAccessors(JavaWriter writer, RestCollection coll, GenerationContext ctx) throws IOException {
        String javaElementType = MetaReflectionHelper.getJavaTypeForRest(coll.getElementType(), ctx.getMetaRegistry(), ctx.getRestMetaRegistry(), true);
        String doc = RestMetaRegistryHelper.joinStrings(" ", coll.getDocumentation(), ctx.getDocLang());
        if(!TextUtil.isBlank(doc)){
            writer.doc(doc);
        }
        writer.code("public %s<%s> get%s();", List.class.getName(), javaElementType, GenUtil.capitalize(coll.getId()));
    }

    private void generateInterfaceAccessors(JavaWriter writer, RestProperty prop, GenerationContext ctx) throws IOException{
        String javaType = MetaReflectionHelper.getJavaTypeForRest(prop.getType(), ctx.getMetaRegistry(), ctx.getRestMetaRegistry(), prop.isOptional());
        String doc = RestMetaRegistryHelper.joinStrings(" ", prop.getDocumentation(), ctx.getDocLang());
        if(prop.isCreateGetter()) {
            if (!TextUtil.isBlank(doc)) {
                writer.doc(doc);
            }
            if (prop.isDeprecated()) {
                writer.code("@Deprecated");
            }
            String getter = getGetterName(prop.getId(),
                    "boolean".equals(prop.getType()) ? "is" : "get");
            writer.code("public %s %s();", javaType, getter);
        }
        if(prop.isCreateSetter()) {
            if (!TextUtil.isBlank(doc)) {
                writer.doc(doc);
            }
            if (prop.isDeprecated()) {
                writer.code("@Deprecated");
            }
            String setter = getSetterName(prop.getId());
            writer.code("public void %s(final %s value);", setter, javaType);
        }
    }

}
