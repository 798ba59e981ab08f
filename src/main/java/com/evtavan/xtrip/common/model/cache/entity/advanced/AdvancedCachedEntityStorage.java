/*
 * Serves entity reads through layered caches and sends all writes to a backing store. Each public
 * operation wraps its work in a callback that supplies a cache lookup, a backing-store call and a
 * cache update, and hands it to CacheHelper.doAction or doActionWithLock. The operation key and
 * the noCache flag from the parameters go with it. Cached reads cover reference captions, full
 * containers, single-property lookups and search results. Config decides per type, property or
 * container whether a cache is used. Saves, deletes, rollbacks and versioned loads always pass
 * noCache true with a callback that never touches the caches.
 */
package com.evtavan.xtrip.common.model.cache.entity.advanced;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.incidents.IncidentsLog;
import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;
import com.evtavan.xtrip.common.l10n.model.LocaleData;
import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityIndex;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.NestedEntityReference;
import com.evtavan.xtrip.common.model.StorageException;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.model.cache.common.CacheHelper;
import com.evtavan.xtrip.common.model.cache.common.CacheState;
import com.evtavan.xtrip.common.model.cache.common.ReferenceActualizationResult;
import com.evtavan.xtrip.common.model.entity.EntityStorage;
import com.evtavan.xtrip.common.model.entity.misc.EntityStorageThreadContext;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageActualizeParameters;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageDeleteParameters;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageIsAvailableParameters;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageLoadParameters;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageRollbackParameters;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageSaveParameters;
import com.evtavan.xtrip.common.model.entity.parameters.EntityStorageSearchParameters;
import com.evtavan.xtrip.common.search.ProjectionQuery;
import com.evtavan.xtrip.common.search.ProjectionResult;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.search.SearchResult;
import com.evtavan.xtrip.common.search.utils.SearchQueryOptimizer;
import com.evtavan.xtrip.common.search.utils.SearchQueryValidator;
import com.evtavan.xtrip.common.user.UserData;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XSUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entity storage using caches for actualization of entity references ("captions"), resolving entities and
 * searching in database.
 */
public class AdvancedCachedEntityStorage extends EntityStorage {

    /**
     * Three loggers are kept. log goes to callbacks through getLog and also records the optimizer
     * warning in search. writelog gets a debug message whenever a cache is written and is exposed
     * through getWriteLog. bugLog records, at debug level only, lookups that found no container.
     */
    protected Logger log = LoggerFactory.getLogger(getClass());
    protected Logger writelog = LoggerFactory.getLogger(getClass().getName() + ".write");
    protected Logger bugLog = LoggerFactory.getLogger(getClass().getName() + ".bug");

    /**
     * These collaborators are fixed at construction. data holds the caption, entity, simple-search
     * and search-query caches. dataSource performs the real reads and writes. state receives
     * timestamps from callbacks. config decides per type or property whether a cache is used.
     */
    final AECData data;
    final CacheState state;
    final AECActualStorage dataSource;
    final AECConfiguration config;
    /**
     * disposed is volatile so that a value set through setDisposed is seen by callbacks that read
     * it via isDisposed on other threads.
     */
    volatile boolean disposed;
    /**
     * Locking in resolve is on unless the system property is exactly "false". The property is read
     * once, when the instance is created.
     */
    private final boolean useLock = !"false".equals(System.getProperty("midoffice.entity-cache.useLock"));

    /**
     * Key looked up in the search parameters' context. When present, the projection search skips
     * the old fin block check for that call.
     */
    public static final String DONT_CHECK_OLD_FINBLOCK = "dont-check-old-finblock";

    /**
     * Creates cached storage with given parameters.
     *
     * @param cacheData     storage with caches
     * @param ds            actual data source
     * @param cacheState    cache state
     * @param configuration storage configuration
     */
    public AdvancedCachedEntityStorage(
            AECData cacheData,
            AECActualStorage ds,
            CacheState cacheState,
            AECConfiguration configuration) {
        this.data = cacheData;
        this.dataSource = ds;
        this.state = cacheState;
        this.config = configuration;
    }

    /**
     * Checks reference and tries to find currently known name of the entity it linked to.
     *
     * @param ref reference to be checked
     * @return the same reference with refreshed caption
     */
    @Override
    public <E extends BaseEntity> EntityReference<E> actualize(EntityReference<E> ref) throws StorageException {
        return actualize(ref, new EntityStorageActualizeParameters());
    }

