/*
 * Builds a documentation model for REST types from two registries: the model MetaRegistry
 * (entities, enums, dictionaries) and the RestMetaRegistry (REST entities and enums). collectTypes
 * starts at one type id and follows properties, collections, maps, supertypes and subtypes to
 * gather every reachable id. getDocTypes then turns that set into RestDocType records sorted by
 * name. It lets a pluggable DocGenerator describe each type first and builds the rest with
 * getDocType. The format methods render a type id as localized text with in-page anchors from
 * getLink and getLinkTypeId, so links match the ids that getDocType assigns. The class has no
 * fields, and every method reads the registries through get() on each call.
 */
package com.evtavan.xtrip.common.rest;

import com.evtavan.xtrip.common.gen.GenUtil;
import com.evtavan.xtrip.common.l10n.messages.L10n;
import com.evtavan.xtrip.common.meta.BaseClassType;
import com.evtavan.xtrip.common.meta.BaseMetaElement;
import com.evtavan.xtrip.common.meta.BaseType;
import com.evtavan.xtrip.common.meta.DictionaryType;
import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.EnumItem;
import com.evtavan.xtrip.common.meta.EnumType;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.rest.BaseRestType;
import com.evtavan.xtrip.common.meta.rest.RestCollection;
import com.evtavan.xtrip.common.meta.rest.RestEntityType;
import com.evtavan.xtrip.common.meta.rest.RestEnumItem;
import com.evtavan.xtrip.common.meta.rest.RestEnumType;
import com.evtavan.xtrip.common.meta.rest.RestMap;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistryHelper;
import com.evtavan.xtrip.common.meta.rest.RestProperty;
import com.evtavan.xtrip.common.rest.l10n.Messages;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * All members are static. Results depend only on the registries at the time of the call and on the
 * locale passed in.
 */
public final class RestDocsHelper {

    /**
     * Turns an element type id into a localized collection phrase. Fixed primitive names are tried
     * first, then REST entities, enums from either registry, model entities and dictionaries, in
     * that order. Binary, char and date/time ids are not matched here, so for example "timestamp"
     * falls through to the unknown-elements message. getPropertyFormat does handle those ids.
     */
    public static String getCollectionFormat(String typeId, Locale locale) {
        // A blank id returns early, before either registry is touched.
        if (TextUtil.isBlank(typeId)) {
            return L10n.get("REST_DOCS_COLLECTION_OF_UNKNOWN_TYPE_ELEMENTS", locale);
        }
        if ("string".equals(typeId)) {
            return L10n.get("REST_DOCS_STRING_COLLECTION", locale);
        }
        if ("int".equals(typeId) || "byte".equals(typeId) || "big-int".equals(typeId) || "long".equals(typeId)) {
            return L10n.get("REST_DOCS_INTEGER_COLLECTION", locale);
        }
        if ("boolean".equals(typeId)) {
            return L10n.get("REST_DOCS_BOOLEAN_COLLECTION", locale);
        }
        if ("double".equals(typeId) || "float".equals(typeId) || "big-decimal".equals(typeId)) {
            return L10n.get("REST_DOCS_DECIMAL_COLLECTION", locale);
        }
        MetaRegistry reg = MetaRegistry.get();
        RestMetaRegistry restReg = RestMetaRegistry.get();
        // The REST check comes before the model checks, so an id defined in both registries is
        // described as a REST object collection. getLinkTypeId adds the "Reference" suffix for
        // model entities and dictionaries, so the anchor points at the record getDocType builds
        // for that reference.
        if (restReg.getEntities().containsKey(typeId)) {
            return L10n.getWithParams(Messages.REST_DOCS_COLLECTION_OF_TYPE, locale, new Object[]{getLink(getLinkTypeId(typeId))});
        }
        if (reg.getEnums().containsKey(typeId) || restReg.getEnums().containsKey(typeId)) {
            return L10n.getWithParams("REST_DOCS_ENUM_COLLECTION", locale, new Object[]{getLink(getLinkTypeId(typeId))});
        }
        if (reg.getEntities().containsKey(typeId)) {
            return L10n.getWithParams("REST_DOCS_ENTITY_REFERENCE_COLLECTION", locale, new Object[]{getLink(getLinkTypeId(typeId))});
        }
        if (reg.getDictionaries().containsKey(typeId)) {
            return L10n.getWithParams("REST_DOCS_DICTIONARY_REFERENCE_COLLECTION", locale, new Object[]{getLink(getLinkTypeId(typeId))});
        }
        return L10n.get("REST_DOCS_COLLECTION_OF_UNKNOWN_TYPE_ELEMENTS", locale);
    }

