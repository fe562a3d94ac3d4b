/*
 * Mutable payload that pairs a model's views with the data sources they read.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;

import java.util.List;
import java.util.Map;

/**
 * Views of a model with their data sources keyed by unique ID.
 */
public class ModelProductEventPayload implements ProductEventPayload {

    /**
     * Null until setViews is called; the list is stored by reference, not copied.
     */
    private List<View> views;
    private Map<String, DataSourceInfo> dataSources;

    public List<View> getViews() {
        return views;
    }

    public void setViews(List<View> views) {
        this.views = views;
    }

    public Map<String, DataSourceInfo> getDataSources() {
        return dataSources;
    }

    /**
     * Replaces the whole map; a null argument is stored as null.
     */
    public void setDataSources(Map<String, DataSourceInfo> dataSources) {
        this.dataSources = dataSources;
    }
}