    /**
     * Refreshes the caption of the reference from the caption cache or the actual storage.
     *
     * @param ref        reference to be checked
     * @param parameters parameters of the operation
     * @return the same reference with refreshed caption
     */
    @Override
    public <E extends BaseEntity> EntityReference<E> actualize(EntityReference<E> ref, EntityStorageActualizeParameters parameters) throws StorageException {
        // A reference without a uid or type cannot be looked up, so it is returned unchanged
        // rather than rejected.
        if (ref == null || ref.getUid() == null || ref.getType() == null) {
            return ref;
        }
        // Captions of types not configured for caption caching are refreshed only when the caller
        // asks for uncached entities to be processed. Otherwise the reference comes back
        // untouched.
        final boolean entityCached = config.isCaptionCached(ref.getType());
        if (!entityCached && !parameters.isProcessedUncachedEntity()) {
            return ref;
        }
        // The caption is written into ref as a side effect in whichever callback branch finds it.
        // That is why ref itself is returned, not the callback result.
        CacheHelper.doAction(new EntityDoActionCallback<ReferenceActualizationResult<E>>() {

            // Returned on a cache hit only as a non-null value. It is left empty because the
            // caption has already been copied into ref.
            private final ReferenceActualizationResult<E> fakeResult = new ReferenceActualizationResult<E>();

            @Override
            public ReferenceActualizationResult<E> doWithActualStorage() throws Throwable {
                // The backing store is consulted only if remote calls are allowed, or if the type
                // is uncached and the caller asked for uncached entities. With neither, null is
                // returned and no remote call is made.
                boolean process = parameters.isUseRemoteCallIfNecessary() ||
                        (!entityCached && parameters.isProcessedUncachedEntity());
                if (!process) {
                    return null;
                }
                long startTime = System.currentTimeMillis();
                ReferenceActualizationResult<E> referenceActualizationResult = dataSource.actualizeReference(ref, parameters);
                // There are three outcomes. A found entity supplies its caption. A missing entity
                // with no caption gets the plain deleted message. A missing entity with a caption
                // gets it wrapped in the deleted2 format, unless it already ends with that suffix.
                // For example, "Hotel A" is wrapped once, and actualizing it again leaves it as it
                // is.
                if (referenceActualizationResult.getReference() != null) {
                    ref.setCaption(referenceActualizationResult.getReference().getCaption());
                } else if (ref.getCaption() == null) {
                    ref.setCaption(L10n.get(Messages.AdvancedCachedEntityStorage_deleted));
                } else if (!isEndsWithAdvancedCachedEntityStorage_deleted2(ref)) {
                    ref.setCaption(String.format(L10n.get(Messages.AdvancedCachedEntityStorage_deleted2), ref.getCaption()));
                }
                // Timing is recorded under a key built from the profiling prefix, the word
                // actualize, the type's simple name and "db".
                CacheHelper.profileCacheOperation(
                        String.format("%s.actualize.%s.db", getProfilingPrefix(), MiscUtil.getSimpleClassName(ref.getType())),
                        startTime);
                return referenceActualizationResult;
            }

            @Override
            public ReferenceActualizationResult<E> doWithLocalStorage() {
                // Uncached types never read the caption cache, just as updateLocalStorage never
                // writes them.
                if (!entityCached) {
                    return null;
                }
                // The captions cache is keyed by type and uid. A null here means there is no
                // entry, and null is passed back.
                String result = data.getCaptionsCache().get(ref.getType(), ref.getUid());
                if (result == null) {
                    return null;
                }
                // This literal is the marker updateLocalStorage stores when the backing store
                // found no entity. A hit on it produces the same deleted captions as the remote
                // path, instead of showing the marker.
                if (!"7821111802610283508L".equals(result)) {
                    ref.setCaption(result);
                } else {
                    if (ref.getCaption() == null) {
                        ref.setCaption(L10n.get(Messages.AdvancedCachedEntityStorage_deleted));
                    } else if (!isEndsWithAdvancedCachedEntityStorage_deleted2(ref)) {
                        ref.setCaption(String.format(L10n.get(Messages.AdvancedCachedEntityStorage_deleted2), ref.getCaption()));
                    }
                }
                return fakeResult;
            }

            @Override
            public void updateLocalStorage(ReferenceActualizationResult<E> res) {
                // A null result means no remote call was made, so there is nothing to store.
                // Uncached types are never written.
                if (res == null || !entityCached) {
                    return;
                }
                // Missing entities are cached as the marker rather than skipped, so later lookups
                // of a deleted entity are answered from the cache too.
                data.getCaptionsCache()
                        .put(ref.getType(),
                                ref.getUid(),
                                res.getReference() == null ?
                                        "7821111802610283508L" :
                                        res.getReference().getCaption());

            }

            @Override
            public boolean isCached() {
                // Always reports cached. For uncached types, the callback methods themselves skip
                // the cache by checking entityCached.
                return true;
            }
        }, parameters.isNoCache(), String.format("actualize.%s", MiscUtil.getSimpleClassName(ref.getType())));
        return ref;
    }

