/*
 * Base for items inside a container, whose resource key is the owner id, a dot and the item id;
 * for example, owner grid1 and item name give grid1.name.
 */
package com.evtavan.xtrip.common.meta.ui;

public abstract class BaseUiContainerItem extends BaseUiMetaElement {

    private final String ownerId;

    BaseUiContainerItem(String owner) {
        this.ownerId = owner;
    }

    @Override
    protected String getResourceKey() {
        return ownerId + '.' + getId();
    }
}
