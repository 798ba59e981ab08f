/*
 * Describes a restriction by id, display name and description.
 */
package com.evtavan.xtrip.common.restriction;

public interface RestrictionIdentity {

    String getId();

    String getName();

    String getDescription();

}
