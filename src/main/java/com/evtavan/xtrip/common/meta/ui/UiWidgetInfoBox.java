/*
 * Reads an information box: a content label taken from the content child through the processing
 * callback, and a display type of panel or label decoded from the type attribute.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * Information box.
 */
public class UiWidgetInfoBox extends BaseUiWidget {

    public enum Type {
        PANEL,
        LABEL;

        /**
         * Exact match of "panel" or "label"; any other value, null included, throws.
         */
        static Type decode(String str) {
            if ("panel".equals(str))
                return PANEL;
            if ("label".equals(str))
                return LABEL;
            throw Xeption.forDeveloper("unknown info box type {0}", str);
        }
    }

    private UiLabel content;

    private Type type;

    UiWidgetInfoBox() {
    }

    public UiLabel getContent() {
        return content;
    }

    public Type getType() {
        return type;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        // The content child is looked up and passed straight to the callback, with no null check
        // in this method.
        content = callback
                .getOrCreateLabel(XmlUtil.getElement(elm, "content"));
        type = Type.decode(XHelper.readString(elm, "@type"));
    }
}