    /**
     * Nested variant: the caption belongs to the nested entity, so the cache check and cache keys
     * use the nested type and uid. The operation and profiling keys use the outer type. Uncached
     * nested types are always returned untouched, and the backing store is used only when remote
     * calls are allowed.
     */
    @Override
    public <E extends BaseEntity, T extends BaseEntity> EntityReference<E> actualize(NestedEntityReference<E, T> ref, EntityStorageActualizeParameters parameters) throws StorageException {
        if (ref == null || ref.getUid() == null || ref.getType() == null || ref.getNestedEntityType() == null || ref.getNestedEntityUid() == null) {
            return ref;
        }
        if (!config.isCaptionCached(ref.getNestedEntityType())) {
            return ref;
        }
        CacheHelper.doAction(new EntityDoActionCallback<ReferenceActualizationResult<T>>() {

            private final ReferenceActualizationResult<T> fakeResult = new ReferenceActualizationResult<T>();

            @Override
            public ReferenceActualizationResult<T> doWithActualStorage() throws Throwable {
                // Without permission for remote calls nothing is loaded, and nothing is cached
                // because updateLocalStorage ignores null.
                if (!parameters.isUseRemoteCallIfNecessary()) {
                    return null;
                }
                long startTime = System.currentTimeMillis();
                ReferenceActualizationResult<T> referenceActualizationResult = dataSource.actualizeNestedReference(ref, parameters);
                if (referenceActualizationResult.getReference() != null) {
                    ref.setCaption(referenceActualizationResult.getReference().getCaption());
                } else if (ref.getCaption() == null) {
                    ref.setCaption(L10n.get(Messages.AdvancedCachedEntityStorage_deleted));
                } else if (!isEndsWithAdvancedCachedEntityStorage_deleted2(ref)) {
                    ref.setCaption(String.format(L10n.get(Messages.AdvancedCachedEntityStorage_deleted2), ref.getCaption()));
                }
                CacheHelper.profileCacheOperation(
                        String.format("%s.actualize.%s.db", getProfilingPrefix(), MiscUtil.getSimpleClassName(ref.getType())),
                        startTime);
                return referenceActualizationResult;
            }

            @Override
            public ReferenceActualizationResult<T> doWithLocalStorage() {
                // Same scheme as the plain reference: null for no entry, the marker for a
                // known-missing entity, otherwise the stored caption.
                String result = data.getCaptionsCache().get(ref.getNestedEntityType(), ref.getNestedEntityUid());
                if (result == null) {
                    return null;
                }
                if (!"7821111802610283508L".equals(result)) {
                    ref.setCaption(result);
                } else {
                    if (ref.getCaption() == null) {
                        ref.setCaption(L10n.get(Messages.AdvancedCachedEntityStorage_deleted));
                    } else if (!isEndsWithAdvancedCachedEntityStorage_deleted2(ref)) {
                        ref.setCaption(String.format(L10n.get(Messages.AdvancedCachedEntityStorage_deleted2), ref.getCaption()));
                    }
                }
                return fakeResult;
            }

            @Override
            public void updateLocalStorage(ReferenceActualizationResult<T> res) {
                if (res == null) {
                    return;
                }
                data.getCaptionsCache()
                        .put(ref.getNestedEntityType(),
                                ref.getNestedEntityUid(),
                                res.getReference() == null ?
                                        "7821111802610283508L" :
                                        res.getReference().getCaption());
            }

            @Override
            public boolean isCached() {
                return true;
            }
        }, parameters.isNoCache(), String.format("actualize.%s", MiscUtil.getSimpleClassName(ref.getType())));
        return ref;
    }

    @Override
    public <E extends BaseEntity, T extends BaseEntity> EntityReference<E> actualize(NestedEntityReference<E, T> ref) throws StorageException {
        return actualize(ref, new EntityStorageActualizeParameters());
    }

    /**
     * Удаляет entity referenced by entityRef
     */
    @Override
    public <E extends BaseEntity> void delete(EntityReference<E> ref) throws StorageException {
        delete(ref, new EntityStorageDeleteParameters());
    }

    /**
     * Deletion always goes to the backing store: noCache is true and the callback neither reads
     * nor writes caches. A null reference is ignored.
     */
    @Override
    public <E extends BaseEntity> void delete(final EntityReference<E> ref, final EntityStorageDeleteParameters parameters) throws StorageException {
        if (ref == null) {
            return;
        }
        CacheHelper.doAction(new DefaultActualStorageOperationCallback<Void>() {
            @Override
            public Void doWithActualStorage() throws Throwable {
                dataSource.delete(ref, parameters);
                return null;
            }
        }, true, "delete");
    }

    @Override
    public <E extends BaseEntity, I extends EntityIndex<E>> EntityReference<E> findReference(Class<I> cls, String propertyName, Object propertyValue) throws StorageException {
        return findReference(cls, propertyName, propertyValue, new EntityStorageSearchParameters());
    }