    /**
     * Key and value are each formatted as a single property and passed as the two message
     * parameters. For example, string keys with values of a model entity "Order" give a string
     * phrase and an entity-reference phrase linking to #OrderReference.
     */
    public static String getMapFormat(String keyType, String valueType, Locale locale) {
        return L10n.getWithParams("REST_DOCS_KEY_VALUE_COLLECTION", locale, new Object[]{getPropertyFormat(keyType, locale), getPropertyFormat(valueType, locale)});
    }

    /**
     * Works like getCollectionFormat but returns single-value phrases, and it also recognises
     * binary, char and date/time ids. The registries are only consulted after every fixed name has
     * missed.
     */
    public static String getPropertyFormat(String typeId, Locale locale) {
        if (TextUtil.isBlank(typeId)) {
            return L10n.get("REST_DOCS_UNKNOWN_TYPE", locale);
        }
        if ("string".equals(typeId)) {
            return L10n.get(Messages.REST_DOCS_STRING, locale);
        }
        if ("int".equals(typeId) || "byte".equals(typeId) || "big-int".equals(typeId) || "long".equals(typeId)) {
            return L10n.get("REST_DOCS_INTEGER", locale);
        }
        if ("boolean".equals(typeId)) {
            return L10n.get("REST_DOCS_BOOLEAN", locale);
        }
        if ("double".equals(typeId) || "float".equals(typeId) || "big-decimal".equals(typeId)) {
            return L10n.get("REST_DOCS_DECIMAL", locale);
        }
        if ("bytes".equals(typeId) || "byte[]".equals(typeId)) {
            return L10n.get("REST_DOCS_BINARY_DATA", locale);
        }
        if ("char".equals(typeId)) {
            return L10n.get("REST_DOCS_CHARACTER", locale);
        }
        // The date/time patterns are literal text appended after the localized word for string;
        // they are not localized. The "-java" variants get the same pattern as their plain
        // counterparts.
        if ("timestamp".equals(typeId)) {
            return L10n.get(Messages.REST_DOCS_STRING, locale) + ", (yyyy-MM-dd'T'HH:mm:ss.SSSZZ)";
        }
        if ("date-local".equals(typeId)) {
            return L10n.get(Messages.REST_DOCS_STRING, locale) + ", (yyyy-MM-dd)";
        }
        if ("date-local-java".equals(typeId)) {
            return L10n.get(Messages.REST_DOCS_STRING, locale) + ", (yyyy-MM-dd)";
        }
        if ("time-local".equals(typeId)) {
            return L10n.get(Messages.REST_DOCS_STRING, locale) + ", (HH:mm:ss)";
        }
        if ("time-local-java".equals(typeId)) {
            return L10n.get(Messages.REST_DOCS_STRING, locale) + ", (HH:mm:ss)";
        }
        if ("date-time-local".equals(typeId)) {
            return L10n.get(Messages.REST_DOCS_STRING, locale) + ", (yyyy-MM-dd'T'HH:mm:ss)";
        }
        if ("date-time-local-java".equals(typeId)) {
            return L10n.get(Messages.REST_DOCS_STRING, locale) + ", (yyyy-MM-dd'T'HH:mm:ss)";
        }
        if ("date-time".equals(typeId)) {
            return L10n.get(Messages.REST_DOCS_STRING, locale) + ", (yyyy-MM-dd'T'HH:mm:ss.SSSZZ)";
        }
        MetaRegistry reg = MetaRegistry.get();
        RestMetaRegistry restReg = RestMetaRegistry.get();
        // The lookup order matches getCollectionFormat: REST entity, then enum from either
        // registry, then model entity, then dictionary, then the unknown-type message.
        if (restReg.getEntities().containsKey(typeId)) {
            return L10n.getWithParams(Messages.REST_DOCS_OBJECT_AND_TYPE, locale, new Object[]{getLink(getLinkTypeId(typeId))});
        }
        if (reg.getEnums().containsKey(typeId) || restReg.getEnums().containsKey(typeId)) {
            return L10n.getWithParams("REST_DOCS_ENUM", locale, new Object[]{getLink(getLinkTypeId(typeId))});
        }
        if (reg.getEntities().containsKey(typeId)) {
            return L10n.getWithParams("REST_DOCS_ENTITY_REFERENCE_OF_TYPE", locale, new Object[]{getLink(getLinkTypeId(typeId))});
        }
        if (reg.getDictionaries().containsKey(typeId)) {
            return L10n.getWithParams("REST_DOCS_DICTIONARY_REFERENCE_OF_TYPE", locale, new Object[]{getLink(getLinkTypeId(typeId))});
        }
        return L10n.get("REST_DOCS_UNKNOWN_TYPE", locale);
    }

