/*
 * Stand-in for the platform's data source description.
 */
package com.pb.spectrum.api.metadata.datasourceinfo;

public class DataSourceInfo {

    private final String dataSourceType;
    private final String uniqueID;
    private final String dataSourceName;

    public DataSourceInfo(String dataSourceType, String uniqueID, String dataSourceName) {
        this.dataSourceType = dataSourceType;
        this.uniqueID = uniqueID;
        this.dataSourceName = dataSourceName;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }
}
