package com.evtavan.xtrip.common.restriction.resource;

import com.evtavan.xtrip.common.search.SearchCriterion;

import java.util.Set;

/**
 * Обработчик значения свойства ресурса,
 * который вычисляет значение поля в завимости от самого ресурса, ограничения, 
 * условия в ограничении и сохраненного значения из ограничения. 
 * @see RestrictionMatchable
 */
public interface RestrictionResourcePropertyDynamicValueHandler {

	/**
	 * Идентификатор, определяющий данный тип обработчика.  
	 */
	String getId();

	/**
	 * Name of the handler as shown to users; the handler type itself is identified by getId, not
	 * by this name.
	 */
	String getName();

	/**
	 * Longer description of the handler. Unlike RestrictionResourcePropertyValueHandler, this
	 * handler declares through hasParameters whether the parameter passed to getRendererId, match
	 * and getQuery must be specified, so callers can check it before asking for a value.
	 */
	String getDescription();

	/**
	 * Идентификатор категории, определяющей данный тип обработчика. 
	 */
	String getCategoryId();

	/**
	 * Множество идентификаторов условий, 
	 * используемых для данного обработчика.
	 */
	Set<String> getConditionIds(RestrictionResourceProperty property);

	/**
	 * Определяет, требуется ли указание дополнительного параметра 
	 * при данном обработчике.
	 */
	boolean hasParameters();

	/**
	 * Идентификатор компонента отображения свойства ресурса.
	 * 
	 * @return идентификатор компонента отображения
	 * @param property свойство ресурса
	 * @param parameter параметр
	 */
	String getRendererId(RestrictionResourceProperty property,
			String parameter);

	/**
	 * Выполняют ли ресурс, свойство и зачение заданное 
	 * условие ограничения.
	 * 
	 * @param property свойство ресурса
	 * @param proxy ресурс
	 * @param condition условие ограничения
	 * @param rightSide сохраненное значение из ограничения.
	 * @param parameter параметр
	 * @return признак выполнения условия
	 */
	boolean match(RestrictionResourceProperty property,
			RestrictionResourceProxy proxy,
			RestrictionResourcePropertyCondition condition, Object rightSide,
			String parameter);

	/**
	 * Строит запрос на поиск ресурса по заданному зачению,
	 * условию ограничения и свойству.
	 * 
	 * @param property свойство ресурса
	 * @param condition условие ограничения
	 * @param rightSide значение, сохраненное в ограничении
	 * @param parameter параметр
	 */
	SearchCriterion getQuery(RestrictionResourceProperty property,
			RestrictionResourcePropertyCondition condition, Object rightSide,
			String parameter);

	/**
	 * Расширенная информация по значению свойства ресурса.
	 * @param property свойство ресурса
	 * @param condition условие ограничения
	 * @param rightSide сохраненное в ограничении правое значение
	 * @return расширенная текстовая информация
	 */
	String getInfo(RestrictionResourceProperty property,
			RestrictionResourcePropertyCondition condition, Object rightSide);

}
