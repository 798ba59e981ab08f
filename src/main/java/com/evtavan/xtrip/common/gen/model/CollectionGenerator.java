/*
 * Generates the Java source text for collection-valued members of model classes, writing each
 * declaration and statement through a JavaWriter. For an entity collection it emits the final
 * field and getter, an optional boolean nullability flag, DOM reading and writing code, streaming
 * XML writing code and copy code. The item-level helpers choose the read or write call for each
 * element or key type by checking the meta registry for enums, entities and dictionaries before
 * falling back to built-in type names. Index collections get a field and getter, or an overriding
 * getter that records each retrieval and delegates to super. The emitted statements refer to
 * variables such as elm, writer, source, newUids and uids, so callers must place them inside
 * generated methods that declare those names.
 */
package com.evtavan.xtrip.common.gen.model;

import com.evtavan.xtrip.common.gen.GenUtil;
import com.evtavan.xtrip.common.gen.GenerationContext;
import com.evtavan.xtrip.common.gen.JavaWriter;
import com.evtavan.xtrip.common.meta.BaseType;
import com.evtavan.xtrip.common.meta.EntityCollection;
import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.EnumRef;
import com.evtavan.xtrip.common.meta.EnumType;
import com.evtavan.xtrip.common.meta.IndexCollection;
import com.evtavan.xtrip.common.meta.MetaRegistryHelper;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.NestedEntityReference;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.usage.IndexUsageHandler;
import com.evtavan.xtrip.common.util.CollectionUtil;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Package-private holder of static generation methods; it keeps no state of its own, so each call
 * depends only on its arguments and on what the writer has already received.
 */
final class CollectionGenerator {
    /**
     * Emits the field and public accessors for an entity collection into the class body being
     * written. The declared type name from coll.getType() picks the implementation: java.util.Set
     * gives HashSet, java.util.List gives ArrayList, java.util.Map gives LinkedHashMap and
     * java.util.LinkedHashSet keeps itself. Matching is on the exact full name, so a name such as
     * java.util.SortedSet is rejected with an Exception. The key type is resolved with the key
     * flag true and is only used in the map branch.
     */
    static void generateAccessors(JavaWriter writer, EntityCollection coll, BaseType bt, GenerationContext ctx) throws Exception{
        String keyType = ModelCodeGenHelper.getType(coll,ctx,true);
        String elementType = ModelCodeGenHelper.getType(coll,ctx,false);
        String implType = List.class.getName();
        if(Set.class.getName().equals(coll.getType())){
            implType = HashSet.class.getName();
        }else if(List.class.getName().equals(coll.getType())){
            implType = ArrayList.class.getName();
        }else if(Map.class.getName().equals(coll.getType())){
            implType = LinkedHashMap.class.getName();
        }else if(LinkedHashSet.class.getName().equals(coll.getType())){
            implType = LinkedHashSet.class.getName();
        }else{
            throw new Exception(String.format("unsupported %s of collection %s in entity %s",coll.getType(),coll.getId(),bt.getId()));
        }
        // A non-blank instantiator is pasted verbatim as the field initializer, so it must be a
        // Java expression that compiles against the declared generic type; a blank one keeps the
        // default constructor of the chosen implementation.
        String customInstantiator = coll.getInstantiator();
        if(Map.class.getName().equals(coll.getType())){
            ModelCodeGenHelper.maybeDeprecated(coll,writer);
            if(TextUtil.isBlank(customInstantiator)) {
                // The indexed %2$s and %3$s reuse the key and element types in the constructor,
                // e.g. type java.util.Map, key String, element Integer and id "prices" give
                // "private final java.util.Map<String, Integer> prices = new
                // java.util.LinkedHashMap<String, Integer>();".
                writer.code("private final %s<%s, %s> %s = new %s<%2$s, %3$s>();", coll.getType(), keyType, elementType, coll.getId(), implType);
            }else{
                writer.code("private final %s<%s, %s> %s = %s;", coll.getType(), keyType, elementType, coll.getId(), customInstantiator);
            }
            writer.blank();
            // Map getters are emitted regardless of isPrivateCollection; only the non-map branch
            // below checks that flag.
            ModelCodeGenHelper.maybeDeprecated(coll,writer);
            writer.beginBlock("public %s<%s, %s> get%s()",coll.getType(),keyType,elementType,GenUtil.capitalize(coll.getId()));
            writer.code("return %s;",coll.getId());
            writer.endBlock();

        }else{
            ModelCodeGenHelper.maybeDeprecated(coll,writer);
            if(TextUtil.isBlank(customInstantiator)) {
                // Example: type java.util.Set, element String and id "tags" give "private final
                // java.util.Set<String> tags = new java.util.HashSet<String>();".
                writer.code("private final %s<%s> %s = new %s<%2$s>();", coll.getType(), elementType, coll.getId(), implType);
            }else{
                writer.code("private final %s<%s> %s = %s;", coll.getType(), elementType, coll.getId(), customInstantiator);
            }
            writer.blank();
            // A private collection keeps its field but gets no public getter, so other generated
            // code must reach it by the field name.
            if(!coll.isPrivateCollection()){
                ModelCodeGenHelper.maybeDeprecated(coll,writer);
                writer.beginBlock("public %s<%s> get%s()",coll.getType(),elementType,GenUtil.capitalize(coll.getId()));
                writer.code("return %s;",coll.getId());
                writer.endBlock();
            }
        }
        // The collection field is final, so nullability is held in a separate boolean field with
        // an is/set pair. Its name comes from MetaRegistryHelper, and the XML reading, XML writing
        // and copy generators below derive the same name, which keeps the field, its accessors and
        // the serialized value in step.
        if(coll.isNullable()){
            String propName = MetaRegistryHelper.getNullableCollectionPropName(coll.getId());
            writer.code("private boolean %s;",propName);
            writer.blank();
            writer.beginBlock("public boolean is%s()",GenUtil.capitalize(propName));
            writer.code("return %s;",propName);
            writer.endBlock();
            writer.beginBlock("public void set%s(final boolean value)",GenUtil.capitalize(propName));
            writer.code("this.%s = value;",propName);
            writer.endBlock();
        }
    }

