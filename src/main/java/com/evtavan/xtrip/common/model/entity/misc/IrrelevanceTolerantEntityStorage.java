/*
 * Wraps another EntityStorage and forwards each storage call to it, adding an irrelevance-tolerant
 * flag to the parameter context of some calls. Actualize calls always get the flag set to true.
 * Find, findReference, isAvailable, load, resolve, search, get and getMandatory get the current
 * thread's flag unless the caller's parameters already carry the key. Delete, save, rollback and
 * versioned load pass through unchanged. Overloads without parameters create a fresh parameters
 * object and route through the overloads that take one.
 */
package com.evtavan.xtrip.common.model.entity.misc;

import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityIndex;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.NestedEntityReference;
import com.evtavan.xtrip.common.model.StorageException;
import com.evtavan.xtrip.common.model.entity.EntityStorage;
import com.evtavan.xtrip.common.model.entity.parameters.BaseEntityStorageParameters;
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

public class IrrelevanceTolerantEntityStorage extends EntityStorage {

	/**
	 * Per instance and per thread: a value set on one thread is not seen by others, and get()
	 * returns null on a thread that never called setTolerant.
	 */
	private final ThreadLocal<Boolean> tolerant = new ThreadLocal<>();
	private final EntityStorage storage;

	/**
	 * Context key under which the flag travels in the parameters handed to the delegate.
	 */
	public static final String IRRELEVANCE_TOLERANT_QUERY = "irrelevance-tolerant-query";
	
	/**
	 * Affects later calls from this thread only; nothing here removes the value, so it stays until
	 * set again.
	 */
	public void setTolerant(boolean value){
		tolerant.set(value);
	}
	
	/**
	 * Boxed, so null reports a thread that never set the flag.
	 */
	public Boolean getTolerant(){
		return tolerant.get();
	}

	/**
	 * Parameters pre-marked tolerant; passed to a search method they keep true whatever the thread
	 * flag is, because applyTolerant leaves an existing key alone.
	 */
	public static final EntityStorageSearchParameters IRRELEVANCE_TOLERANT_PARAMS = new EntityStorageSearchParameters()
			.context(IRRELEVANCE_TOLERANT_QUERY, true);

	public IrrelevanceTolerantEntityStorage(EntityStorage storage) {
		this.storage = storage;
	}

	/**
	 * A key already in the context wins, so an explicit caller value, including false, overrides
	 * the thread flag. Otherwise the thread flag is stored, which is null when unset: after
	 * setTolerant(true) a fresh parameters object leaves here carrying true, while on an untouched
	 * thread it carries null. Returns the same parameters object it was given.
	 */
	private <P extends BaseEntityStorageParameters<?>> P applyTolerant(P parameters) {
		if (!parameters.getContext().containsKey(IRRELEVANCE_TOLERANT_QUERY)) {
			parameters.getContext().put(IRRELEVANCE_TOLERANT_QUERY, tolerant.get());
		}
		return parameters;
	}

	/**
	 * Unlike applyTolerant, overwrites any existing value, so a caller passing false still ends up
	 * with true.
	 */
	private <P extends BaseEntityStorageParameters<?>> P forceTolerant(P parameters) {
		parameters.getContext().put(IRRELEVANCE_TOLERANT_QUERY, true);
		return parameters;
	}

	@Override
	public <E extends BaseEntity> EntityReference<E> actualize(EntityReference<E> ref) throws StorageException {
		// Routes through the overload below so the flag is forced here as well.
		return actualize(ref, new EntityStorageActualizeParameters());
	}

	@Override
	public <E extends BaseEntity> EntityReference<E> actualize(EntityReference<E> ref, EntityStorageActualizeParameters parameters)
			throws StorageException {
		// Actualize ignores the thread flag entirely.
		return storage.actualize(ref, forceTolerant(parameters));
	}

