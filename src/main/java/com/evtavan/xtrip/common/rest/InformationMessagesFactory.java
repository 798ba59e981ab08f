/*
 * Builds information messages from the REST meta registry and caches one parameterless message per
 * key. getMessage creates or reuses the cached base message, whose severity and text are resolved
 * once from RestMetaRegistry. When parameters are given, it wraps that base in a new, uncached
 * message whose text is filled in by L10n.replace.
 */
package com.evtavan.xtrip.common.rest;

import com.evtavan.xtrip.common.l10n.messages.L10n;
import com.evtavan.xtrip.common.meta.rest.RestInformationMessageItem;
import com.evtavan.xtrip.common.meta.rest.RestInformationMessagesType;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;
import com.evtavan.xtrip.common.util.TextUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The factory for information messages.
 */
public abstract class InformationMessagesFactory {

    /**
     * Shared across callers and threads; entries are only added, never removed, so registry
     * changes after first use are not picked up.
     */
    private static final ConcurrentMap<String, InformationMessage> CACHE = new ConcurrentHashMap<>();

    /**
     * Returns information message by code and optional parameters
     * substituted into message text.
     *
     * @param messagesId message collection identifier
     * @param messageId  message identifier
     * @param params     message parameters
     * @return information message
     */
    protected static InformationMessage getMessage(String messagesId, String messageId, final Object... params) {
        // The key joins both identifiers with a dot, e.g. ("trip", "saved") gives "trip.saved".
        String key = messagesId + '.' + messageId;
        InformationMessage message = CACHE.get(key);
        if (message == null) {
            message = new InformationMessage() {
                private static final long serialVersionUID = 6058942828929084780L;

                private final RestInformationMessageItem imi;
                private final Severity severity;

                {
                    // If the collection or the message is missing, imi and severity stay null, and
                    // getText falls back to the bare messageId.
                    RestInformationMessagesType imt = RestMetaRegistry.get().getInformationMessages().get(messagesId);
                    if (imt != null) {
                        imi = imt.getMessages().get(messageId);
                        if (imi == null) {
                            severity = null;
                        } else {
                            // Maps the registry item's severity onto this interface's Severity;
                            // any other value yields null.
                            switch (imi.getSeverity()) {
                                case INFO:
                                    severity = Severity.INFO;
                                    break;
                                case WARNING:
                                    severity = Severity.WARNING;
                                    break;
                                case ERROR:
                                    severity = Severity.ERROR;
                                    break;
                                default:
                                    severity = null;
                            }
                        }
                    } else {
                        imi = null;
                        severity = null;
                    }
                }

                @Override
                public Severity getSeverity() {
                    return severity;
                }

                @Override
                public String getCode() {
                    return messageId;
                }

                @Override
                public String getText() {
                    return imi == null ? messageId : imi.getDisplayName();
                }
            };
            // Two threads may build the same message at once; putIfAbsent keeps the first stored
            // one and the other thread adopts it.
            InformationMessage prev = CACHE.putIfAbsent(key, message);
            if (prev != null) {
                message = prev;
            }
        }
        // Null or empty params return the shared cached instance itself.
        boolean hasParams = (params != null && params.length != 0);
        if (!hasParams) {
            return message;
        } else {
            final InformationMessage result = message;
            // The wrapper keeps the base message's code and severity but is created anew on each
            // call.
            return new InformationMessage() {
                private static final long serialVersionUID = -8371527698624941293L;

                @Override
                public Severity getSeverity() {
                    return result.getSeverity();
                }

                @Override
                public String getCode() {
                    return messageId;
                }

                @Override
                public String getText() {
                    // Substitution reruns on every getText call, against the base text, which is
                    // the messageId for an unknown message.
                    return L10n.replace(result.getText(), params);
                }

                // Only these wrappers override hashCode and equals, using getKey() alone, so
                // wrappers with equal keys are equal whatever their parameters.
                @Override
                public int hashCode() {
                    String key=this.getKey();
                    return (key!=null?key.hashCode():0);
                }

                @Override
                public boolean equals(Object obj) {
                    if(this==obj){
                        return true;
                    }
                    if (!(obj instanceof InformationMessage)) {
                        return false;
                    }
                    InformationMessage other=(InformationMessage)obj;
                    return TextUtil.equals(getKey(),other.getKey(), false);
                }
            };
        }
    }
}
