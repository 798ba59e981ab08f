package com.evtavan.xtrip.common.rules.elements;

import java.io.Serializable;

/**
 * Условие задает правило выбора объектов по свойствам,
 * в простейшем случае - сделанное путем сравнения (больше, меньше и т.д.)
 * по конкретному свойству объекта с указанным значением
 *
 */
public interface RuleCondition extends Serializable {

	/**
	 * ID, уникальный в рамках правила
	 */
	String getId();
	
	/**
	 * То, что можно показать пользователю (свойство имеет смысл скорее для GUI)
	 */
	String getDisplayName();
	
	/**
	 * Задает, есть ли информация о правой стороне условия (чтобы ее можно было показать пользователю)
	 */
	boolean hasRightSide();
}
