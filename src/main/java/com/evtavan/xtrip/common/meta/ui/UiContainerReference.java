/*
 * Points at a container by id alone, so a payload can name a container without holding the
 * container object.
 */
package com.evtavan.xtrip.common.meta.ui;

public class UiContainerReference implements UiElement {

    private final String id;

    UiContainerReference(String containerId) {
        this.id = containerId;
    }

    public String getId() {
        return id;
    }

}
