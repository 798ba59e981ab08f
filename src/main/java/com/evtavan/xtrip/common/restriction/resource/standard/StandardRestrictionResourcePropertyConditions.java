/*
 * Supplies the fixed set of conditions a restriction can apply to a property, each with a
 * localized name looked up on every call, an id equal to its constant name, and a flag telling
 * whether the condition takes an operand. Conditions are declared in blocks by the property
 * category they suit. Nothing in this enum ties a condition to a category: the pairing exists only
 * in the block comments, so as far as this code goes, any condition can be paired with any
 * property.
 */
package com.evtavan.xtrip.common.restriction.resource.standard;

import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;
import com.evtavan.xtrip.common.restriction.resource.RestrictionResourcePropertyCondition;

/**
 * Стандартные условия
 * Представляют собой элементы которые можно использовать в отборах
 * где левая сторона это свойство или группа свойств ресурса
 * а правая сторона - константа
 */
public enum StandardRestrictionResourcePropertyConditions implements RestrictionResourcePropertyCondition {

    //Все категории свойств
    EQUALS{
        // Localized name for the equality test; like every getName here, it calls L10n.get anew
        // rather than caching the result.
        @Override
        public String getName() {           
            return L10n.get(Messages.StandardAclResourcePropertyConditions_equal);
        }

        // True here and for every comparison-style condition, meaning the condition needs a
        // right-hand constant; false marks conditions that are complete on the property alone.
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
    
    //категория свойств STRING
    CONTAINS{
        // The six string conditions, CONTAINS through NOT_ENDS, come in positive and negated
        // pairs, and all of them take a right-hand value.
        @Override
        public String getName() {           
            return L10n.get(Messages.StandardAclResourcePropertyConditions_contain);
        }

        @Override
        public boolean hasRightSide() {
               return true; 
        }        
    },
    NOT_CONTAINS{
        @Override
        public String getName() {           
            return L10n.get(Messages.StandardAclResourcePropertyConditions_notContain);
        }

        @Override
        public boolean hasRightSide() {
           return true;
        }        
    },
    BEGINS{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_begins);
        }

