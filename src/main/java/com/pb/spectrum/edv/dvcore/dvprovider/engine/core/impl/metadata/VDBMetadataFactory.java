/*
 * Picks the preparer subclass from the runtime type of the payload, passing every shared
 * dependency through unchanged.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl.metadata;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.DeployStatus;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.InternalModelProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ModelProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.AbstractConnectionFactory;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl.DataVirtualizationRepository;
import com.pb.spectrum.edv.dvcore.dvprovider.license.DataVirtualizationLicenseManager;

import java.util.Map;

import org.teiid.runtime.EmbeddedServer;

public class VDBMetadataFactory {

    public static VDBMetadataPreparer getVDBMetadatapreparer(ProductEventPayload productEventPayload, ResourceConnectionProvider resourceConnectionProvider, DataVirtualizationLicenseManager dataVirtualizationLicenseManager, DataVirtualizationRepository dataVirtualizationRepository, Map<String, DeployStatus> connectionStatus, Map<String, EmbeddedServer.ConnectionFactoryProvider<?>> connectionFactoryProviders, AbstractConnectionFactory abstractConnectionFactory) {
        VDBMetadataPreparer vdbMetadataPreparer = null;

        // The model payload is tested first, so a payload that is an instance of both types gets
        // the model preparer.
        if (productEventPayload instanceof ModelProductEventPayload)
            vdbMetadataPreparer = new ModelVDBMetadataPreparer(resourceConnectionProvider, productEventPayload, dataVirtualizationLicenseManager, dataVirtualizationRepository, connectionStatus, connectionFactoryProviders, abstractConnectionFactory);
        else if (productEventPayload instanceof InternalModelProductEventPayload)
            vdbMetadataPreparer = new InternalModelVDBMetadataPreparer(resourceConnectionProvider, productEventPayload, dataVirtualizationLicenseManager, dataVirtualizationRepository, connectionStatus, connectionFactoryProviders, abstractConnectionFactory);

        // Any other payload type, null included, leaves this null, so callers must check for it
        // before use.
        return vdbMetadataPreparer;
    }
}
