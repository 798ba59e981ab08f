/*
 * Adds language-tagged documentation strings to a REST meta element, read from XML after the
 * parent element's own attributes.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

abstract class BaseDocumentedMetaElement extends BaseRestMetaElement {
    private final List<RestStringWithLang> documentation = new ArrayList<>();
    /**
     * Returns the documentation
     * 
     * @returns the documentation
     */
    @SuppressWarnings("javadoc")
    public List<RestStringWithLang> getDocumentation() {
        return documentation;
    }
    
    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        for (Element docElm:XmlUtil.getElements(elm, "documentation")) {
            RestStringWithLang doc = new RestStringWithLang();
            doc.fromXml(docElm);
            // Blank entries are dropped, so an empty documentation element adds nothing. Repeated
            // fromXml calls append to the list and never replace it.
            if (!TextUtil.isBlank(doc.getValue()))
                documentation.add(doc);
        }
    }
}
