package com.evtavan.xtrip.common.restriction.resource;

import com.evtavan.xtrip.common.restriction.RestrictionIdentity;

import java.util.Set;

/**
 * Описатель ресурса ограничения.
 */
public interface RestrictionResource extends RestrictionIdentity {

	/**
	 * Идентификатор вышестоящего ресурса.
	 */
	String getParentId();

	/**
	 * Идентификаторы доступных для ресурса операций.
	 */
	Set<String> getOperationIds();

}
