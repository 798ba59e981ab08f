/*
 * A single enum constant whose data can be merged from several XML elements. The base class reads
 * the shared data, and fromXml then keeps the first non-blank code fragment it finds. The owner is
 * fixed when the object is created and is used as the prefix of the resource key.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * Enum constant; its resource key is "<owner>.<id>", e.g. "a.Color.RED".
 */
public class EnumItem extends BaseMetaElement {
    private final String owner;
    private String codeFragment;

    /**
     * Package-private; EnumType creates items and passes its own id as ownerId.
     */
    EnumItem(String ownerId) {
        owner = ownerId;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * Body of the constant-specific class; null when no merged element has one.
     */
    public String getCodeFragment() {
        return codeFragment;
    }

    @Override
    protected String getResourceKey() {
        return owner + '.' + getId();
    }

    @Override
    protected void fromXml(Element elm, Resources res) {
        // The base read runs first, so the id is set before getResourceKey can use it.
        super.fromXml(elm, res);
        // The first non-blank fragment wins.
        if (TextUtil.isBlank(codeFragment)) {
            // Once a fragment is stored, later elements are not read for one, so an element merged
            // later cannot replace it.
            for (Element codeElm : XmlUtil.getElements(elm, "code-fragment")) {
                String value = XmlUtil.getValue(codeElm);
                if (!TextUtil.isBlank(value)) {
                    codeFragment = value;
                    break;
                }
            }
        }
    }
}
