package com.evtavan.xtrip.common.meta.export;

import com.evtavan.xtrip.common.Environment;

import java.util.Locale;
import java.util.Map;

/**
 * Абстрактный поставщик метаданных XML обмена. View-слой не должен зависеть от
 * внутренней архитектуры хранения метаданных обменных объектов. Поэтому вводится
 * универсальный интерфейс поставщика метаданных.
 */
public abstract class ExportMetadataProvider {

	/**
	 * Возвращает провайдера, опубликованного для текущей среды
	 * @see Environment
	 * @return провайдер, опубликованный в {@link Environment}
	 */
	public static ExportMetadataProvider get() {
		// Looks the provider up in Environment on every call and keeps no reference here.
		return Environment.getPublished(ExportMetadataProvider.class);
	}


	/**
	 * Возвращает метаданные сущности.
	 * @param entityId Идентификатор сущности.
	 * @return Экспортируемые метаданные сущности.
	 */
	public abstract ExportedEntityType getEntity(String entityId);


	/**
	 * Возвращает все классы.
	 * @return Карта экспортированных сущностей по идентификатору.
	 */
	public abstract Map<String, ExportedEntityType> getEntities();

	/**
	 * Возвращает отображаемый идентификатор метаданного элемента.
	 * @param type Элемент метаданных.
	 * @param loc Локаль.
	 * @return 	 Наименование элемента.
	 */
	public abstract String getDisplayName(BaseExportedElementType type, Locale loc);

	/**
	 * Возвращает внутреннюю документацию собственности.
	 * @param type Элемент метаданных.
	 * @param loc Локаль.
	 * @return  Описание собственности.
	 */
	public abstract String getDocumentation(BaseExportedElementType type, Locale loc);

	/**
	 * Возвращает описатель кастомной сущности
	 * @param entityId идентификатор сущности по которому надо найти описатель
	 * @return описатель кастомной сущности
	 */
    public abstract ExportedCustomEntityDescriptor getCustomEntityDescriptor(String entityId);
}
