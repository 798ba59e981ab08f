/*
 * Signals a storage failure as an unchecked exception, with or without the underlying cause.
 */
package com.evtavan.xtrip.common.model;

/**
 * Ошибка хранилища сущностей и ассетов. Unchecked: callers need not declare it; the cause is kept so that
 * the incidents log can unwrap it.
 */
public class StorageException extends RuntimeException {

    private static final long serialVersionUID = -2851094538816231945L;

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
