/*
 * Swing renderer that builds a value-editing component for a given class, then reads, sets and
 * checks emptiness of that component's value.
 */
package com.evtavan.xtrip.common.security.acl.resource;

import javax.swing.JComponent;

public interface AclResourcePropertyRenderer {

    /**
     * Property name string shared with code that deals with value changes in renderer components.
     */
    public static final String RENDERER_VALUE_CHANGED_PROPERTY = "renderer_value_changed_property";

    public String getId();

    public JComponent getValueComponent(Class<?> clazz);

    public Object getValue(JComponent component);

    public void setValue(JComponent component, Object value);

    public boolean isValueEmpty(JComponent component);
}
