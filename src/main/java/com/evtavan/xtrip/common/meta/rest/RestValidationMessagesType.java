/*
 * Reads a named group of validation messages from message children, keyed by each message's id in
 * document order. A message whose id is already in the map is reused and read again, so its
 * parameters accumulate across elements with the same id. Every item is created with this type's
 * id as its owner.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class RestValidationMessagesType extends BaseRestMetaElement {

    private final Map<String, RestValidationMessageItem> messages = new LinkedHashMap<>();

    RestValidationMessagesType() {
    }

    @Override
    protected String getResourceKey() {
        // The type's own id serves directly as the resource key.
        return getId();
    }

    public Map<String, RestValidationMessageItem> getMessages() {
        return messages;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        for (Element itemElm : XmlUtil.getElements(elm, "message")) {
            String itemId = XHelper.readString(itemElm, "@id");
            RestValidationMessageItem message = messages.get(itemId);
            if (message == null) {
                message = new RestValidationMessageItem(getId());
                messages.put(itemId, message);
            }
            message.fromXml(itemElm, res);
        }
    }
}
