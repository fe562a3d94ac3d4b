/*
 * A two-part integration test of clustering. First, two cache managers are built from the same
 * clustered settings on one free port. They must see each other, replicate a value synchronously
 * and leave a JGroups file whose bind port and seed list come from those settings. Then the shared
 * engine context starts with clustering on and must still answer a query over the model payload.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.edv.dvcore.dvcommon.ModuleProperties;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.clustering.CacheConfigurationUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Collections;

import org.infinispan.configuration.cache.CacheMode;
import org.infinispan.manager.DefaultCacheManager;
import org.junit.Test;

/**
 * Runs against the packaged jar, whose folder (target) is on the classpath, so Teiid's replicator
 * loads the JGroups file written beside the jar by its bare name.
 */
public class ClusteredEngineIT {

    @Test
    public void clusteredStartWritesTheJgroupsFileJoinsAPeerReplicatesAndAnswersQueries() throws Exception {
        System.setProperty("spectrum.cluster.enabled", "true");
        System.setProperty("spectrum.cluster.seeds", "127.0.0.1,localhost");
        String port = String.valueOf(EngineFixture.freePort());
        ModuleProperties moduleProperties = new ModuleProperties();
        moduleProperties.getProperties().setProperty("spectrum.metadata.cache.cluster_enabled", "true");
        moduleProperties.getProperties().setProperty("spectrum.metadata.cache.jgroups_port", port);
        CacheConfigurationUtil util = new CacheConfigurationUtil(moduleProperties);
        DefaultCacheManager cacheManager = util.initializeCaches();
        // A second manager on the same settings acts as the peer, which gives the two members
        // counted below.
        DefaultCacheManager peer = new CacheConfigurationUtil(moduleProperties).initializeCaches();
        try {
            assertEquals(2, cacheManager.getMembers().size());
            assertEquals(2, peer.getMembers().size());
            cacheManager.getCache("resultset-repl").put("result", "3 rows");
            // Under REPL_SYNC the put returns only once the peer holds the value, so an immediate
            // get on the peer sees "3 rows".
            assertEquals("3 rows", peer.getCache("resultset-repl").get("result"));
            assertEquals("sdf-jgroups-tcp-temp.xml", util.getJgroupsFile());
            // getJgroupsFile returns the bare file name, while the transport is given the absolute
            // path under target.
            assertEquals(new File("target", "sdf-jgroups-tcp-temp.xml").getAbsolutePath(),
                    cacheManager.getCacheManagerConfiguration().transport().properties().getProperty("configurationFile"));
            assertEquals(CacheMode.REPL_SYNC, cacheManager.getCache("resultset-repl").getCacheConfiguration().clustering().cacheMode());
            String written = new String(Files.readAllBytes(Paths.get("target", "sdf-jgroups-tcp-temp.xml")));
            assertTrue(written, written.contains("bind_port=\"" + port + "\""));
            assertTrue(written, written.contains("initial_hosts=\"${jgroups.tcpping.initial_hosts:127.0.0.1[" + port + "],localhost[" + port + "]}\""));
        } finally {
            cacheManager.stop();
            if (peer != null) {
                peer.stop();
            }
        }

        // These settings take effect only if this test is the first to start the shared context in
        // the JVM, since EngineFixture.context() builds that context just once.
        System.setProperty("spectrum.cluster.seeds", "127.0.0.1");
        EngineFixture.moduleSettings.putAll(moduleProperties.getProperties());
        // A fresh port keeps the engine's JGroups stack apart from the port the first part used.
        EngineFixture.moduleSettings.setProperty("spectrum.metadata.cache.jgroups_port", String.valueOf(EngineFixture.freePort()));
        EngineFixture.deployBehindLicence("clusteredVds", EngineFixture.modelPayload(), false);
        try (Connection connection = EngineFixture.adaptee().connect("jdbc:teiid:clusteredVds", EngineFixture.user("alice", "secret"))) {
            // Order 3 has amount 30 and customer 2, Bob in rome. It passes AMOUNT > 10 and comes
            // back with the city upper-cased and the constant source h2.
            assertEquals(Collections.singletonList("3,Bob,ROME,h2"), EngineFixture.rows(connection, "SELECT * FROM mart.big_orders WHERE ID = 3"));
        }
    }
}
