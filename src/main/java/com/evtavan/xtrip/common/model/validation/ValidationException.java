package com.evtavan.xtrip.common.model.validation;

/**
 * The exception, which is thrown when one or more properties are invalid.
 *
 */
public class ValidationException extends RuntimeException {

    private static final long serialVersionUID = -4405328426225493271L;

    private String message;

    public ValidationException() {}

    @Override
    public String getMessage() {
        // Until setMessage is called this returns null, because the only constructor passes no
        // message to the superclass.
        return message == null ? super.getMessage() : message;
    }

    public void setMessage(String value) {
        this.message = value;
    }
}
