/*
 * Reads a service page's content and group id after the base element fields; each one is filled
 * only while it is still blank, so a value already present is kept.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public class RestServicePage extends BaseServiceMetaElement {

    private String content;
    private String groupId;

    RestServicePage() {
    }

    public String getContent() {
        return content;
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        if (TextUtil.isBlank(content)) {
            // The path has no @, so content comes from a content child rather than from an
            // attribute.
            content = XHelper.readString(elm, "content");
        }
        if (TextUtil.isBlank(groupId)) {
            groupId = XHelper.readString(elm, "@group-id");
        }
    }
}