    /**
     * The caption is GenUtil.getSimpleClassName applied to the same id that forms the href.
     * Callers pass ids that have already gone through getLinkTypeId.
     */
    public static String getLink(String typeId) {
        return getLink(typeId, GenUtil.getSimpleClassName((typeId)));
    }

    /**
     * Builds an in-page anchor. For example, ("a.b.Trip", "Trip") gives <a
     * href="#a.b.Trip">Trip</a>.
     */
    public static String getLink(String typeId, String caption) {
        return String.format("<a href=\"#%s\">%s</a>", typeId, caption);
    }

    /**
     * Returns the element's description, or else its display name for the locale, or null. A value
     * is treated as absent when it is blank or equals the full id plus ".description" or ".name".
     * For an enum item the owner is prefixed. Owner "Color" with item "RED" checks against
     * "Color.RED.description" and "Color.RED.name". getDocType may therefore receive null and pass
     * it on as a message parameter.
     */
    public static String getDescription(BaseMetaElement type, Locale locale) {
        String fullId = type instanceof EnumItem ? ((EnumItem) type).getOwner() + "." + type.getId() : type.getId();
        String description = type.getDescription();
        if (!TextUtil.isBlank(description) && !(fullId + ".description").equals(description)) {
            return description;
        }
        description = type.getDisplayName(locale);
        if (!TextUtil.isBlank(description) && !(fullId + ".name").equals(description)) {
            return description;
        }
        return null;
    }

    /**
     * Adds typeId and everything reachable from it to types. The set doubles as the visited
     * marker. Ids found in neither registry, such as "string", are never added.
     */
    public static void collectTypes(Set<String> types, String typeId) {
        // This is the cycle guard. A REST entity is added before its members are walked, so a
        // property typed with its own entity stops here.
        if (types.contains(typeId)) {
            return;
        }
        MetaRegistry meta = MetaRegistry.get();
        // Model entities, enums and dictionaries are added as leaves and their fields are not
        // walked. getDocType documents them only through fixed reference fields or enum items.
        if (meta.getEntities().containsKey(typeId) || meta.getEnums().containsKey(typeId) || meta.getDictionaries().containsKey(typeId)) {
            types.add(typeId);
            return;
        }
        RestMetaRegistry restMeta = RestMetaRegistry.get();
        if (restMeta.getEnums().containsKey(typeId)) {
            types.add(typeId);
            return;
        }
        // Only REST entities go past this point and have their member types, supertype and
        // subclasses collected recursively.
        RestEntityType ett = restMeta.getEntities().get(typeId);
        if (ett == null) {
            return;
        }
        types.add(typeId);
        for (RestProperty prop : ett.getProperties().values()) {
            collectTypes(types, prop.getType());
        }
        for (RestCollection coll : ett.getCollections().values()) {
            collectTypes(types, coll.getElementType());
        }
        for (RestMap map : ett.getMaps().values()) {
            collectTypes(types, map.getKeyType());
            collectTypes(types, map.getValueType());
        }
        // The supertype is collected even when no member refers to it, so an inherited-from type
        // always appears alongside its subtype.
        if (ett.getExtendsId() != null) {
            collectTypes(types, ett.getExtendsId());
        }
        //нативно наследников собираем только для сущностей
        collectSubclasses(types, typeId);
    }

