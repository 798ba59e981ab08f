/*
 * Localized last, first and middle name parts; the second name is null unless overridden.
 */
package com.evtavan.xtrip.common.l10n.model;

public interface PersonalLocalizableName {
    L10nString getLastName();

    L10nString getFirstName();

    L10nString getMiddleName();

    default L10nString getSecondName() {
        return null;
    }

}
