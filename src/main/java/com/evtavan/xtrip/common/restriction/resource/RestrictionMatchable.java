package com.evtavan.xtrip.common.restriction.resource;

/**
 * Вычислятор признака выполнения условия ограничения.
 * В основном, по значению или типу свойства ресурса определяет,
 * удовлетворяет ли он условию. 
 */
public interface RestrictionMatchable {
	/**
	 * Дополняет ресурс необходимыми дополнительным параметрами
	 * для дальнейшего использования методом getValue. 
	 * @param proxy  ресурс
	 * @param serializedValue произвольное значение,
	 * зависить от реализации. 
	 */
	void init(RestrictionResourceProxy proxy, Object serializedValue);
	/**
	 * Вычисляет результат (признак выполнения условия). 
	 * Метод init выполняется для ресурса proxy до вызова данного метода.  
	 * @param proxy ресурс
	 * @return признак выполнения условия. 
	 */
	Object getValue(RestrictionResourceProxy proxy);
}
