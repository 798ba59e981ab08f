/*
 * Defines a fixed tree of restriction group resources, each an enum constant that supplies a
 * localized display name, no description, the id of its parent group and the set of operation ids
 * that may be applied to it. Ids are the constant names themselves, and parents are named by
 * calling getId on another constant. The tree has GROUP_ALL at the root, GROUP_TOOL and GROUP_UI
 * beneath it, and every other group beneath GROUP_TOOL. Names and operation sets are built anew on
 * every call; nothing is cached or shared between constants.
 */
package com.evtavan.xtrip.common.restriction.resource.standard;

import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;
import com.evtavan.xtrip.common.restriction.resource.RestrictionGroupResource;
import com.evtavan.xtrip.common.security.acl.resource.StandardAclResourceOperations;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Each constant overrides all four per-group methods in its own body; only getId is shared. A new
 * group needs a parent id that resolves to an existing constant, or null only for a root, and an
 * operation set built from operation ids.
 */
public enum StandardRestrictionGroupResources implements RestrictionGroupResource {
    
    /**
     * Root of the tree: the only constant whose parent id is null, and the only one offering just
     * the ALL operation.
     */
    GROUP_ALL{
        @Override
        public String getName() {
            // The name is looked up through L10n on each call rather than stored, so it reflects
            // whatever the message lookup returns at call time.
            return L10n.get(Messages.StandardAclGroupResources_allResources);
        }

        @Override
        public String getDescription() {
            // Every group in this enum returns null here, so code that displays groups gets no
            // description for any of them.
            return null;
        }

        @Override
        public String getParentId() {
            // A null parent marks this group as the top of the hierarchy; GROUP_TOOL and GROUP_UI
            // point here.
            return null;
        }

        @Override
        public Set<String> getOperationIds() {
            // A new mutable HashSet is built per call, so a caller that adds or removes ids
            // changes only its own copy; for this group it holds the single id "ALL", the name of
            // StandardRestrictionResourceOperations.ALL.
            return new HashSet<>(Arrays.asList(StandardRestrictionResourceOperations.ALL.getId()));
        }
    },
    /**
     * Intermediate node: child of GROUP_ALL and parent of every group declared after it except
     * GROUP_UI.
     */
    GROUP_TOOL {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_tools);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
            // The reference to GROUP_ALL is evaluated only when the method runs, after the enum is
            // initialized, so it resolves to "GROUP_ALL" regardless of declaration order.
            return GROUP_ALL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            // Tool-type groups here and below carry ALL and USE; this call returns a set
            // containing "ALL" and "USE", in no guaranteed order, since HashSet keeps none.
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourceOperations.ALL.getId(),
                    StandardRestrictionResourceOperations.USE.getId()));
        }
    },    
    /**
     * This group and its siblings up to GROUP_CIR hang under GROUP_TOOL and differ from one
     * another only in the message key used for the name.
     */
    GROUP_ADMINISTRATION {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_administrating);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
            // Returns "GROUP_TOOL", placing this group one level below GROUP_TOOL and two below
            // the root.
            return GROUP_TOOL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourceOperations.ALL.getId(),
                    StandardRestrictionResourceOperations.USE.getId()));
        }
    },
    GROUP_USER_ACCOUNTS {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_userAccounts);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
            return GROUP_TOOL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourceOperations.ALL.getId(),
                    StandardRestrictionResourceOperations.USE.getId()));
        }
    },    
    GROUP_WORKLOGGER{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_worklogger);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
            return GROUP_TOOL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourceOperations.ALL.getId(),
                    StandardRestrictionResourceOperations.USE.getId()));
        }
    },    
    GROUP_WORKSPACE_EDITOR {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_workspaceEditor);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
            return GROUP_TOOL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourceOperations.ALL.getId(),
                    StandardRestrictionResourceOperations.USE.getId()));
        }
    },    
    GROUP_SETTINGS {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_settings);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
            return GROUP_TOOL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourceOperations.ALL.getId(),
                    StandardRestrictionResourceOperations.USE.getId()));
        }
    },    
    GROUP_BALANCE_EDITOR {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_balanceEditor);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
            return GROUP_TOOL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourceOperations.ALL.getId(),
                    StandardRestrictionResourceOperations.USE.getId()));
        }
    },    
    GROUP_ACL_EDITOR {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_accessRightsEditor);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
            return GROUP_TOOL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourceOperations.ALL.getId(),
                    StandardRestrictionResourceOperations.USE.getId()));
        }
    },    
    GROUP_DICTIONARIES {
        
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_dictionaries);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
            return GROUP_TOOL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourceOperations.ALL.getId(),
                    StandardRestrictionResourceOperations.USE.getId()));
        }
    },    
    GROUP_INSTANT_MESSANGER {
        @Override
        public String getName() {
         return L10n.get(Messages.StandardAclGroupResources_messages);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
            return GROUP_TOOL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourceOperations.ALL.getId(),
                    StandardRestrictionResourceOperations.USE.getId()));
        }
    },    
    GROUP_IMPORT_EXPORT {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_importExport);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
            return GROUP_TOOL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourceOperations.ALL.getId(),
                    StandardRestrictionResourceOperations.USE.getId()));
        }
    },    
    GROUP_CONFIDENTIALITY {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_confidential);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
            return GROUP_TOOL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourceOperations.ALL.getId(),
                    StandardRestrictionResourceOperations.USE.getId()));
        }
    },    
    GROUP_CIR {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_cir);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
            return GROUP_TOOL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourceOperations.ALL.getId(),
                    StandardRestrictionResourceOperations.USE.getId()));
        }
    },    
    /**
     * Unlike its siblings, this group takes its operation ids from StandardAclResourceOperations
     * rather than StandardRestrictionResourceOperations.
     */
    GROUP_BUTTON {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_buttons);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
            return GROUP_TOOL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            // The set holds the ids of ALL and USE from StandardAclResourceOperations; whether
            // they match the restriction operation ids depends on that enum's getId.
            return new HashSet<>(Arrays.asList(
                    StandardAclResourceOperations.ALL.getId(),
                    StandardAclResourceOperations.USE.getId()
            ));
        }
    },    
    /**
     * Second child of the root, alongside GROUP_TOOL, and the only group offering VIEW and EDIT
     * instead of USE.
     */
    GROUP_UI {
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_ui);
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public String getParentId() {
             return GROUP_ALL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            // Three ids from StandardRestrictionResourceOperations, so the set here is "ALL",
            // "VIEW" and "EDIT" in unspecified order.
            return new HashSet<>(Arrays.asList(
                    StandardRestrictionResourceOperations.ALL.getId(),
                    StandardRestrictionResourceOperations.VIEW.getId(),
                    StandardRestrictionResourceOperations.EDIT.getId()
            ));
        }
    };

    /**
     * Shared by every constant: the id is the constant name, so renaming a constant changes its id
     * and every parent id that was computed from it.
     */
    @Override
    public String getId() {
        return name();
    }
    
}
