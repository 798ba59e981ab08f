/*
 * Gives subclasses property change support that is created lazily: the first fire or add call
 * creates the PropertyChangeSupport, and all listeners are registered and notified through it.
 */
package com.evtavan.xtrip.common.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Base of the beans that fire property change events.
 */
public abstract class BeanBase implements Serializable {

	private static final long serialVersionUID = 6129624402866384012L;

	/**
	 * Transient, so listeners are not serialized; a deserialized bean starts with none, and the
	 * support is rebuilt on first use.
	 */
	private transient PropertyChangeSupport changeSupport;

	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.firePropertyChange(property, oldValue, newValue);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// Before any listener is added there is nothing to remove, so the call does nothing.
		if (changeSupport != null) {
			changeSupport.removePropertyChangeListener(listener);
		}
	}
}
