package com.evtavan.xtrip.common.model.entity;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityIndex;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.NestedEntityReference;
import com.evtavan.xtrip.common.model.StorageException;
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
 * Хранение объектов
 */
public abstract class EntityStorage {
    /**
     * имя тэга кэша, в кэш которого запрещено писать
     */
    public static String NO_PHYSICAL_STORAGE_CACHE = "NO_PHYSICAL_STORAGE_CACHE";
    /**
     * Lazy holder: the published instance is fetched on first access of INSTANCE. Class
     * initialization makes that single fetch thread-safe, and the value then stays fixed for the
     * life of the class.
     */
    private static class Holder {
        public static final EntityStorage INSTANCE = Environment.getPublished(EntityStorage.class);
    }

    public static EntityStorage get() {
        // Outside tests the instance is looked up once and reused.
        if (!Environment.isTest()) {
            //noinspection AccessStaticViaInstance
            return Holder.INSTANCE;
        }
        else {
            // In tests it is looked up on every call, so a newly published implementation takes
            // effect at once.
            return Environment.getPublished(EntityStorage.class);
        }
    }

    /**
     * Получить единственный объект по поисковому запросу
     *
     * @param indexClass
     *            класс индекса
     * @param query
     *            поисковый запрос
     * @param <E>
     *            тип сущности
     * @param <I>
     *            тип индекса
     * @return индекс
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity, I extends EntityIndex<E>> I get(Class<I> indexClass, SearchQuery query) throws StorageException;

    /**
     * Получить единственный объект по поисковому запросу
     *
     * @param indexClass
     *            класс индекса
     * @param query
     *            поисковый запрос
     * @param parameters
     *            параметры поиска объекта
     * @param <E>
     *            тип сущности
     * @param <I>
     *            тип индекса
     * @return индекс
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity, I extends EntityIndex<E>> I get(Class<I> indexClass, SearchQuery query, EntityStorageSearchParameters parameters)
            throws StorageException;

    /**
     * Получить единственный обязательный объект по поисковому запросу
     *
     * @param indexClass
     *            класс индекса
     * @param query
     *            поисковый запрос
     * @param <E>
     *            тип сущности
     * @param <I>
     *            тип индекса
     * @return индекс
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity, I extends EntityIndex<E>> I getMandatory(Class<I> indexClass, SearchQuery query)
            throws StorageException;

    /**
     * Получить единственный обязательный объект по поисковому запросу
     *
     * @param indexClass
     *            класс индекса
     * @param query
     *            поисковый запрос
     * @param parameters
     *            параметры поиска объекта
     * @param <E>
     *            тип сущности
     * @param <I>
     *            тип индекса
     * @return индекс
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity, I extends EntityIndex<E>> I getMandatory(Class<I> indexClass, SearchQuery query,
            EntityStorageSearchParameters parameters) throws StorageException;

    /**
     * Поиск индексов по запросу
     *
     * @param indexClass
     *            класс индекса
     * @param query
     *            поисковый запрос
     * @param <E>
     *            тип сущности
     * @param <I>
     *            тип индекса
     * @return результат поиска
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity, I extends EntityIndex<E>> SearchResult<I> search(Class<I> indexClass, SearchQuery query)
            throws StorageException;

    /**
     * Поиск индексов по запросу
     *
     * @param indexClass
     *            класс индекса
     * @param query
     *            поисковый запрос
     * @param parameters
     *            параметры поиска объекта
     * @param <E>
     *            тип сущности
     * @param <I>
     *            тип индекса
     * @return результат поиска
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity, I extends EntityIndex<E>> SearchResult<I> search(Class<I> indexClass, SearchQuery query,
            EntityStorageSearchParameters parameters) throws StorageException;

    /**
     * Поиск проекций по запросу
     *
     * @param indexClass
     *            класс индекса
     * @param query
     *            поисковый запрос
     * @param <E>
     *            тип сущности
     * @param <I>
     *            тип индекса
     * @return результат поиска
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity, I extends EntityIndex<E>> ProjectionResult search(Class<I> indexClass, ProjectionQuery query)
            throws StorageException;

    /**
     * Поиск проекций по запросу
     *
     * @param indexClass
     *            класс индекса
     * @param query
     *            поисковый запрос
     * @param parameters
     *            параметры поиска
     * @param <E>
     *            тип сущности
     * @param <I>
     *            тип индекса
     * @return результат поиска
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity, I extends EntityIndex<E>> ProjectionResult search(Class<I> indexClass, ProjectionQuery query,
            EntityStorageSearchParameters parameters) throws StorageException;

    /**
     * Проверить доступность сущности
     *
     * @param entityClass
     *            класс сущности
     * @param uid
     *            идентификатор сущности
     * @param <E>
     *            тип сущности
     * @return доступность
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> boolean isAvailable(Class<E> entityClass, String uid) throws StorageException;

    /**
     * Проверить доступность сущности
     *
     * @param entityClass
     *            класс сущности
     * @param uid
     *            идентификатор сущности
     * @param parameters
     *            параметры
     * @param <E>
     *            тип сущности
     * @return доступность
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> boolean isAvailable(Class<E> entityClass, String uid, EntityStorageIsAvailableParameters parameters)
            throws StorageException;

    /**
     * Разрешить ссылку на сущность
     *
     * @param reference
     *            ссылка на сущность
     * @param <E>
     *            класс сущности
     * @return результат
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> EntityContainer<E> resolve(EntityReference<E> reference) throws StorageException;

    /**
     * Разрешить ссылку на сущность
     *
     * @param reference
     *            ссылка на сущность
     * @param parameters
     *            параметры разрешения
     * @param <E>
     *            класс сущности
     * @return результат
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> EntityContainer<E> resolve(EntityReference<E> reference, EntityStorageLoadParameters parameters)
            throws StorageException;

    /**
     * Загрузить сущность
     *
     * @param entityClass
     *            класс сущности
     * @param uid
     *            уникальный идентификатор
     * @param version
     *            версия
     * @param <E>
     *            класс сущности
     * @return сущность
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> EntityContainer<E> load(Class<E> entityClass, String uid, Integer version)
            throws StorageException;

    /**
     * Загрузить сущность
     *
     * @param entityClass
     *            класс сущности
     * @param uid
     *            уникальный идентификатор
     * @param <E>
     *            класс сущности
     * @return сущность
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> EntityContainer<E> load(Class<E> entityClass, String uid) throws StorageException;

    /**
     * Загрузить сущность
     *
     * @param entityClass
     *            класс сущности
     * @param uid
     *            уникальный идентификатор
     * @param parameters
     *            параметры подгрузки
     * @param <E>
     *            класс сущности
     * @return сущность
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> EntityContainer<E> load(Class<E> entityClass, String uid, EntityStorageLoadParameters parameters)
            throws StorageException;

    /**
     * Сохранить сущность
     *
     * @param entity
     *            сущность
     * @param optimisticLock
     *            признак оптимистической блокировки
     * @param <E>
     *            класс сущности
     * @return контейнер сохраненной сущности
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> EntityContainer<E> save(EntityContainer<E> entity, boolean optimisticLock) throws StorageException;

    /**
     * Сохранить сущность
     *
     * @param entity
     *            сущность
     * @param optimisticLock
     *            признак оптимистической блокировки
     * @param parameters
     *            параметры сохранения
     * @param <E>
     *            класс сущности
     * @return контейнер сохраненной сущности
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> EntityContainer<E> save(EntityContainer<E> entity, boolean optimisticLock, EntityStorageSaveParameters parameters)
            throws StorageException;

    /**
     * Откат сущности на указанную версию
     *
     * @param entityContainer
     *            контейнер сущности
     * @param version
     *            версия
     * @param <E>
     *            класс сущности
     * @return контейнер сущности
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> EntityContainer<E> rollback(EntityContainer<E> entityContainer, int version) throws StorageException;

    /**
     * Откат сущности на указанную версию
     *
     * @param entityContainer
     *            контейнер сущности
     * @param version
     *            версия
     * @param parameters
     *            параметры отката
     * @param <E>
     *            класс сущности
     * @return контейнер сущности
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> EntityContainer<E> rollback(EntityContainer<E> entityContainer, int version, EntityStorageRollbackParameters parameters)
            throws StorageException;

    /**
     * Удаляет сущность из хранилища
     *
     * @param reference
     *            ссылка на сущность
     * @param <E>
     *            класс сущности
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> void delete(EntityReference<E> reference) throws StorageException;

    /**
     * Удаляет сущность из хранилища
     *
     * @param entity
     *            контейнер сущности
     * @param <E>
     *            класс сущности
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> void delete(EntityContainer<E> entity) throws StorageException;

    /**
     * Удаляет сущность из хранилища
     *
     * @param entity
     *            контейнер сущности
     * @param parameters
     *            параметры удаления
     * @param <E>
     *            класс сущности
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> void delete(EntityContainer<E> entity, EntityStorageDeleteParameters parameters) throws StorageException;

    /**
     * Удаляет сущность из хранилища
     *
     * @param reference
     *            ссылка на сущность
     * @param parameters
     *            параметры удаления
     * @param <E>
     *            класс сущности
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> void delete(EntityReference<E> reference, EntityStorageDeleteParameters parameters) throws StorageException;

    /**
     * Актуализировать ссылку на сущность
     *
     * @param reference
     *            ссылка на сущность
     * @param <E>
     *            класс сущности
     * @return актуализированная ссылка на сущность
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> EntityReference<E> actualize(EntityReference<E> reference) throws StorageException;

    /**
     * Актуализировать ссылку на сущность
     *
     * @param reference
     *            ссылка на сущность
     * @param parameters
     *            параметры актуализации
     * @param <E>
     *            класс сущности
     * @return актуализированная ссылка на сущность
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity> EntityReference<E> actualize(EntityReference<E> reference, EntityStorageActualizeParameters parameters)
            throws StorageException;

    /**
     * Актуализировать вложенную ссылку на сущность
     *
     * @param reference
     *            ссылка на сущность
     * @param parameters
     *            параметры актуализации
     * @param <E>
     *            класс сущности
     * @param <T>
     *            класс вложенной сущности
     * @return актуализированная ссылка на сущность
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity, T extends BaseEntity> EntityReference<E> actualize(NestedEntityReference<E, T> reference,
            EntityStorageActualizeParameters parameters) throws StorageException;

    /**
     * Актуализировать вложенную ссылку на сущность
     *
     * @param reference
     *            ссылка на сущность
     * @param <E>
     *            класс сущности
     * @param <T>
     *            класс вложенной сущности
     * @return актуализированная ссылка на сущность
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity, T extends BaseEntity> EntityReference<E> actualize(NestedEntityReference<E, T> reference)
            throws StorageException;

    /**
     * Поиск сущности
     *
     * @param indexClass
     *            класс индекса
     * @param fieldName
     *            имя поля
     * @param value
     *            значение
     * @param <E>
     *            тип сущности
     * @param <I>
     *            тип индекса
     * @return контейнер сущности
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity, I extends EntityIndex<E>> EntityContainer<E> find(Class<I> indexClass, String fieldName,
            Object value) throws StorageException;

    /**
     * Поиск сущности
     *
     * @param indexClass
     *            класс индекса
     * @param fieldName
     *            имя поля
     * @param value
     *            значение
     * @param parameters
     *            параметры поиска объекта
     * @param <E>
     *            тип сущности
     * @param <I>
     *            тип индекса
     * @return контейнер сущности
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity, I extends EntityIndex<E>> EntityContainer<E> find(Class<I> indexClass, String fieldName,
            Object value, EntityStorageSearchParameters parameters) throws StorageException;

    /**
     * Поиск ссылки на сущность
     *
     * @param indexClass
     *            класс индекса
     * @param fieldName
     *            имя поля
     * @param value
     *            значение
     * @param <E>
     *            тип сущности
     * @param <I>
     *            тип индекса
     * @return ссылка на сущность
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity, I extends EntityIndex<E>> EntityReference<E> findReference(Class<I> indexClass, String fieldName,
            Object value) throws StorageException;

    /**
     * Поиск ссылки на сущность
     *
     * @param indexClass
     *            класс индекса
     * @param fieldName
     *            имя поля
     * @param value
     *            значение
     * @param parameters
     *            параметры поиска сущности
     * @param <E>
     *            тип сущности
     * @param <I>
     *            тип индекса
     * @return ссылка на сущность
     * @throws StorageException
     *             исключение доступа к хранилищу
     */
    public abstract <E extends BaseEntity, I extends EntityIndex<E>> EntityReference<E> findReference(Class<I> indexClass, String fieldName,
            Object value, EntityStorageSearchParameters parameters) throws StorageException;
}
