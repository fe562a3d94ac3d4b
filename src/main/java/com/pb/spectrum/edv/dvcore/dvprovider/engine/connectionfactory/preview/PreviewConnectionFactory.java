package com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.preview;

import java.sql.Connection;
import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * Connection factory of a preview source: it opens one connection and hands it out until the
 * preview VDB is undeployed, which closes it.
 */
public class PreviewConnectionFactory extends DelegatingDataSource {

    private Connection previewConnection;

    public PreviewConnectionFactory(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public synchronized Connection getConnection() throws SQLException {
        if (previewConnection == null || previewConnection.isClosed()) {
            previewConnection = super.getConnection();
        }
        return previewConnection;
    }

    public synchronized void closePreviewConnection() throws ResourceException {
        try {
            if (previewConnection != null) {
                previewConnection.close();
            }
        } catch (SQLException e) {
            throw new ResourceException(e);
        }
    }
}
