package com.evtavan.xtrip.common.security.acl.resource;

import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;

/**
 * The two outcomes of an operation permission. Each constant returns a localized label, and GRANT
 * uses the allow message key.
 */
public enum AclResourceOperationPermission {

    GRANT {

        @Override
        public String getName() {
            return L10n.get(Messages.AclResourceOperationPermission_allow);
        }
    },

    DENY {

        @Override
        public String getName() {
            return L10n.get(Messages.AclResourceOperationPermission_deny);
        }
    };

    public abstract String getName();
}
