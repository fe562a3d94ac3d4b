/*
 * Immutable join table of a model mapping, named and defined by a select transformation; it has
 * the same shape as an entity table but ModelMapping keeps it in a separate list.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;

public class MappingJoinTable {

    private final String name;
    private final TransformationMetadata selectTransform;

    public MappingJoinTable(String name, TransformationMetadata selectTransform) {
        this.name = name;
        this.selectTransform = selectTransform;
    }

    public String getName() {
        return name;
    }

    public TransformationMetadata getSelectTransform() {
        return selectTransform;
    }
}
