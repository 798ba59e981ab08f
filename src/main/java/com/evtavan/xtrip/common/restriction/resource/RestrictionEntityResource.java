package com.evtavan.xtrip.common.restriction.resource;

/**
 * Ресурс, обозначающий сущность.
 */
public interface RestrictionEntityResource extends RestrictionResource {

}
