/*
 * Minimal test helper class with one private int field, status, initialised to 100.
 */
package com.evtavan.xtrip.common.util;

class TestObj {
    private int status = 100;

}
