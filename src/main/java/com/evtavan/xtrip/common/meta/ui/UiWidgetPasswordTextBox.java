/*
 * Password box settings: besides the shared placeholder from UiWidgetTextBase it reads
 * hideMaskSwitcher, passing the literal true to readBoolean rather than the field's value, as the
 * other flags here do.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public class UiWidgetPasswordTextBox extends UiWidgetTextBase{

    private boolean hideMaskSwitcher;

    public boolean isHideMaskSwitcher() {
        return hideMaskSwitcher;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        hideMaskSwitcher=XHelper.readBoolean(elm,"@hideMaskSwitcher",true);
    }
}
