/*
 * Entity and join tables of a mapping view, kept as two lists by reference. A preview reads only
 * the first entity table, so that list must not be empty when a preview is asked for.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import java.util.List;

public class ModelMapping {

    private final List<MappingEntityTable> entityTables;
    private final List<MappingJoinTable> joinTables;

    public ModelMapping(List<MappingEntityTable> entityTables, List<MappingJoinTable> joinTables) {
        this.entityTables = entityTables;
        this.joinTables = joinTables;
    }

    public List<MappingEntityTable> getEntityTables() {
        return entityTables;
    }

    public List<MappingJoinTable> getJoinTables() {
        return joinTables;
    }
}
