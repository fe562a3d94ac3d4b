/*
 * Connection factory provider that Teiid calls for an internal view. It asks
 * ResourceConnectionProvider for a DataSource using the view's source type and option map, with no
 * registered source name, and maps a resolution failure to a TranslatorException.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.InternalModelBaseView;

import javax.sql.DataSource;

import org.teiid.runtime.EmbeddedServer;
import org.teiid.translator.TranslatorException;

/**
 * Connection factory of an internal view: the DataSource made from its source type and options.
 */
public class InternalDataSourceConnectionFactoryProvider implements EmbeddedServer.ConnectionFactoryProvider<DataSource> {

    private final ResourceConnectionProvider resourceConnectionProvider;
    private final InternalModelBaseView internalModelBaseView;

    public InternalDataSourceConnectionFactoryProvider(ResourceConnectionProvider resourceConnectionProvider, InternalModelBaseView internalModelBaseView) {
        this.resourceConnectionProvider = resourceConnectionProvider;
        this.internalModelBaseView = internalModelBaseView;
    }

    /**
     * The provider is asked again on every call, so no DataSource is cached here.
     */
    @Override
    public DataSource getConnectionFactory() throws TranslatorException {
        try {
            // The name argument is null; the source is chosen by its type and options alone.
            return resourceConnectionProvider.createConnection(internalModelBaseView.getSourceType(), null,
                    internalModelBaseView.getOptions(), DataSource.class);
        } catch (ResourceConnectionException e) {
            // Wrapped this way because this interface method can throw only TranslatorException.
            throw new TranslatorException(e);
        }
    }
}
