/*
 * Defines fourteen property conditions, each with a localized name, its constant name as id and a
 * hasRightSide flag. The flag is true for six constants: EQUALS, NOT_EQUALS, INCLUDES,
 * NOT_INCLUDES, PERIOD_WITHIN and PERIOD_BEYOND. It is false for the other eight. This enum only
 * names and flags the conditions; nothing in it evaluates a condition against a value.
 * StandardAclResourcesEnvironmentConfigurator adds every constant to the environment through
 * values().
 */
package com.evtavan.xtrip.common.security.acl.resource;

import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;

/**
 * The enum body gives no shared hasRightSide, so each constant below states its own flag. A new
 * constant must do the same.
 */
public enum StandardAclResourcePropertyConditions implements AclResourcePropertyCondition{
    EQUALS{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_equal);
        }

        // True here and for the other three equality and inclusion constants that follow.
        @Override
        public boolean hasRightSide() {
            return true;
        }

    },
    NOT_EQUALS{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_notEqual);
        }

        @Override
        public boolean hasRightSide() {
            return true;
        }

    },
    INCLUDES{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_contain);
        }

        @Override
        public boolean hasRightSide() {
            return true;
        }

    },
    NOT_INCLUDES{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_notContain);
        }

        @Override
        public boolean hasRightSide() {
            return true;
        }

    },
    /**
     * YES and NO both return false, as do all the constants after the period pair.
     */
    YES{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_yes);
        }

        @Override
        public boolean hasRightSide() {
            return false;
        }

    },
    NO{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_no);
        }

        @Override
        public boolean hasRightSide() {
            return false;
        }

    },
    /**
     * Apart from the four equality and inclusion constants, the two period constants are the only
     * ones that return true.
     */
    PERIOD_WITHIN{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_inRange);
        }

        @Override
        public boolean hasRightSide() {
            return true;
        }

    },
    PERIOD_BEYOND{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_notInRange);
        }

        @Override
        public boolean hasRightSide() {
            return true;
        }

    },
    /**
     * TODAY, YESTERDAY, CURRENT_DECADE and LAST_DECADE all return false, so none of the
     * date-relative constants has a right side.
     */
    TODAY{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_today);
        }

        @Override
        public boolean hasRightSide() {
            return false;
        }

    },
    YESTERDAY{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_yesterday);
        }

        @Override
        public boolean hasRightSide() {
            return false;
        }

    },
    CURRENT_DECADE{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_currentDecade);
        }

        @Override
        public boolean hasRightSide() {
            return false;
        }

    },
    LAST_DECADE{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_lastDecade);
        }

        @Override
        public boolean hasRightSide() {
            return false;
        }

    },
    /**
     * NULL is an ordinary constant name here: getName returns its localized label, not a null
     * value, and getId returns the string "NULL".
     */
    NULL{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_empty);
        }

        @Override
        public boolean hasRightSide() {
            return false;
        }

    },
    NOT_NULL{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_notEmpty);
        }

        @Override
        public boolean hasRightSide() {
            return false;
        }

    };

    /**
     * As in the other standard enums, the id is name(), so PERIOD_WITHIN.getId() is
     * "PERIOD_WITHIN".
     */
    @Override
    public String getId() {
        return name();
    }

}
