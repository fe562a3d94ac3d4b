/*
 * Checks licensing for the data virtualization module through a LicenseFactory. Each check opens a
 * license for the module code and closes it in a finally block.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.license;

import com.g1.dcg.license.License;
import com.g1.dcg.license.LicenseException;
import com.g1.dcg.license.LicenseFactory;
import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataConnection;

public class DataVirtualizationLicenseManager {
    private LicenseFactory licenseFactory;

    public void setLicenseFactory(LicenseFactory licenseFactory) {
        this.licenseFactory = licenseFactory;
    }

    /**
     * Fails with LicenseException when the connection reports that it is not licensed under the
     * module license. The message names the given data source type.
     */
    public void checkConnectorLicense(MetaDataConnection connection, String dataSourceType) throws LicenseException {
        // Starts as null so the finally block can tell whether newLicense returned before anything
        // failed.
        License dataVirtualizationLicense = null;
        try {
            dataVirtualizationLicense = licenseFactory.newLicense(ModuleLicenseInfo.MODULE_LICENSE_CODE.getDetail());
            if(! connection.isLicensed(dataVirtualizationLicense)) {
                throw new LicenseException("The feature " + dataSourceType + " is not licensed with Metadata Insights");
            }
        } finally {
            if(dataVirtualizationLicense != null) {
                dataVirtualizationLicense.close();
            }
        }

    }

    public void checkFederatedLicense() throws LicenseException {
        // Created outside the try, so if newLicense throws, nothing exists to close.
        License dataVirtualizationLicense = licenseFactory.newLicense(ModuleLicenseInfo.MODULE_LICENSE_CODE.getDetail());
        try {
            // The federation code is checked against the license opened with the module code.
            dataVirtualizationLicense.check(ModuleLicenseInfo.FEDERATION_LICENSE_CODE.getDetail());
        } finally {
            if(dataVirtualizationLicense != null) {
                dataVirtualizationLicense.close();
            }
        }
    }
}