    /**
     * Scans every REST entity for direct children of typeId and then recurses into each child. A
     * non-abstract child is also walked by collectTypes, which calls back into this method. Its
     * children are therefore scanned twice, and the contains check in collectTypes makes the
     * second pass add nothing.
     */
    private static void collectSubclasses(Set<String> types, String typeId) {
        RestMetaRegistry restMeta = RestMetaRegistry.get();
        for (RestEntityType type : restMeta.getEntities().values()) {
            if (!typeId.equals(type.getExtendsId())) {
                continue;
            }
            String subtypeId = type.getId();
            //не нужно добавлять, если текущий тип абстрактный, его нельзя создать напрямую
            //но в json могут быть объекты абстрактного типа, содержащие информацию из объектов дочерних типов
            if (!type.isAbstract()) {
                // An abstract subtype can still enter the set when a property, collection or map
                // refers to it directly, because collectTypes itself does not check isAbstract.
                collectTypes(types, subtypeId);
            }
            collectSubclasses(types, subtypeId);
        }
    }

    /**
     * Resolves an id in the REST registry only. A REST entity wins over a REST enum with the same
     * id, and null means neither exists.
     */
    private static BaseRestType getType(String typeId) {
        RestMetaRegistry restMeta = RestMetaRegistry.get();
        BaseRestType type = restMeta.getEntities().get(typeId);
        if (type == null) {
            type = restMeta.getEnums().get(typeId);
        }
        return type;
    }

    /**
     * Resolves an id in the model registry with the precedence entity, then enum, then dictionary.
     * Returns null when the id is in none of them.
     */
    public static BaseType getMetaType(String typeId) {
        MetaRegistry meta = MetaRegistry.get();
        BaseType type = meta.getEntities().get(typeId);
        if (type == null) {
            type = meta.getEnums().get(typeId);
        }
        if (type == null) {
            type = meta.getDictionaries().get(typeId);
        }
        return type;
    }

    /**
     * Replaces an item's type text with the generator's name for that type, when one exists. A
     * null map, a missing descriptor or a null name leaves the text from getPropertyFormat in
     * place. getDocType applies this only to plain properties, not to collections or maps.
     */
    private static void processDocTypeItem(RestDocTypeItem item, String typeId, Map<String, DocGenerator.JsonTypeDescriptor> handlerTypes) {
        if (null == handlerTypes) {
            return;
        }
        DocGenerator.JsonTypeDescriptor descriptor = handlerTypes.get(typeId);
        if (null == descriptor) {
            return;
        }
        String newTypeName = descriptor.getTypeName();
        if (null != newTypeName) {
            item.setTypeName(newTypeName);
        }
    }

    /**
     * Model entities and dictionaries map to id + "Reference", model enums keep their id, and ids
     * unknown to the model registry pass through unchanged. For example, dictionary "Currency"
     * gives "CurrencyReference" and REST entity "Trip" gives "Trip".
     */
    public static String getLinkTypeId(String typeId) {
        BaseType type = getMetaType(typeId);
        return type != null ? getLinkId(type) : typeId;
    }

    private static String getLinkId(BaseType type) {
        return type instanceof EntityType || type instanceof DictionaryType ? type.getId() + "Reference" : type.getId();
    }

