package com.evtavan.xtrip.common.restriction.model;

import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;

/**
 * Единица измерения в коррекции даты для свойства динамического поля.
 */
public enum DateCorrectionUnit {

	/**
	 * Часы.
	 */
	HOUR {
		// toString gives a localized label, not the constant name, so persist or compare constants
		// by name().
		@Override
		public String toString() {
			return L10n.get(Messages.DynamicFieldDateCorrection_Unit_HOUR);
		}
	},

	/**
	 * Дни.
	 */
	DAY {
		@Override
		public String toString() {
			return L10n.get(Messages.DynamicFieldDateCorrection_Unit_DAY);
		}
	};

}