    /**
     * Index collections accept only java.util.Set (as HashSet) and java.util.List (as ArrayList).
     * Unlike entity collections they take no custom instantiator and no nullable flag, and they
     * always get a public getter. Element types come from the private getType below rather than
     * from ModelCodeGenHelper.
     */
    static void generateAccessors(JavaWriter writer, IndexCollection coll, BaseType bt, GenerationContext ctx) throws Exception{
        String elementType =  getType(coll,ctx);
        String implType = List.class.getName();
        if(Set.class.getName().equals(coll.getType())){
            implType = HashSet.class.getName();
        }else if(List.class.getName().equals(coll.getType())){
            implType = ArrayList.class.getName();
        }else{
            throw new Exception(String.format("unsupported %s of collection %s in entity index %s",coll.getType(),coll.getId(),bt.getId()));
        }
        ModelCodeGenHelper.maybeDeprecated(coll,writer);
        writer.code("private final %s<%s> %s = new %s<%2$s>();", coll.getType(), elementType, coll.getId(), implType);
        writer.blank();
        ModelCodeGenHelper.maybeDeprecated(coll,writer);
        writer.beginBlock("public %s<%s> get%s()",coll.getType(),elementType,GenUtil.capitalize(coll.getId()));
        writer.code("return %s;",coll.getId());
        writer.endBlock();
    }

    /**
     * Emits only an overriding getter, so the generated class must extend one whose getter came
     * from the plain generateAccessors for the same index collection. The type check still rejects
     * anything but Set and List, so both generators fail on the same input. Each call to the
     * generated getter first reports the entity id and collection id to
     * IndexUsageHandler.get().statRetrieving, then returns super's collection unchanged.
     */
    static void generateInstrumentedAccessors(JavaWriter writer, IndexCollection coll, BaseType bt, GenerationContext ctx) throws Exception{
        String elementType =  getType(coll,ctx);
        String implType = List.class.getName();
        if(Set.class.getName().equals(coll.getType())){
            implType = HashSet.class.getName();
        }else if(List.class.getName().equals(coll.getType())){
            implType = ArrayList.class.getName();
        }else{
            throw new Exception(String.format("unsupported %s of collection %s in entity index %s",coll.getType(),coll.getId(),bt.getId()));
        }
        ModelCodeGenHelper.maybeDeprecated(coll,writer);
        writer.beginBlock("public %s<%s> get%s()",coll.getType(),elementType,GenUtil.capitalize(coll.getId()));
        // The escaped quotes turn the entity id and collection id into string literals inside the
        // generated call.
        writer.code("%s.get().statRetrieving(\"%s\",\"%s\" );", IndexUsageHandler.class.getName(),bt.getId(),coll.getId());
        writer.code("return super.get%s();",GenUtil.capitalize(coll.getId()));
        writer.endBlock();
    }


