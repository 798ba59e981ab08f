/*
 * Base for documented REST types: it keys localized resources by the type id alone and keeps an
 * optional code fragment read from XML.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;

import org.w3c.dom.Element;

public abstract class BaseRestType extends BaseDocumentedMetaElement {
    private String codeFragment;
    
    /**
     * Returns the codeFragment
     * 
     * @returns the codeFragment
     */
    @SuppressWarnings("javadoc")
    public String getCodeFragment() {
        return codeFragment;
    }
    
    @Override
    @SuppressWarnings("nls")
    protected String getResourceKey() {
        return getId();
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        String value = XmlUtil.getValue(elm, "code-fragment");
        // A blank or absent code-fragment leaves the field as it was, so a later fromXml call
        // cannot clear a fragment read earlier.
        if (!TextUtil.isBlank(value))
            codeFragment = value;
    }
}
