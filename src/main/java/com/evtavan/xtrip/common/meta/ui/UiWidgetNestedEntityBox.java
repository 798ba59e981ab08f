/*
 * Nested entity box settings: on top of the parent parse it stores two class names, read from the
 * root-model-class and nested-model-class attributes, as plain strings without checking them.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public class UiWidgetNestedEntityBox extends BaseUiWidget{

    private String rootModelClassName;

    private String nestedModelClassName;

    /**
     * Only code in this package can construct it.
     */
    UiWidgetNestedEntityBox(){}

    public String getRootModelClassName() {
        return rootModelClassName;
    }

    public String getNestedModelClassName() {
        return nestedModelClassName;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        rootModelClassName=XHelper.readString(elm,"@root-model-class");
        nestedModelClassName=XHelper.readString(elm,"@nested-model-class");
    }
}