    /**
     * Finds the single entity whose index property equals the value and returns its source
     * reference. Returns null when nothing matches, or when the class or property name is null.
     */
    @Override
    public <E extends BaseEntity, I extends EntityIndex<E>> EntityReference<E> findReference(final Class<I> cls, final String propertyName, final Object propertyValue, final EntityStorageSearchParameters parameters) throws StorageException {
        if (cls == null || propertyName == null) {
            return null;
        }
        EntityReference<E> reference = CacheHelper.doAction(new EntityDoActionCallback<EntityReference<E>>() {
            @SuppressWarnings("unchecked")
            @Override
            public EntityReference<E> doWithActualStorage() throws Throwable {
                // The query holds one equality criterion and lists just that property as
                // preferred.
                SearchQuery query = new SearchQuery();
                query.getPreferredProperties().add(propertyName);
                query.getCriteria().getCriterions().add(SearchCriterion.eq(propertyName, propertyValue));
                SearchResult<I> result = null;
                int totalCount = 0;

                // Makes up to three attempts with a 100 ms pause between them, so an empty answer
                // waits at most 200 ms before it is accepted. Tests and threads flagged to ignore
                // read retries try only once. A non-empty result ends the loop at once.
                int tryCount = (Environment.isTest() || Boolean.TRUE.equals(EntityStorageThreadContext.isIgnoreReadTryCount())) ? 1 : 3;
                for (int i = 0; i < tryCount; i++) {
                    result = dataSource.search(cls, query, parameters);
                    totalCount = result.getData().size();
                    if (totalCount != 0) {
                        break;
                    }
                    if (i != tryCount - 1) {
                        Thread.sleep(100);
                    }
                }

                // More than one match means the property is not unique for this type. The
                // exception lists up to ten of the duplicates.
                if (totalCount > 1) {
                    throw new IllegalStateException(String.format(L10n.get(Messages.AdvancedCachedEntityStorage_fieldIsNotUnique),
                            MiscUtil.getSimpleClassName(cls), propertyValue, propertyName, getDuplicatesListStr(result, 10)));
                }
                // An empty search is returned as CacheHelper.NULL_REFERENCE rather than null, so
                // that a miss can be stored in the simple-search cache.
                return totalCount == 0 ? (EntityReference<E>) CacheHelper.NULL_REFERENCE : result.getData().get(0).getSource();
            }

            // Builds a bracketed, comma-separated list of at most maxCount entries, each giving
            // the source uid and caption and the index uid. Because count is incremented on every
            // check, with maxCount 10 the eleventh entry ends the loop. The "and more" tail
            // depends on getTotalCount, not on the size of the data list.
            private String getDuplicatesListStr(SearchResult<I> result, int maxCount) {
                StringJoiner res = new StringJoiner(",", "[", "]");
                int count = 0;
                for (I index : result.getData()) {
                    if (count++ >= maxCount) {
                        break;
                    }
                    EntityReference<E> source = index.getSource();
                    res.add(String.format("{source:'%s', caption:'%s', uid:'%s'}",
                            source.getUid(), source.getCaption(), index.getUid()));
                }
                if (result.getTotalCount() > maxCount) {
                    res.add(" and more... ");
                }
                return res.toString();
            }

            @Override
            public EntityReference<E> doWithLocalStorage() {
                // Keyed by index class, property name and value.
                return data.getSimpleSearchCache().get(cls, propertyName, propertyValue);
            }

            @Override
            public void updateLocalStorage(EntityReference<E> result) {
                data.getSimpleSearchCache().put(cls, propertyName, propertyValue, result);
                if (writelog.isDebugEnabled()) {
                    writelog.debug(String.format("SimpleSearchCache is updated: class = %s, propertyName = %s, propertyValue = %s, result = %s",
                            MiscUtil.getSimpleClassName(cls),
                            propertyName,
                            propertyValue,
                            result));
                }
            }

            @Override
            public boolean isCached() {
                // The simple-search cache is used only for properties that config marks as cached
                // for this index class.
                return config.isPropertyCached(cls, propertyName);
            }
        }, parameters.isNoCache(), String.format("find.%s.%s", MiscUtil.getSimpleClassName(cls), propertyName));
        // Turns a cached or fresh NULL_REFERENCE back into null for callers.
        return CacheHelper.NULL_REFERENCE.equals(reference) ? null : reference;
    }

    /**
     * Выполняет resolve() для EntityReference, возвращенной findReference()
     */
    @Override
    public <E extends BaseEntity, I extends EntityIndex<E>> EntityContainer<E> find(Class<I> cls, String propertyName, Object propertyValue) throws StorageException {
        return find(cls, propertyName, propertyValue, new EntityStorageSearchParameters());
    }

    @Override
    public <E extends BaseEntity, I extends EntityIndex<E>> EntityContainer<E> find(Class<I> cls, String propertyName, Object propertyValue, EntityStorageSearchParameters parameters) throws StorageException {
        // A null from findReference goes to resolve, which returns null for it, so a missing
        // entity yields null rather than an exception.
        return resolve(findReference(cls, propertyName, propertyValue, parameters));
    }

    /**
     * Проверяет сущность entityType/uid на физическое присутствие в базе.
     * Запрос идет в обход всех кэшей.
     */
    @Override
    public <E extends BaseEntity> boolean isAvailable(final Class<E> cls, final String uid) throws StorageException {
        return isAvailable(cls, uid, new EntityStorageIsAvailableParameters());
    }

