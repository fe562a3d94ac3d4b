package com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.preview;

import org.teiid.translator.BaseDelegatingExecutionFactory;
import org.teiid.translator.ExecutionFactory;
import org.teiid.translator.TranslatorException;

/**
 * Translator of a preview VDB: runs through the wrapped translator, started here, but leaves the
 * connection of a PreviewConnectionFactory open, since that factory closes it at undeploy.
 */
public class PreviewExecutionFactory extends BaseDelegatingExecutionFactory<Object, Object> {

    @SuppressWarnings("unchecked")
    public PreviewExecutionFactory(ExecutionFactory executionFactory) throws TranslatorException {
        executionFactory.start();
        setDelegate(executionFactory);
    }

    @Override
    public void closeConnection(Object connection, Object factory) {
        if (!(factory instanceof PreviewConnectionFactory)) {
            super.closeConnection(connection, factory);
        }
    }
}
