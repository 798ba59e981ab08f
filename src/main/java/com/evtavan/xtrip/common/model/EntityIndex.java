package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.Identity;

import java.io.Serializable;

/**
 * Arbitrary index for search, sorting, quick reference and dirty navigation.
 * Realisations should support followed functionality:
 * - persistence in database;
 * - persistent search;
 * - persistent sorting.
 * <p>
 * Also should exist some mechanics, to ensure consistency of this data and
 * entities itself.
 * <p>
 * Can be used as object for navigation from some document.
 */
public interface EntityIndex<E extends BaseEntity>
        extends Identity, Serializable, Introspectable {

    /**
     * The source reference is typed by E, which ties each index to one entity class.
     */
    EntityReference<E> getSource();

    String getNavigationKey();

}
