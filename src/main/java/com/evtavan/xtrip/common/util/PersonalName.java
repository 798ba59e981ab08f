package com.evtavan.xtrip.common.util;

/**
 * Описание фамилии, имени, отчества персоны. Актуально для РФ и прилничественного соседства. Для имен на немецком и
 * английском языке разъяснения звучат такие: A last name might be a family name, surname, first name or surname prefix
 * on official documents.
 */
public interface PersonalName {

	String getLastName();

	void setLastName(String value);

	String getFirstName();

	void setFirstName(String value);

	String getMiddleName();

	void setMiddleName(String value);

	/**
	 * The default reports an empty string, not null, and the default setter discards the value.
	 */
	default String getSecondName() {
		return "";
	}

	default void setSecondName(String value) {
	}
}