	@Override
	public <E extends BaseEntity, T extends BaseEntity> EntityReference<E> actualize(NestedEntityReference<E, T> ref,
			EntityStorageActualizeParameters parameters) throws StorageException {
		return storage.actualize(ref, forceTolerant(parameters));
	}

	@Override
	public <E extends BaseEntity, T extends BaseEntity> EntityReference<E> actualize(NestedEntityReference<E, T> ref)
			throws StorageException {
		// Same routing for nested references, which also end up forced.
		return actualize(ref, new EntityStorageActualizeParameters());
	}
	
	@Override
	public <E extends BaseEntity> void delete(EntityContainer<E> etc) throws StorageException {
		// Deletes carry no tolerant flag; parameters, where given, reach the delegate untouched.
		storage.delete(etc);
	}
	
	@Override
	public <E extends BaseEntity> void delete(EntityContainer<E> etc, EntityStorageDeleteParameters parameters)
			throws StorageException {
		storage.delete(etc, parameters);
	}
	
	@Override
	public <E extends BaseEntity> void delete(EntityReference<E> ref) throws StorageException {
		storage.delete(ref);
	}
	
	@Override
	public <E extends BaseEntity> void delete(EntityReference<E> ref, EntityStorageDeleteParameters parameters)
			throws StorageException {
		storage.delete(ref, parameters);
	}
	
	@Override
	public <E extends BaseEntity, I extends EntityIndex<E>> EntityContainer<E> find(Class<I> cls, String propertyName,
			Object propertyValue) throws StorageException {
		// Fresh parameters hold no key, so the thread flag always decides for this overload.
		return find(cls, propertyName, propertyValue, new EntityStorageSearchParameters());
	}
	
	@Override
	public <E extends BaseEntity, I extends EntityIndex<E>> EntityContainer<E> find(Class<I> cls, String propertyName,
			Object propertyValue, EntityStorageSearchParameters parameters) throws StorageException {
		// Caller parameters that already hold the key keep their value.
		return storage.find(cls, propertyName, propertyValue, applyTolerant(parameters));
	}
	
	@Override
	public <E extends BaseEntity, I extends EntityIndex<E>> EntityReference<E> findReference(Class<I> cls,
			String propertyName, Object propertyValue) throws StorageException {
		return findReference(cls, propertyName, propertyValue, new EntityStorageSearchParameters());
	}
	
	@Override
	public <E extends BaseEntity, I extends EntityIndex<E>> EntityReference<E> findReference(Class<I> cls,
			String propertyName, Object propertyValue, EntityStorageSearchParameters parameters) throws StorageException {
		// Same rule as find.
		return storage.findReference(cls, propertyName, propertyValue, applyTolerant(parameters));
	}	
	
	@Override
	public <E extends BaseEntity> boolean isAvailable(Class<E> cls, String uid) throws StorageException {
		return isAvailable(cls, uid, new EntityStorageIsAvailableParameters());
	}

	@Override
	public <E extends BaseEntity> boolean isAvailable(Class<E> cls, String uid, EntityStorageIsAvailableParameters parameters)
			throws StorageException {
		// Availability checks also honour the thread flag.
		return storage.isAvailable(cls, uid, applyTolerant(parameters));
	}
	
	@Override
	public <E extends BaseEntity> EntityContainer<E> load(Class<E> cls, String uid) throws StorageException {
		return load(cls, uid, new EntityStorageLoadParameters());
	}

	@Override
	public <E extends BaseEntity> EntityContainer<E> load(Class<E> cls, String uid, EntityStorageLoadParameters parameters)
			throws StorageException {
		// Loads by uid receive the thread flag.
		return storage.load(cls, uid, applyTolerant(parameters));
	}
	
	@Override
	public <E extends BaseEntity> EntityContainer<E> load(Class<E> cls, String uid, Integer versionNumber)
			throws StorageException {
		// Versioned loads take no parameters object, so no flag is attached.
		return storage.load(cls, uid, versionNumber);
	}
	
