/*
 * Collection of a dictionary type that adds an indexed flag; once any merged element sets indexed
 * to true it stays true.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public class DictionaryCollection extends EntityCollection {
    private boolean indexed;

    public DictionaryCollection(String ownerId) {
        super(ownerId);
    }

    public boolean isIndexed() {
        return indexed;
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        super.fromXml(elm, res);
        indexed = indexed || XHelper.readBoolean(elm, "@indexed", false);
    }
}