    /**
     * Answered from the backing store only, because the callback keeps the default non-caching
     * behaviour. A null result counts as false.
     */
    @Override
    public <E extends BaseEntity> boolean isAvailable(final Class<E> cls, final String uid, final EntityStorageIsAvailableParameters parameters) throws StorageException {
        Boolean result = CacheHelper.doAction(new EntityDoActionCallback<Boolean>() {
            @Override
            public Boolean doWithActualStorage() throws Throwable {
                return dataSource.isAvailable(cls, uid, parameters);
            }
        }, parameters.isNoCache(), String.format("isAvailable.%s", MiscUtil.getSimpleClassName(cls)));
        return Boolean.TRUE.equals(result);
    }

    /**
     * Загружает актуальную версию сущности по ссылке.
     *
     * @param ref - ссылка на сущность
     */
    @Override
    public <E extends BaseEntity> EntityContainer<E> resolve(EntityReference<E> ref) throws StorageException {
        return resolve(ref, new EntityStorageLoadParameters());
    }


    @Override
    public <E extends BaseEntity> EntityContainer<E> rollback(EntityContainer<E> etc, int versionNumber) throws StorageException {
        return rollback(etc, versionNumber, new EntityStorageRollbackParameters());
    }

    /**
     * Rollback always bypasses the caches, passing noCache true and a non-caching callback.
     */
    @Override
    public <E extends BaseEntity> EntityContainer<E> rollback(final EntityContainer<E> etc, final int versionNumber, final EntityStorageRollbackParameters parameters) throws StorageException {
        return CacheHelper.doAction(new DefaultActualStorageOperationCallback<EntityContainer<E>>() {
            @Override
            public EntityContainer<E> doWithActualStorage() throws Throwable {
                return dataSource.rollback(etc, versionNumber, parameters);
            }
        }, true, String.format("rollback.%s", MiscUtil.getSimpleClassName(etc.getEntityType())));
    }

    /**
     * Сохраняет entityContainer в базе, возвращает сохраненный контейнер.
     */
    @Override
    public <E extends BaseEntity> EntityContainer<E> save(EntityContainer<E> etc, boolean withCheckPoint) throws StorageException {
        return save(etc, withCheckPoint, new EntityStorageSaveParameters());
    }

    @Override
    public <E extends BaseEntity, I extends EntityIndex<E>> ProjectionResult search(Class<I> cls, ProjectionQuery query) throws StorageException {
        return search(cls, query, new EntityStorageSearchParameters());
    }


    @Override
    public <E extends BaseEntity, I extends EntityIndex<E>> ProjectionResult search(final Class<I> cls, final ProjectionQuery query, final EntityStorageSearchParameters parameters) throws StorageException {
        // A forced empty response skips everything else, including validation and the fin block
        // check.
        if (query.isForceEmptyResponse()) {
            return new ProjectionResult();
        }
        // The property is read on every call, so the check can be switched at run time. It applies
        // only to projection searches over the billing transaction index, and is suppressed per
        // thread or per call through DONT_CHECK_OLD_FINBLOCK.
        boolean checkOldFinBlock = "true".equals(System.getProperty("entity-storage.check-old-finblock"));
        if (checkOldFinBlock
                && !EntityStorageThreadContext.isDontCheckFinblockRequests()
                && !parameters.getContext().containsKey(DONT_CHECK_OLD_FINBLOCK)
                && cls.getName().equals("com.evtavan.xtrip.common.model.system.BillingTransactionIndex")) {
            Date firstTransactionDate = null;
            // Only top-level simple criteria on transactionDate are inspected, and the earliest
            // non-null date among them is kept. If a query has two such dates and the second is
            // earlier, the second is kept.
            for (SearchCriterion cr : query.getCriteria().getCriterions()) {
                if (cr instanceof SearchCriterion.SimpleCriterion) {
                    SearchCriterion.SimpleCriterion sc = (SearchCriterion.SimpleCriterion) cr;
                    if ("transactionDate".equals(sc.getProperty())) {
                        Date date = (Date) sc.getValue();
                        if (date != null) {
                            if (firstTransactionDate == null || date.before(firstTransactionDate)) {
                                firstTransactionDate = date;
                            }
                        }
                    }
                }
            }
            // An incident is reported when there is no transactionDate bound, or when the earliest
            // one is after MiscUtil.clearTime(new Date()). The report names the current user and
            // the query, and the search still runs either way.
            if (firstTransactionDate == null || firstTransactionDate.after(MiscUtil.clearTime(new Date()))) {
                StringBuilder sb = new StringBuilder();
                sb.append("old fin block projection");
                sb.append("\n\tuser: ");
                sb.append(UserData.get().getCurrentUser());
                sb.append("\n\tquery: ");
                // If the query cannot be serialized, the failure's stack trace goes into the
                // report instead, so the incident is still reported.
                try {
                    sb.append(XSUtil.toString(query));
                } catch (Exception ex) {
                    sb.append("failed ");
                    sb.append(TextUtil.getExceptionStackTrace(ex));
                }
                IncidentsLog.reportStackTrace(sb.toString());
            }
        }
        // Validation runs before the cache lookup, so an invalid query fails even if a result for
        // it is cached.
        SearchQueryValidator.validate(cls, query);
        // Projection results share the search-query cache with index searches, keyed by index
        // class and query. They are cached only for classes that config marks.
        return CacheHelper.doAction(new EntityDoActionCallback<ProjectionResult>() {
            @Override
            public ProjectionResult doWithActualStorage() throws Throwable {
                return dataSource.search(cls, query, parameters);
            }

            @Override
            public ProjectionResult doWithLocalStorage() {
                return data.getSearchQueryCache().get(cls, query);
            }

            @Override
            public void updateLocalStorage(ProjectionResult result) throws Throwable {
                data.getSearchQueryCache().put(cls, query, result);
                if (writelog.isDebugEnabled()) {
                    writelog.debug(String.format("SearchCache is updated: class = %s, query = %s",
                            MiscUtil.getSimpleClassName(cls),
                            XSUtil.toString(query)));
                }
            }

            @Override
            public boolean isCached() {
                return config.isSearchQueryCached(cls);
            }
        }, parameters.isNoCache(), String.format("projection-search.%s", MiscUtil.getSimpleClassName(cls)));
    }

