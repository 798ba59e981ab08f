/*
 * Holds a named group of information messages read from XML and keyed by message id. Each message
 * is found or created with this group's id as owner, so its resource key reads
 * "groupId.messageId".
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class RestInformationMessagesType extends BaseRestMetaElement {
    private final Map<String,RestInformationMessageItem> messages = new LinkedHashMap<>();
    
    
    /**
     * Package-private, so instances come only from code in this package.
     */
    RestInformationMessagesType() {}


    @SuppressWarnings("nls")
    @Override
    protected String getResourceKey() {
        // The resource key is the group id with no prefix.
        return getId();
    }
    
    /**
     * Returns the messages
     * 
     * @returns the messages
     */
    @SuppressWarnings("javadoc")
    public Map<String, RestInformationMessageItem> getMessages() {
        return messages;
    }

    @Override
    @SuppressWarnings("nls")
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        // A message id seen again reuses the existing item, which reads the new element and sets
        // its severity again. An invalid severity throws from inside this loop.
        for (Element itemElm:XmlUtil.getElements(elm, "message")) {
            String itemId = XHelper.readString(itemElm, "@id");
            RestInformationMessageItem prop = messages.get(itemId);
            if (prop == null) {
                prop = new RestInformationMessageItem(getId());
                messages.put(itemId, prop);
            }
            prop.fromXml(itemElm, res);
        }
    }

}
