/*
 * Using the stub licence factory, whose licences refuse every check, the test confirms that the
 * connector check for a PostgreSQL metadata connection and the federated check both throw
 * LicenseException, and that the connector refusal names PostgreSQL.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.license;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.dcg.license.LicenseException;
import com.g1.dcg.license.LicenseFactory;
import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataConnection;

import org.junit.Test;

public class DataVirtualizationLicenseManagerTest {

    @Test
    public void connectorAndFederatedChecksAreRefused() {
        DataVirtualizationLicenseManager manager = new DataVirtualizationLicenseManager();
        manager.setLicenseFactory(new LicenseFactory());
        try {
            // The connection has no data source or factory extension, so the check can only rely
            // on its type.
            manager.checkConnectorLicense(new MetaDataConnection("PostgreSQL", null, null), "PostgreSQL");
            fail("connector licensed");
        } catch (LicenseException e) {
            assertTrue(e.getMessage().contains("PostgreSQL"));
        }
        try {
            manager.checkFederatedLicense();
            fail("federation licensed");
        } catch (LicenseException expected) {
        }
    }
}
