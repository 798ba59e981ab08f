package com.evtavan.xtrip.common.restriction.model;

/**
 * Коррекция даты для свойства динамическогро поля. 
 */
public class DateCorrection {

	/**
	 * Корректирущее значение (положительное или отрицательное).
	 */
	private int value;

	/**
	 * Единица измерения корректирующего значения.
	 */
	private DateCorrectionUnit unit;

	/**
	 * Корректирущее значение (положительное или отрицательное).
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Корректирущее значение (положительное или отрицательное).
	 */
	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * Единица измерения корректирующего значения.
	 */
	public DateCorrectionUnit getUnit() {
		return unit;
	}

	/**
	 * Единица измерения корректирующего значения.
	 */
	public void setUnit(DateCorrectionUnit unit) {
		this.unit = unit;
	}

	@Override
	public String toString() {
		// The unit prints through its own toString, which is localized, and a null unit prints as
		// "?". For example, value -2 with HOUR gives "-2 " followed by the localized hour label.
		return value + " " + (unit != null ? unit : "?");
	}
}
