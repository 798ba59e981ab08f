/*
 * Writes and reads typed values in org.json objects in compact forms: booleans as 1 or 0, dates as
 * whole minutes since the epoch, decimals as strings, enums by name, and dictionary and entity
 * references by code or uid. Each writer skips a null value and leaves the key absent. Each reader
 * except readBoolean and readDate returns null when the key is absent.
 */
package com.evtavan.xtrip.common.json;

import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.util.CollectionUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Библиотека вспомогательных методов для механизма JSON-сериализации.
 */
public final class JSONHelper {

    public static void writeBoolean(JSONObject json, String name, boolean value) throws JSONException {
        // Stored as 1 or 0; readBoolean treats any nonzero int as true and an absent key as 0, so
        // as false.
        json.put(name, value ? 1 : 0);
    }

    public static boolean readBoolean(JSONObject json, String name) {
        return json.optInt(name) != 0;
    }

    public static void writeDate(JSONObject json, String name, Date value) throws JSONException {
        if (value == null) {
            return;
        }
        // Truncates to whole minutes: 90,000 ms becomes 90 seconds and then 1 minute, so the
        // seconds and millis are lost on a round trip.
        json.put(name, value.getTime() / 1000L / 60L);
    }

    public static Date readDate(JSONObject json, String name) {
        // -1 marks an absent key, so a stored value of -1, one minute before the epoch, also reads
        // back as null.
        int result = json.optInt(name, -1);
        // 60L widens the product to long before it can overflow int; 30,000,000 minutes times
        // 60,000 is 1.8e12, well beyond the int range.
        return result == -1 ? null : new Date(result * 60L * 1000L);
    }

    public static void writeBigDecimal(JSONObject json, String name, BigDecimal value) throws JSONException {
        if (value == null) {
            return;
        }
        json.put(name, value.toString());
    }

    public static BigDecimal readBigDecimal(JSONObject json, String name) {
        String str = json.optString(name, null);
        if (str == null) {
            return null;
        }
        // A non-numeric string makes the BigDecimal constructor throw NumberFormatException.
        return new BigDecimal(str);
    }

    public static void writeEnum(JSONObject json, String name, Enum<?> value) throws JSONException {
        if (value == null) {
            return;
        }
        json.put(name, value.name());
    }

    public static <T extends Enum<T>> T readEnum(JSONObject json, String name, Class<T> cls) {
        String item = json.optString(name, null);
        if (item == null) {
            return null;
        }
        return (T) CollectionUtil.findEnumConstant(cls, item);
    }

    public static void writeDict(JSONObject json, String name, DictionaryReference<?> value) throws JSONException {
        if (value == null) {
            return;
        }
        json.put(name, value.getCode());
    }

    public static <T extends DictionaryReference<?>> T readDict(JSONObject json, String name, Class<T> cls)
            throws Exception {

        String code = json.optString(name, null);
        if (code == null) {
            return null;
        }
        // cls needs an accessible no-argument constructor; reflection failures propagate through
        // the declared throws Exception.
        T result = cls.newInstance();
        result.setCode(code);
        return result;
    }

    public static Collection<JSONObject> objects(JSONArray arr) throws JSONException {
        if (arr == null) {
            // A null array yields null, not an empty collection; an element that is not an object
            // makes getJSONObject throw JSONException.
            return null;
        }
        Collection<JSONObject> result = new ArrayList<JSONObject>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            result.add(arr.getJSONObject(i));
        }
        return result;
    }

    public static void addNonNull(JSONArray arr, JSONObject obj) {
        if (obj != null) {
            arr.put(obj);
        }
    }

    public static void writeEntityRef(JSONObject json, String name, EntityReference<?> value) throws JSONException {
        if (value == null) {
            return;
        }
        json.put(name, value.getUid());
    }

    public static <T extends BaseEntity> EntityReference<T> readEntityRef(JSONObject json, String name, Class<T> cls)
            throws JSONException {
        String uid = json.optString(name, null);
        if (uid == null) {
            return null;
        }
        // The reference is built from the uid and class alone; the third constructor argument is
        // passed as null.
        EntityReference<T> ref = new EntityReference<T>(uid, cls, null);
        return ref;
    }

    /**
     * Private so the class, which has only static members, cannot be instantiated.
     */
    private JSONHelper() {
    }
}
