/*
 * Declares the localization keys used by this package, one public static String per message, where
 * each field holds the exact text of its own name. Callers hand a field to L10n to fetch the
 * translated text, and only the General_Password_rule key gets a helper method here. That method
 * looks up the text and then fills in a value. No field is final, so reassigning one at runtime
 * changes the key that every later lookup through it sends.
 */
package com.evtavan.xtrip.common.l10n;

import com.evtavan.xtrip.common.l10n.messages.L10n;

/**
 * Holds no instances or state beyond the key fields. Because every value equals its field name and
 * field names are unique within a class, no two fields share a key.
 */
public class Messages {

	/**
	 * Keys without a class-name prefix, unlike most of the group that follows. Each value still
	 * matches its field name letter for letter.
	 */
	public static String AclPermissionGrant = "AclPermissionGrant";
    public static String AclPermissionDeny = "AclPermissionDeny";
    public static String AclPermissionInherited = "AclPermissionInherited";
    /**
     * Keys prefixed AclHelper_. Renaming a field without changing its string keeps the old key, so
     * any translation entry must follow the string, not the field name.
     */
    public static String AclHelper_administrator = "AclHelper_administrator";
    public static String AclHelper_administrators = "AclHelper_administrators";
    public static String AclHelper_allUsersAndGroups = "AclHelper_allUsersAndGroups";
    public static String AclHelper_system = "AclHelper_system";
    /**
     * The four AclPropertyRestrictionGroupType_ keys. The suffix after the underscore keeps the
     * case used in the field name (AND, NOT, OR, simple), and lookups by string are case-exact.
     */
    public static String AclPropertyRestrictionGroupType_AND = "AclPropertyRestrictionGroupType_AND";
    public static String AclPropertyRestrictionGroupType_NOT = "AclPropertyRestrictionGroupType_NOT";
    public static String AclPropertyRestrictionGroupType_OR = "AclPropertyRestrictionGroupType_OR";
    public static String AclPropertyRestrictionGroupType_simple = "AclPropertyRestrictionGroupType_simple";
    /**
     * The two AclResourceOperationPermission_ keys, allow and deny, sit next to the unprefixed
     * grant and deny keys above. They are separate entries with different strings and do not alias
     * them.
     */
    public static String AclResourceOperationPermission_allow = "AclResourceOperationPermission_allow";
    public static String AclResourceOperationPermission_deny = "AclResourceOperationPermission_deny";
    /**
     * AclRulesHelper_ keys: two single-bound forms, before and after, and two range forms,
     * fromTill and notFromTill.
     */
    public static String AclRulesHelper_after = "AclRulesHelper_after";
    public static String AclRulesHelper_before = "AclRulesHelper_before";
    public static String AclRulesHelper_fromTill = "AclRulesHelper_fromTill";
    public static String AclRulesHelper_notFromTill = "AclRulesHelper_notFromTill";
    /**
     * AdvancedCachedEntityStorage_ keys. deleted and deleted2 are separate keys and need separate
     * translation entries.
     */
    public static String AdvancedCachedEntityStorage_deleted = "AdvancedCachedEntityStorage_deleted";
    public static String AdvancedCachedEntityStorage_deleted2 = "AdvancedCachedEntityStorage_deleted2";
    public static String AdvancedCachedEntityStorage_fieldIsNotUnique = "AdvancedCachedEntityStorage_fieldIsNotUnique";
    public static String StandardAclGroupResources_accessRightsEditor = "StandardAclGroupResources_accessRightsEditor";
    public static String StandardAclGroupResources_administrating = "StandardAclGroupResources_administrating";
    public static String StandardAclGroupResources_userAccounts = "StandardAclGroupResources_userAccounts";
    public static String StandardAclGroupResources_allResources = "StandardAclGroupResources_allResources";
    public static String StandardAclGroupResources_balanceEditor = "StandardAclGroupResources_balanceEditor";
    public static String StandardAclGroupResources_confidential = "StandardAclGroupResources_confidential";
    public static String StandardAclGroupResources_cir = "StandardAclGroupResources_cir";
    public static String StandardAclGroupResources_buttons = "StandardAclGroupResources_buttons";
    public static String StandardAclGroupResources_ui = "StandardAclGroupResources_ui";
    public static String StandardAclGroupResources_dictionaries = "StandardAclGroupResources_dictionaries";
    public static String StandardAclGroupResources_importExport = "StandardAclGroupResources_importExport";
    public static String StandardAclGroupResources_messages = "StandardAclGroupResources_messages";
    public static String StandardAclGroupResources_settings = "StandardAclGroupResources_settings";
    public static String StandardAclGroupResources_tools = "StandardAclGroupResources_tools";
    public static String StandardAclGroupResources_worklogger = "StandardAclGroupResources_worklogger";
    public static String StandardAclGroupResources_workspaceEditor = "StandardAclGroupResources_workspaceEditor";
    /**
     * StandardAclResourceOperations_ keys: allOperations plus one key per single operation name.
     */
    public static String StandardAclResourceOperations_allOperations = "StandardAclResourceOperations_allOperations";
    public static String StandardAclResourceOperations_copying = "StandardAclResourceOperations_copying";
    public static String StandardAclResourceOperations_creating = "StandardAclResourceOperations_creating";
    public static String StandardAclResourceOperations_deleting = "StandardAclResourceOperations_deleting";
    public static String StandardAclResourceOperations_editing = "StandardAclResourceOperations_editing";
    public static String StandardAclResourceOperations_export = "StandardAclResourceOperations_export";
    public static String StandardAclResourceOperations_import = "StandardAclResourceOperations_import";
    public static String StandardAclResourceOperations_usage = "StandardAclResourceOperations_usage";
    public static String StandardAclResourceOperations_viewing = "StandardAclResourceOperations_viewing";
    /**
     * StandardAclResourcePropertyConditions_ keys. Most conditions come in pairs with a negated
     * twin, for example contain and notContain, equal and notEqual, inRange and notInRange, empty
     * and notEmpty, null and notNull.
     */
    public static String StandardAclResourcePropertyConditions_contain = "StandardAclResourcePropertyConditions_contain";
    public static String StandardAclResourcePropertyConditions_currentDecade = "StandardAclResourcePropertyConditions_currentDecade";
    public static String StandardAclResourcePropertyConditions_empty = "StandardAclResourcePropertyConditions_empty";
    public static String StandardAclResourcePropertyConditions_equal = "StandardAclResourcePropertyConditions_equal";
    public static String StandardAclResourcePropertyConditions_inRange = "StandardAclResourcePropertyConditions_inRange";
    public static String StandardAclResourcePropertyConditions_lastDecade = "StandardAclResourcePropertyConditions_lastDecade";
    public static String StandardAclResourcePropertyConditions_notContain = "StandardAclResourcePropertyConditions_notContain";
    public static String StandardAclResourcePropertyConditions_begins = "StandardAclResourcePropertyConditions_begins";
    public static String StandardAclResourcePropertyConditions_notBegins = "StandardAclResourcePropertyConditions_notBegins";
    public static String StandardAclResourcePropertyConditions_ends = "StandardAclResourcePropertyConditions_ends";
    public static String StandardAclResourcePropertyConditions_notEnds = "StandardAclResourcePropertyConditions_notEnds";
    public static String StandardAclResourcePropertyConditions_greater = "StandardAclResourcePropertyConditions_greater";
    public static String StandardAclResourcePropertyConditions_greaterOrEquals = "StandardAclResourcePropertyConditions_greaterOrEquals";
    public static String StandardAclResourcePropertyConditions_lower = "StandardAclResourcePropertyConditions_lower";
    public static String StandardAclResourcePropertyConditions_lowerOrEquals = "StandardAclResourcePropertyConditions_lowerOrEquals";
    public static String StandardAclResourcePropertyConditions_no = "StandardAclResourcePropertyConditions_no";
    public static String StandardAclResourcePropertyConditions_notEmpty = "StandardAclResourcePropertyConditions_notEmpty";
    public static String StandardAclResourcePropertyConditions_notEqual = "StandardAclResourcePropertyConditions_notEqual";
    public static String StandardAclResourcePropertyConditions_notInRange = "StandardAclResourcePropertyConditions_notInRange";
    /**
     * Relative date and time keys within the same prefix: now, today and yesterday here, and the
     * week, month and day spans further down.
     */
    public static String StandardAclResourcePropertyConditions_now = "StandardAclResourcePropertyConditions_now";
    public static String StandardAclResourcePropertyConditions_today = "StandardAclResourcePropertyConditions_today";
    public static String StandardAclResourcePropertyConditions_yes = "StandardAclResourcePropertyConditions_yes";
    public static String StandardAclResourcePropertyConditions_yesterday = "StandardAclResourcePropertyConditions_yesterday";
    public static String StandardAclResourcePropertyConditions_null = "StandardAclResourcePropertyConditions_null";
    public static String StandardAclResourcePropertyConditions_notNull = "StandardAclResourcePropertyConditions_notNull";
    /**
     * The two week keys end in Bsp while the month and day keys do not. The suffix is part of the
     * key string and must appear in the translation entry as written.
     */
    public static String StandardAclResourcePropertyConditions_currentWeekBsp = "StandardAclResourcePropertyConditions_currentWeekBsp";
    public static String StandardAclResourcePropertyConditions_lastWeekBsp = "StandardAclResourcePropertyConditions_lastWeekBsp";
    public static String StandardAclResourcePropertyConditions_currentMonth = "StandardAclResourcePropertyConditions_currentMonth";
    public static String StandardAclResourcePropertyConditions_lastMonth = "StandardAclResourcePropertyConditions_lastMonth";
    public static String StandardAclResourcePropertyConditions_last7Days = "StandardAclResourcePropertyConditions_last7Days";
    public static String StandardAclResourcePropertyConditions_last30Days = "StandardAclResourcePropertyConditions_last30Days";
    public static String StandardAclResourcePropertyConditions_last6Months = "StandardAclResourcePropertyConditions_last6Months";
    /**
     * Single keys for aggregation groups and for the authentication service's three failure texts.
     */
    public static String AggregationGroups_ArchiveOrder = "AggregationGroups_ArchiveOrder";
    public static String AuthServiceImpl_AuthFault = "AuthServiceImpl_AuthFault";
    public static String AuthServiceImpl_WrongUserOrPassword = "AuthServiceImpl_WrongUserOrPassword";
    public static String AuthServiceImpl_UserBlocked = "AuthServiceImpl_UserBlocked";
    public static String ScheduledTasksConfigurationMigrationHandler_bdCopy = "ScheduledTasksConfigurationMigrationHandler_bdCopy";
    public static String ScheduledTasksConfigurationMigrationHandler_clearOldBlock = "ScheduledTasksConfigurationMigrationHandler_clearOldBlock";
    public static String ScheduledTasksConfigurationMigrationHandler_deleteExpDoc = "ScheduledTasksConfigurationMigrationHandler_deleteExpDoc";
    public static String ScheduledTasksConfigurationMigrationHandler_deleteTempObject = "ScheduledTasksConfigurationMigrationHandler_deleteTempObject";
    public static String ScheduledTasksConfigurationMigrationHandler_processingExchangeFile = "ScheduledTasksConfigurationMigrationHandler_processingExchangeFile";
    public static String ScheduledTasksConfigurationMigrationHandler_processingExpDoc = "ScheduledTasksConfigurationMigrationHandler_processingExpDoc";
    public static String ScheduledTasksConfigurationMigrationHandler_sendNotification = "ScheduledTasksConfigurationMigrationHandler_sendNotification";
    public static String ScheduledTasksConfigurationMigrationHandler_sendXmlFile = "ScheduledTasksConfigurationMigrationHandler_sendXmlFile";
    public static String ScheduledTasksConfigurationMigrationHandler_sentMetaInstal = "ScheduledTasksConfigurationMigrationHandler_sentMetaInstal";
    public static String ScheduledTasksConfigurationMigrationHandler_synchCurrency = "ScheduledTasksConfigurationMigrationHandler_synchCurrency";
    public static String ScheduledTasksConfigurationMigrationHandler_updateBalance = "ScheduledTasksConfigurationMigrationHandler_updateBalance";
    public static String ScheduledTasksConfigurationMigrationHandler_updateBalancePrivate = "ScheduledTasksConfigurationMigrationHandler_updateBalancePrivate";
    public static String ScheduledTasksConfigurationMigrationHandler_updateCurrency = "ScheduledTasksConfigurationMigrationHandler_updateCurrency";
    public static String ScheduledTasksConfigurationMigrationHandler_updateLicenses = "ScheduledTasksConfigurationMigrationHandler_updateLicenses";
    /**
     * Keys for the country ISO-code tasks. The first four share the Iso3 prefix and the last the
     * Iso2 prefix, so the two tasks draw on different key sets even for the same CountriesUpdated
     * suffix.
     */
    public static String CountriesIso3UpdateTask_UnableToReadCSVFile = "CountriesIso3UpdateTask_UnableToReadCSVFile";
    public static String CountriesIso3UpdateTask_ErrorOfUpdatingCountry = "CountriesIso3UpdateTask_ErrorOfUpdatingCountry";
    public static String CountriesIso3UpdateTask_CsvFileReaded = "CountriesIso3UpdateTask_CsvFileReaded";
    public static String CountriesIso3UpdateTask_CountriesUpdated = "CountriesIso3UpdateTask_CountriesUpdated";
    public static String CountriesIso2ClearTask_CountriesUpdated = "CountriesIso2ClearTask_CountriesUpdated";
    /**
     * DictSynchronizationTask_ keys. Updating has two forms, WithDate and WithoutDate, then come
     * downloaded, nothing-changed, done and error keys.
     */
    public static String DictSynchronizationTask_DictionariesUpdatingWithDate = "DictSynchronizationTask_DictionariesUpdatingWithDate";
    public static String DictSynchronizationTask_DictionariesUpdatingWithoutDate = "DictSynchronizationTask_DictionariesUpdatingWithoutDate";
    public static String DictSynchronizationTask_DictionariesDownloaded = "DictSynchronizationTask_DictionariesDownloaded";
    public static String DictSynchronizationTask_ChangedDictionariesNotFound = "DictSynchronizationTask_ChangedDictionariesNotFound";
    public static String DictSynchronizationTask_DictionariesUpdated = "DictSynchronizationTask_DictionariesUpdated";
    public static String DictSynchronizationTask_DictionariesUpdatingError = "DictSynchronizationTask_DictionariesUpdatingError";
    /**
     * Single-key names for several update handlers and scheduled tasks.
     */
    public static String ModifiedObjectReferenceUpdateHandler_deleteOldObjects = "ModifiedObjectReferenceUpdateHandler_deleteOldObjects";
    public static String RecalculateCombsUpdateHandler_recalculateCombs = "RecalculateCombsUpdateHandler_recalculateCombs";
    public static String SmartCleaningExportErrorsTaskUpdateHandler_name = "SmartCleaningExportErrorsTaskUpdateHandler_name";
    public static String ReExportDocumentTaskUpdateHandler_name = "ReExportDocumentTaskUpdateHandler_name";
    /**
     * DynamicFieldDateCorrection_Unit_ keys exist for HOUR and DAY only, so a unit outside these
     * two has no key here.
     */
    public static String DynamicFieldDateCorrection_Unit_HOUR = "DynamicFieldDateCorrection_Unit_HOUR";
    public static String DynamicFieldDateCorrection_Unit_DAY = "DynamicFieldDateCorrection_Unit_DAY";
    /**
     * Error and conflict keys used by service and handler code, each a standalone string matching
     * its field.
     */
    public static String BaseSecureServiceImpl_clientVersionDiffersFromTheServer = "BaseSecureServiceImpl_clientVersionDiffersFromTheServer";
    public static String RevisionConflictException = "RevisionConflictException";
    public static String GeoLocationSyncError = "GeoLocationSyncError";
    public static String DictEditHandler_DictionaryElementDoesNotHaveChanges = "DictEditHandler_DictionaryElementDoesNotHaveChanges";
    public static String ExceptionMessages_UnableToLock = "ExceptionMessages_UnableToLock";
    /**
     * The only all-caps key in the class. Its value matches the field name exactly, so a
     * translation entry needs the same uppercase spelling.
     */
    public static String TRAVELLER_DETAILS_CANT_FIND_PASSPORT_BY_UID = "TRAVELLER_DETAILS_CANT_FIND_PASSPORT_BY_UID";

    /**
     * Builds the password-rule text with a count filled in. It first fetches the localized
     * General_Password_rule text via L10n.get, then passes that text and amountSymbols to
     * L10n.replace. Both calls are static, so the method needs no instance.
     */
    public static String getGeneral_Password_rule(String amountSymbols) {
        // The field read here is declared below, which is allowed because it is read when the
        // method runs. By then static initialization has set it, unless the method is called while
        // this class is still initializing.
        return L10n.replace(L10n.get(General_Password_rule), amountSymbols);
    }

    /**
     * Template key for getGeneral_Password_rule. Reading it directly yields the raw key, not the
     * substituted text.
     */
    public static String General_Password_rule = "General_Password_rule";

    /**
     * Unlike General_Password_rule, these five take no parameter substitution.
     * Callers pass them to L10n directly.
     */
    public static String General_Password_rule1 = "General_Password_rule1";
    public static String General_Password_rule2 = "General_Password_rule2";
    public static String General_Password_rule3 = "General_Password_rule3";
    public static String General_Password_rule4 = "General_Password_rule4";
    public static String General_Password_rule5 = "General_Password_rule5";
}
