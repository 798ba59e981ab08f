/*
 * Reads a combo-box widget: base widget attributes plus the name of the model class, taken from
 * the model-class attribute of the widget element.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * Combo box.
 */
public class UiWidgetComboBox extends BaseUiWidget {

    private String modelClassName;

    UiWidgetComboBox() {
    }

    public String getModelClassName() {
        return modelClassName;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        // Read after the base attributes, and read on every call, so each parse replaces the
        // previous value.
        modelClassName = XHelper.readString(elm, "@model-class");
    }
}
