/*
 * Turns a payload's views into Teiid model metadata, translator instances and connection factory
 * registrations for one virtual data source. Subclasses supply the views, connections, translator
 * names, unique IDs and factories, and this class combines them. prepareModels writes into the
 * shared connectionStatus and connectionFactoryProviders maps and then stores the views in the
 * repository, while getTranslators loads one translator class per physical view by reflection.
 * Factory names join the data source name and the view's unique ID with a hyphen, so a registered
 * provider and its source mapping's JNDI name always match.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl.metadata;

import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataConnection;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployStatus;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.AbstractConnectionFactory;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl.DataVirtualizationRepository;
import com.pb.spectrum.edv.dvcore.dvprovider.license.DataVirtualizationLicenseManager;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.teiid.adminapi.Model;
import org.teiid.adminapi.impl.ModelMetaData;
import org.teiid.adminapi.impl.SourceMappingMetadata;
import org.teiid.runtime.EmbeddedServer;
import org.teiid.translator.ExecutionFactory;
import org.teiid.translator.TranslatorException;

public abstract class VDBMetadataPreparer {

    protected ResourceConnectionProvider resourceConnectionProvider;
    protected ProductEventPayload productEventPayload;
    DataVirtualizationLicenseManager dataVirtualizationLicenseManager;
    private DataVirtualizationRepository dataVirtualizationRepository;
    /**
     * This map comes from the caller and is shared with it, and prepareModels writes entries keyed
     * by "vdsName-uniqueID".
     */
    private Map<String, DeployStatus> connectionStatus;
    /**
     * It uses the same keys as connectionStatus, and each source mapping's JNDI name is one of
     * these keys, so the server can find the provider registered under it.
     */
    private Map<String, EmbeddedServer.ConnectionFactoryProvider<?>> connectionFactoryProviders;
    AbstractConnectionFactory abstractConnectionFactory;

    VDBMetadataPreparer(ResourceConnectionProvider resourceConnectionProvider, ProductEventPayload productEventPayload, DataVirtualizationLicenseManager dataVirtualizationLicenseManager, DataVirtualizationRepository dataVirtualizationRepository, Map<String, DeployStatus> connectionStatus, Map<String, EmbeddedServer.ConnectionFactoryProvider<?>> connectionFactoryProviders, AbstractConnectionFactory abstractConnectionFactory) {
        this.resourceConnectionProvider = resourceConnectionProvider;
        this.productEventPayload = productEventPayload;
        this.dataVirtualizationLicenseManager = dataVirtualizationLicenseManager;
        this.dataVirtualizationRepository = dataVirtualizationRepository;
        this.connectionStatus = connectionStatus;
        this.connectionFactoryProviders = connectionFactoryProviders;
        this.abstractConnectionFactory = abstractConnectionFactory;
    }

    public abstract void checkLicense() throws ResourceConnectionException, LicenseException;

    abstract List<View> getViews();

    abstract EmbeddedServer.ConnectionFactoryProvider<?> getConnectionFactory(BaseView view) throws DataFederationEngineException;

    abstract String getTranslatorName(BaseView baseView);

    abstract MetaDataConnection getConnection(BaseView view) throws ResourceConnectionException;

    /**
     * The mapping's name and its JNDI name are built identically, so both equal the key under
     * which addConnectionFactoryProvider stored the provider.
     */
    private SourceMappingMetadata getSourceMappingMetaData(String vdsName, BaseView baseView) {

        String translatorName = getTranslatorName(baseView);

        SourceMappingMetadata sourceMetaData = new SourceMappingMetadata();
        sourceMetaData.setTranslatorName(translatorName);
        sourceMetaData.setName(getUniqueVDSConnectionFactoryName(vdsName, getUniqueID(baseView)));
        sourceMetaData.setConnectionJndiName(getUniqueVDSConnectionFactoryName(vdsName, getUniqueID(baseView)));
        return sourceMetaData;
    }

    /**
     * Only physical views get a translator, and the map is keyed by translator name, so later
     * views with the same name replace earlier ones.
     */
    public Map<String, ExecutionFactory> getTranslators() throws TranslatorException, ResourceConnectionException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        Map<String, ExecutionFactory> translatorsMap = new HashMap<>();
        List<View> viewList = getViews();
        for (View viewPayload : viewList) {
            if (viewPayload.getType() == ModelType.Physical) {
                Class<?> translatorClass;
                try {
                    MetaDataConnection connection = getConnection((BaseView) viewPayload);
                    String translatorClassName = connection.getTranslator();
                    // The class name is whatever the connection reports, and a
                    // ClassNotFoundException propagates to the caller rather than being wrapped.
                    translatorClass = Class.forName(translatorClassName);
                } catch (ResourceConnectionException e) {
                    throw new TranslatorException(e);
                }
                // newInstance needs an accessible no-argument constructor and otherwise throws
                // InstantiationException or IllegalAccessException.
                ExecutionFactory translator = (ExecutionFactory) translatorClass.newInstance();
                String translatorName = getTranslatorName((BaseView)viewPayload);
                translatorsMap.put(translatorName, translator);
            }
        }
        return translatorsMap;
    }

    abstract String getUniqueID(View view);

    /**
     * Physical views get a connection factory registered and a source mapping, mapping views
     * become virtual models with no source, and views of any other type produce no model.
     */
    public List<ModelMetaData> prepareModels(String vdsName) throws DataFederationEngineException {
        List<ModelMetaData> models = new ArrayList<>();
        List<View> viewList = getViews();
        for (View viewPayload : viewList) {

            if (viewPayload.getType() == ModelType.Physical) {

                // The provider is registered before its model is built, so if a later view's
                // getConnectionFactory throws, the earlier registrations stay in the shared maps.
                addConnectionFactoryProvider(vdsName, getUniqueID(viewPayload), getConnectionFactory((BaseView) viewPayload));

                ModelMetaData model = new ModelMetaData();
                SourceMappingMetadata sourceMetaData = getSourceMappingMetaData(vdsName, (BaseView) viewPayload);
                model.setName(viewPayload.getName());
                // Both kinds of model take their schema from the repository, which receives the
                // views only after the loop.
                model.setSchemaSourceType(dataVirtualizationRepository.getRepositoryName());
                model.addSourceMapping(sourceMetaData);
                models.add(model);

            } else if (viewPayload.getType() == ModelType.Mapping) {

                ModelMetaData model = new ModelMetaData();
                model.setName(viewPayload.getName());
                model.setSchemaSourceType(dataVirtualizationRepository.getRepositoryName());
                // Only mapping views are marked virtual, while physical models keep
                // ModelMetaData's default type.
                model.setModelType(Model.Type.VIRTUAL);
                models.add(model);
            }
        }
        // Every view is stored, including types that produced no model, but only when the loop
        // finishes without an exception.
        dataVirtualizationRepository.addViews(viewList.toArray(new View[viewList.size()]));
        return models;
    }

    private void addConnectionFactoryProvider(String vdsName, String connectionName, EmbeddedServer.ConnectionFactoryProvider<?> connectionFactoryProvider) {
        String name = getUniqueVDSConnectionFactoryName(vdsName, connectionName);
        // The status is set to InProgress and then to Deployed within this single call, once the
        // provider is stored.
        connectionStatus.put(name, DeployStatus.InProgress);
        connectionFactoryProviders.put(name, connectionFactoryProvider);
        connectionStatus.put(name, DeployStatus.Deployed);
    }

    private String getUniqueVDSConnectionFactoryName(String vdsName, String connectionName) {
        // For example, "vds1" and "abc" give "vds1-abc".
        return vdsName + "-" + connectionName;
    }
}
