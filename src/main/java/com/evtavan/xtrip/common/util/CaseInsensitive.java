/*
 * Two-valued switch saying whether matching ignores letter case.
 */
package com.evtavan.xtrip.common.util;

/**
 * Case insensitive enumeration.
 */
public enum CaseInsensitive {

    YES,
    NO
}
