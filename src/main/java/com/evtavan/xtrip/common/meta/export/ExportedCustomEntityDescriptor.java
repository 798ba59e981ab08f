package com.evtavan.xtrip.common.meta.export;

import java.util.Locale;

/**
 * Описатель для неклассифицированных сущностей
 */
public interface ExportedCustomEntityDescriptor {
    /**
     * Возвращает идентификатор сущности
     * @return идентификатор сущности
     */
    String getEntityId();

    /**
     * Возвращает метаданные сущности
     * @return метаданные сущности
     */
    ExportedEntityType getMetadata();

    /**
     * возвращает название сущности для заданной локали
     *
     * @param loc Локаль
     * @return название сущности
     */
    String getEntityDisplayName(Locale loc);

    /**
     * возвращает локализованное имя свойства
     *
     * @param propertyId id свойства
     * @param loc локаль
     * @return локализованное имя свойства
     */
    String getPropertyDisplayName(String propertyId, Locale loc);

    /**
     * возвращает документацию свойства сущности
     * @param propertyId id свойства
     * @param loc локаль
     * @return документацию свойства сущности
     */
    String getPropertyDocumentation(String propertyId, Locale loc);

    /**
     * возвращает документацию сущности
     * @param loc локаль
     * @return документацию сущности
     */
    String getEntityDocumentation(Locale loc);
}
