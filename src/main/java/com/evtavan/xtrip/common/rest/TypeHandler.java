package com.evtavan.xtrip.common.rest;

import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface TypeHandler {

    boolean isAwareOf(Class<?> type);

    Object marshal(Object object, Object owner, Map<String, Object> context, boolean forOutput, List<Object> result) throws JSONException;

    void validate(Object object, Class<?> originalType);

    Object unmarshal(Object jsonObjectOrGetParameter, Class<?> type, Class<?> originalType) throws Exception;

    /**
     * Wraps a string GET parameter into a JSON object with a "uid" key when the target type
     * is an entity reference, an enum or a dictionary reference; otherwise returns it unchanged.
     *
     * @param object       to convert
     * @param type         target type of the parameter
     * @param originalType type the parameter originally refers to
     * @return converted parameter
     */
    default Object adjustGetParameter(Object object, Class<?> type, Class<?> originalType) {
        // Only string GET parameters are converted. Any other value, including null, is returned
        // as is.
        if (object instanceof String) {
            if (EntityReference.class.isAssignableFrom(type)) {
                // An entity reference can only point at a BaseEntity subtype, so this is checked
                // before any wrapping happens.
                if (!BaseEntity.class.isAssignableFrom(originalType)) {
                    throw Xeption.forDeveloper("Invalid class used for constructing entity reference from GET request: {0}", originalType.getName());
                }
                // For example, "abc" becomes the JSON object {"uid":"abc"}.
                return new JSONObject(Collections.singletonMap("uid", (String) object));
            } else if (Enum.class.isAssignableFrom(type)) {
                // Enums and dictionary references use the same single-key "uid" form, without the
                // originalType check.
                return new JSONObject(Collections.singletonMap("uid", (String) object));
            } else if (DictionaryReference.class.isAssignableFrom(type)) {
                return new JSONObject(Collections.singletonMap("uid", (String) object));
            }
        }
        return object;
    }
}
