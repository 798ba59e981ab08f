package com.evtavan.xtrip.common.restriction.resource;

/**
 * Ресурс, обозначающий справочник.
 */
public interface RestrictionDictResource extends RestrictionResource {

}
