/*
 * Keeps the DataVirtualizationAdaptee given at construction and offers a license check keyed by
 * VDB name and version. That check is declared to throw license, translator or federation engine
 * exceptions.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.license;

import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl.DataVirtualizationAdaptee;

import org.teiid.translator.TranslatorException;

public class DataVirtualizationRunTimeLicenseEvaluator {

    private DataVirtualizationAdaptee dataVirtualizationAdaptee;

    public DataVirtualizationRunTimeLicenseEvaluator(DataVirtualizationAdaptee dataVirtualizationAdaptee) {
        this.dataVirtualizationAdaptee = dataVirtualizationAdaptee;
    }

    public void checkLicense(String vdbName, String vdbVersion) throws LicenseException, TranslatorException, DataFederationEngineException{
    }
}