    @Override
    public <E extends BaseEntity, I extends EntityIndex<E>> I get(Class<I> cls, SearchQuery query) throws StorageException {
        return get(cls, query, new EntityStorageSearchParameters(), false);
    }

    @Override
    public <E extends BaseEntity, I extends EntityIndex<E>> I get(Class<I> cls, SearchQuery query, EntityStorageSearchParameters parameters) throws StorageException {
        return get(cls, query, parameters, false);
    }

    @Override
    public <E extends BaseEntity, I extends EntityIndex<E>> I getMandatory(Class<I> cls, SearchQuery query) throws StorageException {
        return get(cls, query, new EntityStorageSearchParameters(), true);
    }

    @Override
    public <E extends BaseEntity, I extends EntityIndex<E>> I getMandatory(Class<I> cls, SearchQuery query, EntityStorageSearchParameters parameters) throws StorageException {
        return get(cls, query, parameters, true);
    }

    private <E extends BaseEntity, I extends EntityIndex<E>> I get(Class<I> cls, SearchQuery query, EntityStorageSearchParameters parameters,
                                                                   boolean mandatory) throws StorageException {
        // A limit of two is enough to tell one match from several without fetching every row. This
        // changes the caller's query object.
        query.setLimit(2);
        SearchResult<I> searchResult = search(cls, query, parameters);
        List<I> resultData = searchResult.getData();
        // One row is returned. Two rows raise "ambiguous result". No rows give null, or "no
        // result" when mandatory is set.
        if (resultData.size() == 1) {
            return resultData.get(0);
        } else if (resultData.size() > 1) {
            throw Xeption.forDeveloper("ambiguous result");
        } else {
            if (mandatory) {
                throw Xeption.forDeveloper("no result");
            } else {
                return null;
            }
        }
    }

    /**
     * Поиск индексов по запросу.
     */
    @Override
    public <E extends BaseEntity, I extends EntityIndex<E>> SearchResult<I> search(Class<I> cls, SearchQuery query) throws StorageException {
        return search(cls, query, new EntityStorageSearchParameters());
    }

    /**
     * Holds the resolve operation key for each type, built once and reused so that calls do not
     * format a new string each time.
     */
    private final ConcurrentMap<Class<?>, String> resolveOperationKeyCache = new ConcurrentHashMap<>();

