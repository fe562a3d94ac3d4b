package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;

import java.util.Map;

/**
 * A physical view whose source type names its translator and whose options hold the connection
 * settings.
 */
public class InternalModelBaseView extends BaseView {

    private final String sourceType;
    private final Map<String, String> options;

    public InternalModelBaseView(String name, String sourceType, Map<String, String> options) {
        super(name, null);
        this.sourceType = sourceType;
        this.options = options;
    }

    public String getSourceType() {
        return sourceType;
    }

    public Map<String, String> getOptions() {
        return options;
    }
}
