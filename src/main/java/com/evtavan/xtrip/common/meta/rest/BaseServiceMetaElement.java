/*
 * Base for service-level REST meta elements: it adds language-tagged titles read from XML and keys
 * localized resources by the element id alone.
 */
package com.evtavan.xtrip.common.meta.rest;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public abstract class BaseServiceMetaElement extends BaseRestMetaElement {
    private final List<RestStringWithLang> title = new ArrayList<>();
    
    /**
     * Returns the title
     * 
     * @returns the title
     */
    @SuppressWarnings("javadoc")
    public List<RestStringWithLang> getTitle() {
        return title;
    }

    @Override
    @SuppressWarnings("nls")
    protected String getResourceKey() {
        // The key has no owner prefix, unlike type members, whose keys are "owner.id".
        return getId();
    }
    
    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        for (Element docElm:XmlUtil.getElements(elm, "title")) {
            RestStringWithLang t = new RestStringWithLang();
            t.fromXml(docElm);
            // Blank titles are skipped. Each fromXml call appends the titles it finds, so reading
            // the same element twice lists its titles twice.
            if (!TextUtil.isBlank(t.getValue()))
                title.add(t);
        }
        
    }
    
}
