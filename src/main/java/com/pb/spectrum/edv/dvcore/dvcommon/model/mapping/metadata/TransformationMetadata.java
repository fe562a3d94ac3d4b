/*
 * Holds the select definition of one mapping table. Columns, from tables, join and where criteria
 * are fixed at construction and stored as given, while the cache configuration alone can change
 * afterwards. The where criteria is a tree of basic, aggregate and negated nodes, and the join is
 * a chain of joined tables, each with its own criteria.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;
import com.pb.spectrum.metadata.integration.api.model.cache.EntityCacheConfiguration;

import java.util.List;

/**
 * The parts of a table's select: columns, from tables, an optional join chain and where criteria,
 * and the cache settings, if any.
 */
public class TransformationMetadata {

    /**
     * Column order here is the order of the list given to the constructor.
     */
    private final List<MetaViewColumn> select;
    private final List<BaseViewTableInfo> from;
    private final JoinBasic join;
    private final ComparisonCriteria where;
    /**
     * The only mutable field; it stays null until setEntityCacheConfiguration is called.
     */
    private EntityCacheConfiguration entityCacheConfiguration;

    /**
     * Lists are stored by reference, so later changes made by the caller show through the getters.
     */
    public TransformationMetadata(List<MetaViewColumn> select, List<BaseViewTableInfo> from, JoinBasic join, ComparisonCriteria where) {
        this.select = select;
        this.from = from;
        this.join = join;
        this.where = where;
    }

    public List<MetaViewColumn> getSelect() {
        return select;
    }

    public List<BaseViewTableInfo> getFrom() {
        return from;
    }

    public JoinBasic getJoin() {
        return join;
    }

    public ComparisonCriteria getWhere() {
        return where;
    }

    public EntityCacheConfiguration getEntityCacheConfiguration() {
        return entityCacheConfiguration;
    }

    /**
     * Can be called at any time after construction; a null argument clears the setting.
     */
    public void setEntityCacheConfiguration(EntityCacheConfiguration entityCacheConfiguration) {
        this.entityCacheConfiguration = entityCacheConfiguration;
    }
}
