package com.evtavan.xtrip.common.meta.export;

/**
 * Солбственность экспортируемой сущности.
 */
public class ExportedPropertyType extends BaseExportedElementType {


	/**
	 * getValueType switches on this value, so it must be set before that call.
	 */
	private ExportedElementDataType type;

	/**
	 * Read by getValueType only when the type is ENTITY. It is then returned as the value type.
	 */
	private String entityId;

	/**
	 * Возвращает тип данных.
	 * @return тип данных.
	 */
	public ExportedElementDataType getType() {
		return type;
	}

	/**
	 * Устанавливает тип данных.
	 * @param val тип данных.
	 */
	public void setType(ExportedElementDataType val) {
		this.type = val;
	}

	/**
	 * Возвращает идентификатор сущности.
	 * @return идентификатор сущности.
	 */
	public String getEntityId() {
		return entityId;
	}

	/**
	 * Устанавливает идентификатор сущности.
	 * @param val идентификатор сущности.
	 */
	public void setEntityId(String val) {
		this.entityId = val;
	}
}
