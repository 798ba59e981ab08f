/*
 * Builds ValidationMessage objects whose text is looked up in the meta registry, then in the rest
 * meta registry, and finally falls back to the message id. One unparameterized message for each
 * messagesId.messageId pair is kept in a shared concurrent cache. Calls with parameters wrap that
 * cached message in a new object, which fills the parameters into its text and compares by key.
 */
package com.evtavan.xtrip.common.model.validation;

import com.evtavan.xtrip.common.l10n.messages.L10n;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.ValidationMessageItem;
import com.evtavan.xtrip.common.meta.ValidationMessagesType;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;
import com.evtavan.xtrip.common.meta.rest.RestValidationMessageItem;
import com.evtavan.xtrip.common.meta.rest.RestValidationMessagesType;
import com.evtavan.xtrip.common.util.TextUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The base class to create {@link ValidationMessage} objects
 *
 */
public abstract class ValidationMessagesFactory {

    /**
     * Keyed by "messagesId.messageId". Nothing in this class ever removes entries.
     */
    private static final ConcurrentMap<String, ValidationMessage> CACHE = new ConcurrentHashMap<>();

    /**
     * Returns a {@link ValidationMessage} described in meta.
     *
     * @param messagesId messages set id
     * @param messageId specific message id
     * @param params message parameters
     * @return validation message
     */
    protected static ValidationMessage getMessage(String messagesId, String messageId, Object... params) {
        // For example, messagesId "trip" and messageId "required" give the key "trip.required".
        String key = messagesId + '.' + messageId;
        ValidationMessage message = CACHE.get(key);
        if (message == null) {
            message = new ValidationMessage() {
                private static final long serialVersionUID = -903284183417143624L;

                @Override
                public String getCode() {
                    return messageId;
                }

                @Override
                public String getText() {
                    // The text is resolved on every getText call, not at creation, so it reflects
                    // the registries as they are when read.
                    ValidationMessagesType vmt = (ValidationMessagesType) MetaRegistry.get().getValidationMessages().get(messagesId);
                    if (vmt == null) {
                        RestValidationMessagesType rvmt = (RestValidationMessagesType) RestMetaRegistry.get().getValidationMessages().get(messagesId);
                        RestValidationMessageItem vmi = rvmt == null ? null : (RestValidationMessageItem) rvmt.getMessages().get(messageId);
                        // If the message set or the item is not found, the raw messageId becomes
                        // the text.
                        return vmi == null ? messageId : vmi.getDisplayName();
                    }
                    ValidationMessageItem vmi = (ValidationMessageItem) vmt.getMessages().get(messageId);
                    return vmi == null ? messageId : vmi.getDisplayName();
                }
            };
            // If two threads race, putIfAbsent keeps the first stored instance and the other
            // thread adopts it.
            ValidationMessage prev = CACHE.putIfAbsent(key, message);
            if (prev != null) {
                message = prev;
            }
        }
        // Without parameters, the cached instance itself is returned, so repeated calls for the
        // same key yield the same object.
        if (params == null || params.length == 0) {
            return message;
        }
        ValidationMessage result = message;
        return new ValidationMessage() {
            private static final long serialVersionUID = 8392398038379511254L;

            @Override
            public String getKey() {
                // Returns the combined key rather than the code that the default getKey would
                // give.
                return key;
            }

            @Override
            public String getCode() {
                return messageId;
            }

            @Override
            public String getText() {
                // Parameters are substituted into the underlying text on every call.
                return L10n.replace(result.getText(), params);
            }

            @Override
            public int hashCode() {
                String key = getKey();
                return key != null ? key.hashCode() : 0;
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof ValidationMessage)) {
                    return false;
                }
                ValidationMessage other = (ValidationMessage)obj;
                // Equality looks only at keys, so wrappers for the same key with different
                // parameters are equal to each other and to any ValidationMessage with that key.
                return TextUtil.equals(getKey(), other.getKey(), false);
            }
        };
    }

}