    /**
     * Returns null for a null id or an id found in neither registry. When an id exists in both,
     * the REST definition is used. A REST entity lists its own and inherited members, and a REST
     * enum lists its items. A model entity or dictionary is documented as a reference under its
     * "Reference" id, and a model enum lists its items.
     */
    public static RestDocType getDocType(String typeId, Map<String, DocGenerator.JsonTypeDescriptor> docGenTypes, Locale locale) {
        if (null == typeId) {
            return null;
        }
        BaseRestType restType = getType(typeId);
        BaseType modelType = getMetaType(typeId);
        if (null == restType && null == modelType) {
            return null;
        }
        RestDocType result = new RestDocType();
        // Only the language code is passed on to joinStrings for choosing documentation text. A
        // null locale gives a null language.
        String lang = locale != null ? locale.getLanguage() : null;
        if (restType != null) {
            result.setDeprecated(restType.isDeprecated());
            result.setEnum(restType instanceof RestEnumType);
            result.setId(restType.getId());
            result.setName(GenUtil.getSimpleClassName(restType.getId()));
            result.setDocumentation(RestMetaRegistryHelper.joinStrings(" ", restType.getDocumentation(), lang));
            if (restType instanceof RestEntityType) {
                // The synthetic "messages" entry is added first, ahead of all declared members,
                // and is always optional.
                if (((RestEntityType) restType).isWithMessages()) {
                    RestDocTypeItem item = new RestDocTypeItem();
                    item.setName("messages");
                    item.setDocumentation(L10n.get("REST_DOCS_INFORMATION_MESSAGES", locale));
                    item.setTypeName(L10n.get("REST_DOCS_OBJECT_ARRAY", locale));
                    item.setRequired("0/1");
                    result.getItems().add(item);
                }
                List<RestProperty> props = new ArrayList<>();
                List<RestCollection> collections = new ArrayList<>();
                List<RestMap> maps = new ArrayList<>();
                // Flattens the inheritance chain so a subtype's documentation repeats its
                // supertypes' fields. Each list holds the entity's own members first, then its
                // supertype's, and so on upward.
                collectMembers((RestEntityType) restType, props, collections, maps);
                for (RestProperty property : props) {
                    RestDocTypeItem item = new RestDocTypeItem();
                    item.setDeprecated(property.isDeprecated());
                    item.setName(property.getId());
                    item.setDocumentation(RestMetaRegistryHelper.joinStrings(" ", property.getDocumentation(), lang));
                    item.setTypeName(getPropertyFormat(property.getType(), locale));
                    // Only properties can be required ("1"). Collections and maps below are always
                    // "0/1".
                    item.setRequired(!property.isOptional() ? "1" : "0/1");
                    processDocTypeItem(item, property.getType(), docGenTypes);
                    result.getItems().add(item);
                }
                for (RestCollection collection : collections) {
                    RestDocTypeItem item = new RestDocTypeItem();
                    item.setDeprecated(collection.isDeprecated());
                    item.setName(collection.getId());
                    item.setDocumentation(RestMetaRegistryHelper.joinStrings(" ", collection.getDocumentation(), lang));
                    item.setTypeName(getCollectionFormat(collection.getElementType(), locale));
                    item.setRequired("0/1");
                    result.getItems().add(item);
                }
                for (RestMap map : maps) {
                    RestDocTypeItem item = new RestDocTypeItem();
                    item.setDeprecated(map.isDeprecated());
                    item.setName(map.getId());
                    item.setDocumentation(RestMetaRegistryHelper.joinStrings(" ", map.getDocumentation(), lang));
                    item.setTypeName(getMapFormat(map.getKeyType(), map.getValueType(), locale));
                    item.setRequired("0/1");
                    result.getItems().add(item);
                }
            } else if (restType instanceof RestEnumType) {
                // Enum items get a name and documentation only. No type text or required marker is
                // set for them.
                for (RestEnumItem element : ((RestEnumType) restType).getItems().values()) {
                    RestDocTypeItem item = new RestDocTypeItem();
                    item.setDeprecated(element.isDeprecated());
                    item.setName(element.getId());
                    item.setDocumentation(RestMetaRegistryHelper.joinStrings(" ", element.getDocumentation(), lang));
                    result.getItems().add(item);
                }
            }
        } else {
            result.setDeprecated(modelType.isDeprecated());
            result.setEnum(modelType instanceof EnumType);
            // The "Reference" suffix makes this record's id match the anchors that the format
            // methods link to. For example, model entity "Order" is documented as
            // "OrderReference".
            String id = getLinkId(modelType);
            result.setId(id);
            result.setName(GenUtil.getSimpleClassName(id));
            // The description may be null. For entities and dictionaries it is wrapped in the
            // reference message, and enums keep it unchanged.
            String description = getDescription(modelType, locale);
            if (modelType instanceof EntityType) {
                description = L10n.getWithParams("REST_DOCS_ENTITY_REFERENCE_OF_TYPE", locale, new Object[]{description});
            } else if (modelType instanceof DictionaryType) {
                description = L10n.getWithParams("REST_DOCS_DICTIONARY_REFERENCE_OF_TYPE", locale, new Object[]{description});
            }
            result.setDocumentation(description);
            // An entity reference is described by a required uid and type and an optional caption.
            // A dictionary reference below uses code in place of uid.
            if (modelType instanceof EntityType) {
                RestDocTypeItem item = new RestDocTypeItem();
                item.setDeprecated(false);
                item.setName("uid");
                item.setDocumentation(L10n.get("REST_DOCS_IDENTIFIER", locale));
                item.setTypeName(L10n.get(Messages.REST_DOCS_STRING, locale));
                item.setRequired("1");
                result.getItems().add(item);

                RestDocTypeItem typeItem = new RestDocTypeItem();
                typeItem.setDeprecated(false);
                typeItem.setName("type");
                typeItem.setDocumentation(L10n.get("REST_DOCS_REFERENCED_TYPE", locale));
                typeItem.setTypeName(L10n.get(Messages.REST_DOCS_STRING, locale));
                typeItem.setRequired("1");
                result.getItems().add(typeItem);

                RestDocTypeItem captionItem = new RestDocTypeItem();
                captionItem.setDeprecated(false);
                captionItem.setName("caption");
                captionItem.setDocumentation(L10n.get("REST_DOCS_TITLE", locale));
                captionItem.setTypeName(L10n.get(Messages.REST_DOCS_STRING, locale));
                captionItem.setRequired("0/1");
                result.getItems().add(captionItem);
            } else if (modelType instanceof DictionaryType) {
                RestDocTypeItem item = new RestDocTypeItem();
                item.setDeprecated(false);
                item.setName("code");
                item.setDocumentation(L10n.get("REST_DOCS_DICTIONARY_CODE", locale));
                item.setTypeName(L10n.get(Messages.REST_DOCS_STRING, locale));
                item.setRequired("1");
                result.getItems().add(item);

                RestDocTypeItem typeItem = new RestDocTypeItem();
                typeItem.setDeprecated(false);
                typeItem.setName("type");
                typeItem.setDocumentation(L10n.get("REST_DOCS_REFERENCED_TYPE", locale));
                typeItem.setTypeName(L10n.get(Messages.REST_DOCS_STRING, locale));
                typeItem.setRequired("1");
                result.getItems().add(typeItem);

                RestDocTypeItem captionItem = new RestDocTypeItem();
                captionItem.setDeprecated(false);
                captionItem.setName("caption");
                captionItem.setDocumentation(L10n.get("REST_DOCS_TITLE", locale));
                captionItem.setTypeName(L10n.get(Messages.REST_DOCS_STRING, locale));
                captionItem.setRequired("0/1");

                result.getItems().add(captionItem);
            } else if (modelType instanceof EnumType) {
                // Each item's text comes from getDescription, which prefixes the owner id when
                // checking for placeholder values.
                for (EnumItem element : ((EnumType) modelType).getItems().values()) {
                    RestDocTypeItem item = new RestDocTypeItem();
                    item.setDeprecated(element.isDeprecated());
                    item.setName(element.getId());
                    item.setDocumentation(getDescription(element, locale));
                    result.getItems().add(item);
                }
            }
        }
        return result;
    }

