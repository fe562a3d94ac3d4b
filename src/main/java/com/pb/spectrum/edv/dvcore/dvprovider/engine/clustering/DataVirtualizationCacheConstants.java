/*
 * Names the JGroups files, the system and module property keys, the cache names, the Infinispan
 * node identifiers and the defaults that CacheConfigurationUtil reads.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.clustering;

public class DataVirtualizationCacheConstants {
    /**
     * Loaded from the classpath as the template whose TCP and TCPPING attributes get rewritten.
     */
    public static final String JGROUPS_TCP_FILE = "sdf-jgroups-tcp.xml";
    /**
     * Name of the rewritten copy, which is written in the parent of the directory holding the
     * template and passed to the transport as its configurationFile.
     */
    public static final String JGROUPS_TCP_TEMP_FILE = "sdf-jgroups-tcp-temp.xml";
    public static final String SPECTRUM_CLUSTER_ENABLED = "spectrum.cluster.enabled";
    public static final String SPECTRUM_CLUSTER_SEEDS = "spectrum.cluster.seeds";
    /**
     * These three names are defined on one cache manager and all started together.
     */
    public static final String RESULSET_CACHE = "resultset";
    public static final String RESULSETREPL_CACHE = "resultset-repl";
    public static final String PREPAREDPLAN_CACHE = "preparedplan";
    public static final String INFINISPAN_CONFIG_FILE_PROPERTY ="configurationFile";
    public static final String INFINISPAN_CLUSTER_NAME = "spectrum-infinispan-cluster";
    public static final String INFINISPAN_MACHINE_ID = "m1";
    public static final String INFINISPAN_RACK_ID = "r1";
    public static final String INFINISPAN_NODE_NAME = "Node-A";
    public static final String CACHE_CLUSTER_ENABLED = "spectrum.metadata.cache.cluster_enabled";
    public static final String CACHE_PROPERTIES_JGROUPS_PORT = "spectrum.metadata.cache.jgroups_port";
    public static final String CACHE_PROPERTIES_RESULTSET_LIFESPAN = "spectrum.metadata.cache.resultset_defaultExpiryTime";
    public static final String CACHE_PROPERTIES_RESULTSET_MAXENTRIES = "spectrum.metadata.cache.resultset_maxEntries";
    /**
     * Infinispan's lifespan setting reads this as milliseconds, so the default is two hours; it is
     * a string because it serves as a Properties fallback.
     */
    public static final String CACHE_PROPERTIES_RESULTSET_LIFESPAN_DEFAULT = "7200000";
    public static final String CACHE_PROPERTIES_RESULTSET_MAXENTRIES_DEFAULT = "1024" ;
    public static final String CACHE_PROPERTIES_EVICTION_STRATEGY = "spectrum.metadata.cache.evictionStrategy";
}
