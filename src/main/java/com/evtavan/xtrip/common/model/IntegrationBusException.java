/*
 * Unchecked exception with no state of its own; its constructors only pass a cause or a message on
 * to RuntimeException.
 */
package com.evtavan.xtrip.common.model;

/**
 * Исключение взаимодействия через интеграционную шину
 */
public class IntegrationBusException extends RuntimeException{

    private static final long serialVersionUID = 4927159975341357475L;

    public IntegrationBusException() {
    }

    public IntegrationBusException(Throwable cause) {
        super(cause);
    }


    public IntegrationBusException(String message){
        super(message);
    }
}
