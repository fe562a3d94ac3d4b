/*
 * A View that is always of type Physical and holds the DataSourceInfo of its one source.
 * InternalModelBaseView passes null for that info and names its source by type and options
 * instead.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.view.baseview;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

/**
 * A physical view over one data source.
 */
public class BaseView extends View {

    private final DataSourceInfo sourceInfo;

    public BaseView(String name, DataSourceInfo sourceInfo) {
        super(name, ModelType.Physical);
        this.sourceInfo = sourceInfo;
    }

    public DataSourceInfo getSourceInfo() {
        return sourceInfo;
    }
}
