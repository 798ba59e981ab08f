/*
 * Tests how DictionaryCache picks its cache-data class from a flag string, and that
 * ReadWriteLockCacheData saves airports to a folder and loads them back when City wrote no file.
 * The second test registers Airport as a dictionary through a temporary meta file after
 * TestModel.init.
 */
package com.evtavan.xtrip.common.model.dict;

import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.model.TestModel;
import com.evtavan.xtrip.common.model.TestModel.City;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DictionaryCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Dictionary registered after City. */
    public static class Airport extends City {
        public Airport(String code) {
            super(code, "RU", code);
        }
    }

    @Test
    public void testCreateCacheData() {
        final DictionaryCache cache = new DictionaryCache();
        // An empty or null flag falls back to DefaultCacheData, while "true" in either case
        // selects the locking variant.
        Assert.assertTrue(cache.createCacheData(new HashSet<String>(), "") instanceof DefaultCacheData);
        Assert.assertTrue(cache.createCacheData(new HashSet<String>(), null) instanceof DefaultCacheData);
        Assert.assertTrue(cache.createCacheData(new HashSet<String>(), "true") instanceof ReadWriteLockCacheData);
        Assert.assertTrue(cache.createCacheData(new HashSet<String>(), "TRUE") instanceof ReadWriteLockCacheData);
    }

    @Test
    public void readWriteLockCacheLoadsDictionariesAfterMissingFile() throws Exception {
        TestModel.init();
        // MetaRegistry.get() returns a shared registry, so registration is skipped if an earlier
        // run already added Airport.
        if (!MetaRegistry.get().getDictionaries().containsKey(Airport.class.getName())) {
            File meta = tmp.newFile("meta.xml");
            Files.writeString(meta.toPath(), "<meta><dict id='" + Airport.class.getName() + "'/></meta>");
            MetaRegistry.get().register(meta.toURI().toURL());
        }
        File folder = tmp.newFolder("cache");
        // City is empty, so no file is written for it
        ReadWriteLockCacheData saved = new ReadWriteLockCacheData(new HashSet<>());
        for (String code : new String[]{"SVO", "DME", "VKO"}) {
            saved.add(new Airport(code));
        }
        ReadWriteLockCacheData.save(folder, saved);
        ReadWriteLockCacheData loaded = new ReadWriteLockCacheData(new HashSet<>());
        ReadWriteLockCacheData.load(folder, loaded);
        // Three distinct codes were saved, so all three must come back from the folder.
        Assert.assertEquals(3, loaded.getAll(Airport.class).size());
    }
}