    /**
     * Loads the current container for a reference. The entity cache is consulted for types that
     * config marks as container-cached. After a load, both the container and its caption are
     * stored.
     */
    @Override
    public <E extends BaseEntity> EntityContainer<E> resolve(final EntityReference<E> ref, final EntityStorageLoadParameters parameters) throws StorageException {
        if (ref == null || ref.getUid() == null || ref.getType() == null) {
            return null;
        }
        String operationKey = resolveOperationKeyCache.computeIfAbsent(ref.getType(),
                type -> TextUtil.concat("resolve.", MiscUtil.getSimpleClassName(type)));
        // With locking on, the reference's lock key is passed to doActionWithLock; with it off,
        // null is passed.
        String lockKey = useLock ? ref.toLockKey() : null;
        EntityContainer<E> result =
                CacheHelper.doActionWithLock(new EntityDoActionCallback<EntityContainer<E>>() {
            @Override
            public EntityContainer<E> doWithActualStorage() throws Throwable {
                // Same retry policy as findReference: up to three loads 100 ms apart, or one in
                // tests or when read retries are ignored.
                int tryCount = (Environment.isTest() || Boolean.TRUE.equals(EntityStorageThreadContext.isIgnoreReadTryCount())) ? 1 : 3;
                for (int i = 0; i < tryCount; i++) {
                    EntityContainer<E> ctr = dataSource.load(ref, parameters);

                    // Each failed attempt for a cached type is logged to the bug log at debug
                    // level.
                    if (isCached() && ctr == null) {
                        if (bugLog.isDebugEnabled()) {
                            bugLog.debug(String.format("unable to find container in DB for uid=%s, class=%s, i=%d", ref.getUid(), ref.getType(), i));
                        }
                    }
                    if (ctr != null) {
                        return ctr;
                    }
                    if (i != tryCount - 1) {
                        Thread.sleep(100);
                    }
                }
                // After the last failed attempt null is returned, and updateLocalStorage stores it
                // as NULL_CONTAINER.
                return null;
            }

            @SuppressWarnings("unchecked")
            @Override
            public EntityContainer<E> doWithLocalStorage() {
                EntityContainer<E> ctr = data.getEntitiesCache().get(ref.getType(), ref.getUid());
                // NULL_CONTAINER marks a reference already known to be missing. It is passed back
                // as it is and turned into null at the end of resolve.
                if (CacheHelper.NULL_CONTAINER.equals(ctr)) {
                    if (bugLog.isDebugEnabled()) {
                        bugLog.debug(String.format("requested container is null in cache for uid=%s, class=%s", ref.getUid(), ref.getType()));
                    }
                }
                return ctr;
            }

            @Override
            public void updateLocalStorage(EntityContainer<E> res) {
                // If config rejects this particular container, any older entry for the reference
                // is removed instead of storing the new one.
                if (res != null && !config.isContainerCached(res)) {
                    data.getEntitiesCache().invalidate(ref.getType(), ref.getUid());
                    return;
                }
                // A missing entity is cached as NULL_CONTAINER, with the deleted marker as its
                // caption. A found one also refreshes the caption cache with the entity's
                // toString, so a later actualize of the same reference can be answered from the
                // cache.
                data.getEntitiesCache().put(ref.getType(), ref.getUid(), res == null ? (EntityContainer<E>) CacheHelper.NULL_CONTAINER : res);
                data.getCaptionsCache().put(ref.getType(), ref.getUid(), res == null ? "7821111802610283508L" : res.getEntity().toString());
                if (writelog.isDebugEnabled()) {
                    writelog.debug(String.format("ContainersCache is updated: ref = %s", ref));
                }
            }

            @Override
            public boolean isCached() {
                return config.isContainerCached(ref.getType());
            }
        }, parameters.isNoCache(), operationKey, lockKey);
        // Callers never see the NULL_CONTAINER marker.
        return CacheHelper.NULL_CONTAINER.equals(result) ? null : result;
    }

    @Override
    public <E extends BaseEntity> EntityContainer<E> load(final Class<E> cls, final String uid, final Integer versionNumber) throws StorageException {
        // A null class or a blank uid gives null rather than an error.
        if (cls == null || TextUtil.isBlank(uid)) {
            return null;
        }
        // Without a version number, the latest version is loaded through resolve and its caches. A
        // specific version is always read from the backing store and never cached.
        if (versionNumber == null) {
            return load(cls, uid);
        }
        return CacheHelper.doAction(new DefaultActualStorageOperationCallback<EntityContainer<E>>() {
            @Override
            public EntityContainer<E> doWithActualStorage() throws Throwable {
                return dataSource.load(cls, uid, versionNumber);
            }
        }, true, String.format("load-version.%s", MiscUtil.getSimpleClassName(cls)));
    }

    /**
     * Удаляет entity переданной версии
     */
    @Override
    public <E extends BaseEntity> void delete(EntityContainer<E> etc) throws StorageException {
        delete(etc, new EntityStorageDeleteParameters());
    }

    @Override
    public <E extends BaseEntity> void delete(final EntityContainer<E> etc, final EntityStorageDeleteParameters parameters)
            throws StorageException {
        if (etc == null) {
            return;
        }
        CacheHelper.doAction(new DefaultActualStorageOperationCallback<Void>() {
            @Override
            public Void doWithActualStorage() throws Throwable {
                dataSource.delete(etc, parameters);
                return null;
            }
        }, true, String.format("delete.%s", MiscUtil.getSimpleClassName(etc.getEntityType())));
    }

    /**
     * Загружает актуальную версию сущности cls-uid.
     *
     * @param cls - класс сущности
     * @param uid - номер сущности
     */
    @Override
    public <E extends BaseEntity> EntityContainer<E> load(Class<E> cls, String uid) throws StorageException {
        return load(cls, uid, new EntityStorageLoadParameters());
    }

    @Override
    public <E extends BaseEntity> EntityContainer<E> load(Class<E> cls, String uid, EntityStorageLoadParameters parameters) throws StorageException {
        // The reference has no caption; it only routes the call through resolve, so loading by
        // class and uid shares the same caches, retries and lock.
        return resolve(new EntityReference<>(uid, cls, null), parameters);
    }


