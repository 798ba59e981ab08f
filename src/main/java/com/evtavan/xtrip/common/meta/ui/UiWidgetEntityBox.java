/*
 * Reads an entity-reference entry box: base widget attributes plus the model class name from the
 * model-class attribute.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * Entry box of entity reference.
 */
public class UiWidgetEntityBox extends BaseUiWidget {

    private String modelClassName;

    UiWidgetEntityBox() {
    }

    public String getModelClassName() {
        return modelClassName;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        // Stored as the raw attribute string; it is not checked against any class here.
        modelClassName = XHelper.readString(elm, "@model-class");
    }
}
