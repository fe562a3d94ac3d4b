/*
 * Supplies the hooks of the abstract preparer for a payload whose views sit in a map keyed by
 * source name, and each hook casts its view to InternalModelBaseView. A view's source type serves
 * as its translator name, as the connector type for the license check and as the connection type.
 * The view's own options are handed straight to the connection provider. checkLicense opens one
 * metadata connection per view for the license manager, while the base class drives the other
 * hooks from prepareModels and getTranslators.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl.metadata;

import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataConnection;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployStatus;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.InternalModelBaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.InternalModelProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.AbstractConnectionFactory;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.InternalDataSourceConnectionFactoryProvider;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl.DataVirtualizationRepository;
import com.pb.spectrum.edv.dvcore.dvprovider.license.DataVirtualizationLicenseManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teiid.runtime.EmbeddedServer;

public class InternalModelVDBMetadataPreparer extends VDBMetadataPreparer {

    InternalModelVDBMetadataPreparer(ResourceConnectionProvider resourceConnectionProvider, ProductEventPayload productEventPayload, DataVirtualizationLicenseManager dataVirtualizationLicenseManager, DataVirtualizationRepository dataVirtualizationRepository, Map<String, DeployStatus> connectionStatus, Map<String, EmbeddedServer.ConnectionFactoryProvider<?>> connectionFactoryProviders, AbstractConnectionFactory abstractConnectionFactory) {
        super(resourceConnectionProvider, productEventPayload, dataVirtualizationLicenseManager, dataVirtualizationRepository, connectionStatus, connectionFactoryProviders, abstractConnectionFactory);

    }

    @Override
    public void checkLicense() throws ResourceConnectionException, LicenseException {
        // The cast only succeeds when the factory chose this class for an
        // InternalModelProductEventPayload.
        InternalModelProductEventPayload internalModelProductEventPayload = (InternalModelProductEventPayload) productEventPayload;
        // Every map value is checked here, whatever its model type, whereas the base class only
        // builds physical and mapping views.
        Map<String, View> viewPayloadMap = internalModelProductEventPayload.getViewMappedWithSourceName();
        for (Map.Entry<String, View> sourceToViewEntry : viewPayloadMap.entrySet()) {
            InternalModelBaseView internalModelBaseView = (InternalModelBaseView) sourceToViewEntry.getValue();
            // A fresh connection is created for each view, and the first LicenseException ends the
            // loop, leaving the later views unchecked.
            MetaDataConnection connection = getConnection(internalModelBaseView);
            dataVirtualizationLicenseManager.checkConnectorLicense(connection, internalModelBaseView.getSourceType());
        }
    }

    @Override
    List<View> getViews() {
        InternalModelProductEventPayload internalModelProductEventPayload = (InternalModelProductEventPayload) super.productEventPayload;
        Map<String, View> viewPayloadMap = internalModelProductEventPayload.getViewMappedWithSourceName();
        // The values are copied into a new list in the map's iteration order, so the models come
        // out in that order.
        return new ArrayList<>(viewPayloadMap.values());
    }

    @Override
    EmbeddedServer.ConnectionFactoryProvider<?> getConnectionFactory(BaseView view) throws DataFederationEngineException {
        InternalModelBaseView internalModelBaseView = (InternalModelBaseView) view;
        // A new provider is built on every call, wrapping the view directly rather than going
        // through abstractConnectionFactory.
        return new InternalDataSourceConnectionFactoryProvider(resourceConnectionProvider, internalModelBaseView);
    }

    @Override
    String getTranslatorName(BaseView baseView) {
        InternalModelBaseView internalModelBaseView = (InternalModelBaseView) baseView;
        // Because the source type is the translator name, getTranslators keys its map by it, so
        // two views with the same source type share one entry and the later one wins.
        return internalModelBaseView.getSourceType();
    }

    @Override
    MetaDataConnection getConnection(BaseView view) throws ResourceConnectionException {
        InternalModelBaseView internalModelBaseView = (InternalModelBaseView) view;

        // No data source name is passed, so the connection is picked out only by source type and
        // the view's options.
        return resourceConnectionProvider.createConnection(internalModelBaseView.getSourceType(), null, internalModelBaseView.getOptions(), MetaDataConnection.class);
    }

    @Override
    String getUniqueID(View view) {

        InternalModelBaseView internalModelBaseView = (InternalModelBaseView) view;

        // For example, name "orders" and source type "typeA" give "orders-typeA", which the base
        // class then prefixes with the data source name, as in "vds1-orders-typeA".
        return String.format("%s-%s",internalModelBaseView.getName(),internalModelBaseView.getSourceType());
    }
}