    @Override
    public <E extends BaseEntity, I extends EntityIndex<E>> SearchResult<I> search(final Class<I> cls, final SearchQuery query, final EntityStorageSearchParameters parameters) throws StorageException {
        // An empty result is returned without touching storage when the query is forced empty. The
        // same happens when SearchQueryOptimizer.optimize reports that no row can match, which is
        // logged as a warning.
        if (query.isForceEmptyResponse()) {
            return new SearchResult<>();
        }
        if (!SearchQueryOptimizer.optimize(query)) {
            log.warn("no row will match query " + query);
            return new SearchResult<>();
        }
        SearchQueryValidator.validate(cls, query);
        // Results are cached in the search-query cache keyed by index class and query, for classes
        // that config marks as cached.
        return CacheHelper.doAction(new EntityDoActionCallback<SearchResult<I>>() {
            @Override
            public SearchResult<I> doWithActualStorage() throws Throwable {
                return dataSource.search(cls, query, parameters);
            }

            @Override
            public SearchResult<I> doWithLocalStorage() {
                return data.getSearchQueryCache().get(cls, query);
            }

            @Override
            public void updateLocalStorage(SearchResult<I> result) throws Throwable {
                data.getSearchQueryCache().put(cls, query, result);
                if (writelog.isDebugEnabled()) {
                    writelog.debug(String.format("SearchCache is updated: class = %s, query = %s",
                            MiscUtil.getSimpleClassName(cls),
                            XSUtil.toString(query)));
                }
            }

            @Override
            public boolean isCached() {
                return config.isSearchQueryCached(cls);
            }
        }, parameters.isNoCache(), String.format("search.%s", MiscUtil.getSimpleClassName(cls)));
    }

    /**
     * Package-private setter. Callbacks read the flag through isDisposed when CacheHelper asks for
     * it.
     */
    void setDisposed(boolean disposedValue) {
        this.disposed = disposedValue;
    }

    /**
     * Callback for action with the storage.
     */
    abstract class EntityDoActionCallback<T> implements CacheHelper.DoActionCallback<T> {

        /**
         * These defaults make a callback non-caching: it never reports a cache hit and stores
         * nothing. Subclasses override these three methods to use a cache.
         */
        @Override
        public boolean isCached() {
            return false;
        }

        @Override
        public T doWithLocalStorage() {
            return null;
        }

        @Override
        public void updateLocalStorage(T result) throws Throwable {
        }

        /**
         * The remaining methods hand CacheHelper shared plumbing: the storage's loggers, the
         * profiling prefix, the disposed flag and the cache state. The state is given any
         * timestamp that CacheHelper reports.
         */
        @Override
        public Logger getLog() {
            return log;
        }

        @Override
        public String getProfilingPrefix() {
            return "advanced-cache.entity";
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public Logger getWriteLog() {
            return writelog;
        }

        @Override
        public void updateTimeStamp(Date date) {
            state.initializeTimeStamp(date);
        }
    }

    /**
     * Callback for actions that always go to the actual storage, bypassing the caches.
     */
    abstract class DefaultActualStorageOperationCallback<T> extends EntityDoActionCallback<T> {
        /**
         * Repeats the non-caching defaults. Here updateLocalStorage also drops the throws clause,
         * so overrides below this class cannot throw checked exceptions from it.
         */
        @Override
        public boolean isCached() {
            return false;
        }

        @Override
        public T doWithLocalStorage() {
            return null;
        }

        @Override
        public void updateLocalStorage(T result) {
        }
    }

    @Override
    public <E extends BaseEntity> EntityContainer<E> save(final EntityContainer<E> etc, final boolean withCheckPoint, final EntityStorageSaveParameters parameters) throws StorageException {
        // Saving always goes to the backing store with noCache true. The operation key includes
        // the entity type's simple name.
        return CacheHelper.doAction(new DefaultActualStorageOperationCallback<EntityContainer<E>>() {
            @Override
            public EntityContainer<E> doWithActualStorage() throws Throwable {
                return dataSource.save(etc, withCheckPoint, parameters);
            }
        }, true, String.format("save.%s", MiscUtil.getSimpleClassName(etc.getEntityType())));
    }

    /**
     * Checks whether the caption already ends with the "deleted" suffix of any supported locale.
     */
    private boolean isEndsWithAdvancedCachedEntityStorage_deleted2(EntityReference ref) {
        /* Last three characters of the deleted2 message in every supported locale. */
        Set<String> messages = new HashSet<>();
        // Called only after the caller has checked that the caption is not null. The set is
        // rebuilt from LocaleManager on every call.
        for (LocaleData localeData : LocaleManager.get().getSupportedLocales()) {
            Locale locale = localeData.getLocale();
            String advancedCachedEntityStorage_deleted2 = L10n.get(Messages.class, locale, "AdvancedCachedEntityStorage_deleted2");
            messages.add(advancedCachedEntityStorage_deleted2.substring(advancedCachedEntityStorage_deleted2.length() - 3));
        }
        // Captions are matched against the last three characters of the deleted2 message in every
        // supported locale. A caption ending in any of them counts as already marked, whatever the
        // current locale.
        return messages.stream().anyMatch(ref.getCaption()::endsWith);
    }
}
