package com.evtavan.xtrip.common.xml;

/**
 * Интерфейс позволяет переименовывать константы перечислений.
 */
public interface XmlEnumItemRenamer {

    /**
     * Takes the enum class name and a constant's name, and returns the name to use for that
     * constant.
     */
    String rename(String enumClassName, String enumItemName);
}
