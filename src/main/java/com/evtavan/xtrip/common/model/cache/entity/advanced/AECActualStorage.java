/*
 * Declares a storage contract over entity containers: bringing entity references and nested
 * references up to date, loading, searching through index classes, deleting, checking whether an
 * id is available, rolling back and saving. Every operation except the load by type, alias and
 * version takes an operation-specific parameters object as its last argument. All of them may
 * throw any checked Exception, so callers must handle or propagate failures. The two searches are
 * keyed by an index class bound to an entity type, and which one runs is fixed at compile time by
 * passing a SearchQuery or a ProjectionQuery.
 */
package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityIndex;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.NestedEntityReference;
import com.evtavan.xtrip.common.model.cache.common.ReferenceActualizationResult;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageActualizeParameters;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageDeleteParameters;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageIsAvailableParameters;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageLoadParameters;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageRollbackParameters;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageSaveParameters;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageSearchParameters;
import com.evtavan.xtrip.common.search.ProjectionQuery;
import com.evtavan.xtrip.common.search.ProjectionResult;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.search.SearchResult;

/**
 * Generic bounds tie each call to one entity type E: a reference, container or index class for E
 * yields results typed for E, and nested actualization takes a reference from E to T and reports
 * its result for T. The load by alias takes version as a boxed Integer, so the signature admits
 * null, and it takes no parameters object.
 */
public interface AECActualStorage {
    <E extends BaseEntity> ReferenceActualizationResult<E> actualizeReference(EntityReference<E> ref, EntityStorageActualizeParameters parameters) throws Exception;

    <E extends BaseEntity, T extends BaseEntity> ReferenceActualizationResult<T> actualizeNestedReference(NestedEntityReference<E, T> ref, EntityStorageActualizeParameters parameters) throws Exception;

    <E extends BaseEntity> EntityContainer<E> load(EntityReference<E> ref, EntityStorageLoadParameters parameters) throws Exception;

    <E extends BaseEntity, I extends EntityIndex<E>> SearchResult<I> search(Class<I> indexClass, SearchQuery query, EntityStorageSearchParameters parameters) throws Exception;

    <E extends BaseEntity, I extends EntityIndex<E>> ProjectionResult search(Class<I> indexClass, ProjectionQuery query, EntityStorageSearchParameters parameters) throws Exception;

    <E extends BaseEntity> void delete(EntityReference<E> ref, EntityStorageDeleteParameters parameters) throws Exception;

    <E extends BaseEntity> void delete(EntityContainer<E> container, EntityStorageDeleteParameters parameters) throws Exception;

    <E extends BaseEntity> boolean isAvailable(Class<E> entityType, String id, EntityStorageIsAvailableParameters parameters) throws Exception;

    <E extends BaseEntity> EntityContainer<E> rollback(EntityContainer<E> container, int steps, EntityStorageRollbackParameters parameters) throws Exception;

    <E extends BaseEntity> EntityContainer<E> save(EntityContainer<E> container, boolean referenceOnly, EntityStorageSaveParameters parameters) throws Exception;

    <E extends BaseEntity> EntityContainer<E> load(Class<E> entityType, String alias, Integer version) throws Exception;


}
