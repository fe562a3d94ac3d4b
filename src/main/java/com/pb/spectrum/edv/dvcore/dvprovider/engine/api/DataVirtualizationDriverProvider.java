/*
 * Exposes the adaptee's internal JDBC driver through a static method, once some instance has
 * stored the adaptee through the setter.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.api;

import com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl.DataVirtualizationAdaptee;

import java.sql.Driver;

public class DataVirtualizationDriverProvider {
    /**
     * This field is static and shared by all instances, so getInternalDriver throws
     * NullPointerException while it is unset.
     */
    private static DataVirtualizationAdaptee dataVirtualizationAdaptee;

    public void setDataVirtualizationAdaptee(DataVirtualizationAdaptee dataVirtualizationAdaptee) {
        DataVirtualizationDriverProvider.dataVirtualizationAdaptee = dataVirtualizationAdaptee;
    }

    public static Driver getInternalDriver() {
        return dataVirtualizationAdaptee.getInternalDriver();
    }
}
