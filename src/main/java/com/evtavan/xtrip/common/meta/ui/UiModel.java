/*
 * Stores the model class name read from model elements; fromXml may run once for each model
 * element naming the same container or widget.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * Model behind a form: its class name, merged from every model element given for the same
 * container or widget.
 */
public class UiModel {

    /**
     * Model field, read from a property element; nothing in this library reads its content.
     */
    public static class Field {

        Field() {
        }

        void fromXml(Element elm) {
        }
    }

    private String className;

    /**
     * Package-private, so instances come only from the readers in this package.
     */
    UiModel() {
    }

    public String getClassName() {
        return className;
    }

    void fromXml(Element elm) {
        // The first non-blank class name wins.
        if (TextUtil.isBlank(className)) {
            // Class attributes "", then "a.B", then "c.D" leave "a.B".
            className = XHelper.readString(elm, "@class");
        }
    }
}
