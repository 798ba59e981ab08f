/*
 * Single-line text box settings: after the shared placeholder parse it reads the password flag,
 * passing a literal false to readBoolean rather than the field's value.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public class UiWidgetTextBox extends UiWidgetTextBase{

    private boolean password;


    UiWidgetTextBox(){}

    public boolean isPassword() {
        return password;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        this.password=XHelper.readBoolean(elm,"@password",false);
    }
}
