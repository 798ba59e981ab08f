package com.evtavan.xtrip.common.meta.ui;

/**
 * Represents ui element item.
 * There are several known types of elements - containers and widgets.
 * Containers can contain child elements thereby building an element tree.
 * Widgets represent leaves in this tree.
 */
public interface UiElement {


}
