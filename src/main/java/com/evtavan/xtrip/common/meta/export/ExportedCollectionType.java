package com.evtavan.xtrip.common.meta.export;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Метаданные для собственности типа "Коллекция".
 */
public class ExportedCollectionType extends BaseExportedElementType{
	/**
	 * Keeps declaration order. When there is exactly one entry, its value is the element type name
	 * used by getValueType.
	 */
	private final Map<String,String> possibleElements = new LinkedHashMap<String,String>();
    /**
     * A blank value means no extension. Otherwise it is a class name that is instantiated once and
     * cached.
     */
    private String extenderClass;

	/**
	 * Возможные элементы коллекции.
	 */
	public Map<String, String> getPossibleElements() {
		return possibleElements;
	}

	/**
	 * Имя класса описывающего расширения для возможных типов в коллекции. подробнее в {@link ExportedCollectionExtender}
	 */
	public String getExtenderClass() {
		return extenderClass;
	}

	public void setExtenderClass(String extenderClass) {
		this.extenderClass = extenderClass;
	}
}
