/*
 * Runs an embedded Teiid server with DV-specific components, and deploys, queries and removes
 * virtual databases on it. startDVServer builds the server configuration from module properties
 * and swaps in DV-aware query, connector and session components before starting, so the setters
 * must have supplied their collaborators first. deployVDB has a metadata preparer check the
 * license and supply translators and models, then registers the translators and deploys. A preview
 * deploys a temporary VDB under a random name, routes its sources through preview translators and
 * wrapped connection factories, runs one SQL statement over JDBC, then undeploys it in a finally
 * block. The connectionFactoryProviders map is shared by the preparer, the connector managers and
 * the preview cleanup.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import com.g1.cdq.util.security.ColumnEncryptor;
import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.edv.dvcore.dvcommon.ModuleProperties;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployStatus;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ModelProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.VirtualDataStoreResults;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformOperationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvprovider.DVProviderErrorCodes;
import com.pb.spectrum.edv.dvcore.dvprovider.DataVirtualizationEngineConstants;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.clustering.CacheConfigurationUtil;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.AbstractConnectionFactory;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.preview.PreviewConnectionFactory;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.preview.PreviewExecutionFactory;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl.metadata.VDBMetadataFactory;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl.metadata.VDBMetadataPreparer;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.core.manager.work.DataVirtualizationWorkManager;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.logging.CustomJavaLogger;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.jdbc.JdbcMetadataFactoryExtension;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.QueryGenerationService;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.transform.TransformOperationMetadataLoader;
import com.pb.spectrum.edv.dvcore.dvprovider.license.DataVirtualizationLicenseManager;
import com.pb.spectrum.edv.dvcore.dvprovider.license.DataVirtualizationRunTimeLicenseEvaluator;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.resource.ResourceException;
import javax.sql.DataSource;
import javax.transaction.TransactionManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.teiid.adminapi.Model;
import org.teiid.adminapi.impl.ModelMetaData;
import org.teiid.adminapi.impl.SourceMappingMetadata;
import org.teiid.adminapi.impl.VDBMetaData;
import org.teiid.cache.infinispan.InfinispanCacheFactory;
import org.teiid.deployers.VirtualDatabaseException;
import org.teiid.dqp.internal.datamgr.ConnectorManager;
import org.teiid.dqp.internal.datamgr.ConnectorManagerRepository;
import org.teiid.jdbc.TeiidDriver;
import org.teiid.logging.LogManager;
import org.teiid.query.sql.lang.Limit;
import org.teiid.query.sql.lang.Query;
import org.teiid.query.sql.symbol.Constant;
import org.teiid.runtime.EmbeddedConfiguration;
import org.teiid.runtime.EmbeddedServer;
import org.teiid.translator.ExecutionFactory;
import org.teiid.translator.TranslatorException;
import org.teiid.transport.SocketConfiguration;
import org.teiid.transport.WireProtocol;

public class DataVirtualizationAdaptee extends EmbeddedServer {

    /**
     * Passed to each metadata preparer in deployVDB; this class itself never reads or writes it.
     */
    private Map<String, DeployStatus> connectionStatus = new HashMap<>();

    /**
     * Connection factory providers keyed by source or connection name. The same map is handed to
     * each metadata preparer, read by the DV-aware connector managers whenever Teiid asks for a
     * factory, rewritten to preview wrappers for temporary VDBs and pruned per source when those
     * are undeployed. It is concurrent, so lookups and changes may overlap without outside
     * locking.
     */
    private Map<String, EmbeddedServer.ConnectionFactoryProvider<?>> connectionFactoryProviders = new ConcurrentHashMap<>();

    private DataVirtualizationRepository dataVirtualizationRepository;

    private DataVirtualizationLicenseManager dataVirtualizationLicenseManager;

    private ProductSecurityManager productSecurityManager;

    private ModuleProperties moduleProperties;

    private TransactionManager transactionManager;

    /**
     * Guards startDVServer and stopDVServer so that each acts only once per transition.
     */
    private boolean isRunning = false;

    private Log log = LogFactory.getLog(getClass());

    private AbstractConnectionFactory abstractConnectionFactory;

    private ResourceConnectionProvider resourceConnectionProvider;

    /**
     * Prefix for embedded-driver URLs; the VDB name is appended, so a preview connects to
     * jdbc:teiid: followed by a UUID.
     */
    static final String teiidURL = "jdbc:teiid:";

    private QueryGenerationService queryGenerationService;

    private RuntimeTypeManager runtimeTypeManager;

    public void setAbstractConnectionFactory(AbstractConnectionFactory abstractConnectionFactory) {
        this.abstractConnectionFactory = abstractConnectionFactory;
    }

    public void setQueryGenerationService(QueryGenerationService queryGenerationService) {
        this.queryGenerationService = queryGenerationService;
    }

    public void setRuntimeTypeManager(RuntimeTypeManager runtimeTypeManager) {
        this.runtimeTypeManager = runtimeTypeManager;
    }

    /**
     * Delegates to the runtime type manager, which must have been set through
     * setRuntimeTypeManager first.
     */
    String getSpectrumTypeForRuntimeType(String runtimeType) {
        return runtimeTypeManager.getSpectrumTypeForRuntimeType(runtimeType);
    }

    /**
     * Returns the inherited embedded Teiid driver typed as a plain java.sql.Driver.
     */
    public Driver getInternalDriver() {
        return super.getDriver();
    }

    /**
     * Connector-manager repository whose managers resolve connection factories from this adaptee's
     * connectionFactoryProviders map. Providers added or replaced at runtime, such as preview
     * wrappers, therefore take effect without being registered with the server again.
     */
    protected class DVAwareConnectorManagerRepository extends ConnectorManagerRepository {

        DVAwareConnectorManagerRepository() {
            super(true);
        }

        @Override
        protected ConnectorManager createConnectorManager(String translatorName, String connectionName, ExecutionFactory<Object, Object> ef) throws ConnectorManagerException {
            return new ConnectorManager(translatorName, connectionName, ef) {

                @Override
                public Object getConnectionFactory() throws TranslatorException {
                    // A translator bound to no connection name gets no factory.
                    if (getConnectionName() == null) {
                        return null;
                    }
                    // The map is read on every call rather than cached, so a preview wrapper put
                    // there before deployment is what the connector receives. Names missing from
                    // the map fall back to the server's own lookup.
                    EmbeddedServer.ConnectionFactoryProvider<?> connectionFactoryProvider = connectionFactoryProviders.get(getConnectionName());
                    if (connectionFactoryProvider != null) {
                        return connectionFactoryProvider.getConnectionFactory();
                    }
                    return super.getConnectionFactory();
                }
            };
        }
    }

    public void setDataVirtualizationLicenseManager(DataVirtualizationLicenseManager dataVirtualizationLicenseManager) {
        this.dataVirtualizationLicenseManager = dataVirtualizationLicenseManager;
    }

    public void setTransactionManager(TransactionManager transactionManager) {
        this.transactionManager = transactionManager;
    }

    public void setProductSecurityManager(ProductSecurityManager productSecurityManager) {
        this.productSecurityManager = productSecurityManager;
    }

    public void setResourceConnectionProvider(ResourceConnectionProvider resourceConnectionProvider) {
        this.resourceConnectionProvider = resourceConnectionProvider;
    }

    /**
     * Sets a JVM-wide Teiid system property, so it affects every Teiid use in the process and not
     * just this server. Only in debug mode, Teiid logging is also sent to a dedicated file, and
     * that step needs moduleProperties to be set beforehand.
     */
    public void initialize() {
        Properties sysProperties = System.getProperties();
        sysProperties.put("org.teiid.widenComparisonToString", "true");

        if (log.isDebugEnabled()) {
            CustomJavaLogger customJavaLogger = null;
            try {
                // The file sits under the g1.server.modules.dir system property plus
                // datafederation/log and is named by spectrum.metadata.log.file, falling back to
                // the default constant.
                File logFile = new File(
                        System.getProperty("g1.server.modules.dir") + "//datafederation//log",
                        moduleProperties.getProperties().getProperty(
                                "spectrum.metadata.log.file",
                                DataVirtualizationEngineConstants.LOG_FILE_NAME));
                customJavaLogger = new CustomJavaLogger(logFile.getAbsolutePath());
                log.debug("Spectrum Data Federation Module engine log file is " + logFile.getAbsolutePath());
            } catch (IOException e) {
                log.error("Error initializing Spectrum Data Federation Module engine logger. " + e.getMessage());
            }
            LogManager.setLogListener(customJavaLogger);
        }
    }

    public void setModuleProperties(ModuleProperties moduleProperties) {
        this.moduleProperties = moduleProperties;
    }

    public void setDataVirtualizationRepository(DataVirtualizationRepository dataVirtualizationRepository) {
        this.dataVirtualizationRepository = dataVirtualizationRepository;
    }

    /**
     * The preparer chosen for the payload checks the license first, so an unlicensed deploy
     * registers nothing. Its translators are registered next because the models name them, and for
     * a temporary VDB the models are rewritten to the preview translators before the final deploy.
     * Every listed checked exception is wrapped as SDF_ENG_COR_001.
     */
    void deployVDB(String vdsName, ProductEventPayload productEventPayload, boolean isTempVDB) throws DataFederationEngineException {
        try {
            VDBMetadataPreparer vdbMetadataPreparer = VDBMetadataFactory.getVDBMetadatapreparer(
                    productEventPayload, resourceConnectionProvider, dataVirtualizationLicenseManager,
                    dataVirtualizationRepository, connectionStatus, connectionFactoryProviders,
                    abstractConnectionFactory);
            vdbMetadataPreparer.checkLicense();
            Map<String, ExecutionFactory> translators = vdbMetadataPreparer.getTranslators();
            addTranslators(translators, isTempVDB);
            List<ModelMetaData> models = vdbMetadataPreparer.prepareModels(vdsName);
            // Must follow addTranslators, because the preview- names it assigns exist only once
            // the wrapped translators are registered under them.
            if (isTempVDB) {
                usePreviewSources(models);
            }
            deployVDB(vdsName, models.toArray(new ModelMetaData[models.size()]));
        } catch (ConnectorManagerRepository.ConnectorManagerException | VirtualDatabaseException | TranslatorException
                | ClassNotFoundException | InstantiationException | IllegalAccessException | IOException | LicenseException | ResourceConnectionException e) {
            throw new DataFederationEngineException(DVProviderErrorCodes.Core.SDF_ENG_COR_001.name(), e);
        }
    }

    /**
     * A temporary VDB's sources run through the "preview-" translators, and each one's connection
     * factory keeps its preview connection until undeployTempVDS closes it.
     */
    void usePreviewSources(List<ModelMetaData> models) throws TranslatorException {
        for (ModelMetaData model : models) {
            for (SourceMappingMetadata source : model.getSourceMappings()) {
                source.setTranslatorName("preview-" + source.getTranslatorName());
                // Requires an existing provider under each source name whose factory is a
                // DataSource, or the get or the cast fails. The entry is replaced by a preview
                // wrapper around that factory, so the original provider is no longer in the map.
                connectionFactoryProviders.put(source.getName(), new EmbeddedServer.SimpleConnectionFactoryProvider<>(
                        new PreviewConnectionFactory((DataSource) connectionFactoryProviders.get(source.getName()).getConnectionFactory())));
            }
        }
    }

    /**
     * Registers each translator under its map key. A normal deploy starts the factory before
     * registering it. A temporary VDB wraps it in a PreviewExecutionFactory instead and registers
     * it under preview- plus the key, so key jdbc becomes preview-jdbc, matching the names
     * usePreviewSources gives the sources.
     */
    private void addTranslators(Map<String, ExecutionFactory> translators, boolean isTempVDB) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException, TranslatorException, IOException, LicenseException {
        for (Map.Entry<String, ExecutionFactory> translatorEntry : translators.entrySet()) {
            String translatorName = translatorEntry.getKey();
            ExecutionFactory translator = translatorEntry.getValue();
            // For preview when deploying translator name should be prefixed with "preview-"
            if (isTempVDB) {
                translator = new PreviewExecutionFactory(translator);
                addTranslator("preview-" + translatorName, translator);
            } else {
                translator.start();
                addTranslator(translatorName, translator);
            }
        }
    }

    /**
     * Deploys through the embedded server. If that throws, the name is undeployed before the same
     * exception is rethrown, so a half-deployed VDB is not left behind. The rethrow keeps the
     * declared checked types, because only those and unchecked exceptions can reach it.
     */
    @Override
    public void deployVDB(String name, ModelMetaData... models) throws ConnectorManagerRepository.ConnectorManagerException,
            VirtualDatabaseException, TranslatorException {
        try {
            super.deployVDB(name, models);
        } catch (Exception e) {
            undeployVDB(name);
            throw e;
        }
    }

    /**
     * Builds the embedded configuration and starts the server once; while isRunning is set,
     * repeated calls do nothing. Each property falls back to the default shown, and a non-numeric
     * value for a numeric key makes parseInt or parseLong throw before the server starts.
     * moduleProperties, resourceConnectionProvider and dataVirtualizationRepository must all be
     * set.
     */
    void startDVServer() {
        if (!isRunning) {
            EmbeddedConfiguration embeddedConfig = new EmbeddedConfiguration();

            // Buffer and memory settings
            embeddedConfig.setUseDisk(Boolean.parseBoolean(moduleProperties.getProperties()
                    .getProperty("spectrum.metadata.engine.UseDisk", "true")));
            // Defaults are 1048576 KB of reserve memory, -1 for per-request processing memory and
            // 64 open files; -1 values are passed to Teiid unchanged.
            embeddedConfig.setMaxReserveKb(Integer.parseInt(moduleProperties.getProperties()
                    .getProperty("spectrum.metadata.cache.maxMemory", "1048576")));
            embeddedConfig.setMaxProcessingKb(Integer.parseInt(moduleProperties.getProperties()
                    .getProperty("spectrum.metadata.cache.memoryPerRequest", "-1")));
            embeddedConfig.setMaxOpenFiles(Integer.parseInt(moduleProperties.getProperties()
                    .getProperty("spectrum.metadata.cache.maxOpenFiles", "64")));
            embeddedConfig.setProcessorBatchSize(Integer.parseInt(moduleProperties.getProperties()
                    .getProperty("spectrum.metadata.cache.maxRowsInBatch", "512")));
            embeddedConfig.setMaxBufferSpace(Integer.parseInt(moduleProperties.getProperties()
                    .getProperty("spectrum.metadata.cache.maxBufferSpace", "-1")));
            embeddedConfig.setMaxFileSize(Long.parseLong(moduleProperties.getProperties()
                    .getProperty("spectrum.metadata.cache.maxFileSize", "2048")));
            embeddedConfig.setMaxStorageObjectSize(Integer.parseInt(moduleProperties.getProperties()
                    .getProperty("spectrum.metadata.cache.maxObjectSize", "8388608")));
            embeddedConfig.setMemoryBufferOffHeap(Boolean.parseBoolean(moduleProperties.getProperties()
                    .getProperty("spectrum.metadata.cache.memoryBufferOffHeap", "false")));
            embeddedConfig.setMemoryBufferSpace(Integer.parseInt(moduleProperties.getProperties()
                    .getProperty("spectrum.metadata.cache.memoryBufferSpace", "-1")));
            embeddedConfig.setInlineLobs(Boolean.parseBoolean(moduleProperties.getProperties()
                    .getProperty("spectrum.metadata.cache.inlineLobs", "false")));

            // Port for jdbc connection
            SocketConfiguration jdbcSocketConfiguration = new SocketConfiguration();
            // JDBC clients use the Teiid wire protocol on spectrum.metadata.jdbc.port, default
            // 32750. The ODBC transport below shares the same bind address and speaks the
            // PostgreSQL protocol on 32751 by default.
            jdbcSocketConfiguration.setBindAddress(moduleProperties.getProperties().getProperty(
                    "spectrum.bind.address", "0.0.0.0"));
            jdbcSocketConfiguration.setPortNumber(Integer.parseInt(moduleProperties.getProperties()
                    .getProperty("spectrum.metadata.jdbc.port", "32750")));
            jdbcSocketConfiguration.setProtocol(WireProtocol.teiid);
            embeddedConfig.addTransport(jdbcSocketConfiguration);

            // Port for odbc connection
            SocketConfiguration odbcSocketConfiguration = new SocketConfiguration();
            odbcSocketConfiguration.setBindAddress(moduleProperties.getProperties().getProperty(
                    "spectrum.bind.address", "0.0.0.0"));
            odbcSocketConfiguration.setPortNumber(Integer.parseInt(moduleProperties.getProperties()
                    .getProperty("spectrum.metadata.odbc.port", "32751")));
            odbcSocketConfiguration.setProtocol(WireProtocol.pg);
            embeddedConfig.addTransport(odbcSocketConfiguration);

            // Transactions use the injected manager, so setTransactionManager must run before
            // start; work is scheduled by a new DataVirtualizationWorkManager.
            embeddedConfig.setTransactionManager(transactionManager);
            embeddedConfig.setWorkManager(new DataVirtualizationWorkManager());

            JdbcMetadataFactoryExtension factoryExtension = new JdbcMetadataFactoryExtension();
            // Registers the JDBC metadata extension with the resource connection provider, under
            // the platform JDBC factory name, before the server starts.
            resourceConnectionProvider.registerFactoryExtension("Platform.JdbcDataSourceResourceConnectionFactory", factoryExtension);

            // Cache and cluster settings both come from one CacheConfigurationUtil built over the
            // module properties.
            CacheConfigurationUtil configurationUtil = new CacheConfigurationUtil(moduleProperties);
            // Register infinispan cache for caching
            embeddedConfig.setCacheFactory(new InfinispanCacheFactory(configurationUtil.initializeCaches(),
                    getClass().getClassLoader()));
            embeddedConfig.setJgroupsConfigFile(configurationUtil.getJgroupsFile());

            // Replace the embedded server's components with fresh DV-aware instances before starting
            dqp = null;
            cmr = null;
            // Assigned before super.start so that start works with this DV-aware repository, whose
            // connector managers read connectionFactoryProviders.
            cmr = new DVAwareConnectorManagerRepository();

            // The runtime license evaluator receives this adaptee and is handed to the session
            // service together with the product security manager.
            DataVirtualizationRunTimeLicenseEvaluator dataVirtualizationRunTimeLicenseEvaluator =
                    new DataVirtualizationRunTimeLicenseEvaluator(this);
            dqp = new DataVirtualizationDQPCore();
            sessionService = null;
            sessionService = new DataVirtualizationSessionService(
                    productSecurityManager, dataVirtualizationRunTimeLicenseEvaluator);

            super.start(embeddedConfig);

            // The metadata repository is registered only after start, under the name the
            // repository itself reports.
            super.addMetadataRepository(dataVirtualizationRepository.getRepositoryName(), dataVirtualizationRepository);

            isRunning = true;
        }
    }

    /**
     * Stops the server only if startDVServer had started it. The flag is then cleared, so a later
     * start rebuilds the configuration and components.
     */
    void stopDVServer() {
        if (isRunning) {
            super.stop();
            isRunning = false;
        }
    }

    /**
     * Opens a connection through the embedded driver, with a URL of the form fetchPreviewResults
     * builds from teiidURL and a VDB name.
     */
    public Connection connect(String url, Properties info) throws SQLException, LicenseException {
        TeiidDriver driver = getDriver();
        return driver.connect(url, info);
    }

    /**
     * Runs one SQL statement against a throwaway VDB that holds the given views and data sources.
     * The random UUID name keeps concurrent previews apart. SQL, resource and translator errors,
     * and any DataFederationEngineException from deployment, are wrapped as SDF_ENG_COR_003.
     */
    VirtualDataStoreResults fetchPreviewResults(String sql,
                                                Map<String, DataSourceInfo> dataSources,
                                                View... views) throws DataFederationEngineException {
        VirtualDataStoreResults virtualDataStoreResults;
        String vdsName = UUID.randomUUID().toString();
        try {
            ModelProductEventPayload modelProductEventPayload = new ModelProductEventPayload();
            modelProductEventPayload.setDataSources(dataSources);
            modelProductEventPayload.setViews(Arrays.asList(views));
            deployTempVDS(vdsName, modelProductEventPayload);
            TeiidDriver driver = getDriver();
            //Encrypting the Preview string prior to passing it into the JDBC property.
            ColumnEncryptor columnEncryptor = ColumnEncryptor.getInstance();
            // The Preview property value is PREVIEW_MARKER encrypted with the ColumnEncryptor
            // singleton, not the plain marker.
            String encryptedPreviewPropValue = columnEncryptor.encrypt(DataVirtualizationSessionService.PREVIEW_MARKER);
            Properties info = new Properties();
            info.put("Preview", encryptedPreviewPropValue);
            // Connection and statement close through try-with-resources before the finally block
            // undeploys the VDB; the result set is read in full while both are still open.
            try (Connection connection = driver.connect(teiidURL + vdsName, info);
                 Statement statement = connection.createStatement();) {
                ResultSet resultSet = statement.executeQuery(sql);
                // maxRows 0 takes the unlimited branch, so every row of the result is read.
                virtualDataStoreResults = convertJdbcResultSetToVdsResults(resultSet, 0);
            }
        } catch (SQLException | DataFederationEngineException | ResourceException | TranslatorException e) {
            throw new DataFederationEngineException(DVProviderErrorCodes.Core.SDF_ENG_COR_003.name(), e);
        } finally {
            undeployTempVDS(vdsName);
        }
        return virtualDataStoreResults;
    }

    /**
     * Expects a ModelProductEventPayload; any other payload type fails the cast with a
     * ClassCastException. Entity cache configuration is removed from each ModelMappingView, which
     * changes the caller's view objects, before the deploy as a temporary VDB.
     */
    private void deployTempVDS(String vdsName,
                               ProductEventPayload productEventPayload) throws DataFederationEngineException, TranslatorException, ResourceException, SQLException {
        ModelProductEventPayload modelProductEventPayload = (ModelProductEventPayload) productEventPayload;
        for (View view : modelProductEventPayload.getViews()) {
            if (view instanceof ModelMappingView) {
                ((ModelMappingView) view).setEntityCacheConfigurationMap(null);
            }
        }
        deployVDB(vdsName, productEventPayload, true);
    }

    /**
     * Looks up version 1 of the named VDB and does nothing if it is absent, as when deployVDB
     * already undeployed it after a failed deploy. For each model source, a preview factory has
     * its preview connection closed, with close errors ignored so the other sources are still
     * handled. The source's provider entry is then removed whether or not it was a preview
     * wrapper, and only after that is the VDB undeployed.
     */
    private void undeployTempVDS(String vdsName) {
        VDBMetaData vdbMetaData = getVdbMetaData(vdsName, 1);
        if (vdbMetaData != null) {
            for (Model model : vdbMetaData.getModels()) {
                for (String sourceName : model.getSourceNames()) {
                    try {
                        if (this.connectionFactoryProviders.get(sourceName) != null && this.connectionFactoryProviders.get(sourceName).getConnectionFactory() instanceof PreviewConnectionFactory) {
                            PreviewConnectionFactory previewConnectionFactory = (PreviewConnectionFactory) this.connectionFactoryProviders.get(sourceName).getConnectionFactory();
                            previewConnectionFactory.closePreviewConnection();
                        }
                    } catch (TranslatorException | ResourceException e) {
                        // Could not close the connection
                    }
                    this.connectionFactoryProviders.remove(sourceName);
                }
            }
            super.undeployVDB(vdsName);
        }
    }


    /**
     * Undeploys the named VDB directly, leaving connectionFactoryProviders untouched.
     */
    public void undeployVirtualDataStore(String vdsName) throws DataFederationEngineException {
        super.undeployVDB(vdsName);
    }

    /**
     * With maxRows > 0 at most that many rows are read. Column labels are collected with the
     * first row, or from the metadata alone when the result is empty; values are read with
     * getString.
     */
    private VirtualDataStoreResults convertJdbcResultSetToVdsResults(ResultSet results, int maxRows) throws SQLException {
        // JDBC column indexes are 1-based, hence i + 1 below.
        ResultSetMetaData metadata = results.getMetaData();
        int columns = metadata.getColumnCount();
        VirtualDataStoreResults vdsResults = new VirtualDataStoreResults();
        boolean isColumnCreated = false;
        List<String> columnsList = new ArrayList<>();
        List<List<String>> rows = new ArrayList<>();
        if (maxRows > 0) {
            for (int row = 1; results.next() && row <= maxRows ; row ++) {
                List<String> rowData = new ArrayList<String>();
                for (int i = 0; i < columns; i++) {
                    // Labels are gathered only during the first row, because isColumnCreated turns
                    // true after it; a 3-column, 2-row result thus yields 3 labels and 2 rows of 3
                    // strings.
                    if (!isColumnCreated){
                        columnsList.add(metadata.getColumnLabel(i+1));
                    }
                    rowData.add(results.getString(i + 1));
                }
                rows.add(rowData);
                isColumnCreated = true;
            }
            vdsResults.setColumns(columnsList);
            vdsResults.setData(rows);
        } else {
            while (results.next()) {
                List<String> rowData = new ArrayList<String>();
                for (int i = 0; i < columns; i++) {
                    if (!isColumnCreated){
                        columnsList.add(metadata.getColumnLabel(i+1));
                    }
                    rowData.add(results.getString(i + 1));
                }
                rows.add(rowData);
                isColumnCreated = true;
            }
            vdsResults.setColumns(columnsList);
            vdsResults.setData(rows);
        }
        // No row named the columns: name them from the metadata, in the list the results hold.
        for (int i = 0; !isColumnCreated && i < columns; i++) {
            columnsList.add(metadata.getColumnLabel(i + 1));
        }
        return vdsResults;
    }

    /**
     * Builds a fresh loader on every call, so nothing is cached here.
     */
    TransformOperationMetadata loadTransformMetadata() {
        return new TransformOperationMetadataLoader().getTransformMetadata();
    }

    /**
     * Reads from the inherited VDB repository.
     */
    private VDBMetaData getVdbMetaData(String vdsName, int version) {
        return repo.getVDB(vdsName, version);
    }

    /**
     * Generates the query from the transformation metadata and adds a LIMIT with no offset only
     * for a positive limitValue. A limitValue of 100 appends LIMIT 100, while 0 or a negative
     * value leaves the query unlimited. The SQL text comes from Query.toString.
     */
    String createQuery(TransformationMetadata transformationMetadata, long limitValue) {
        Query query = queryGenerationService.generateQuery(transformationMetadata);
        if (limitValue > 0) {
            query.setLimit(new Limit(null, new Constant(limitValue)));
        }
        return query.toString();
    }

}