	@Override
	public <E extends BaseEntity> EntityContainer<E> resolve(EntityReference<E> ref) throws StorageException {
		return resolve(ref, new EntityStorageLoadParameters());
	}
	
	@Override
	public <E extends BaseEntity> EntityContainer<E> resolve(EntityReference<E> ref, EntityStorageLoadParameters parameters)
			throws StorageException {
		return storage.resolve(ref, applyTolerant(parameters));
	}
	
	@Override
	public <E extends BaseEntity> EntityContainer<E> rollback(EntityContainer<E> etc, int versionNumber)
			throws StorageException {
		// Rollbacks pass through without the flag, with or without parameters.
		return storage.rollback(etc, versionNumber);
	}

	@Override
	public <E extends BaseEntity> EntityContainer<E> rollback(EntityContainer<E> etc, int versionNumber,
			EntityStorageRollbackParameters parameters) throws StorageException {
		return storage.rollback(etc, versionNumber, parameters);
	}
	
	@Override
	public <E extends BaseEntity> EntityContainer<E> save(EntityContainer<E> etc, boolean withCheckPoint)
			throws StorageException {
		// Saves are forwarded as they are, with no flag added.
		return storage.save(etc, withCheckPoint);
	}
	
	@Override
	public <E extends BaseEntity> EntityContainer<E> save(EntityContainer<E> etc, boolean withCheckPoint,
			EntityStorageSaveParameters parameters) throws StorageException {
		return storage.save(etc, withCheckPoint, parameters);
	}
	
	@Override
	public <E extends BaseEntity, I extends EntityIndex<E>> ProjectionResult search(Class<I> cls, ProjectionQuery query)
			throws StorageException {
		return search(cls, query, new EntityStorageSearchParameters());
	}
	
	@Override
	public <E extends BaseEntity, I extends EntityIndex<E>> ProjectionResult search(Class<I> cls, ProjectionQuery query,
			EntityStorageSearchParameters parameters) throws StorageException {
		// Projection and entity searches both go through applyTolerant.
		return storage.search(cls, query, applyTolerant(parameters));
	}
	
	@Override
	public <E extends BaseEntity, I extends EntityIndex<E>> SearchResult<I> search(Class<I> cls, SearchQuery query)
			throws StorageException {
		return search(cls, query, new EntityStorageSearchParameters());
	}
	
	@Override
	public <E extends BaseEntity, I extends EntityIndex<E>> SearchResult<I> search(Class<I> cls, SearchQuery query,
			EntityStorageSearchParameters parameters) throws StorageException {
		return storage.search(cls, query, applyTolerant(parameters));
	}
	
	@Override
	public <E extends BaseEntity, I extends EntityIndex<E>> I get(Class<I> cls, SearchQuery query)
			throws StorageException {
		return get(cls, query, new EntityStorageSearchParameters());
	}
	
	@Override
	public <E extends BaseEntity, I extends EntityIndex<E>> I get(Class<I> cls, SearchQuery query,
			EntityStorageSearchParameters parameters) throws StorageException {
		// get and getMandatory follow the same rule; any difference between them lies in the
		// delegate.
		return storage.get(cls, query, applyTolerant(parameters));
	}
	
	@Override
	public <E extends BaseEntity, I extends EntityIndex<E>> I getMandatory(Class<I> cls, SearchQuery query)
			throws StorageException {
		return getMandatory(cls, query, new EntityStorageSearchParameters());
	}
	
	@Override
	public <E extends BaseEntity, I extends EntityIndex<E>> I getMandatory(Class<I> cls, SearchQuery query,
			EntityStorageSearchParameters parameters) throws StorageException {
		return storage.getMandatory(cls, query, applyTolerant(parameters));
	}

	/**
	 * Returns the wrapped storage; calls made on it directly get no flag.
	 */
	public EntityStorage getDelegateStorage() {
		return storage;
	}

}
