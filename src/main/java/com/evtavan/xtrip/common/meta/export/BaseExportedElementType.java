package com.evtavan.xtrip.common.meta.export;

/**
 * Базовый класс для всех типов объектов экспортируемых метаданных.
 */
public abstract class BaseExportedElementType {


	/**
	 * No equals or hashCode is defined, so maps keyed by these objects compare by identity.
	 */
	private String id;

	/**
	 * Возвращает идентификатор элемента класса.
	 * @return идентификатор элемента класса.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Устанавливает идентификатор элемента класса.
	 * @param val идентификатор элемента класса.
	 */
	public void setId(String val) {
		id = val;
	}
}