    /**
     * Appends the entity's members and then walks up its extends chain. The walk stops when there
     * is no supertype or the supertype is not a REST entity. The lists are only appended to, so
     * callers pass in fresh lists.
     */
    private static void collectMembers(RestEntityType type, List<RestProperty> props, List<RestCollection> collections, List<RestMap> maps) {
        props.addAll(type.getProperties().values());
        collections.addAll(type.getCollections().values());
        maps.addAll(type.getMaps().values());
        if (type.getExtendsId() == null) {
            return;
        }
        RestEntityType superType = RestMetaRegistry.get().getEntities().get(type.getExtendsId());
        if (superType != null) {
            collectMembers(superType, props, collections, maps);
        }
    }

    /**
     * Instantiates docGenClass through its no-argument constructor, and any failure propagates as
     * an exception. Each id that resolves to a REST or model element is offered to the generator
     * first. Ids that resolve to nothing are skipped. The collected types are then linked to
     * subtypes, interfaces and their nearest documented supertype, and returned sorted by name.
     */
    public static List<RestDocType> getDocTypes(Set<String> types, String docGenClass, Locale locale) throws Exception {
        Map<String, RestDocType> docTypes = new HashMap<>();
        // The TreeSet removes duplicates and makes the native ids get processed in sorted order.
        Collection<String> nativeTypes = new TreeSet<>();
        Map<String, DocGenerator.JsonTypeDescriptor> handlerTypes = new HashMap<>();
        DocGenerator docGen = (DocGenerator) XHelper.getClass(docGenClass).newInstance();
        for (String typeId : types) {
            BaseMetaElement type = getMetaElement(typeId);
            if (null == type) {
                continue;
            }
            DocGenerator.JsonTypeDescriptor descriptor = docGen.getFieldDescriptors(type, locale);
            if (descriptor != null) {
                Collection<RestDocType> handlerDocTypes = descriptor.getTypes();
                if (handlerDocTypes != null) {
                    for (RestDocType docType : handlerDocTypes) {
                        // Records are keyed by id, so a later record with the same id replaces an
                        // earlier one. That includes native records built below.
                        docTypes.put(docType.getId(), docType);
                    }
                }
                handlerTypes.put(typeId, descriptor);
            } else {
                // Types the generator has no descriptor for are documented from the metadata.
                nativeTypes.add(typeId);
            }
        }
        for (String typeId : nativeTypes) {
            // handlerTypes is complete by now, so property type text in native records can use the
            // generator's names.
            RestDocType docType = getDocType(typeId, handlerTypes, locale);
            if (docType != null) {
                docTypes.put(docType.getId(), docType);
            }
        }
        // Subtype lists must be filled for all records before interfaces and supertypes are added.
        for (RestDocType restDocType : docTypes.values()) {
            collectSubclasses(restDocType, docTypes);
        }
        for (RestDocType restDocType : docTypes.values()) {
            collectInterfaces(restDocType, docTypes);
        }
        for (RestDocType restDocType : docTypes.values()) {
            String typeId = restDocType.getId();
            // Climbs the extends chain to the nearest ancestor that was documented. If C extends B
            // extends A and only A and C are documented, C's supertype becomes A.
            for (String superId = getSuperId(typeId); superId != null; superId = getSuperId(superId)) {
                if (docTypes.containsKey(superId)) {
                    restDocType.setSupertype(superId);
                    break;
                }
            }
        }
        List<RestDocType> result = new ArrayList<>(docTypes.values());
        // The final order follows each record's display name as compared by TextUtil.compare, not
        // its id.
        Collections.sort(result, new Comparator<RestDocType>() {
            public int compare(RestDocType o1, RestDocType o2) {
                return TextUtil.compare(o1.getName(), o2.getName(), true, true);
            }
        });
        return result;
    }

