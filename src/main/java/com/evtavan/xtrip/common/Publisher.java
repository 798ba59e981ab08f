/*
 * Single-method contract for a publish step that may throw checked exceptions.
 */
package com.evtavan.xtrip.common;

public interface Publisher {

    void publish() throws Exception;

}
