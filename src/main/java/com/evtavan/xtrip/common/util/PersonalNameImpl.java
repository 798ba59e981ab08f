/*
 * Mutable holder for a person's first, second, middle and last names that implements PersonalName
 * with plain fields and no validation. Unlike the interface defaults, the second name is really
 * stored here, so setSecondName has an effect and getSecondName returns whatever was last set.
 */
package com.evtavan.xtrip.common.util;

/**
 * Описание ФИО персоны.
 */
public class PersonalNameImpl implements PersonalName {

    /**
     * Имя.
     */
    private String firstName;
    /**
     * Отчество.
     */
    private String middleName;

    /**
     * Среднее имя.
     */
    private String secondName;
    /**
     * Фамилия.
     */
    private String lastName;

    /** Пустое значение */
    public PersonalNameImpl() {
    }

    /**
     * @param firstName имя
     * @param middleName отчество
     * @param lastName фамилия
     */
    public PersonalNameImpl(String firstName, String middleName, String lastName) {
        // The three-argument form leaves secondName null, so getSecondName then returns null
        // rather than the empty string the interface default would give.
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
    }

    /**
     * The argument order is first, second, middle, last. Second and middle are both Strings, so
     * swapping them still compiles without any warning.
     */
    public PersonalNameImpl(String firstName, String secondName, String middleName, String lastName) {
        this.firstName = firstName;
        this.secondName = secondName;
        this.middleName = middleName;
        this.lastName = lastName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public void setLastName(String value) {
        this.lastName = value;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public void setFirstName(String value) {
        this.firstName = value;
    }

    @Override
    public String getMiddleName() {
        return middleName;
    }

    @Override
    public void setMiddleName(String value) {
        this.middleName = value;
    }

    @Override
    public String getSecondName() {
        return secondName;
    }

    @Override
    public void setSecondName(String value) {
        this.secondName = value;
    }
}
