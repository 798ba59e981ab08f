/*
 * Turns meta model type names into Java type names. The one-argument introspection methods use the
 * published MetaRegistry. The variants that take a registry use only what they are given. The
 * property variant checks, in a fixed order, for localizable properties, dictionaries, index and
 * entity references, and then the "text" and "compressed" aliases. The REST variants map fixed
 * names to primitives, boxes and library classes, unwrap "collection<X>", and check the model
 * registry for entities and dictionaries. Names that match nothing are returned unchanged.
 */
package com.evtavan.xtrip.common.meta.reflection;

import com.evtavan.xtrip.common.l10n.model.L10nString;
import com.evtavan.xtrip.common.meta.BaseProperty;
import com.evtavan.xtrip.common.meta.BaseReferenceProperty;
import com.evtavan.xtrip.common.meta.IndexProperty;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.Property;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import org.json.JSONObject;

/**
 * Maps meta types to Java type names. The variants that take registries use only those, so they
 * also work where nothing is published (code generation).
 */
public final class MetaReflectionHelper {

    /**
     * Together with a closing ">", marks a REST collection type; the text in between is the
     * element type.
     */
    private static final String COLLECTION_PREFIX = "collection<";

    /**
     * Introspection type of a property of the published model registry.
     */
    public static String getTypeForIntrospection(Property prop) {
        // Uses the registry returned by MetaRegistry.get(), so these overloads depend on one
        // having been published.
        return getTypeForIntrospection(prop, MetaRegistry.get());
    }

    public static String getTypeForIntrospection(IndexProperty prop) {
        return getTypeForIntrospection(prop, MetaRegistry.get());
    }

    /**
     * Type a value of the property is cast to, loadable by name: a dictionary gives its generated
     * "Reference" class, a reference (or, in an index, any entity) gives EntityReference&lt;X&gt;, a
     * nested index reference "A||B" gives NestedEntityReference, a localizable property
     * L10nString, "text" String and "compressed" byte[]. Other types are kept without generics.
     */
    public static String getTypeForIntrospection(BaseProperty prop, MetaRegistry registry) {
        String type = prop.getType();
        // Checked first, so a localizable property gives L10nString even if its type is a
        // dictionary.
        if (prop.isLocalizable()) {
            return L10nString.class.getName();
        }
        if (registry.getDictionaries().containsKey(type)) {
            // For example, a dictionary type "a.Color" gives "a.ColorReference".
            return type + "Reference";
        }
        if (prop instanceof IndexProperty) {
            // A type such as "A||B" is tested before the entity lookup, so a nested path never
            // becomes a plain EntityReference.
            if (type.contains("||")) {
                return "com.evtavan.xtrip.common.model.NestedEntityReference";
            }
            // Entities and entity refs both count. An index property whose type is neither falls
            // through to the alias checks below.
            if (registry.getEntities().containsKey(type) || registry.getEntityRefs().containsKey(type)) {
                return EntityReference.class.getName() + '<' + type + '>';
            }
        } else if (prop instanceof BaseReferenceProperty && ((BaseReferenceProperty) prop).isReference()) {
            // Any type gives EntityReference here, with no registry lookup, but only when the
            // property says it is a reference.
            return EntityReference.class.getName() + '<' + type + '>';
        }
        if ("text".equals(type)) {
            return "String";
        }
        if ("compressed".equals(type)) {
            return "byte[]";
        }
        // Any other type, for example "int" or a class name, is returned as is.
        return type;
    }

    /**
     * Introspection type of a REST type: as getJavaTypeForRest, except that a model dictionary gives
     * its generated "Reference" class, which can be loaded by name.
     */
    public static String getTypeForIntrospection(String restType, MetaRegistry registry, RestMetaRegistry restRegistry, boolean boxed) {
        // Only this check differs from getJavaTypeForRest: a dictionary "a.Color" gives
        // "a.ColorReference" here, but "DictionaryReference<a.Color>" there.
        if (registry.getDictionaries().containsKey(restType)) {
            return restType + "Reference";
        }
        return getJavaTypeForRest(restType, registry, restRegistry, boxed);
    }

