/*
 * Reads a custom widget, keeping two class names from its element: one for the widget itself and
 * one for its model, after the base widget attributes.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * Custom box.
 */
public class UiWidgetCustom extends BaseUiWidget {

    private String modelClassName;

    private String widgetClassName;

    UiWidgetCustom() {
    }

    public String getModelClassName() {
        return modelClassName;
    }

    public String getWidgetClassName() {
        return widgetClassName;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        // Both names are read as plain strings from attributes; neither value is checked here.
        widgetClassName = XHelper.readString(elm, "@widget-class");
        modelClassName = XHelper.readString(elm, "@model-class");
    }
}
