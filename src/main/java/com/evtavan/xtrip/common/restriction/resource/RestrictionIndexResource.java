package com.evtavan.xtrip.common.restriction.resource;

/**
 * Ресурс, обозначающий индекс ресурсов.
 */
public interface RestrictionIndexResource extends RestrictionResource {

}
