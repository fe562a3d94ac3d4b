/*
 * Resolves a registered data source by name through ResourceConnectionProvider and wraps the
 * DataSource it returns so Teiid's embedded server can hand it out. A resolution failure becomes a
 * DataFederationEngineException.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvprovider.DVProviderErrorCodes;

import javax.sql.DataSource;

import org.teiid.runtime.EmbeddedServer;

/**
 * Gives a data source's connection factory, the DataSource that the resource connection provider
 * resolves from its name, to Teiid's JDBC translators.
 */
public class AbstractConnectionFactory {

    public EmbeddedServer.ConnectionFactoryProvider<?> getConnectionFactory(String dataSourceType, DataSourceInfo dataSourceInfo,
            ResourceConnectionProvider resourceConnectionProvider) throws DataFederationEngineException {
        try {
            // Only the source name identifies the source here and the options are null, which is
            // the reverse of the internal-view provider. The DataSource is created once, during
            // this call, and SimpleConnectionFactoryProvider returns that same object on every
            // request.
            return new EmbeddedServer.SimpleConnectionFactoryProvider<>(resourceConnectionProvider.createConnection(
                    dataSourceType, dataSourceInfo.getDataSourceName(), null, DataSource.class));
        } catch (ResourceConnectionException e) {
            // Only the error code's name becomes the message; the provider's details stay in the
            // cause.
            throw new DataFederationEngineException(DVProviderErrorCodes.Core.SDF_ENG_COR_001.name(), e);
        }
    }
}
