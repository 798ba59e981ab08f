/*
 * Converts model objects to org.json values and back. The public marshal first decides whether the
 * root is valid, then walks the value recursively, choosing an output form by runtime type. When
 * the root is invalid, ordinary data turns into null and is dropped, while validation messages are
 * written in place of the failing properties, so the output mostly carries errors. unmarshal goes
 * the other way by target class, rebuilding introspectable entities from the property and
 * collection metadata of IntrospectableEntityWrapper and resolving type names through getClass.
 * Both directions use isIncludeUidInJSON to decide whether an entity's uid is written or read.
 */
package com.evtavan.xtrip.common.json;

import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.MetaRegistryHelper;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.Introspectable;
import com.evtavan.xtrip.common.model.Validatable;
import com.evtavan.xtrip.common.model.dict.BaseDictionary;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.model.validation.ValidationHelper;
import com.evtavan.xtrip.common.model.validation.ValidationMessage;
import com.evtavan.xtrip.common.util.Base64;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang.ClassUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless static helper; the only shared state is the primitives lookup table, which is filled
 * once in the static block and only read afterwards.
 */
public class JSONMarshaller {

    /**
     * Works out the validity flag for the whole tree. A Validatable root is checked directly. For
     * a collection, the loop stops at the first invalid Validatable item, so [valid, invalid,
     * valid] gives false after the second item. Any other root counts as valid.
     */
    public static Object marshal(Object value){
        boolean isValid = true;
        if (value instanceof Validatable){
            isValid = ValidationHelper.isValid((Validatable)value);
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                if (item instanceof Validatable) {
                    isValid = ValidationHelper.isValid((Validatable)item);
                    if (!isValid){
                        break;
                    }
                }
            }
        }
        return marshal(value, isValid);
    }

    /**
     * Returns a JSON-ready value, or null to mean "leave this out". Callers skip null results,
     * which is how data vanishes from invalid output.
     */
    @SuppressWarnings("unchecked")
    private static Object marshal(Object value, boolean isRootValid) {
        // Scalars go out unchanged when the root is valid. Otherwise they become null so the
        // enclosing object or array drops them.
        if (value instanceof Boolean
                || value instanceof Double
                || value instanceof Float
                || value instanceof Integer
                || value instanceof Long
                || value instanceof String
                ) return isRootValid ? value : null;
        // Joda values use ISO formatters. Millis are left out for LocalTime and LocalDateTime but
        // kept for DateTime.
        if (value instanceof LocalDate) return isRootValid ? (ISODateTimeFormat.date().print((LocalDate) value)) : null;
        if (value instanceof LocalTime) return isRootValid ? (ISODateTimeFormat.timeNoMillis().print((LocalTime) value)) : null;
        if (value instanceof LocalDateTime) return isRootValid ? (ISODateTimeFormat.dateTimeNoMillis().print((LocalDateTime) value)) : null;
        if (value instanceof DateTime) return isRootValid ? (ISODateTimeFormat.dateTime().print((DateTime) value)) : null;

        // java.time values use the ISO formatters that unmarshal parses with, so the text
        // round-trips.
        if (value instanceof java.time.LocalDate) return isRootValid ? (DateTimeFormatter.ISO_DATE.format((java.time.LocalDate) value)) : null;
        if (value instanceof java.time.LocalTime) return isRootValid ? (DateTimeFormatter.ISO_TIME.format((java.time.LocalTime) value)) : null;
        if (value instanceof java.time.LocalDateTime) return isRootValid ? (DateTimeFormatter.ISO_DATE_TIME.format((java.time.LocalDateTime) value)) : null;
        // A Date is turned into a LocalDateTime by MiscUtil and written in that form, so the text
        // carries no offset. The Date branch of unmarshal reads it back through the same route.
        if (value instanceof Date) return isRootValid ? (DateTimeFormatter.ISO_DATE_TIME.format(MiscUtil.toLocalDateTime((Date) value))) : null;

        // Written as text so the scale survives, e.g. 1.50 stays "1.50". unmarshal reads strings
        // back through the BigDecimal string constructor.
        if (value instanceof BigDecimal) return isRootValid ? (value.toString()) : null;
        // Produces {"uid", "type", "caption"?}, where type is the name of the reference's type.
        // unmarshal resolves that name back to a class with XSHelper.
        if (value instanceof EntityReference) {
            if (!isRootValid) return null;
            EntityReference ref = ((EntityReference) value);
            JSONObject result = new JSONObject();
            result.put("uid", ref.getUid());
            result.put("type", ref.getType().getName());
            if (ref.getCaption() != null) {
                result.put("caption", ref.getCaption());
            }
            return result;
        }
        // Same shape as entity references, but keyed by "code". A missing caption leaves the key
        // out.
        if (value instanceof DictionaryReference) {
            if (!isRootValid) return null;
            DictionaryReference ref = ((DictionaryReference) value);
            JSONObject result = new JSONObject();
            result.put("code", ref.getCode());
            result.put("type", ref.getType().getName());
            if (ref.getCaption() != null) {
                result.put("caption", ref.getCaption());
            }
            return result;
        }
        // Null results are skipped, so positions shift. With an invalid root, a list of plain
        // values comes out as an empty array.
        if (value instanceof Collection) {
            JSONArray result = new JSONArray();
            for (Object item : (Collection<?>) value) {
                Object marshalledItem = marshal(item, isRootValid);
                if (marshalledItem != null) {
                    result.put(marshalledItem);
                }
            }
            return result;
        }
        // Map keys must be Integer or String. An Integer key becomes its text, e.g. 3 becomes "3".
        // Any other key type fails the String cast with a ClassCastException.
        if (value instanceof Map){
            JSONObject result = new JSONObject();
            Map<?, ?> map = (Map<?, ?>) value;
            for (Map.Entry<?, ?> item : map.entrySet()) {
                Object val = marshal(item.getValue(), isRootValid);
                if (val != null) {

                    Object key = item.getKey();
                    if (key instanceof Integer){
                        result.put(key.toString(), val);
                    }
                    else{
                        result.put((String) key, val);
                    }

                }
            }
            return result;

        }


        // An entity becomes an object holding only the properties that produced output. If none
        // did, null is returned, so the parent omits the whole entity.
        if (value instanceof Introspectable) {
            JSONObject result = new JSONObject();
            boolean empty = true;
            // The wrapper supplies the property and collection metadata for this class and says
            // whether the class is validatable.
            IntrospectableEntityWrapper ew = IntrospectableEntityWrapper.create(value.getClass().getName());

            // The uid is written only when this entity type, or a type it extends, sets
            // includeUidInJSON. The cast assumes such types are BaseEntity subclasses.
            if(isIncludeUidInJSON(value.getClass().getName())) {
                BaseEntity ref = (BaseEntity) value;
                String name = "uid";
                String propertyValue = ref.getUid();
                if (propertyValue != null) {
                    Object marshalledPropertyValue = marshal(propertyValue, isRootValid);
                    if (marshalledPropertyValue != null) {
                        result.put(name, marshalledPropertyValue);
                        empty = false;

                    }
                }
            }

            for (IntrospectableEntityWrapper.IntrospectableEntityPropertyWrapper property : ew.properties) {
                String name = property.id;
                boolean valueSet = false;
                // If the property has validation messages, they are written instead of its value.
                // They are marshalled with true, so they appear even when the root is invalid.
                if (ew.validatable && value instanceof Validatable) {
                    Collection<ValidationMessage> validationMessages = ((Validatable) value).getValidationContext().getValidationMessages(name);
                    if (!validationMessages.isEmpty()) {
                        result.put(name, marshal(validationMessages, true));
                        empty = false;
                        valueSet = true;
                    }
                }
                if (!valueSet) {
                    // Without messages, the stored value is marshalled. A null value, or a null
                    // result from the nested call, leaves the key out.
                    Object propertyValue = ((Introspectable) value).getValue(name);
                    if (propertyValue != null) {
                        Object marshalledPropertyValue = marshal(propertyValue, isRootValid);
                        if (marshalledPropertyValue != null) {
                            result.put(name, marshalledPropertyValue);
                            empty = false;
                        }
                    }
                }
            }

            for (IntrospectableEntityWrapper.IntrospectableEntityCollectionWrapper collection : ew.collections) {
                String name = collection.id;
                boolean generateEmptyArray = false;
                // A nullable collection has a separate flag property. A FALSE flag means the
                // collection is present, so it is written as [] even when empty, but only when the
                // root is valid.
                if (collection.nullable) {
                    Boolean propertyValue = (Boolean) ((Introspectable) value).getValue(MetaRegistryHelper.getNullableCollectionPropName(collection.id));
                    if (Boolean.FALSE.equals(propertyValue)) {
                        if (isRootValid) {
                            generateEmptyArray = true;
                        }
                    }
                }
                if (ew.validatable && value instanceof Validatable) {
                    // Per-item messages of a simple collection go out as an object keyed by the
                    // map's keys.
                    Map<?, Collection<ValidationMessage>> validationMessages = ((Validatable) value).getValidationContext().getValidationMessagesForSimpleCollection(name);
                    if (!validationMessages.isEmpty()) {
                        result.put(name, marshal(validationMessages, true));
                        empty = false;
                    }

                    Validatable validatableValue = (Validatable) value;
                    // Collection-level messages are put under the same name, and a later put
                    // replaces an earlier one. So these messages, or the index-keyed form below,
                    // override the per-item map.
                    Collection<ValidationMessage> collectionMessages = validatableValue.getValidationContext().getValidationMessages(name);

                    if (!collectionMessages.isEmpty()) {
                        result.put(name, marshal(collectionMessages, true));
                        empty = false;
                    } else if (!ValidationHelper.isValid(validatableValue)) {
                        // items are written as an object keyed by their index instead of an array
                        Collection<?> propertyValue = (Collection<?>) ((Introspectable) value).getValue(name);
                        if (propertyValue != null) {
                            if (!propertyValue.isEmpty()) {
                                JSONObject json = new JSONObject();
                                boolean jsonEmpty = true;
                                // The index counts every item, including ones that produce
                                // nothing, so keys keep the original positions. If only the second
                                // of three items yields output, the result is {"1": ...}.
                                int i = 0;
                                for (Object item : propertyValue) {
                                    Object marshalledItem = marshal(item, isRootValid);
                                    if (marshalledItem != null) {
                                        json.put(Integer.toString(i), marshalledItem);
                                        jsonEmpty = false;
                                    }
                                    i++;
                                }
                                if (!jsonEmpty) {
                                    result.put(name, json);
                                    empty = false;
                                }
                            }
                        }
                    } else {
                        // A valid entity writes its collection as a normal array. Empty lists are
                        // skipped unless the nullable flag asks for [].
                        Collection<?> propertyValue = (Collection<?>) ((Introspectable) value).getValue(name);
                        if ((propertyValue != null && !propertyValue.isEmpty()) || generateEmptyArray) {
                            Object marshalledPropertyValue = marshal(propertyValue, isRootValid);
                            if (marshalledPropertyValue != null) {
                                boolean emptyArray = false;
                                if (marshalledPropertyValue instanceof JSONArray) {
                                    emptyArray = ((JSONArray) marshalledPropertyValue).length() == 0;
                                }
                                // This continue moves on to the next collection. For example, a
                                // valid nested entity under an invalid root has all its items
                                // dropped, and the resulting empty array is not written.
                                if (emptyArray && !generateEmptyArray) continue;
                                result.put(name, marshalledPropertyValue);
                                empty = false;
                            }
                        }
                    }
                } else {
                    // A non-validatable entity has no empty-array check. A non-empty list whose
                    // items all marshal to null is still written as [].
                    Collection<?> propertyValue = (Collection<?>) ((Introspectable) value).getValue(name);
                    if ((propertyValue != null && !propertyValue.isEmpty()) || generateEmptyArray) {
                        Object marshalledPropertyValue = marshal(propertyValue, isRootValid);
                        if (marshalledPropertyValue != null) {
                            result.put(name, marshalledPropertyValue);
                            empty = false;

                        }
                    }
                }
            }
            return empty ? null : result;


        }
        // Enums are written by constant name, which the Enum.valueOf branch of unmarshal expects.
        if (value instanceof Enum) return  isRootValid ? ((Enum<?>) value).name() : null;
        // Validation messages are always written as {"code", "text"}, whatever the validity flag.
        if (value instanceof ValidationMessage) {
            ValidationMessage vm = (ValidationMessage) value;
            JSONObject result = new JSONObject();
            result.put("code", vm.getCode());
            result.put("text", vm.getText());
            return result;
        }
        // Bytes are Base64 text, decoded again by the byte[] branch of unmarshal.
        if (value instanceof byte[]) return  isRootValid ? Base64.encode((byte[]) value) : null;
        // A ready-made JSONObject passes through unchanged, even when the root is invalid.
        if (value instanceof JSONObject) return value;
        throw new IllegalArgumentException("unsupported value type " + value.getClass().getName());
    }



    /**
     * Walks the registered entity type and its extendsId chain, returning true at the first type
     * whose includeUidInJSON parameter MiscUtil.isTrue accepts. A child without the flag that
     * extends a flagged parent gives true. An unregistered class gives false.
     */
    private static boolean isIncludeUidInJSON(String className){
        EntityType et = MetaRegistryHelper.getEntityType(className);
        while (et != null) {
            if (MiscUtil.isTrue((String)et.getParameters().get("includeUidInJSON"))) {
                return true;
            }
            et = et.getExtendsId() != null ? MetaRegistryHelper.getEntityType(et.getExtendsId()) : null;
        }
        return false;

    }


    /**
     * Builds a LinkedList in array order. Each element goes through unmarshal with the given
     * element type.
     */
    public static <E>Collection<E> unmarshalCollection(JSONArray jsonArray, Class<E> elementType)throws Exception{
        Collection<E> result = new LinkedList();
        for (int i=0;i<jsonArray.length();i++){
            result.add((E)unmarshal(jsonArray.get(i), elementType));
        }
        return result;
    }

    /**
     * Converts a value read by org.json (JSONObject, String, Number, Boolean or JSONObject.NULL)
     * into an instance of cls. The branches are tried in order, and the first assignable type
     * wins.
     */
    @SuppressWarnings("unchecked")
    public static Object unmarshal(Object object, Class<?> cls)throws Exception{
        // A primitive property type is read as its wrapper.
        cls = ClassUtils.primitiveToWrapper(cls);
        if (Introspectable.class.isAssignableFrom(cls)){
            // The class needs an accessible no-arg constructor. A null or JSON null input yields
            // this blank instance, not null.
            Introspectable result = (Introspectable)cls.newInstance();
            if (object == null)return result;
            if (object.equals(JSONObject.NULL))return result;
            JSONObject json = (JSONObject)object;
            if (result instanceof BaseEntity){
                // The uid is read with optString, so a missing key sets an empty string rather
                // than null.
                if (isIncludeUidInJSON(result.getClass().getName())) {
                    ((BaseEntity) result).setUid(json.optString("uid"));
                }
            }
            IntrospectableEntityWrapper ew = IntrospectableEntityWrapper.create(cls.getName());
            for (IntrospectableEntityWrapper.IntrospectableEntityPropertyWrapper property : ew.properties){
                String name = property.id;
                // A missing key or a JSON null is skipped, so the property keeps the value the new
                // instance started with.
                Object jsonChild = json.opt(name);
                if (jsonChild == null)continue;
                if (jsonChild.equals(JSONObject.NULL))continue;
                result.setValue(name, unmarshal(jsonChild, getClass(property.typeForIntrospection)));
            }
            for (IntrospectableEntityWrapper.IntrospectableEntityCollectionWrapper collection : ew.collections){
                String name = collection.id;
                // isNull is true both for a missing key and for a JSON null, so both cases take
                // the flag path below.
                JSONArray jsonArray = json.isNull(name) ? null : (JSONArray)json.opt(name);
                // A missing or null array marks a nullable collection as null through its flag property.
                // An array that is present leaves the flag untouched.
                if (jsonArray == null){
                    if (collection.nullable)result.setValue(MetaRegistryHelper.getNullableCollectionPropName(collection.id),true);
                    continue;
                }
                // Items are added to the collection the entity already holds, so getValue must
                // return a non-null, modifiable collection.
                Collection resultCol = (Collection)result.getValue(name);
                for (int i=0;i<jsonArray.length();i++){
                    resultCol.add(unmarshal(jsonArray.get(i), getClass(collection.elementType)));
                }

            }
            return result;
        }
        // Matching is by exact constant name. An unknown name makes Enum.valueOf throw
        // IllegalArgumentException.
        if (Enum.class.isAssignableFrom(cls))return Enum.valueOf((Class<Enum>)cls, (String)object);
        if (EntityReference.class.isAssignableFrom(cls)){
            JSONObject json = (JSONObject)object;
            // The caption is optional and read with optString. The uid and type are required, and
            // getString throws if either is missing.
            return new EntityReference<>(json.getString("uid"), (Class)XSHelper.getClass(json.getString("type")), json.optString("caption"));
        }
        if (DictionaryReference.class.isAssignableFrom(cls)){
            JSONObject json = (JSONObject)object;
            // The reference is built by instantiating the named dictionary class, setting the code
            // and calling toReference. Any caption in the JSON is not read.
            Class dictClass = XSHelper.getClass(json.getString("type"));
            BaseDictionary dict = (BaseDictionary)dictClass.newInstance();
            dict.setCode(json.getString("code"));
            return dict.toReference();
        }
        // An Integer or a String converts exactly. Other Numbers go through doubleValue, so 0.1
        // becomes the double's full binary expansion rather than 0.1.
        if (BigDecimal.class.isAssignableFrom(cls)) {
            if (object instanceof Integer){
                return new BigDecimal(((Integer)object).intValue());
            }
            if (object instanceof BigDecimal){
                return object;
            }
            if (object instanceof Number){
                return new BigDecimal(((Number)object).doubleValue());
            }
            return new BigDecimal((String)object);
        }
        // The Joda ISO parsers accept the forms that marshal prints for these types.
        if (LocalDate.class.isAssignableFrom(cls))return ISODateTimeFormat.dateParser().parseLocalDate((String)object);
        if (LocalTime.class.isAssignableFrom(cls))return ISODateTimeFormat.timeParser().parseLocalTime((String)object);
        if (LocalDateTime.class.isAssignableFrom(cls))return ISODateTimeFormat.dateTimeParser().parseLocalDateTime((String)object);
        if (DateTime.class.isAssignableFrom(cls))return ISODateTimeFormat.dateTimeParser().parseDateTime((String)object);


        if (java.time.LocalDate.class.isAssignableFrom(cls))return java.time.LocalDate.parse((String)object, DateTimeFormatter.ISO_DATE);
        if (java.time.LocalTime.class.isAssignableFrom(cls))return java.time.LocalTime.parse((String)object, DateTimeFormatter.ISO_TIME);
        if (java.time.LocalDateTime.class.isAssignableFrom(cls))return java.time.LocalDateTime.parse((String)object, DateTimeFormatter.ISO_DATE_TIME);
        // Read as a local date-time and converted by MiscUtil.toDate, mirroring the Date branch of
        // marshal.
        if (Date.class.isAssignableFrom(cls))return MiscUtil.toDate(java.time.LocalDateTime.parse((String)object, DateTimeFormatter.ISO_DATE_TIME));


        // Booleans and Strings are returned as given, with no check that the JSON value actually
        // has that type.
        if (Boolean.class.isAssignableFrom(cls))return object;
        // Numeric targets accept any Number org.json produced, e.g. an Integer 5 for a Long
        // property becomes 5L. A null input stays null.
        if (Double.class.isAssignableFrom(cls)) return object == null ? null : ((Number)object).doubleValue();
        if (Float.class.isAssignableFrom(cls)) return object == null ? null : ((Number)object).floatValue();
        if (Integer.class.isAssignableFrom(cls)) return object == null ? null : ((Number)object).intValue();
        if (Long.class.isAssignableFrom(cls)) return object == null ? null : ((Number)object).longValue();
        if (String.class.isAssignableFrom(cls)) return object;

        if (byte[].class.isAssignableFrom(cls)) return Base64.decode((String)object);
        if (JSONObject.class.isAssignableFrom(cls)) return object;

        throw new IllegalArgumentException("unsupported class "+cls.getName());
    }

    /**
     * Resolves metadata type names to classes. A dotless name starting with an uppercase letter is
     * taken from java.lang, so "String" becomes java.lang.String. A lowercase dotless name is
     * looked up in primitives, so "int" gives int.class, which unmarshal widens to Integer. Names
     * that begin with EntityReference's class name collapse to the raw EntityReference class.
     */
    private static Class<?> getClass(String name) throws ClassNotFoundException {
        String className = name;
        if (name.indexOf('.') == -1) {
            if (name.charAt(0) >= 'A' && name.charAt(0) <= 'Z') {
                className = "java.lang." + name;
            } else {
                Class<?> clazz = primitives.get(name);
                if (null != clazz) {
                    return clazz;
                }
            }
        } else if (name.startsWith(EntityReference.class.getName())) {
            className = EntityReference.class.getName();
        }
        return Class.forName(className);
    }

    /**
     * Holds the lowercase names Class.forName cannot load, including "byte[]", which has no dot
     * and would otherwise fall through to forName.
     */
    private static Map<String, Class> primitives = new HashMap<String, Class>();
    static {
        primitives.put("int", int.class);
        primitives.put("long", long.class);
        primitives.put("double", double.class);
        primitives.put("float", float.class);
        primitives.put("boolean", boolean.class);
        primitives.put("char", char.class);
        primitives.put("byte", byte.class);
        primitives.put("short", short.class);
        primitives.put("byte[]", byte[].class);
    }

}