    /**
     * Emits the statements that refill one collection from the DOM element held in the generated
     * variable elm. The nullable flag is read first and defaults to false when absent. Map entries
     * are read from each "<id>/entry" element with "key" and "value" children; other collections
     * read each "<id>/item" element. An entry whose key or value comes back null, or an item that
     * is null, is dropped rather than added.
     */
    static void generateFromXML(JavaWriter writer, EntityCollection coll, BaseType bt, GenerationContext ctx) throws Exception{
        writer.comment("COLLECTION %s", coll.getId());
        if(coll.isNullable()){
            String propName = MetaRegistryHelper.getNullableCollectionPropName(coll.getId());
            writer.code("%s = %s.readBoolean(elm, \"%1$s\", false);", propName, XHelper.class.getName());
        }
        // Clearing before the loop makes reading replace the current contents instead of appending
        // to what the final field already holds.
        writer.code("%s.clear();", coll.getId());
        if(Map.class.getName().equals(coll.getType())){
            writer.beginBlock("for (%s entryElm : %s.getElements(elm, \"%s/entry\"))",Element.class.getName(), XmlUtil.class.getName(),coll.getId());
            writer.code("%s keyElm = %s.getElement(entryElm, \"key\");", Element.class.getName(), XmlUtil.class.getName());
            writer.code("%s valueElm = %s.getElement(entryElm, \"value\");", Element.class.getName(), XmlUtil.class.getName());
            // Each helper call declares a local named key or value in the loop body, and the null
            // check and put below rely on those names.
            generateItemFromXML(writer,coll,bt,ctx,"key","keyElm",true);
            generateItemFromXML(writer,coll,bt,ctx,"value","valueElm",false);
            writer.beginBlock("if(key != null && value != null)");
            writer.code("this.%s.put(key, value);",coll.getId());
            writer.endBlock();
        }else {
            writer.beginBlock("for (%s itemElm : %s.getElements(elm, \"%s/item\"))",Element.class.getName(), XmlUtil.class.getName(),coll.getId());
            generateItemFromXML(writer,coll,bt,ctx,"item","itemElm",false);
            writer.beginBlock("if(item != null)");
            writer.code("this.%s.add(item);",coll.getId());
            writer.endBlock();
        }
        // Closes the for loop opened in whichever branch ran; the inner if blocks were already
        // closed there.
        writer.endBlock();
    }

