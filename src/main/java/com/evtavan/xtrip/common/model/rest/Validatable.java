/*
 * Marks an Introspectable object that supplies a ValidationContext holding its validation
 * messages.
 */
package com.evtavan.xtrip.common.model.rest;

import com.evtavan.xtrip.common.model.Introspectable;

public interface Validatable extends Introspectable {
	ValidationContext getValidationContext();
}
