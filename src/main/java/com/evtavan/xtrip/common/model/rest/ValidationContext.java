/*
 * Looks up validation messages by path, either as one flat collection or, for a collection of
 * simple values, as messages grouped per element value.
 */
package com.evtavan.xtrip.common.model.rest;

import com.evtavan.xtrip.common.model.validation.ValidationMessage;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public interface ValidationContext extends Serializable {
	Collection<ValidationMessage> getValidationMessages(String path);

	Map<Object, Collection<ValidationMessage>> getValidationMessagesForSimpleCollection(String path);
}
