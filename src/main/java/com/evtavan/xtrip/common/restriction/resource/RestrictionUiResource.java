package com.evtavan.xtrip.common.restriction.resource;

/**
 * Интерфейс UI-ресурса
 */
public interface RestrictionUiResource extends RestrictionResource {
}
