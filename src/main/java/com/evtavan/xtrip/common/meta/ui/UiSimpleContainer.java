/*
 * Reads a container whose children are containers or widgets, handing each child back to the
 * shared readers so nested elements reach the registry through the same callback.
 */
package com.evtavan.xtrip.common.meta.ui;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * Container that holds its children in document order, without any layout.
 */
public class UiSimpleContainer extends BaseUiContainer {

    UiSimpleContainer() {
    }

    @Override
    void fromXml(Element elm, Resources res, UiMetaRegistry.ProcessingCallback callback) {
        // The common container parts are read before the children loop runs.
        super.fromXml(elm, res, callback);
        // Nested containers and widgets are read for the registry; nothing reads them from here.
        for (Element child : XmlUtil.getChildren(elm)) {
            // These tags are passed over by this loop; any other tag must be a container or a
            // widget.
            if ("model".equals(child.getTagName()) || "acl".equals(child.getTagName())
                    || "container-ref".equals(child.getTagName())) {
                continue;
            }
            if (BaseUiContainer.read(child, res, callback) == null && BaseUiWidget.read(child, res, callback) == null) {
                // Unlike UiMetaRegistry.register, this message names only the tag, not the file.
                throw Xeption.forDeveloper("unsupported tag {0}", child.getTagName());
            }
        }
    }
}
