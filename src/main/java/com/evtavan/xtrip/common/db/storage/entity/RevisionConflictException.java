/*
 * Storage exception for a revision mismatch that keeps the expected and conflicting revision
 * numbers next to a localized message.
 */
package com.evtavan.xtrip.common.db.storage.entity;

import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;
import com.evtavan.xtrip.common.l10n.model.L10nResourcesManager;
import com.evtavan.xtrip.common.model.StorageException;

public class RevisionConflictException extends StorageException {

    private static final long serialVersionUID = 8450718482269860516L;

    private final long expected;

    private final long conflicted;

    @SuppressWarnings("unused")
    public RevisionConflictException(String name, long expected, long conflicted) {
        // Message arguments go in the order expected, conflicted, name, so the localized template
        // must refer to them in that order.
        super(L10nResourcesManager.getStr(L10n.get(Messages.RevisionConflictException), expected, conflicted, name));
        this.expected = expected;
        this.conflicted = conflicted;
    }

    @SuppressWarnings("unused")
    public long getExpected() {
        return expected;
    }

    @SuppressWarnings("unused")
    public long getConflicted() {
        return conflicted;
    }
}