    /**
     * Emits one local variable declaration named itemName, whose value is parsed from the DOM
     * element variable itemElement. The key flag switches both the type and the reference flag
     * between the map key and the element. Registry lookups come first, enums, then entities, then
     * dictionaries, so a registered name wins over a built-in name; remaining types are matched by
     * exact name, and "text" is read like String.
     */
    static void generateItemFromXML(JavaWriter writer, EntityCollection coll, BaseType bt, GenerationContext ctx, String itemName, String itemElement, boolean key) throws Exception{
        String type = key?coll.getKeyType():coll.getElementType();
        boolean reference = key?coll.isKeyReference():coll.isReference();
        if(ctx.getMetaRegistry().getEnums().containsKey(type)||ctx.getMetaRegistry().getEnumRefs().containsKey(type)){
            Set<String> enumItemRenamers = null;
            // When a name is registered both as an enum ref and as an enum, the enum ref's
            // renamers are used.
            if(ctx.getMetaRegistry().getEnumRefs().containsKey(type)){
                enumItemRenamers = ((EnumRef) ctx.getMetaRegistry().getEnumRefs().get(type)).getEnumItemRenamers();
            }else{
                enumItemRenamers = ((EnumType) ctx.getMetaRegistry().getEnums().get(type)).getEnumItemRenamers();
            }
            // The renamer code is emitted ahead of readEnum so that it runs in the generated
            // method before the element text is parsed into the enum.
            ModelCodeGenHelper.generateEnumItemRenamerCode(writer,enumItemRenamers,".",itemElement);
            writer.code("%s %s = %s.readEnum(%s, \".\", %1$s.class);",type,itemName, XHelper.class.getName(),itemElement);
        }else if(ctx.getMetaRegistry().getEntities().containsKey(type)||ctx.getMetaRegistry().getEntityRefs().containsKey(type)){
            // For a reference item the generated code looks at the class attribute. When that
            // attribute is blank it builds an EntityReference from the uid, caption and type child
            // values, and leaves the variable null if uid is blank, so the caller's null check
            // drops it. When a class attribute is present the whole element is deserialized with
            // readObject and cast.
            if(reference){
                ModelCodeGenHelper.generateRenameReferenceCode(writer,ModelCodeGenHelper.getEntityRenamersClassNames(ctx.getMetaRegistry(),type),itemElement);
                writer.code("%s<%s> %s = null;",EntityReference.class.getName(),type,itemName);
                writer.code("String className = %s.getAttribute(\"class\");",itemElement);
                writer.beginBlock("if(%s.isBlank(className))",TextUtil.class.getName());
                writer.code("String ecUid = %s.getValue(%s, \"uid\");",XmlUtil.class.getName(),itemElement);
                writer.code("String refCaption = %s.getValue(%s, \"caption\");",XmlUtil.class.getName(),itemElement);
                writer.code("Class<%s> etType = (Class<%1$s>) %s.getClass(%s.getValue(%s, \"type\"));",type,XHelper.class.getName(),XmlUtil.class.getName(),itemElement);
                writer.beginBlock("if(!%s.isBlank(ecUid))",TextUtil.class.getName());
                writer.code("%s = new %s<%s>(ecUid, etType, refCaption);",itemName, EntityReference.class.getName(),type);
                writer.endBlock();
                // restartBlock pairs this else with the blank-class-attribute test, so the
                // readObject path handles only elements that carry a class attribute.
                writer.restartBlock("else");
                writer.code("%s = (%s<%s>) %s.readObject(%s, \".\");",itemName, EntityReference.class.getName(),type, XHelper.class.getName(),itemElement);
                writer.endBlock();
            }else{
                // Non-reference entities are embedded objects; the rename code is emitted before
                // readObject so it runs on the element first.
                ModelCodeGenHelper.generateRenameEntityCode(writer,ModelCodeGenHelper.getEntityRenamersClassNames(ctx.getMetaRegistry(),type),itemElement);
                writer.code("%s %s = (%1$s) %s.readObject(%s, \".\");",type,itemName, XHelper.class.getName(),itemElement);
            }
        }else if(ctx.getMetaRegistry().getDictionaries().containsKey(type)){
            // Dictionary items become the generated <Type>Reference class, built from the element
            // text as code and its caption attribute as caption, e.g. type "Country" gives a local
            // of type CountryReference.
            writer.code("%sReference %s = new %1$sReference(%s.getValue(%s), %3$s.getValue(%4$s, \"@caption\"));",type,itemName,XmlUtil.class.getName(),itemElement);
        }else if("String".equals(type)||"text".equals(type)){
            writer.code("String %s = %s.readString(%s, \".\");",itemName, XHelper.class.getName(),itemElement);
        }else if("Boolean".equals(type)){
            writer.code("Boolean %s = %s.readBoolean(%s, \".\");",itemName, XHelper.class.getName(),itemElement);
        }else if("Byte".equals(type)){
            writer.code("Byte %s = %s.readByte(%s, \".\");",itemName, XHelper.class.getName(),itemElement);
        }else if("Character".equals(type)){
            writer.code("Character %s = %s.readChar(%s, \".\");",itemName, XHelper.class.getName(),itemElement);
        }else if("Short".equals(type)){
            writer.code("Short %s = %s.readShort(%s, \".\");",itemName, XHelper.class.getName(),itemElement);
        }else if("Integer".equals(type)){
            writer.code("Integer %s = %s.readInt(%s, \".\");",itemName, XHelper.class.getName(),itemElement);
        }else if("Long".equals(type)){
            writer.code("Long %s = %s.readLong(%s, \".\");",itemName, XHelper.class.getName(),itemElement);
        }else if("Float".equals(type)){
            writer.code("Float %s = %s.readFloat(%s, \".\");",itemName, XHelper.class.getName(),itemElement);
        }else if("Double".equals(type)){
            writer.code("Double %s = %s.readDouble(%s, \".\");",itemName, XHelper.class.getName(),itemElement);
        }else if(BigDecimal.class.getName().equals(type)){
            writer.code("%s %s = %s.readBigDecimal(%s, \".\");",BigDecimal.class.getName(),itemName,XHelper.class.getName(),itemElement);
        }else if(BigInteger.class.getName().equals(type)){
            writer.code("%s %s = %s.readBigInteger(%s, \".\");",BigInteger.class.getName(),itemName,XHelper.class.getName(),itemElement);
        }else if(Date.class.getName().equals(type)){
            writer.code("%s %s = %s.readDate(%s, \".\");",Date.class.getName(),itemName,XHelper.class.getName(),itemElement);
        }else if(LocalDate.class.getName().equals(type)){
            writer.code("%s %s = %s.readJavaLocalDate(%s, \".\");",LocalDate.class.getName(),itemName,XHelper.class.getName(),itemElement);
        }else if(LocalDateTime.class.getName().equals(type)){
            writer.code("%s %s = %s.readJavaLocalDateTime(%s, \".\");",LocalDateTime.class.getName(),itemName,XHelper.class.getName(),itemElement);
        }else if(LocalTime.class.getName().equals(type)){
            writer.code("%s %s = %s.readJavaLocalTime(%s, \".\");",LocalTime.class.getName(),itemName,XHelper.class.getName(),itemElement);
        }else if(OffsetDateTime.class.getName().equals(type)){
            writer.code("%s %s = %s.readJavaOffsetDateTime(%s, \".\");",OffsetDateTime.class.getName(),itemName,XHelper.class.getName(),itemElement);
        }else if(DayOfWeek.class.getName().equals(type)){
            writer.code("%s %s = %s.readJavaDayOfWeek(%s, \".\");",DayOfWeek.class.getName(),itemName,XHelper.class.getName(),itemElement);
        }else if(Locale.class.getName().equals(type)){
            writer.code("%s %s = %s.readLocale(%s, \".\");",Locale.class.getName(),itemName, XHelper.class.getName(),itemElement);
        }else if(URL.class.getName().equals(type)){
            writer.code("%s %s = %s.readURL(%s, \".\");",URL.class.getName(),itemName,XHelper.class.getName(),itemElement);
        }else if(URI.class.getName().equals(type)){
            writer.code("%s %s = %s.readURI(%s, \".\");",URI.class.getName(),itemName,XHelper.class.getName(),itemElement);
        }else if(UUID.class.getName().equals(type)){
            writer.code("%s %s = %s.readUUID(%s, \".\");",UUID.class.getName(),itemName,XHelper.class.getName(),itemElement);
        }else if("byte[]".equals(type)){
            writer.code("byte[] %s = %s.readBytes(%s, \".\");",itemName, XHelper.class.getName(),itemElement);
        }else if("Object".equals(type)||"java.lang.Object".equals(type)){
            writer.code("Object %s = %s.readObject(%s, \".\");",itemName, XHelper.class.getName(),itemElement);
        }else{
            // Reached for any type no branch matched, which stops generation here instead of
            // producing code that cannot compile.
            throw new Exception(String.format("fromXML(): unsupported element type %s of collection %s in entity %s",type,coll.getId(),bt.getId()));
        }
    }

