package com.evtavan.xtrip.common.model.validation;

import java.io.Serializable;

/**
 * Provides access information about validation message (error, warning etc.)
 *
 */
public interface ValidationMessage extends Serializable {
    /**
     * Returns message code
     *
     * @return message code
     */
    String getCode();

    /**
     * Returns message text
     *
     * @return message text
     */
    String getText();

    /**
     * Returns message key
     *
     * @return message key
     */
    default String getKey() {
        // Parameterized messages from ValidationMessagesFactory override this with
        // "messagesId.messageId", so only unparameterized messages use the bare code.
        return getCode();
    }
}
