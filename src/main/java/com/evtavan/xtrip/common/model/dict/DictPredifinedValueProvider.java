package com.evtavan.xtrip.common.model.dict;

/**
 * Интерфейс поставщика значений словаря
 *
 * @param <D> класс справочника
 */
public interface DictPredifinedValueProvider<D extends BaseDictionary> {

	/**
	 * Dictionary class whose values this provider supplies.
	 */
	Class<D> getDictClass();

	String name();

}