    /**
     * Emits DOM writing for one collection into the generated variable elm. The nullable flag is
     * written as a boolean under its property name. For a map, each entry gets a new "<id>/entry"
     * element created by XmlUtil.addElement, with key and value written under it at paths "key"
     * and "value"; other collections write each item at the path "<id>/item" relative to elm.
     * Unlike the streaming writer, no empty or all-null check is emitted here.
     */
    static void generateToXML(JavaWriter writer, EntityCollection coll, BaseType bt, GenerationContext ctx) throws Exception{
        writer.comment("COLLECTION %s",coll.getId());
        if(coll.isNullable()){
            String propName = MetaRegistryHelper.getNullableCollectionPropName(coll.getId());
            writer.code("%s.writeBoolean(elm, \"%s\", %2$s);", XHelper.class.getName(), propName);
        }
        if(Map.class.getName().equals(coll.getType())) {
            String keyType = ModelCodeGenHelper.getType(coll, ctx, true);
            String elementType = ModelCodeGenHelper.getType(coll, ctx, false);
            writer.beginBlock("for (java.util.Map.Entry<%s, %s> entry : %s.entrySet())",keyType, elementType, coll.getId());
            writer.code("%s key = entry.getKey();",keyType);
            writer.code("%s value = entry.getValue();",elementType);
            writer.code("%s entryElm = %s.addElement(elm, \"%s/entry\");", Element.class.getName(), XmlUtil.class.getName(), coll.getId());
            generateItemToXML(writer,coll,bt,ctx,"key","key","entryElm",true);
            generateItemToXML(writer,coll,bt,ctx,"value","value","entryElm",false);
        }else {
            String elementType = ModelCodeGenHelper.getType(coll, ctx, false);
            writer.beginBlock("for (%s item : %s)",elementType, coll.getId());
            // The item path carries the collection id, e.g. id "tags" gives "tags/item", and the
            // parent is elm itself rather than a per-item element.
            generateItemToXML(writer,coll,bt,ctx,"item",String.format("%s/item",coll.getId()),"elm",false);
        }
        // Closes the for loop from either branch.
        writer.endBlock();
    }

    /**
     * Emits streaming XML writing through the generated variable writer, which is the generated
     * code's XML stream writer and not this method's JavaWriter. The collection element is written
     * only when the collection is non-empty, and for non-map collections only when
     * CollectionUtil.containsOnlyNulls is false. The output shape is <id><entry>key
     * value</entry>...</id> for maps and <id> holding one item element per item for the others.
     */
    static void generateWriteXMLElements(JavaWriter writer,EntityCollection coll, BaseType bt, GenerationContext ctx) throws Exception{
        writer.comment("COLLECTION %s",coll.getId());
        if(coll.isNullable()){
            String propName = MetaRegistryHelper.getNullableCollectionPropName(coll.getId());
            writer.code("%s.writeBoolean(writer, \"%s\", %2$s);", XSHelper.class.getName(), propName);
        }
        // Class.forName needs the declared type to be loadable by the generator, so a name that is
        // not a class on its classpath fails here with ClassNotFoundException.
        if(Map.class.isAssignableFrom(Class.forName(coll.getType()))) {
            writer.beginBlock("if (!%s.isEmpty())", coll.getId());
        }else{
            writer.beginBlock("if (!%s.isEmpty() && !%s.containsOnlyNulls(%1$s))", coll.getId(), CollectionUtil.class.getName());
        }
        writer.code("writer.writeStartElement(\"%s\");", coll.getId());
        // For java.util.Map this exact-name check agrees with the assignability test above, and it
        // is the only map type generateAccessors accepts.
        if(Map.class.getName().equals(coll.getType())) {
            String keyType = ModelCodeGenHelper.getType(coll, ctx, true);
            String elementType = ModelCodeGenHelper.getType(coll, ctx, false);
            writer.beginBlock("for (java.util.Map.Entry<%s, %s> entry : %s.entrySet())",keyType, elementType, coll.getId());
            writer.code("%s key = entry.getKey();",keyType);
            writer.code("%s value = entry.getValue();",elementType);
            // Each entry is wrapped in its own entry element whose children are named key and
            // value.
            writer.code("writer.writeStartElement(\"entry\");");
            generateItemWriteXMLElements(writer,coll,bt,ctx,"key","key",true);
            generateItemWriteXMLElements(writer,coll,bt,ctx,"value","value",false);
            writer.code("writer.writeEndElement();");
        }else {
            String elementType = ModelCodeGenHelper.getType(coll, ctx, false);
            writer.beginBlock("for (%s item : %s)",elementType, coll.getId());
            // Items are written under the element name "item".
            generateItemWriteXMLElements(writer,coll,bt,ctx,"item","item",false);
        }
        // Closing order matters: the loop, then the collection's end element, then the emptiness
        // block, so the end element is written only when its start was.
        writer.endBlock();
        writer.code("writer.writeEndElement();");
        writer.endBlock();
    }

