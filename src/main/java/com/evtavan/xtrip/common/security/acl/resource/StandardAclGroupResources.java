/*
 * Defines the fixed tree of standard ACL group resources as enum constants. GROUP_ALL is the root,
 * GROUP_TOOL is its only child, and the other thirteen constants all hang under GROUP_TOOL. Each
 * constant supplies its own localized name, a null description, its parent's id and a set of
 * operation ids taken from StandardAclResourceOperations. The shared getId turns each constant's
 * declared name into the id that parent links and operation registration use.
 * StandardAclResourcesEnvironmentConfigurator walks values() to add these resources and then
 * registers their parents and operations.
 */
package com.evtavan.xtrip.common.security.acl.resource;

import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Each constant overrides the four descriptive methods in its own body, and only getId is shared.
 * Adding a group means adding a constant here with a message key, a parent id and an operation
 * set. The configurator then picks it up through values() with no further registration code.
 */
public enum StandardAclGroupResources implements AclGroupResource{
    /**
     * The root of the tree, and the only constant whose operation set lacks USE.
     */
    GROUP_ALL{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclGroupResources_allResources);
        }

        @Override
        public String getDescription() {
            // No constant in this enum supplies a description; every one returns null here.
            return null;
        }

        @Override
        public String getParentId() {
            // Null marks the root: GROUP_ALL is the only constant without a parent, and the
            // configurator passes this null straight to registerParent.
            return null;
        }

        @Override
        public Set<String> getOperationIds() {
            // A new mutable HashSet is built on each call, so a caller that changes the returned
            // set does not affect later calls. The root offers a single operation, giving the set
            // {"ALL"}.
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId()));
        }

    },
    /**
     * Sole child of the root and parent of every remaining constant, which makes the tree three
     * levels deep: GROUP_ALL, then GROUP_TOOL, then the thirteen leaf groups.
     */
    GROUP_TOOL{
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
            // The parent is looked up inside the method, at call time, after every constant
            // exists. The same pattern in later constants can therefore refer to GROUP_TOOL
            // without depending on declaration order.
            return GROUP_ALL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            // Returns the two ids ALL and USE, giving {"ALL", "USE"}. Every constant from here to
            // the end of the enum returns this same pair as a fresh set.
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId(), StandardAclResourceOperations.USE.getId()));
        }

    },
    /**
     * The first leaf group; like every constant after it, it differs from its siblings only in the
     * message key its name comes from.
     */
    GROUP_ADMINISTRATION{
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
            // Administration sits under GROUP_TOOL, not directly under the root, so in the
            // registered tree it is two levels below GROUP_ALL.
            return GROUP_TOOL.getId();
        }

        @Override
        public Set<String> getOperationIds() {
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId(), StandardAclResourceOperations.USE.getId()));
        }

    },
    /**
     * Same parent and operations as GROUP_ADMINISTRATION; only the message key differs.
     */
    GROUP_USER_ACCOUNTS{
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
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId(), StandardAclResourceOperations.USE.getId()));
        }

    },
    /**
     * Another GROUP_TOOL child with the ALL and USE operations.
     */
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
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId(), StandardAclResourceOperations.USE.getId()));
        }

    },
    GROUP_WORKSPACE_EDITOR{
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
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId(), StandardAclResourceOperations.USE.getId()));
        }

    },
    /**
     * Settings is a leaf like the others, with no children of its own in this enum.
     */
    GROUP_SETTINGS{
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
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId(), StandardAclResourceOperations.USE.getId()));
        }

    },
    GROUP_BALANCE_EDITOR{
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
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId(), StandardAclResourceOperations.USE.getId()));
        }

    },
    /**
     * The group for the access-rights editor is an ordinary child of GROUP_TOOL and offers the
     * same two operations as its siblings.
     */
    GROUP_ACL_EDITOR{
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
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId(), StandardAclResourceOperations.USE.getId()));
        }

    },
    /**
     * Leaf group under GROUP_TOOL offering ALL and USE.
     */
    GROUP_DICTIONARIES{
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
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId(), StandardAclResourceOperations.USE.getId()));
        }

    },
    GROUP_INSTANT_MESSANGER{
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
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId(), StandardAclResourceOperations.USE.getId()));
        }

    },
    GROUP_IMPORT_EXPORT{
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
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId(), StandardAclResourceOperations.USE.getId()));
        }

    },
    /**
     * Leaf group under GROUP_TOOL; its operation set matches every other leaf.
     */
    GROUP_CONFIDENTIALITY{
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
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId(), StandardAclResourceOperations.USE.getId()));
        }

    },
    GROUP_CIR{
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
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId(), StandardAclResourceOperations.USE.getId()));
        }

    },
    /**
     * The last constant, so it is the last group the configurator adds and registers.
     */
    GROUP_BUTTON{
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
            return new HashSet<String>(Arrays.asList(StandardAclResourceOperations.ALL.getId(), StandardAclResourceOperations.USE.getId()));
        }

    };

    /**
     * The id is the constant's declared name, so GROUP_TOOL.getId() returns "GROUP_TOOL".
     * Children's getParentId values and the configurator's registration calls carry these strings,
     * so renaming a constant changes the id everywhere it is used.
     */
    @Override
    public String getId() {
        return name();
    }


}
