package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Model behind a form: its class name and fields, merged from every model element given for the
 * same container or widget.
 */
public class UiModel {

    /**
     * Model field, read from a property element.
     */
    public static class Field {
        private String id;
        private String type;

        Field() {
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        void fromXml(Element elm) {
            id = XHelper.readString(elm, "@id");
            type = XHelper.readString(elm, "@type");
        }
    }

    private String className;
    private final Map<String, Field> fields = new LinkedHashMap<>();

    UiModel() {
    }

    public String getClassName() {
        return className;
    }

    public Map<String, Field> getFields() {
        return Collections.unmodifiableMap(fields);
    }

    void fromXml(Element elm) {
        // The first non-blank class name wins; a later field with the same id replaces the earlier
        // one in its place.
        if (TextUtil.isBlank(className)) {
            className = XHelper.readString(elm, "@class");
        }
        for (Element propElm : XmlUtil.getElements(elm, "property")) {
            Field field = new Field();
            field.fromXml(propElm);
            fields.put(field.getId(), field);
        }
    }
}
