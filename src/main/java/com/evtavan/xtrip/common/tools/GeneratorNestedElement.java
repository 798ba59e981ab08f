/*
 * Holds the text content of a nested build element as a generator class name, and each addText
 * call replaces the previous value.
 */
package com.evtavan.xtrip.common.tools;

public class GeneratorNestedElement {
    /**
     * имя класса-генератора
     */
    private String generatorClassName;

    public String getGeneratorClassName() {
        return generatorClassName;
    }

    public void addText(String value) {
        generatorClassName = value;
    }
}
