/*
 * Defines the four group kinds SIMPLE, NOT, AND and OR. Each constant overrides getName to fetch
 * its display text from L10n under its own message key.
 */
package com.evtavan.xtrip.common.restriction;

import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;

public enum RestrictionGroupType {

	SIMPLE { public String getName() { return L10n.get(Messages.AclPropertyRestrictionGroupType_simple); } },
	NOT { public String getName() { return L10n.get(Messages.AclPropertyRestrictionGroupType_NOT); } },
	AND { public String getName() { return L10n.get(Messages.AclPropertyRestrictionGroupType_AND); } },
	OR { public String getName() { return L10n.get(Messages.AclPropertyRestrictionGroupType_OR); } };

	public abstract String getName();

}
