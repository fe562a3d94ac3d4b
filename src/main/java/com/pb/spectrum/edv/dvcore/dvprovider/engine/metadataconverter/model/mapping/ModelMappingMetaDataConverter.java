/*
 * Registers virtual Teiid tables for a model mapping view. Entity tables are added first, then
 * join tables. For each one, its select columns are added, a cache setting is attached when one is
 * configured for that table name, and a generated select query becomes its transformation. The
 * cache configuration map is kept in a field between the public entry call and the per-table
 * steps.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter.MetaDataConverter;
import com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter.MetaDataConverterException;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.QueryGenerationService;
import com.pb.spectrum.metadata.integration.api.model.ModelType;
import com.pb.spectrum.metadata.integration.api.model.cache.EntityCacheConfiguration;

import java.util.Map;

import org.teiid.metadata.MetadataFactory;
import org.teiid.metadata.Table;
import org.teiid.query.sql.lang.Query;

public class ModelMappingMetaDataConverter implements MetaDataConverter {

    private QueryGenerationService queryGenerationService;

    /**
     * Replaced on each load of a mapping view; it may be null, and then no table is materialized.
     */
    private Map<String, EntityCacheConfiguration> entityCacheConfigurationMap;

    public void setQueryGenerationService(QueryGenerationService queryGenerationService) {
        this.queryGenerationService = queryGenerationService;
    }

    @Override
    public void loadMetaData(MetadataFactory metaDataFactory, View view) throws MetaDataConverterException {
        // Views of any other model type are ignored, and no tables are added.
        if (view.getType() == ModelType.Mapping) {
            this.entityCacheConfigurationMap = ((ModelMappingView)view).getEntityCacheConfigurationMap();
            loadMetaData(metaDataFactory, ((ModelMappingView) view).getModelMapping());
        }
    }

    private void loadMetaData(MetadataFactory metadataFactory, ModelMapping modelMapping){
        modelMapping.getEntityTables().forEach(entityTable -> addEntityTable(metadataFactory, entityTable));
        modelMapping.getJoinTables().forEach(joinTable -> addJoinTable(metadataFactory, joinTable));
    }

    private void addEntityTable(MetadataFactory metaDataFactory, MappingEntityTable entityTable) {
        // A table whose select transform has an empty FROM list is skipped completely, so no table
        // or columns are registered for it.
        if (!entityTable.getSelectTransform().getFrom().isEmpty()) {
            Table table = metaDataFactory.addTable(entityTable.getName());
            addTableMetadata(metaDataFactory, table, entityTable.getSelectTransform());
        }
    }

    private void addJoinTable(MetadataFactory metaDataFactory, MappingJoinTable joinTable) {
        if (!joinTable.getSelectTransform().getFrom().isEmpty()) {
            Table table = metaDataFactory.addTable(joinTable.getName());
            addTableMetadata(metaDataFactory, table, joinTable.getSelectTransform());
        }
    }

    /**
     * Columns are registered on the table before its transformation query is set. The same steps
     * serve both entity and join tables.
     */
    private void addTableMetadata(MetadataFactory metaDataFactory, Table table, TransformationMetadata selectTransform) {
        for( MetaViewColumn column : selectTransform.getSelect()) {
            addColumn(metaDataFactory, column, table);
        }
        table.setVirtual(true);
        if(entityCacheConfigurationMap != null) {
            // The lookup uses the exact table name passed to addTable. For example, a table
            // "Customer" is materialized only if the map has the key "Customer".
            EntityCacheConfiguration cacheConfiguration = entityCacheConfigurationMap.get(table.getName());
            if (cacheConfiguration != null) {
                // The configuration is stored on the transform before getSelectQuery runs, so
                // query generation receives the transform with its cache setting.
                selectTransform.setEntityCacheConfiguration(cacheConfiguration);
                table.setMaterialized(true);
            }
        }
        // The Teiid Query is stored as its SQL string form.
        table.setSelectTransformation(getSelectQuery(selectTransform).toString());
    }

    private void addColumn(MetadataFactory metaDataFactory, MetaViewColumn metaViewColumn, Table table) {

        metaDataFactory.addColumn(metaViewColumn.getName(), metaViewColumn.getRuntimeType(), table);

    }

    private Query getSelectQuery(TransformationMetadata selectTransform) {
        return queryGenerationService.generateQuery(selectTransform);
    }

}
