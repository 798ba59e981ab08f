/*
 * Checks that DictionaryCache loads entries from a DataSource, finds them by code, by text and by
 * property criterion, and replaces an entry when a later poll delivers it again. The anonymous
 * DataSource hands out whatever sits in feed and then empties it, so each batch is seen once and
 * check() fetches the next one. A second test checks that spell variants survive the generic
 * getValue and setValue pair.
 */
package com.evtavan.xtrip.common.model.dict;

import static org.junit.Assert.*;

import com.evtavan.xtrip.common.model.TestModel;
import com.evtavan.xtrip.common.model.TestModel.City;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

public class DictionarySyncTest {

    private static Set<String> codes(Collection<City> cities) {
        return cities.stream().map(City::getCode).collect(Collectors.toSet());
    }

    @Test
    public void loadsFindsSearchesAndPicksUpChanges() throws Exception {
        TestModel.init();
        List<BaseDictionary> feed = new ArrayList<>(List.of(new City("MOW", "RU", "Moscow"),
                new City("LED", "RU", "Saint Petersburg"), new City("PAR", "FR", "Paris")));
        DictionaryCache cache = new DictionaryCache(new DictionaryCache.DataSource() {
            @Override
            public DictionaryDataModification getModified(Date since, String dictCode, Set<String> ignored) {
                // Copies and then clears feed, so the first poll gets all three cities and later
                // polls get only what a test added since.
                List<BaseDictionary> modified = new ArrayList<>(feed);
                feed.clear();
                return new DictionaryDataModification(new Date(), modified, new ArrayList<>(), new ArrayList<>());
            }

            @Override
            public String getVersion() {
                return "1";
            }
        });
        try {
            assertEquals("Paris", cache.findByCode(City.class, "PAR").toString(Locale.ENGLISH));
            // Text search matches the English name regardless of case: saint finds only Saint
            // Petersburg.
            assertEquals(Set.of("LED"), codes(cache.search(City.class, "saint")));
            assertEquals(Set.of("MOW", "LED"), codes(cache.search(City.class, DictSearchCriterion.eq("country", "RU"))));

            feed.add(new City("MOW", "KZ", "Moskva"));
            // check() returns true because the poll brought a change; the new MOW takes the place
            // of the old one under the same code.
            assertTrue(cache.check());
            assertEquals(Set.of("MOW"), codes(cache.search(City.class, "moskva")));
            assertTrue(cache.search(City.class, "moscow").isEmpty());
            // MOW moved to KZ, so the RU criterion now matches only LED.
            assertEquals(Set.of("LED"), codes(cache.search(City.class, DictSearchCriterion.eq("country", "RU"))));
        } finally {
            // dispose runs in finally, so the cache is released even when an assertion fails.
            cache.dispose();
        }
    }

    @Test
    public void spellVariantsSurviveGenericCopy() {
        City source = new City("MOW", "RU", "Moscow");
        source.getSpellVariants().add("Moskva");
        City copy = new City();
        // The copy gets the variants only through the generic accessors, so this checks that the
        // two handle spellVariants symmetrically.
        copy.setValue("spellVariants", source.getValue("spellVariants"));
        assertEquals(source.getSpellVariants(), copy.getSpellVariants());
    }
}
