/*
 * Callbacks that rewrite entity and reference DOM elements and an index class-name value.
 */
package com.evtavan.xtrip.common.meta;

import org.w3c.dom.Element;

public interface EntityRenamer {
    void renameEntity(Element elm);
    void renameReference(Element elm);
    String renameIndexClassNameField(String value);
}
