package com.evtavan.xtrip.common.model.dict;

import java.util.HashSet;

import org.junit.Assert;
import org.junit.Test;

public class DictionaryCacheTest {
    @Test
    public void testCreateCacheData() {
        final DictionaryCache cache = new DictionaryCache();
        Assert.assertTrue(cache.createCacheData(new HashSet<String>(), "") instanceof DefaultCacheData);
        Assert.assertTrue(cache.createCacheData(new HashSet<String>(), null) instanceof DefaultCacheData);
        Assert.assertTrue(cache.createCacheData(new HashSet<String>(), "true") instanceof ReadWriteLockCacheData);
        Assert.assertTrue(cache.createCacheData(new HashSet<String>(), "TRUE") instanceof ReadWriteLockCacheData);
    }
}
