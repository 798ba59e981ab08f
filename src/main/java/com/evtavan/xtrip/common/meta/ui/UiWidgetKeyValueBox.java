/*
 * Reads a key-value box: base widget attributes plus the model class name of its keys, taken from
 * the key-model-class attribute.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * Key<->value box.
 */
public class UiWidgetKeyValueBox extends BaseUiWidget {

    private String keyModelClassName;

    UiWidgetKeyValueBox() {
    }

    public String getKeyModelClassName() {
        return keyModelClassName;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        // Stored as the raw attribute string; it is not checked against any class here.
        keyModelClassName = XHelper.readString(elm, "@key-model-class");
    }
}
