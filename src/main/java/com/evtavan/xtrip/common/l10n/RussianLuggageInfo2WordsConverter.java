/*
 * Turns a luggage quantity and unit code into the Russian unit word whose grammatical form fits
 * that quantity. The number-to-form logic comes from the inherited convertNumber, and this class
 * supplies only the unit table.
 */
package com.evtavan.xtrip.common.l10n;

import com.evtavan.xtrip.common.l10n.model.LuggageInfo2WordsConverter;

import java.util.HashMap;
import java.util.Map;

public class RussianLuggageInfo2WordsConverter extends RussianNumberConverter implements LuggageInfo2WordsConverter {
	
    /**
     * Only the codes PC and KG are mapped. Lookup is case-exact, so kg or Pc finds nothing.
     */
    private static final Map<String, UnitData> units = new HashMap<String, UnitData>();
    static {
		units.put("PC", new UnitData(Gender.NEUTER, new String[] { "место", "места", "мест" }));
		units.put("KG", new UnitData(Gender.MASCULINE, new String[] { "килограмм", "килограмма", "килограмм" }));
    }
    
	@Override
	public String toLuggageUnitWords(Integer quantity, String unit)  {
		// Returns null rather than failing when either argument is missing or the unit is not in
		// the table.
		if(quantity==null || unit==null) return null;
		UnitData unitData = units.get(unit);
		if(unitData==null) return null;
		WordsData wordsData = convertNumber(quantity.toString(), unitData.gender);
		// Returns only the unit word for the chosen declension, not the spelled-out number.
		return unitData.names.get(wordsData.declension);
	}

	private static class UnitData {
		public final Gender gender;
		public final Map<Declension, String> names = new HashMap<Declension, String>();
		/**
		 * The names array must hold at least three entries, read in order as the FIRST, SECOND and
		 * THIRD forms. A shorter array throws ArrayIndexOutOfBoundsException.
		 */
		public UnitData(Gender gender, String[] names) {
			this.gender = gender;
			this.names.put(Declension.FIRST, names[0]);
			this.names.put(Declension.SECOND, names[1]);
			this.names.put(Declension.THIRD, names[2]);
		}
	}
}
