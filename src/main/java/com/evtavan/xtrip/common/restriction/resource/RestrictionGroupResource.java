package com.evtavan.xtrip.common.restriction.resource;

/**
 * Ресурс, обозначающий группу ресурсов.
 */
public interface RestrictionGroupResource extends RestrictionResource {

}
