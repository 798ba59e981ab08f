/*
 * Reads a widget that arranges a sub-container in nested groups: optional placeholder and caption
 * labels, a reorderable flag, an optional style, and a required payload that references a
 * container. The payload is either named by a container-ref child or taken from the id of a
 * container parsed inline from any other child. Parsing fails with a developer Xeption when no
 * child supplies a payload.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

/**
 * Arrangement of sub-containers in nested groups.
 */
public class UiWidgetGroupsBox extends BaseUiWidget {

    /**
     * Display style of the groups box; it is optional and stays null when the style attribute is
     * blank.
     */
    public enum Style {
        COMPACT,
        EXPANDED,
        PLAIN_NAVIGATION;

        /**
         * Exact match, e.g. "plain-navigation" gives PLAIN_NAVIGATION; any other value throws.
         */
        static Style decode(String str) {
            if ("compact".equals(str))
                return COMPACT;
            if ("expanded".equals(str))
                return EXPANDED;
            if ("plain-navigation".equals(str))
                return PLAIN_NAVIGATION;
            throw Xeption.forDeveloper("unknown groups box style {0}", str);
        }
    }

    private UiLabel placeholder;

    private UiLabel caption;

    private boolean reorderable;

    private UiWidgetGroupsBox.Style style;

    private UiContainerReference payload;

    UiWidgetGroupsBox() {
    }

    public UiLabel getPlaceholder() {
        return placeholder;
    }

    public UiLabel getCaption() {
        return caption;
    }

    public boolean isReorderable() {
        return reorderable;
    }

    public UiWidgetGroupsBox.Style getStyle() {
        return style;
    }

    public UiContainerReference getPayload() {
        return payload;
    }

    @Override
    protected void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        super.fromXml(elm, res, callback);
        Element placeholderElm = XmlUtil.getElement(elm, "placeholder");
        if (placeholderElm != null)
            placeholder = callback.getOrCreateLabel(placeholderElm);
        Element captionElm = XmlUtil.getElement(elm, "caption");
        if (captionElm != null)
            caption = callback.getOrCreateLabel(captionElm);
        reorderable = XHelper.readBoolean(elm, "@reorderable", reorderable);
        // Blank or missing style text skips decoding, so only non-blank unknown values cause an
        // error.
        String str = XHelper.readString(elm, "@style");
        if (!TextUtil.isBlank(str))
            style = UiWidgetGroupsBox.Style.decode(str);
        // Every child is tried. Children that BaseUiContainer.read turns into a container, or
        // container-ref children, set the payload, and the last one found wins.
        for (Element childElm : XmlUtil.getChildren(elm)) {
            if ("container-ref".equals(childElm.getTagName()))
                payload = new UiContainerReference(XHelper
                        .readString(childElm, "@id"));
            else {
                BaseUiContainer ctr = BaseUiContainer.read(childElm, res,
                        callback);
                if (ctr != null) {
                    payload = new UiContainerReference(ctr.getId());
                }
            }
        }
        // Ensures that a groups box that finishes parsing always has a payload.
        if (payload == null)
            throw Xeption.forDeveloper("no payload found for groups box");
    }
}
