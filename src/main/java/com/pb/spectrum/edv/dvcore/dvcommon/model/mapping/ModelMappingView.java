/*
 * A View whose type is always Mapping. Its model mapping is fixed at construction, while its cache
 * configuration map can be attached later and stays null until then. fetchPreviewResults picks out
 * mapping views by this class, not by their type.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.metadata.integration.api.model.ModelType;
import com.pb.spectrum.metadata.integration.api.model.cache.EntityCacheConfiguration;

import java.util.Map;

/**
 * A mapping view: its model mapping becomes a virtual model; tables named in the cache
 * configuration map are cached.
 */
public class ModelMappingView extends View {

    private final ModelMapping modelMapping;
    /**
     * The only mutable field; null until setEntityCacheConfigurationMap is called, and stored by
     * reference.
     */
    private Map<String, EntityCacheConfiguration> entityCacheConfigurationMap;

    public ModelMappingView(String name, ModelMapping modelMapping) {
        // The type is fixed here, so a caller cannot build a mapping view of another type.
        super(name, ModelType.Mapping);
        this.modelMapping = modelMapping;
    }

    public ModelMapping getModelMapping() {
        return modelMapping;
    }

    public Map<String, EntityCacheConfiguration> getEntityCacheConfigurationMap() {
        return entityCacheConfigurationMap;
    }

    public void setEntityCacheConfigurationMap(Map<String, EntityCacheConfiguration> entityCacheConfigurationMap) {
        this.entityCacheConfigurationMap = entityCacheConfigurationMap;
    }
}
