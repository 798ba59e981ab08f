/*
 * Immutable value object for the four parts of a phone number, any of which may be null. Equality
 * and hash code cover all four parts through null-safe comparison. The text form is built by
 * PhoneHelper from the first three parts, with the extension added after them.
 */
package com.evtavan.xtrip.common.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Нормализованный номер телефона: код страны, код города, номер и добавочный.
 */
public final class PhoneNumber implements Serializable {

	private static final long serialVersionUID = -1742375240375626373L;

	private final String countryCode;
	private final String cityCode;
	private final String number;
	private final String extension;

	public PhoneNumber(String countryCode, String cityCode, String number, String extension) {
		this.countryCode = countryCode;
		this.cityCode = cityCode;
		this.number = number;
		this.extension = extension;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getNumber() {
		return number;
	}

	public String getExtension() {
		return extension;
	}

	@Override
	public boolean equals(Object obj) {
		// The class is final, so instanceof alone rules out subclasses; a null argument also fails
		// this test and returns false.
		if (!(obj instanceof PhoneNumber)) {
			return false;
		}
		PhoneNumber other = (PhoneNumber) obj;
		return Objects.equals(countryCode, other.countryCode) && Objects.equals(cityCode, other.cityCode)
				&& Objects.equals(number, other.number) && Objects.equals(extension, other.extension);
	}

	@Override
	public int hashCode() {
		return Objects.hash(countryCode, cityCode, number, extension);
	}

	@Override
	public String toString() {
		String result = PhoneHelper.getPhoneNumber(countryCode, cityCode, number);
		// A null extension is left out; otherwise it follows the number after one space.
		return extension == null ? result : result + " " + extension;
	}
}
