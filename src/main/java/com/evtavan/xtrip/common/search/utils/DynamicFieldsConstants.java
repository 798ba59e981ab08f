/*
 * Single enum constant NOW, whose toString returns a fixed display label instead of its name.
 */
package com.evtavan.xtrip.common.search.utils;

public enum DynamicFieldsConstants {
    NOW {
        @Override
        public String toString() {
            return "Сейчас";
        }
    };
}
