package com.evtavan.xtrip.common.meta.export;

import com.evtavan.xtrip.common.model.Xeption;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Метаданные экспортируемой сущности.
 */
public class ExportedEntityType  extends BaseExportedElementType{
	private String  dateFormat,dateTimeFormat;
	/**
	 * LinkedHashMap keeps declaration order. The map is returned live, so properties are
	 * registered by adding to it.
	 */
	private final Map<String, ExportedPropertyType> properties = new LinkedHashMap<String, ExportedPropertyType>();
	/**
	 * Same ordering and live-map rule as properties.
	 */
	private final Map<String, ExportedCollectionType> collections = new LinkedHashMap<String, ExportedCollectionType>();

	/**
	 * Возвращает формат даты.
	 * @return формат даты.
	 */
	public String getDateFormat() {
		return dateFormat;
	}

	/**
	 * Устанавливает формат даты.
	 * @param dateFormat формат даты.
	 */
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * Возвращает формат даты и времени.
	 * @return формат даты и времени.
	 */
	public String getDateTimeFormat() {
		return dateTimeFormat;
	}

	/**
	 * Устанавливает формат даты и времени.
	 * @param dateTimeFormat формат даты и времени.
	 */
	public void setDateTimeFormat(String dateTimeFormat) {
		this.dateTimeFormat = dateTimeFormat;
	}

	/**
	 * Возвращает свойства сущности.
	 * @return свойства сущности.
	 */
	public Map<String, ExportedPropertyType> getProperties() {
		return properties;
	}
	/**
	 * Возвращает коллекции сущности.
	 * @return коллекции сущности.
	 */
	public Map<String, ExportedCollectionType> getCollections() {
		return collections;
	}

	/**
	 * Возвращает свойство сущности по кратким идентифиактору.
	 * @param propertyId краткий идентификатор свойства сущности.
	 * @return свойство сущности.
	 */
	@SuppressWarnings("unchecked")
	public <T extends BaseExportedElementType> T getProperty(String propertyId) {
		// The cast is unchecked, so a T that does not match the stored type fails with
		// ClassCastException at the caller. An unknown id throws Xeption rather than returning
		// null.
		BaseExportedElementType result = properties.get(propertyId);
		if (result == null)
			throw Xeption.forDeveloper("property {0} is undefined for entity {1}", propertyId, getId());
		return (T)result;
	}

	/**
	 * Возвращает коллекцию сущности по кратким идентифиактору.
	 * @param collectionId краткий идентификатор коллекции сущности.
	 * @return коллекция сущности.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ExportedCollectionType> T getCollection(String collectionId) {
		// The cast is unchecked, so a wrong T fails at the caller. An unknown id throws Xeption.
		ExportedCollectionType result = collections.get(collectionId);
		if (result == null)
			throw Xeption.forDeveloper("collection {0} is undefined for entity {1}", collectionId, getId());
		return (T)result;
	}

}