    /**
     * Looks the id up in the REST registry first, then the model registry, and reads extendsId
     * from class types or REST entities. Enums, dictionaries and unknown ids give null, which ends
     * the supertype climb.
     */
    private static String getSuperId(String typeId) {
        BaseMetaElement type = getMetaElement(typeId);
        if (null == type) {
            return null;
        }
        String superId = null;
        if (type instanceof BaseClassType) {
            superId = ((BaseClassType) type).getExtendsId();
        } else if (type instanceof RestEntityType) {
            superId = ((RestEntityType) type).getExtendsId();
        }
        return superId;
    }

    /**
     * Adds the REST entities that directly extend this record and are themselves documented.
     * Duplicates are skipped, then the method recurses into each child. The recursion fills the
     * child's own list, so this record's list holds only direct children. The outer loop in
     * getDocTypes also visits every record, and the contains check stops repeated visits from
     * adding duplicates.
     */
    private static void collectSubclasses(final RestDocType restDocType, final Map<String, RestDocType> docTypes) {
        String typeId = restDocType.getId();
        RestMetaRegistry restMeta = RestMetaRegistry.get();
        for (RestEntityType type : restMeta.getEntities().values()) {
            if (!typeId.equals(type.getExtendsId())) {
                continue;
            }
            if (!docTypes.containsKey(type.getId())) {
                continue;
            }
            String subtypeId = type.getId();
            if (!restDocType.getAllKnownSubtypes().contains(subtypeId)) {
                restDocType.getAllKnownSubtypes().add(subtypeId);
            }
            RestDocType subRestDocType = docTypes.get(subtypeId);
            collectSubclasses(subRestDocType, docTypes);
        }
        // Orders the subtype ids by the name of their documentation record. An id without a record
        // compares with a null name.
        Collections.sort(restDocType.getAllKnownSubtypes(), new Comparator<String>() {
            public int compare(String o1, String o2) {
                RestDocType docType1 = docTypes.get(o1);
                RestDocType docType2 = docTypes.get(o2);
                return TextUtil.compare(docType1 != null ? docType1.getName() : null, docType2 != null ? docType2.getName() : null, true, true);
            }
        });
    }

