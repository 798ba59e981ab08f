package com.evtavan.xtrip.common.model.dict;

/**
 * Основной класс для описания критериев поиска словаря
 */
public abstract class DictSearchCriterion {

	/**
	 * Kept package-private, like the getters below, so only code in this package can evaluate a
	 * criterion.
	 */
	enum Operation {
		EQUALS,
		CONTAINS;
	}

	/**
	 * Фабричный метод для построения критерия, означающего полное равенство.
	 * @param propertyName имя свойства в описателе
	 * @param value значение для сравнения
	 */
	public static DictSearchCriterion eq(final String propertyName, final Object value) {
		// Neither factory checks its arguments; property name and value are kept exactly as given,
		// including null.
		return new DictSearchCriterion() {

			@Override
			Operation getOperation() {
				return Operation.EQUALS;
			}

			@Override
			String getPropertyName() {
				return propertyName;
			}

			@Override
			Object getValue() {
				return value;
			}

		};
	}

	/**
	 * Фабричный метод для построения критерия, означающего проверку на вхождение.
	 * @param propertyName имя свойства в описателе
	 * @param value значение для поиска вхождения
	 */
	public static DictSearchCriterion contains(final String propertyName, final Object value) {
		// Same shape as eq, differing only in the reported operation.
		return new DictSearchCriterion() {

			@Override
			Operation getOperation() {
				return Operation.CONTAINS;
			}

			@Override
			String getPropertyName() {
				return propertyName;
			}

			@Override
			Object getValue() {
				return value;
			}

		};
	}

	abstract Operation getOperation();

	abstract String getPropertyName();

	abstract Object getValue();

}
