/*
 * Tests CacheConfigurationUtil without clustering. Default module properties must give three local
 * caches and no JGroups file. The eviction strategy setting must be parsed ignoring case, with
 * LIRS as the result for names it does not recognise.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pb.spectrum.edv.dvcore.dvcommon.ModuleProperties;

import java.util.Arrays;

import org.infinispan.configuration.cache.CacheMode;
import org.infinispan.eviction.EvictionStrategy;
import org.infinispan.manager.DefaultCacheManager;
import org.junit.Test;

public class CacheConfigurationUtilTest {

    @Test
    public void defaultStartGivesThreeLocalCachesAndNoJgroupsFile() {
        CacheConfigurationUtil util = new CacheConfigurationUtil(new ModuleProperties());
        // The manager is stopped in finally, so a failed assertion does not leave caches running
        // for later tests.
        DefaultCacheManager cacheManager = util.initializeCaches();
        try {
            for (String cache : Arrays.asList("resultset", "resultset-repl", "preparedplan")) {
                assertEquals(CacheMode.LOCAL, cacheManager.getCache(cache).getCacheConfiguration().clustering().cacheMode());
            }
            assertNull(util.getJgroupsFile());
        } finally {
            cacheManager.stop();
        }
    }

    @Test
    public void evictionStrategyIsReadCaseInsensitivelyWithLirsForUnknownValues() {
        assertEquals(EvictionStrategy.LRU, evictionStrategy("lru"));
        assertEquals(EvictionStrategy.UNORDERED, evictionStrategy("Unordered"));
        // "fifo" is not a recognised name, so it yields the LIRS fallback.
        assertEquals(EvictionStrategy.LIRS, evictionStrategy("fifo"));
    }

    private static EvictionStrategy evictionStrategy(String value) {
        ModuleProperties moduleProperties = new ModuleProperties();
        moduleProperties.getProperties().setProperty("spectrum.metadata.cache.evictionStrategy", value);
        CacheConfigurationUtil util = new CacheConfigurationUtil(moduleProperties);
        // Each value gets its own util. The strategy is read after initializeCaches, and the
        // manager is stopped at once because only the parsed setting is checked.
        util.initializeCaches().stop();
        return util.getCacheEvictionStrategy();
    }
}
