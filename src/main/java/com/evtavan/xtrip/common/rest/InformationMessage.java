package com.evtavan.xtrip.common.rest;

import com.evtavan.xtrip.common.model.validation.ValidationMessage;

/**
 * Information message for display by client.
 */
public interface InformationMessage extends ValidationMessage {

    /**
     * Message severity.
     */
    static enum Severity {

        /**
         * Information message
         */
        INFO,
        /**
         * Warning
         */
        WARNING,
        /**
         * Error
         */
        ERROR
    }

    /**
     * Returns message severity.
     *
     * @return message severity
     */
    Severity getSeverity();
}