    /**
     * Copies the interface ids of the REST entity whose id equals this record's id, skipping ids
     * already present. The list is then sorted by record name, and interfaces without a record
     * compare with a null name.
     */
    private static void collectInterfaces(final RestDocType restDocType, final Map<String, RestDocType> docTypes) {
        RestMetaRegistry restMeta = RestMetaRegistry.get();
        for (RestEntityType type : restMeta.getEntities().values()) {
            if (!type.getId().equals(restDocType.getId())) {
                continue;
            }
            if (type.getInterfaces().isEmpty()) {
                continue;
            }
            if (!docTypes.containsKey(type.getId())) {
                continue;
            }

            Set<String> interfaces = type.getInterfaces();
            for (String interfaceId : interfaces) {
                if (!restDocType.getInterfaces().contains(interfaceId)) {
                    restDocType.getInterfaces().add(interfaceId);
                }
            }
        }
        Collections.sort(restDocType.getInterfaces(), new Comparator<String>() {
            public int compare(String o1, String o2) {
                RestDocType docType1 = docTypes.get(o1);
                RestDocType docType2 = docTypes.get(o2);
                return TextUtil.compare(docType1 != null ? docType1.getName() : null, docType2 != null ? docType2.getName() : null, true, true);
            }
        });
    }

    /**
     * REST definitions take precedence, matching getDocType. The model registry is used only when
     * the REST registry has neither an entity nor an enum with this id.
     */
    private static BaseMetaElement getMetaElement(String typeId) {
        BaseMetaElement type = getType(typeId);
        if (null == type) {
            type = getMetaType(typeId);
        }
        return type;
    }
}
