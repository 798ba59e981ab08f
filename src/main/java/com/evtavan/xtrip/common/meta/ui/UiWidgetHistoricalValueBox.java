/*
 * Reads a label box that shows a historical value. Its only own setting is the value type, decoded
 * from the type attribute after the base widget attributes.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * Label box to show historical value.
 */
public class UiWidgetHistoricalValueBox extends BaseUiWidget {

    public enum Type {

        BOOLEAN,

        STRING,

        PRICE,

        DATE,

        DATE_TIME,

        DOUBLE;

        /**
         * Exact match of the XML value, e.g. "date-time" gives DATE_TIME and "double" gives
         * DOUBLE. Anything else, including null, throws a developer Xeption, so the method never
         * returns null.
         */
        static Type decode(String str) {
            if ("boolean".equals(str))
                return BOOLEAN;
            if ("string".equals(str))
                return STRING;
            if ("price".equals(str))
                return PRICE;
            if ("date".equals(str))
                return DATE;
            if ("date-time".equals(str))
                return DATE_TIME;
            if ("double".equals(str))
                return DOUBLE;
            throw Xeption.forDeveloper("unknown historical value box type {0}", str);
        }
    }

    private Type type;

    UiWidgetHistoricalValueBox() {
    }

    public Type getType() {
        return type;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        // Because decode throws on a missing or unknown value, every parsed box has a non-null
        // type.
        type = Type.decode(XHelper.readString(elm, "@type"));
    }
}
