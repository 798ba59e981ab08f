/*
 * Describes a value-viewing widget read from UI metadata XML. The base widget reads the shared
 * attributes first. The required type attribute is then mapped to one of the Type constants, and
 * an optional compact flag is read. The getters return what fromXml stored.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * UI element for viewing values.
 */
public class UiWidgetValueBox extends BaseUiWidget {

    /**
     * Kinds of value the box can show; each constant has exactly one lowercase, hyphenated
     * attribute spelling, listed in decode.
     */
    public static enum Type {

        BOOLEAN, TRIPLE, INT, INT_NULLABLE, LONG, LONG_NULLABLE, FLOAT, FLOAT_NULLABLE,
        DOUBLE, DOUBLE_NULLABLE, PRICE, MONEY, RATE_MONEY, LOCALE, CURRENCY, DATE, DATE_TIME,
        TIME, TIME_ZONE, BYTES;

        /**
         * Matches the attribute text exactly and case-sensitively. For example "int-nullable"
         * gives INT_NULLABLE, while "Int" or "int_nullable" match nothing and reach the throw, as
         * does a null value.
         */
        static Type decode(String val) {
            if ("boolean".equals(val)) return BOOLEAN;
            if ("triple".equals(val)) return TRIPLE;
            if ("int".equals(val)) return INT;
            if ("int-nullable".equals(val)) return INT_NULLABLE;
            if ("long".equals(val)) return LONG;
            if ("long-nullable".equals(val)) return LONG_NULLABLE;
            if ("float".equals(val)) return FLOAT;
            if ("float-nullable".equals(val)) return FLOAT_NULLABLE;
            if ("double".equals(val)) return DOUBLE;
            if ("double-nullable".equals(val)) return DOUBLE_NULLABLE;
            if ("price".equals(val)) return PRICE;
            if ("money".equals(val)) return MONEY;
            if ("rate-money".equals(val)) return RATE_MONEY;
            if ("locale".equals(val)) return LOCALE;
            if ("currency".equals(val)) return CURRENCY;
            if ("date".equals(val)) return DATE;
            if ("date-time".equals(val)) return DATE_TIME;
            if ("time".equals(val)) return TIME;
            if ("time-zone".equals(val)) return TIME_ZONE;
            if ("bytes".equals(val)) return BYTES;
            throw Xeption.forDeveloper("unknown value box type {0}", val);
        }
    }

    private Type type;

    private boolean compact;

    UiWidgetValueBox() {
        super();
    }

    public Type getType() {
        return type;
    }

    public boolean isCompact() {
        return compact;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        // The type attribute has no default: a missing or unrecognised value makes decode throw,
        // so reading this widget's metadata fails here.
        type = Type.decode(XHelper.readString(elm, "@type"));
        // The field's current value, false unless already set, serves as the default when the
        // attribute is absent.
        compact = XHelper.readBoolean(elm, "@compact", compact);
    }

}