    /**
     * Emits copying from a generated variable source of the same class, passing newUids and uids
     * through to XCloneHelper. The nullable flag is assigned directly. Maps are cleared and
     * refilled from cloneMap, any other collection from cloneCollection, so old items are removed
     * before the copies are added.
     */
    static void generateCopyFrom(JavaWriter writer, EntityCollection coll, BaseType bt, GenerationContext ctx) throws Exception{
        writer.comment("COLLECTION %s",coll.getId());
        if(coll.isNullable()){
            String propName = MetaRegistryHelper.getNullableCollectionPropName(coll.getId());
            writer.code("this.%s = source.%1$s;",propName);
        }
        // Uses Class.forName like the streaming writer, so the declared type must be loadable here
        // as well.
        if(Map.class.isAssignableFrom(Class.forName(coll.getType()))){
            writer.code("this.%s.clear(); this.%1$s.putAll(%s.cloneMap(source.%1$s, newUids, uids));",coll.getId(),XCloneHelper.class.getName());
        }else{
            writer.code("this.%s.clear(); this.%1$s.addAll(%s.cloneCollection(source.%1$s, newUids, uids));",coll.getId(),XCloneHelper.class.getName());
        }
    }

    /**
     * Streaming counterpart of generateItemToXML: itemVariable is the Java variable holding the
     * value and itemName is the XML element name to write. Type dispatch follows the same order as
     * the DOM helpers.
     */
    static void generateItemWriteXMLElements(JavaWriter writer, EntityCollection coll, BaseType bt, GenerationContext ctx, String itemVariable, String itemName, boolean key) throws Exception{
        String type = key?coll.getKeyType():coll.getElementType();
        if(ctx.getMetaRegistry().getEnums().containsKey(type)||ctx.getMetaRegistry().getEnumRefs().containsKey(type)){
            writer.code("%s.writeEnum(writer, \"%s\", %s);", XSHelper.class.getName(), itemName, itemVariable);
        }else if(ctx.getMetaRegistry().getEntities().containsKey(type)||ctx.getMetaRegistry().getEntityRefs().containsKey(type)){
            writer.code("%s.writeObject(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else if(ctx.getMetaRegistry().getDictionaries().containsKey(type)){
            // The extra block scopes the local attributes map; for a map whose key and value are
            // both dictionary types, both calls emit into the same loop body, and without the
            // block the second attributes declaration would not compile.
            writer.beginBlock();
            writer.code("%s<String, String> attributes = new %s<String, String>();",Map.class.getName(),HashMap.class.getName());
            // The class attribute names the generated reference class, e.g. type "Country" gives
            // "CountryReference"; a caption attribute is added only when the caption is non-blank,
            // and the code is written as the element text.
            writer.code("attributes.put(\"class\", \"%sReference\");",type);
            writer.beginBlock("if (!%s.isBlank(%s.getCaption()))",TextUtil.class.getName(), itemVariable);
            writer.code("attributes.put(\"caption\", %s.getCaption());",itemVariable);
            writer.endBlock();
            writer.code("%s.writeString(writer, \"%s\", %s.getCode(), attributes);",XSHelper.class.getName(), itemName, itemVariable);
            writer.endBlock();
        }else if("String".equals(type)){
            writer.code("%s.writeString(writer, \"%s\", %s);", XSHelper.class.getName(), itemName, itemVariable);
        }else if("text".equals(type)){
            // text differs from String only by the trailing true passed to writeString.
            writer.code("%s.writeString(writer, \"%s\", %s, true);", XSHelper.class.getName(), itemName, itemVariable);
        }else if("Boolean".equals(type)){
            writer.code("%s.writeBoolean(writer, \"%s\", %s);", XSHelper.class.getName(),itemName,itemVariable);
        }else if("Byte".equals(type)){
            writer.code("%s.writeByte(writer, \"%s\", %s);", XSHelper.class.getName(),itemName,itemVariable);
        }else if("Character".equals(type)){
            writer.code("%s.writeChar(writer, \"%s\", %s);", XSHelper.class.getName(),itemName,itemVariable);
        }else if("Short".equals(type)){
            writer.code("%s.writeShort(writer, \"%s\", %s);", XSHelper.class.getName(),itemName,itemVariable);
        }else if("Integer".equals(type)){
            writer.code("%s.writeInt(writer, \"%s\", %s);", XSHelper.class.getName(),itemName,itemVariable);
        }else if("Long".equals(type)){
            writer.code("%s.writeLong(writer, \"%s\", %s);", XSHelper.class.getName(),itemName,itemVariable);
        }else if("Float".equals(type)){
            writer.code("%s.writeFloat(writer, \"%s\", %s);", XSHelper.class.getName(),itemName,itemVariable);
        }else if("Double".equals(type)){
            writer.code("%s.writeDouble(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else if(BigDecimal.class.getName().equals(type)){
            writer.code("%s.writeBigDecimal(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else if(BigInteger.class.getName().equals(type)){
            writer.code("%s.writeBigInteger(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else if(Date.class.getName().equals(type)){
            writer.code("%s.writeDate(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else if(LocalDate.class.getName().equals(type)){
            writer.code("%s.writeJavaLocalDate(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else if(LocalDateTime.class.getName().equals(type)){
            writer.code("%s.writeJavaLocalDateTime(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else if(LocalTime.class.getName().equals(type)){
            writer.code("%s.writeJavaLocalTime(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else if(OffsetDateTime.class.getName().equals(type)){
            writer.code("%s.writeJavaOffsetDateTime(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else if(DayOfWeek.class.getName().equals(type)){
            writer.code("%s.writeJavaDayOfWeek(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else if(Locale.class.getName().equals(type)){
            writer.code("%s.writeLocale(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else if(URL.class.getName().equals(type)){
            writer.code("%s.writeURL(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else if(URI.class.getName().equals(type)){
            writer.code("%s.writeURI(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else if(UUID.class.getName().equals(type)){
            writer.code("%s.writeUUID(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else if("byte[]".equals(type)){
            // byte[] values are written with "base64" as the encoding argument.
            writer.code("%s.writeBytes(writer, \"%s\", %s, \"base64\");",XSHelper.class.getName(),itemName,itemVariable);
        }else if("Object".equals(type)||"java.lang.Object".equals(type)){
            writer.code("%s.writeObject(writer, \"%s\", %s);",XSHelper.class.getName(),itemName,itemVariable);
        }else{
            // Same failure as the reader's fallback, so unsupported types stop generation on both
            // the read and write paths.
            throw new Exception(String.format("toXML(): unsupported element type %s of collection %s in entity %s",type,coll.getId(),bt.getId()));
        }
    }

    /**
     * DOM writing for one key, value or item: itemName is the Java variable holding the value,
     * itemPath the path under the parent element variable itemElement. Types are resolved in the
     * same order as in generateItemFromXML, so a type written here needs a matching read branch
     * there.
     */
    static void generateItemToXML(JavaWriter writer, EntityCollection coll, BaseType bt, GenerationContext ctx, String itemName, String itemPath, String itemElement, boolean key) throws Exception{
        String type = key?coll.getKeyType():coll.getElementType();
        if(ctx.getMetaRegistry().getEnums().containsKey(type)||ctx.getMetaRegistry().getEnumRefs().containsKey(type)){
            writer.code("%s.writeEnum(%s, \"%s\", %s);", XHelper.class.getName(), itemElement, itemPath, itemName);
        }else if(ctx.getMetaRegistry().getEntities().containsKey(type)||ctx.getMetaRegistry().getEntityRefs().containsKey(type)){
            writer.code("%s.writeObject(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if(ctx.getMetaRegistry().getDictionaries().containsKey(type)){
            // The block scopes elm2, so map entries with dictionary key and value can each declare
            // it in the same loop body.
            writer.beginBlock();
            // writeString returns the element it created, which is then tagged with the reference
            // class name and, when non-blank, the caption, matching the attributes the streaming
            // writer emits.
            writer.code("%s elm2 = %s.writeString(%s, \"%s\", %s.getCode());",Element.class.getName(),XHelper.class.getName(),itemElement,itemPath,itemName);
            writer.code("elm2.setAttribute(\"class\", \"%sReference\");",type);
            writer.beginBlock("if (!%s.isBlank(%s.getCaption()))",TextUtil.class.getName(),itemName);
            writer.code("elm2.setAttribute(\"caption\", %s.getCaption());",itemName);
            writer.endBlock();
            writer.endBlock();
        }else if("String".equals(type)){
            writer.code("%s.writeString(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if("text".equals(type)){
            writer.code("%s.writeString(%s, \"%s\", %s, true);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if("Boolean".equals(type)){
            writer.code("%s.writeBoolean(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if("Byte".equals(type)){
            writer.code("%s.writeByte(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if("Character".equals(type)){
            writer.code("%s.writeChar(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if("Short".equals(type)){
            writer.code("%s.writeShort(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if("Integer".equals(type)){
            writer.code("%s.writeInt(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if("Long".equals(type)){
            writer.code("%s.writeLong(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if("Float".equals(type)){
            writer.code("%s.writeFloat(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if("Double".equals(type)){
            writer.code("%s.writeDouble(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if(BigDecimal.class.getName().equals(type)){
            writer.code("%s.writeBigDecimal(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if(BigInteger.class.getName().equals(type)){
            writer.code("%s.writeBigInteger(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if(Date.class.getName().equals(type)){
            writer.code("%s.writeDate(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if(LocalDate.class.getName().equals(type)){
            writer.code("%s.writeJavaLocalDate(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if(LocalDateTime.class.getName().equals(type)){
            writer.code("%s.writeJavaLocalDateTime(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if(LocalTime.class.getName().equals(type)){
            writer.code("%s.writeJavaLocalTime(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if(OffsetDateTime.class.getName().equals(type)){
            writer.code("%s.writeJavaOffsetDateTime(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if(DayOfWeek.class.getName().equals(type)){
            writer.code("%s.writeJavaDayOfWeek(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if(Locale.class.getName().equals(type)){
            writer.code("%s.writeLocale(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if(URL.class.getName().equals(type)){
            writer.code("%s.writeURL(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if(URI.class.getName().equals(type)){
            writer.code("%s.writeURI(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if(UUID.class.getName().equals(type)){
            writer.code("%s.writeUUID(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if("byte[]".equals(type)){
            writer.code("%s.writeBytes(%s, \"%s\", %s, \"base64\");",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else if("Object".equals(type)||"java.lang.Object".equals(type)){
            writer.code("%s.writeObject(%s, \"%s\", %s);",XHelper.class.getName(),itemElement,itemPath,itemName);
        }else{
            throw new Exception(String.format("toXML(): unsupported element type %s of collection %s in entity %s",type,coll.getId(),bt.getId()));
        }
    }


    /**
     * Resolves the generic element type for an index collection: dictionary types become
     * DictionaryReference<T>, nested entity reference names become NestedEntityReference<A, B>
     * from the pair ModelCodeGenHelper splits out, registered entities or entity refs become
     * EntityReference<T>, "text" becomes String, and anything else is used verbatim. The nested
     * check comes before the entity lookup, so such names never reach the EntityReference branch.
     */
    private static String getType(IndexCollection coll, GenerationContext ctx){
        String elementType;
        if(ctx.getMetaRegistry().getDictionaries().containsKey(coll.getElementType())) {
            elementType = String.format("%s<%s>",DictionaryReference.class.getName(), coll.getElementType());
        }else if(ModelCodeGenHelper.isNestedEntityReferenceType(coll.getElementType())){
            MiscUtil.Pair<String,String> types = ModelCodeGenHelper.getNestedEntityReferenceTypes(coll.getElementType());
            // e.g. a pair of "Trip" and "Stop" gives
            // "com.evtavan.xtrip.common.model.NestedEntityReference<Trip, Stop>".
            elementType = String.format("%s<%s, %s>", NestedEntityReference.class.getName(), types.getFirst(), types.getSecond());
        }else if(ctx.getMetaRegistry().getEntities().containsKey(coll.getElementType())||ctx.getMetaRegistry().getEntityRefs().containsKey(coll.getElementType())){
            String subtype = coll.getElementType();
            EntityType ett = (EntityType) ctx.getMetaRegistry().getEntities().get(coll.getElementType());
            // ett is null when the type is known only as an entity ref. Both that case and an
            // abstract entity widen to a wildcard, e.g. abstract "Person" gives
            // "com.evtavan.xtrip.common.model.EntityReference<? extends Person>".
            if(ett == null||ett.isAbstract()){
                subtype = "? extends "+subtype;
            }
            elementType = EntityReference.class.getName()+"<"+subtype+">";
        }else{
            // "text" is a model type name with no Java class of that name, so it is emitted as
            // String.
            if("text".equals(coll.getElementType())){
                elementType = "String";
            }else{
                elementType = coll.getElementType();
            }
        }
        return elementType;
    }
}
