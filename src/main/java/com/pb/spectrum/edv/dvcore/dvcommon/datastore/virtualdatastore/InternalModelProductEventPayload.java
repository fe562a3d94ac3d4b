/*
 * Payload that carries internal views, keyed by source name, to the deploy of a virtual data
 * store.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

import com.pb.spectrum.edv.dvcore.dvcommon.view.View;

import java.util.Map;

/**
 * Internal views keyed by source name.
 */
public class InternalModelProductEventPayload implements ProductEventPayload {

    private final Map<String, View> viewMappedWithSourceName;

    /**
     * The caller's map is stored as is, with no copy and no null check.
     */
    public InternalModelProductEventPayload(Map<String, View> viewMappedWithSourceName) {
        this.viewMappedWithSourceName = viewMappedWithSourceName;
    }

    public Map<String, View> getViewMappedWithSourceName() {
        return viewMappedWithSourceName;
    }
}
