/*
 * Maps an old stored enum item value to its new name.
 */
package com.evtavan.xtrip.common.meta;

/**
 * Renames stored enum item values. Instantiated by class name through its public no-argument
 * constructor.
 */
public interface EnumItemRenamer {
    String getNewName(String oldValue);
}
