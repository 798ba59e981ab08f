/*
 * Lists nine standard operations that ACL resources can offer, from ALL to USE. Each one has a
 * localized name and uses its constant name as its id. getInfo joins an operation's name with a
 * permission's name into one display string. StandardAclGroupResources draws on ALL and USE for
 * its operation sets.
 */
package com.evtavan.xtrip.common.security.acl.resource;

import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;

public enum StandardAclResourceOperations implements AclResourceOperation{
    ALL{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_allOperations);
        }

    },
    VIEW{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_viewing);
        }

    },
    EDIT{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_editing);
        }

    },
    COPY{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_copying);
        }

    },
    CREATE{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_creating);
        }

    },
    DELETE{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_deleting);
        }

    },
    IMPORT{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_import);
        }

    },
    EXPORT{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_export);
        }

    },
    USE{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_usage);
        }

    };

    /**
     * Ids come from name(), so ALL.getId() is "ALL", the value the group resources put into their
     * operation sets.
     */
    @Override
    public String getId() {
        return name();
    }

    /**
     * Joins the two localized names with a single space: if getName() gave "A" and the
     * permission's name were "B", the result is "A B". A null permission throws
     * NullPointerException at permission.getName().
     */
    @Override
    public String getInfo(AclResourceOperationPermission permission) {
        return String.format("%s %s", getName(), permission.getName());
    }
}