        @Override
        public boolean hasRightSide() {
           return true; 
        }        
    },
    NOT_BEGINS{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_notBegins);
        }

        @Override
        public boolean hasRightSide() {
           return true; 
        }        
    },
    ENDS{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_ends);
        }

        @Override
        public boolean hasRightSide() {
            return true; 
        }        
    },
    NOT_ENDS{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_notEnds);
        }

        @Override
        public boolean hasRightSide() {
            return true; 
        }        
    },
    /**
     * EMPTY and NOT_EMPTY sit in the string block yet take no operand; they test the property by
     * itself.
     */
    EMPTY{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_empty);
        }

        @Override
        public boolean hasRightSide() {
            // False: nothing is compared, so a restriction with this condition carries no
            // constant.
            return false; 
        }        
    },
    NOT_EMPTY{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_notEmpty);
        }

        @Override
        public boolean hasRightSide() {
          return false;
        }        
    },
  
    //категория свойств BOOLEAN
    YES{
        // YES and NO test a boolean property directly, so both report no right side, and the
        // condition alone decides the test.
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
    //категория свойств NUMBER, DATE
    GREATER{
        // Ordered comparisons for number and date properties; each of the four takes a right-hand
        // constant as the bound.
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_greater);
        }

        @Override
        public boolean hasRightSide() {
            return true; 
        }        
    },
    GREATER_OR_EQUALS{
        // Differs from GREATER only in its name key; whether the comparison is strict or inclusive
        // is not encoded here and is left to whatever evaluates the id.
        @Override
        public String getName() {
           return L10n.get(Messages.StandardAclResourcePropertyConditions_greaterOrEquals);
        }

        @Override
        public boolean hasRightSide() {
            return true; 
        }        
    },
    LOWER{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_lower);
        }

        @Override
        public boolean hasRightSide() {
           return true; 
        }        
    },
    
    LOWER_OR_EQUALS{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_lowerOrEquals);
        }

        @Override
        public boolean hasRightSide() {
            return true; 
        }        
    },
    /**
     * WITHIN and BEYOND also report a right side; this enum fixes only that an operand is
     * required, not what form it takes.
     */
    WITHIN{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_inRange);
        }

        @Override
        public boolean hasRightSide() {
            return true; 
        }        
    },
    BEYOND{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_notInRange);
        }

        @Override
        public boolean hasRightSide() {
            return true; 
        }        
    },    
     //категория свойств DATE
    NOW{
        // The date conditions from NOW to LAST_6_MONTHS all return false from hasRightSide: the
        // period is implied by the condition itself, so a restriction stores no constant for them.
        @Override
        public String getName() {
         return L10n.get(Messages.StandardAclResourcePropertyConditions_now);
        }

        @Override
        public boolean hasRightSide() {
            return false; 
        }        
    },
    TODAY{
        @Override
        public String getName() {
         return L10n.get(Messages.StandardAclResourcePropertyConditions_today);
        }

        @Override
        public boolean hasRightSide() {
            return  false; 
        }        
    },
    YESTERDAY{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_yesterday);
        }

        @Override
        public boolean hasRightSide() {
            return  false; 
        }        
    },
    CURRENT_WEEK_BSP{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_currentWeekBsp);
        }

        @Override
        public boolean hasRightSide() {
            return false; 
        }        
    },
     PREVIOUS_WEEK_BSP{
        @Override
        public String getName() {
            // The message key uses "last" where the constant says PREVIOUS, as do the decade and
            // month keys, so trace texts by key rather than by constant name.
            return L10n.get(Messages.StandardAclResourcePropertyConditions_lastWeekBsp);
        }

        @Override
        public boolean hasRightSide() {
            return  false; 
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
     PREVIOUS_DECADE{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_lastDecade);
        }

        @Override
        public boolean hasRightSide() {
            return false; 
        }        
    },
     CURRENT_MONTH{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_currentMonth);
        }

        @Override
        public boolean hasRightSide() {
            return false; 
        }        
    },
     PREVIOUS_MONTH{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_lastMonth);
        }

        @Override
        public boolean hasRightSide() {
            return false; 
        }        
    },
      LAST_7_DAYS{
        @Override
        public String getName() {
           return L10n.get(Messages.StandardAclResourcePropertyConditions_last7Days);
        }

        @Override
        public boolean hasRightSide() {
            return false; 
        }        
    },
       LAST_30_DAYS{
        @Override
        public String getName() {
          return L10n.get(Messages.StandardAclResourcePropertyConditions_last30Days);
        }

        @Override
        public boolean hasRightSide() {
            return false; 
        }        
    },
        LAST_6_MONTHS{
        @Override
        public String getName() {
            return L10n.get(Messages.StandardAclResourcePropertyConditions_last6Months);
        }

        @Override
        public boolean hasRightSide() {
            return false; 
        }        
    },
         /**
          * NULL and NOT_NULL follow the date block but fall under no marked category; like EMPTY,
          * they take no operand.
          */
         NULL{
        @Override
        public String getName() {
           return L10n.get(Messages.StandardAclResourcePropertyConditions_null);
        }

        @Override
        public boolean hasRightSide() {
            return false; 
        }        
    },
        NOT_NULL{
        @Override
        public String getName() {
          return L10n.get(Messages.StandardAclResourcePropertyConditions_notNull);
        }

        @Override
        public boolean hasRightSide() {
            return false; 
        }        
    },
    /**
     * The lone semicolon ends the constant list; the trailing comma before it is legal, so new
     * constants can be added above without touching this line.
     */
    ;
   
    /**
     * Ids are constant names; for example, LAST_30_DAYS.getId() returns "LAST_30_DAYS", so
     * renaming a constant changes the id every caller sees.
     */
    @Override
    public String getId() {
        return name();
    }   
}
