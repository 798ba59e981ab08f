package com.evtavan.xtrip.common.security.acl.resource;

import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;

/**
 * Lists the four ways a property restriction group can be formed: SIMPLE, NOT, AND and OR. Each
 * constant overrides getName to return its display label from L10n under its own message key, so
 * the label follows the active localisation.
 */
public enum AclPropertyRestrictionGroupType {

    SIMPLE {

        @Override
        public String getName() {
            return L10n.get(Messages.AclPropertyRestrictionGroupType_simple);
        }
    },

    NOT {

        @Override
        public String getName() {
            return L10n.get(Messages.AclPropertyRestrictionGroupType_NOT);
        }
    },

    AND {

        @Override
        public String getName() {
            return L10n.get(Messages.AclPropertyRestrictionGroupType_AND);
        }
    },

    OR {

        @Override
        public String getName() {
            return L10n.get(Messages.AclPropertyRestrictionGroupType_OR);
        }
    };

    /**
     * Each constant supplies its own body, so adding a constant requires implementing this method.
     */
    public abstract String getName();
}
