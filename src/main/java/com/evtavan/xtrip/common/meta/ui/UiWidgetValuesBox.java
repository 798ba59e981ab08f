/*
 * Describes a widget, read from UI metadata XML, that names a model class. After the base widget's
 * attributes are read, the model-class attribute is stored as a plain string and returned as is by
 * the getter.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * UI element for viewing values.
 */
public class UiWidgetValuesBox extends BaseUiWidget {

    private String modelClassName;

    UiWidgetValuesBox() {
        super();
    }

    public String getModelClassName() {
        return modelClassName;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        modelClassName = XHelper.readString(elm, "@model-class");
    }

}
