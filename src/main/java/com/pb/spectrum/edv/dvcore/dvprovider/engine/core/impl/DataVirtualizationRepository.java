/*
 * Holds views by name and fills a model's MetadataFactory from the view whose name equals that
 * model's schema name when Teiid asks for metadata. Views must be added through addViews before
 * the models that need them load. A model with no matching view gets no tables from here. Physical
 * views are imported through the execution factory over a live source connection. Every other view
 * type goes to the converter, which must be set before such a model loads.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter.MetaDataConverter;
import com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter.MetaDataConverterException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.teiid.metadata.MetadataFactory;
import org.teiid.metadata.MetadataRepository;
import org.teiid.translator.ExecutionFactory;
import org.teiid.translator.TranslatorException;

/**
 * Loads each model's metadata from the view of the same name: a physical view imports its
 * source's tables, named without catalog and schema; a mapping view goes through the converter.
 */
public class DataVirtualizationRepository extends MetadataRepository<Object, Object> {

    private String repositoryName;

    private MetaDataConverter modelMappingMetaDataConverter;

    /**
     * Keyed by view name, so a later view with the same name replaces the earlier one. The
     * concurrent map lets views be added while other models read from it.
     */
    private Map<String, View> views = new ConcurrentHashMap<>();

    public String getRepositoryName() {
        return repositoryName;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    public void setModelMappingMetaDataConverter(MetaDataConverter modelMappingMetaDataConverter) {
        this.modelMappingMetaDataConverter = modelMappingMetaDataConverter;
    }

    public void addViews(View... newViews) {
        for (View view : newViews) {
            // ConcurrentHashMap takes no null keys, so a view whose getName() returns null fails
            // here with NullPointerException.
            views.put(view.getName(), view);
        }
    }

    @Override
    public void loadMetadata(MetadataFactory factory, ExecutionFactory<Object, Object> executionFactory, Object connectionFactory) throws TranslatorException {
        View view = views.get(factory.getSchema().getName());
        // No view for this schema: the method returns without error and leaves the factory as
        // Teiid built it.
        if (view == null) {
            return;
        }
        if (view.getType() == ModelType.Physical) {
            // The importer reads these model properties during getMetadata, so they have to be set
            // before that call.
            factory.getModelProperties().setProperty("importer.useFullSchemaName", "false");
            factory.getModelProperties().setProperty("importer.useCatalogName", "false");
            // A connection is opened only for physical views. The finally block closes it even
            // when the import throws.
            Object connection = executionFactory.getConnection(connectionFactory, null);
            try {
                executionFactory.getMetadata(factory, connection);
            } finally {
                executionFactory.closeConnection(connection, connectionFactory);
            }
        } else {
            try {
                modelMappingMetaDataConverter.loadMetaData(factory, view);
            } catch (MetaDataConverterException e) {
                // Converter failures are rethrown as the TranslatorException that loadMetadata
                // declares, with the original as cause.
                throw new TranslatorException(e);
            }
        }
    }
}
