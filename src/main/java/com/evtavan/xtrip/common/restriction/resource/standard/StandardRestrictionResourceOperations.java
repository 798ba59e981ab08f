/*
 * Lists the standard operations that can be granted on restriction resources, each an enum
 * constant with a localized name, an id equal to its constant name, and a text built from that
 * name and a permission. Group resources refer to these operations by id when they declare which
 * operations they accept.
 */
package com.evtavan.xtrip.common.restriction.resource.standard;

import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourceOperation;
import com.evtavan.xtrip.common.security.acl.resource.AclResourceOperationPermission;

/**
 * Стандартные операции над ресурсами
 * @see RestrictionResourceOperation
 */
public enum StandardRestrictionResourceOperations implements RestrictionResourceOperation {
    
    ALL{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_allOperations);
        }  
    },
    VIEW {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_viewing);
        }
    },
    EDIT {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_editing);
        }
    },
    COPY {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_copying);
        }
    },
    CREATE {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_creating);
        }
    },
    DELETE {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_deleting);
        }
    },
    IMPORT {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_import);
        }
    },
    EXPORT {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_export);
        }
    },
    USE {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourceOperations_usage);
        }
    };

    /**
     * Ids are constant names; for example, USE.getId() returns "USE", which is what the group
     * operation sets store.
     */
    @Override
    public String getId() {
        return name();
    }   

    @Override
    public String getInfo(AclResourceOperationPermission permission) {
        return String.format("%s %s", getName(), permission.getName());
    }
}
