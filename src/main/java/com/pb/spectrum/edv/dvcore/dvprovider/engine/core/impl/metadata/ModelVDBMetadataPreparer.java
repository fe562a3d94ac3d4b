/*
 * Supplies the hooks of the abstract preparer for a payload that carries a list of views and a map
 * of data source infos keyed by unique ID. A base view's source info ID is the key into that map,
 * both for building the connection factory and for opening the metadata connection, and the same
 * ID names the factory. The translator name comes from the source info when it implements
 * DataSourceTranslator and otherwise falls back to its data source type. checkLicense checks only
 * those views that are BaseView instances.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl.metadata;

import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataConnection;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceTranslator;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployStatus;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ModelProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.AbstractConnectionFactory;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl.DataVirtualizationRepository;
import com.pb.spectrum.edv.dvcore.dvprovider.license.DataVirtualizationLicenseManager;

import java.util.List;
import java.util.Map;

import org.teiid.runtime.EmbeddedServer;

public class ModelVDBMetadataPreparer extends VDBMetadataPreparer {
    ModelVDBMetadataPreparer(ResourceConnectionProvider resourceConnectionProvider, ProductEventPayload productEventPayload, DataVirtualizationLicenseManager dataVirtualizationLicenseManager, DataVirtualizationRepository dataVirtualizationRepository, Map<String, DeployStatus> connectionStatus, Map<String, EmbeddedServer.ConnectionFactoryProvider<?>> connectionFactoryProviders, AbstractConnectionFactory abstractConnectionFactory) {
        super(resourceConnectionProvider, productEventPayload, dataVirtualizationLicenseManager, dataVirtualizationRepository, connectionStatus, connectionFactoryProviders, abstractConnectionFactory);

    }

    @Override
    public void checkLicense() throws ResourceConnectionException, LicenseException {
        ModelProductEventPayload modelProductEventPayload = (ModelProductEventPayload) super.productEventPayload;
        List<View> viewPayloadList = modelProductEventPayload.getViews();
        for (View viewPayload : viewPayloadList) {
            // Views that are not BaseView instances have no source info, so they are skipped and
            // need no connector license.
            if (viewPayload instanceof BaseView) {
                BaseView view = (BaseView) viewPayload;
                DataSourceInfo dataSourceInfo = view.getSourceInfo();
                MetaDataConnection connection = getConnection(view);
                // The license is checked against the data source type, even when getConnection has
                // opened the connection under a separate translator name.
                dataVirtualizationLicenseManager.checkConnectorLicense(connection, dataSourceInfo.getDataSourceType());
            }
        }
    }

    @Override
    List<View> getViews() {
        ModelProductEventPayload modelProductEventPayload = (ModelProductEventPayload) super.productEventPayload;
        // The payload's own list is returned, not a copy, so the base class walks it in the
        // payload's order.
        return modelProductEventPayload.getViews();
    }

    @Override
    EmbeddedServer.ConnectionFactoryProvider<?> getConnectionFactory(BaseView view) throws DataFederationEngineException {

        Map<String, DataSourceInfo> dataSourceInfoMap = ((ModelProductEventPayload) productEventPayload).getDataSources();

        // The view carries only the ID, while the full data source info used to configure the
        // factory is taken from the payload's map.
        DataSourceInfo dataSourceInfo = dataSourceInfoMap.get(view.getSourceInfo().getUniqueID());

        // The factory kind is chosen by the view's own data source type and is configured with the
        // entry looked up in the map.
        return abstractConnectionFactory.getConnectionFactory(view.getSourceInfo().getDataSourceType(), dataSourceInfo, resourceConnectionProvider);
    }

    @Override
    String getTranslatorName(BaseView baseView) {
        DataSourceInfo dsInfo = baseView.getSourceInfo();
        String translatorName;
        // For example, a source info that implements DataSourceTranslator and names translator
        // "t1" yields "t1", while any other source info yields its data source type.
        if (dsInfo instanceof DataSourceTranslator)
            translatorName = ((DataSourceTranslator) dsInfo).getDataSourceTranslatorName();
        else
            translatorName = dsInfo.getDataSourceType();
        return translatorName;
    }

    @Override
    MetaDataConnection getConnection(BaseView view) throws ResourceConnectionException {
        Map<String, DataSourceInfo> dataSourceInfoMap = ((ModelProductEventPayload) productEventPayload).getDataSources();

        DataSourceInfo dataSourceInfo = dataSourceInfoMap.get(view.getSourceInfo().getUniqueID());

        // The view's ID must have an entry in the map, since its data source name is read here,
        // and the connection type is the translator name, with no options.
        return resourceConnectionProvider.createConnection(getTranslatorName(view), dataSourceInfo.getDataSourceName(), null, MetaDataConnection.class);
    }

    @Override
    String getUniqueID(View view) {
        BaseView baseView = (BaseView) view;
        // This ID also names the connection factory, so views that share a source info share one
        // factory name.
        return baseView.getSourceInfo().getUniqueID();
    }
}
