/*
 * Stand-in for the platform's metadata connection over a JDBC data source: the translator is named
 * by the registered factory extension from the source's product name, and the licence question is
 * put to the licence, which refuses.
 */
package com.pb.spectrum.api.metadata.connection.metadataconnection;

import com.g1.dcg.license.License;
import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class MetaDataConnection {

    private final String type;
    private final DataSource dataSource;
    private final MetaDataFactoryExtension factoryExtension;

    public MetaDataConnection(String type, DataSource dataSource, MetaDataFactoryExtension factoryExtension) {
        this.type = type;
        this.dataSource = dataSource;
        this.factoryExtension = factoryExtension;
    }

    public String getTranslator() throws ResourceConnectionException {
        try (Connection connection = dataSource.getConnection()) {
            return factoryExtension.getTranslatorName(connection.getMetaData().getDatabaseProductName());
        } catch (SQLException e) {
            throw new ResourceConnectionException("Cannot read the product name of " + type, e);
        }
    }

    public boolean isLicensed(License license) {
        try {
            license.check(type);
            return true;
        } catch (LicenseException e) {
            return false;
        }
    }
}
