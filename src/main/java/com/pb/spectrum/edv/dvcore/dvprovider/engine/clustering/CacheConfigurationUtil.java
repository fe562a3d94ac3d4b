/*
 * Builds and starts an Infinispan cache manager that holds a result set cache, a replicated result
 * set cache and a prepared plan cache. initializeCaches reads the module properties and the JVM
 * system properties, decides whether clustering applies, then calls
 * configureAndStartInfinispanCaches, which picks either clustered or local configurations. When
 * clustering applies, configureJgroupsFile first rewrites a bundled JGroups TCP template with the
 * seed hosts and port and saves the copy to disk. The property fields are filled only by
 * initializeCaches, so it must run before getCacheEvictionStrategy or the getters give meaningful
 * values.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.clustering;

import com.pb.spectrum.edv.dvcore.dvcommon.ModuleProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.infinispan.configuration.cache.CacheMode;
import org.infinispan.configuration.cache.Configuration;
import org.infinispan.configuration.cache.ConfigurationBuilder;
import org.infinispan.configuration.global.GlobalConfiguration;
import org.infinispan.configuration.global.GlobalConfigurationBuilder;
import org.infinispan.configuration.global.ShutdownHookBehavior;
import org.infinispan.eviction.EvictionStrategy;
import org.infinispan.manager.DefaultCacheManager;
import org.infinispan.transaction.LockingMode;
import org.infinispan.transaction.TransactionMode;
import org.infinispan.transaction.lookup.JBossStandaloneJTAManagerLookup;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CacheConfigurationUtil {

    /**
     * Null until initializeCaches runs; configureClusterProperties reads the seed host list from
     * it.
     */
    private Properties sysProperties;
    /**
     * Module properties captured by initializeCaches; the lifespan, entry limit, port and eviction
     * settings come from here, with defaults when absent.
     */
    private Properties cacheProperties;
    /**
     * Holds the JGroups temp file name while clustered setup succeeds; it is reset to null when
     * cache setup throws, and stays null in local mode.
     */
    private String jgroupsFile = null;
    /**
     * Starts as the system cluster flag, then becomes its AND with the module flag, so it is true
     * only when both are true.
     */
    private boolean isGlobalClusteringEnabled;
    /**
     * Assigned only after all configurations are built, so it stays null if setup fails before
     * that point.
     */
    private DefaultCacheManager cacheManager;
    private ModuleProperties moduleProperties;
    private  Log log = LogFactory.getLog(this.getClass());

    public CacheConfigurationUtil(ModuleProperties moduleProperties) {
        this.moduleProperties = moduleProperties;
    }

    /**
     * Creates the Infinispan cache manager and starts all of its caches.
     * The module properties must provide non-null cache properties.
     * @return the cache manager, or null if it could not be created
     */

    public DefaultCacheManager initializeCaches( ) {
        // If this yields null, the property read below throws NullPointerException outside the try
        // block, so it reaches the caller instead of being logged.
        cacheProperties = moduleProperties.getProperties();
        // Boolean.parseBoolean yields false for a missing property, so an absent system cluster
        // flag means local caches.
        sysProperties = System.getProperties();
        // 1. Read the clustering flag from the environment specific configuration
        this.isGlobalClusteringEnabled = Boolean.parseBoolean(sysProperties.getProperty(DataVirtualizationCacheConstants.SPECTRUM_CLUSTER_ENABLED));

        // 2. Read the Boolean to see if the user wishes to turn on clustering for Dataflux cache module
        // def value = false.
        boolean isDVClusteringEnabled = Boolean.parseBoolean(this.cacheProperties.getProperty(DataVirtualizationCacheConstants.CACHE_CLUSTER_ENABLED, "false"));

        // Dataflux clustering will be enabled only if
        // a) User passes in clustering flag as true for Spectrum cluster.
        // b) User passes in clustering flag 'spectrum.metadata.cache.cluster_enabled' in caching properties as true
        this.isGlobalClusteringEnabled = isDVClusteringEnabled & this.isGlobalClusteringEnabled ;

        /** Configure and start the Infinispan caches.**/
        try {
            // Any failure, including a bad number in the properties, a missing seed list or an
            // unreadable template, is logged and swallowed here.
            configureAndStartInfinispanCaches();
        }
        catch(Exception e) {
            log.error(e.getMessage(), e);

            /** We still continue even if we are not able to initialize the cluster related configuration for Infinispan.
            */
            this.jgroupsFile = null;
        }

        // Null when setup failed before the manager was constructed; if a cache failed to start
        // afterwards, the manager is returned with its caches only partly started.
        return cacheManager;
    }

    private void configureAndStartInfinispanCaches() throws JAXBException, IOException, TransformerException, ParserConfigurationException, SAXException, URISyntaxException {

        /* 1. Configure the resultset caching parameters*/
        final int LIFESPAN = Integer.parseInt(cacheProperties.getProperty(DataVirtualizationCacheConstants.CACHE_PROPERTIES_RESULTSET_LIFESPAN, DataVirtualizationCacheConstants.CACHE_PROPERTIES_RESULTSET_LIFESPAN_DEFAULT));
        // Both limits go through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException, which initializeCaches catches; with no values set, the lifespan
        // is 7200000 and max entries is 1024.
        final int MAXENTRIES = Integer.parseInt(cacheProperties.getProperty(DataVirtualizationCacheConstants.CACHE_PROPERTIES_RESULTSET_MAXENTRIES, DataVirtualizationCacheConstants.CACHE_PROPERTIES_RESULTSET_MAXENTRIES_DEFAULT));

        // Each branch assigns all three variables, so they are definitely assigned before the
        // manager is built. The clustered global configuration enables JMX statistics, names the
        // cluster, node, machine and rack, and gives the default transport the full path of the
        // written JGroups file.
        // Both global configurations use DONT_REGISTER, so Infinispan registers no hook that stops
        // the manager at JVM exit.
        GlobalConfiguration globalConfiguration;
        // In clustered mode this cache is transactional, with pessimistic locking through a
        // standalone JTA lookup; in local mode no transaction settings are applied, and in both
        // modes it stays local to this node.
        Configuration resultSetCacheConfig;
        // Clustered mode replicates synchronously, with a 25000 ms replication timeout and a
        // 480000 ms state transfer timeout, and awaitInitialTransfer makes startup wait for
        // existing state. Local mode makes it an ordinary local cache, so the name exists in both
        // modes.
        Configuration resultSetReplCacheConfig;

        // If Dataflux cache clustering is enabled
        if(isGlobalClusteringEnabled) {

            // 1. Reconfigures the JGroups XML with new VM list and saves it next to the bundled JGroups file
            jgroupsFile = configureJgroupsFile();

            /** Configure a global multi-VM cluster with the TCP configuration file**/
            globalConfiguration = new GlobalConfigurationBuilder()
                    .globalJmxStatistics()
                    .enable()
                    .allowDuplicateDomains(true)
                    .shutdown()
                    .hookBehavior(ShutdownHookBehavior.DONT_REGISTER)
                    .transport()
                    .defaultTransport()
                    .clusterName("teiid-cluster").machineId(DataVirtualizationCacheConstants.INFINISPAN_MACHINE_ID)
                    .rackId(DataVirtualizationCacheConstants.INFINISPAN_RACK_ID).nodeName(DataVirtualizationCacheConstants.INFINISPAN_NODE_NAME)
                    .addProperty(DataVirtualizationCacheConstants.INFINISPAN_CONFIG_FILE_PROPERTY, getDestinationPathFromCar())
                    .build();

            /**
             * Create a result set cache specific configuration. Here, we place an upperbound on the number of cache entries that
             * can be cached; the life time of each cache entry and its eviction strategy.

             * 1. 'Jmx statistics' will be enabled for the cache.
             * 2. The Maximum number of entries for the cache is set.
             * 3. The cache entries' life time is set.
             * 4. The cache itself is a local one meaning the entries in the cache will be autonomus to this node and do not get
             * distributed.
             */

            resultSetCacheConfig = new ConfigurationBuilder()
                    .jmxStatistics()
                    .enable()
                    .transaction()
                    .lockingMode(LockingMode.PESSIMISTIC)
                    .transactionManagerLookup(new JBossStandaloneJTAManagerLookup())
                    .transactionMode(TransactionMode.TRANSACTIONAL)
                    .eviction()
                    .maxEntries(MAXENTRIES)
                    .strategy(EvictionStrategy.LIRS)
                    .expiration()
                    .lifespan(LIFESPAN)
                    .clustering()
                    .cacheMode(CacheMode.LOCAL)
                    .build();

            /**
             * Create a result set cache specific configuration. Here, we place an upperbound on the number of cache entries that
             * can be cached; the life time of each cache entry and its eviction strategy.

             * 1. 'Jmx statistics' will be enabled for the cache.
             * 2. The Maximum number of entries for the cache is set.
             * 3. The cache entries' life time is set.
             * 4. The cache itself is a replicated one meaning the entries in the cache are synchronously replicated to
             * the nodes in the cluster.
             */

            resultSetReplCacheConfig = new ConfigurationBuilder()
                    .jmxStatistics()
                    .enable()
                    .transaction()
                    .lockingMode(LockingMode.PESSIMISTIC)
                    .transactionManagerLookup(new JBossStandaloneJTAManagerLookup())
                    .transactionMode(TransactionMode.TRANSACTIONAL)
                    .eviction()
                    .maxEntries(MAXENTRIES)
                    .strategy(EvictionStrategy.LIRS)
                    .expiration()
                    .lifespan(LIFESPAN)
                    .clustering()
                    .cacheMode(CacheMode.REPL_SYNC)
                    .sync()
                    .replTimeout(25000)
                    .stateTransfer()
                    .timeout(480000)
                    .awaitInitialTransfer(true)
                    .build();

        }
        else {

            // Configure a local, non-clustered global configuration.

            globalConfiguration = new GlobalConfigurationBuilder()
                    .shutdown()
                    .hookBehavior(ShutdownHookBehavior.DONT_REGISTER)
                    .globalJmxStatistics()
                    .allowDuplicateDomains(true)
                    .build();

            /**
             * Create a result set cache specific configuration. Here, we place an upperbound on the number of cache entries that
             * can be cached; the life time of each cache entry and its eviction strategy.

             * 1. 'Jmx statistics' will be enabled for the cache.
             * 2. The Maximum number of entries for the cache is set.
             * 3. The cache entries' life time is set.
             * 4. The cache itself is a local one meaning the entries in the cache will be autonomus to this node and do not get
             * distributed.
             */

            resultSetCacheConfig = new ConfigurationBuilder()
                    .jmxStatistics()
                    .enable()
                    .eviction()
                    .maxEntries(MAXENTRIES)
                    .strategy(EvictionStrategy.LIRS)
                    .expiration()
                    .lifespan(LIFESPAN)
                    .clustering()
                    .cacheMode(CacheMode.LOCAL)
                    .build();

            /**
             * Create a result set cache specific configuration. Here, we place an upperbound on the number of cache entries that
             * can be cached; the life time of each cache entry and its eviction strategy.

             * 1. 'Jmx statistics' will be enabled for the cache.
             * 2. The Maximum number of entries for the cache is set.
             * 3. The cache entries' life time is set.
             * 4. The cache itself is a local one meaning the entries in the cache will be autonomus to this node and do not get
             * distributed.(same as the above one for the single node cluster config
             */

            resultSetReplCacheConfig = new ConfigurationBuilder()
                    .jmxStatistics()
                    .enable()
                    .eviction()
                    .maxEntries(MAXENTRIES)
                    .strategy(EvictionStrategy.LIRS)
                    .expiration()
                    .lifespan(LIFESPAN)
                    .clustering()
                    .cacheMode(CacheMode.LOCAL)
                    .build();
        }

        /**
         *  Create a prepared plan cache specific configuration. Here, we place an upperbound on the number of cache
         * entries that we can cache; the life time of prepared plan cache entries and its eviction strategy.
         *
         * 1. The Maximum number of entries for the cache is set to 512 entries.
         * 2. The cache is non-transactional.
         * 3. The cache entries' life time is set.
         * 4. The cache itself is a local one meaning the entries in the cache will be autonomus to this node.
         */

        Configuration preparedPlanCacheConfig = new ConfigurationBuilder()
                .eviction()
                .maxEntries(512)
                .strategy(EvictionStrategy.LIRS)
                .transaction()
                .transactionMode(TransactionMode.NON_TRANSACTIONAL)
                .expiration()
                .lifespan(28800)
                .clustering()
                .cacheMode(CacheMode.LOCAL)
                .build();

        // Last, creates a default cache manager to maintain the cache configurations & start them up sequently..
        cacheManager = new DefaultCacheManager(globalConfiguration);

        // A single cache manager can manage many caches
        cacheManager.defineConfiguration(DataVirtualizationCacheConstants.RESULSET_CACHE, resultSetCacheConfig);
        cacheManager.defineConfiguration(DataVirtualizationCacheConstants.RESULSETREPL_CACHE, resultSetReplCacheConfig);
        // The prepared plan cache uses fixed values (512 entries, lifespan 28800, LIRS eviction)
        // and is local and non-transactional in both modes; none of these come from the
        // properties.
        cacheManager.defineConfiguration(DataVirtualizationCacheConstants.PREPAREDPLAN_CACHE, preparedPlanCacheConfig);

        // Last and most important, start all the caches..
        for (String cacheName : cacheManager.getCacheNames()) {
            // Caches start one at a time; with replication awaiting initial state, this call can
            // wait for cluster state, and any exception here leaves cacheManager already assigned.
            cacheManager.startCache(cacheName);
        }

    }

    /**
     * Get the car file path & based on the VMs list, generate the JGroups file.
     *
     * @return name of the generated JGroups file
     * @throws JAXBException
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws TransformerException
     * @throws SAXException
     * @throws URISyntaxException
     */
    private String configureJgroupsFile() throws JAXBException, IOException, ParserConfigurationException, TransformerException, SAXException, URISyntaxException {
        // Computes the full temp path first; this throws MalformedURLException unless the
        // template's resource URL path is itself a URL.
        String jgroupsTempFilePath = getDestinationPathFromCar();
        configureClusterProperties(jgroupsTempFilePath);
        // Returns the bare temp file name, which Teiid's replicator loads from the classpath; the
        // Infinispan transport is given the full path written above.
        return DataVirtualizationCacheConstants.JGROUPS_TCP_TEMP_FILE;
    }

    /**
     * This method is responsible for looking up Spectrum cluster VM properties & updating the
     * Jgroups configuration file with refreshed information.
     *
     * @param tempFilePath
     * @throws IOException
     * @throws TransformerException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    private void configureClusterProperties(String tempFilePath) throws IOException, TransformerException, SAXException, ParserConfigurationException {
        // A missing seed property leaves this null, and the split below then throws
        // NullPointerException, which initializeCaches catches.
        final String seedNodes = sysProperties.getProperty(DataVirtualizationCacheConstants.SPECTRUM_CLUSTER_SEEDS);
        // Defaults to 7800 when the module properties give no JGroups port.
        final String jgroupsPort = cacheProperties.getProperty(DataVirtualizationCacheConstants.CACHE_PROPERTIES_JGROUPS_PORT, "7800");
        // Entries are not trimmed, so a space after a comma stays in the host name.
        final String[] nodes = seedNodes.split(",");
        // Starts as a property placeholder with an empty default, and every host is inserted just
        // before its closing brace.
        StringBuilder initialHostString = new StringBuilder("${jgroups.tcpping.initial_hosts:}");

        // Port suffix appended to each seed node, e.g. [7800]
        String portString = "[" + jgroupsPort + "]";
        for (String node : nodes) {
            // This is the index of the closing brace, which stays last as text is inserted before
            // it.
            int insertIndex = initialHostString.length() - 1;
            // A colon just before the brace means no host has been added yet, so no comma is
            // needed. Example: seeds hostA,hostB with port 7800 give
            // ${jgroups.tcpping.initial_hosts:hostA[7800],hostB[7800]}.
            if (initialHostString.charAt(insertIndex - 1) == ':') {
                initialHostString.insert(insertIndex, node + portString);
            } else {
                initialHostString.insert(insertIndex, "," + node + portString);
            }
        }
        // The bare port goes to bind_port and the bracketed host list goes to initial_hosts.
        createJgroupsXML(jgroupsPort, initialHostString.toString(),tempFilePath);
    }

    private void createJgroupsXML(String portString, String initialHosts, String tempFilePath) throws IOException, ParserConfigurationException, SAXException, TransformerException {
        // The template comes from the classpath; if it is absent the stream is null and parse
        // throws IllegalArgumentException.
        try(InputStream inputStream = CacheConfigurationUtil.class.getClassLoader().getResourceAsStream(DataVirtualizationCacheConstants.JGROUPS_TCP_FILE)) {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // With namespace awareness on, getNodeName returns the qualified name, so only
            // unprefixed TCP and TCPPING elements match below.
            docFactory.setNamespaceAware(true);
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(inputStream);
            // Takes the document's second top-level node as the protocol container, so the
            // template must have exactly one node, such as a comment, ahead of its root element.
            Node root = doc.getChildNodes().item(1);

            NodeList list = root.getChildNodes();

            // Only direct children are scanned, so nested TCP or TCPPING elements are left
            // unchanged.
            for (int i = 0; i < list.getLength(); ++i) {
                Node node = list.item(i);
                if ("TCP".equals(node.getNodeName())) {
                    NamedNodeMap attributes = node.getAttributes();
                    Node nodeAttribute = attributes.getNamedItem("bind_port");
                    // getNamedItem returns null when the attribute is absent, so the template must
                    // carry bind_port and initial_hosts or this throws NullPointerException.
                    nodeAttribute.setTextContent(portString);
                }
                else if ("TCPPING".equals(node.getNodeName())) {
                    NamedNodeMap attributes = node.getAttributes();
                    Node nodeAttribute = attributes.getNamedItem("initial_hosts");
                    nodeAttribute.setTextContent(initialHosts);
                }
            }
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(tempFilePath));
            // The identity transform writes the edited DOM to the temp path, replacing any earlier
            // copy.
            transformer.transform(source, result);
        }
    }

    /**
     * Resolves the path of the temporary JGroups file, placed in the parent of the directory
     * that holds the bundled JGroups file.
     *
     * @return full path of the temporary JGroups file.
     * @throws MalformedURLException
     * @throws URISyntaxException
     */
    private String getDestinationPathFromCar() throws MalformedURLException, URISyntaxException {
        // The URI's path is decoded, so an install folder with a space in its name is kept as it is.
        String jgroupsFile = new URL(this.getClass().getClassLoader().getResource(DataVirtualizationCacheConstants.JGROUPS_TCP_FILE).getPath()).toURI().getPath();
        // Going up two levels drops the file name and then the archive name, so
        // /x/dvprovider.jar!/sdf-jgroups-tcp.xml resolves to /x.
        String destinationPath = new File(jgroupsFile).getParentFile().getParent()  ;
        return destinationPath + File.separator + DataVirtualizationCacheConstants.JGROUPS_TCP_TEMP_FILE;
    }

    /**
     * False until initializeCaches runs; afterwards it is true only when both flags were true,
     * even if cluster setup then failed.
     */
    public boolean isGlobalClusteringEnabled() {
        return isGlobalClusteringEnabled;
    }

    public EvictionStrategy  getCacheEvictionStrategy(){
        // Throws NullPointerException if called before initializeCaches, since cacheProperties is
        // still null then.
        String evictionStrategy = this.cacheProperties.getProperty(DataVirtualizationCacheConstants.CACHE_PROPERTIES_EVICTION_STRATEGY, "LIRS");
        EvictionStrategy strategy = null;
        // Matching is case-insensitive through toUpperCase, so lru gives LRU.
        switch(evictionStrategy.toUpperCase()){

            case "LIRS":
                strategy = EvictionStrategy.LIRS;
                break;

            case "LRU":
                strategy = EvictionStrategy.LRU;
                break;

            case "NONE":
                strategy = EvictionStrategy.NONE;
                break;

            case "UNORDERED":
                strategy = EvictionStrategy.UNORDERED;
            break;

            // Unrecognised values, such as FIFO, fall back to LIRS, the same as the default.
            default:
                strategy = EvictionStrategy.LIRS;
                break;
        }
        return strategy;
    }

    /**
     * Null before clustered setup, in local mode, and after a failed setup.
     */
    public String getJgroupsFile() {
        return jgroupsFile;
    }

}