    /**
     * Class the REST type refers to: the id itself for model entities and dictionaries, the
     * element's original type for "collection&lt;X&gt;", otherwise the introspection type.
     */
    public static String getOriginalType(String restType, MetaRegistry registry, RestMetaRegistry restRegistry) {
        // Entities and dictionaries are returned as bare ids, without the reference wrapper used
        // by the other methods.
        if (registry.getEntities().containsKey(restType) || registry.getDictionaries().containsKey(restType)) {
            return restType;
        }
        if (restType != null && restType.startsWith(COLLECTION_PREFIX) && restType.endsWith(">")) {
            // Recurses on the element type, so "collection<collection<a.Foo>>" unwraps down to
            // "a.Foo".
            return getOriginalType(restType.substring(COLLECTION_PREFIX.length(), restType.length() - 1), registry, restRegistry);
        }
        // Always boxed, so "int" gives "Integer" here.
        return getTypeForIntrospection(restType, registry, restRegistry, true);
    }

    /**
     * Java type of a REST type. Primitives are boxed when boxed is set; "-java" date and time types
     * give java.time classes, the other local ones Joda classes; a model entity gives
     * EntityReference&lt;X&gt; and a model dictionary DictionaryReference&lt;X&gt;. REST entities and
     * enums, model enums and Java class names stay as they are.
     */
    public static String getJavaTypeForRest(String restType, MetaRegistry registry, RestMetaRegistry restRegistry, boolean boxed) {
        // Checked before the switch, because switching on a null string throws
        // NullPointerException.
        if (restType == null) {
            return null;
        }
        // Matches exact, case-sensitive names only; "String" or "Int" fall through to the checks
        // below.
        switch (restType) {
            case "string":
                return "String";
            case "boolean":
                return boxed ? "Boolean" : "boolean";
            case "int":
                return boxed ? "Integer" : "int";
            case "long":
                return boxed ? "Long" : "long";
            case "byte":
                return boxed ? "Byte" : "byte";
            case "float":
                return boxed ? "Float" : "float";
            case "double":
                return boxed ? "Double" : "double";
            case "char":
                return boxed ? "Character" : "char";
            case "big-int":
                return BigInteger.class.getName();
            case "big-decimal":
                return BigDecimal.class.getName();
            case "timestamp":
                return java.util.Date.class.getName();
            case "date-time":
                return org.joda.time.DateTime.class.getName();
            case "date-time-local":
                return org.joda.time.LocalDateTime.class.getName();
            case "date-local":
                return org.joda.time.LocalDate.class.getName();
            case "time-local":
                return org.joda.time.LocalTime.class.getName();
            case "date-time-local-java":
                return java.time.LocalDateTime.class.getName();
            case "date-local-java":
                return java.time.LocalDate.class.getName();
            case "time-local-java":
                return java.time.LocalTime.class.getName();
            case "bytes":
            case "byte[]":
                return "byte[]";
            case "json-object":
                return JSONObject.class.getName();
            default:
                break;
        }
        // A type must start with "collection<" and end with ">" to be treated as a collection.
        if (restType.startsWith(COLLECTION_PREFIX) && restType.endsWith(">")) {
            String elementType = restType.substring(COLLECTION_PREFIX.length(), restType.length() - 1);
            // The element type is always boxed, because a List type argument cannot be primitive:
            // "collection<int>" gives "java.util.List<Integer>".
            return List.class.getName() + '<' + getJavaTypeForRest(elementType, registry, restRegistry, true) + '>';
        }
        // Checked before dictionaries, so an id present in both maps gives EntityReference.
        if (registry.getEntities().containsKey(restType)) {
            return EntityReference.class.getName() + '<' + restType + '>';
        }
        if (registry.getDictionaries().containsKey(restType)) {
            return DictionaryReference.class.getName() + '<' + restType + '>';
        }
        // REST entities and enums, model enums and Java class names are left unchanged, for
        // example "java.util.UUID".
        return restType;
    }

    private MetaReflectionHelper() {
    }
}
