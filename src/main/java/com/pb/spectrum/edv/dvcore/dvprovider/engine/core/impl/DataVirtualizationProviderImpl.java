/*
 * Provider entry point for the module. Server, deploy, transform and query calls go straight to
 * the adaptee, while connect and fetchPreviewResults first do their own work: connect builds the
 * JDBC URL and connection properties and maps failures to error codes, and fetchPreviewResults
 * builds the preview SQL. The adaptee must be set before any other method is called.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.VirtualDataStoreResults;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformOperation;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvprovider.DVProviderErrorCodes;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.api.DataVirtualizationProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.login.LoginException;

import org.teiid.client.security.LogonException;

/**
 * The module's provider: each method is handed to the adaptee.
 */
public class DataVirtualizationProviderImpl implements DataVirtualizationProvider {

    /**
     * Injected through the setter; every method below dereferences it.
     */
    private DataVirtualizationAdaptee dataVirtualizationAdaptee;

    public void setDataVirtualizationAdaptee(DataVirtualizationAdaptee dataVirtualizationAdaptee) {
        this.dataVirtualizationAdaptee = dataVirtualizationAdaptee;
    }

    @Override
    public void startDVServer() {
        dataVirtualizationAdaptee.startDVServer();
    }

    @Override
    public void stopDVServer() {
        dataVirtualizationAdaptee.stopDVServer();
    }

    @Override
    public void deployVirtualDataStore(String vdsName, ProductEventPayload productEventPayload) throws DataFederationEngineException {
        dataVirtualizationAdaptee.deployVDB(vdsName, productEventPayload, false);
    }

    @Override
    public void undeployVirtualDataStore(String vdsName) throws DataFederationEngineException {
        dataVirtualizationAdaptee.undeployVirtualDataStore(vdsName);
    }

    /**
     * Connects the user to the VDB that the VirtualDatabaseName property names; a refused user or
     * password gives SDF_ENG_COR_006, another refused property SDF_ENG_COR_005.
     */
    @Override
    public Connection connect(String user, Properties properties) throws DataFederationEngineException {
        // A missing property gives null, which is appended to the URL as the text "null".
        String vdbName = properties.getProperty("VirtualDatabaseName");
        Properties info = new Properties();
        // Works on a copy, so the caller's Properties is not changed; putAll copies only explicit
        // entries, not the caller's defaults.
        info.putAll(properties);
        // Set after the copy, so a user key in the properties is replaced by this argument.
        info.setProperty("user", user);
        try {
            return dataVirtualizationAdaptee.connect(DataVirtualizationAdaptee.teiidURL + vdbName, info);
        } catch (SQLException | LicenseException e) {
            // Used when no known exception turns up in the cause chain.
            DVProviderErrorCodes.Core code = DVProviderErrorCodes.Core.SDF_ENG_COR_002;
            // Walks from the thrown exception through its causes. For example, SQLException, then
            // LogonException, then LoginException: the first does not match, the second sets code
            // 005 and the walk goes on, and the third sets 006 and stops. So a LoginException
            // anywhere in the chain wins.
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof LoginException) {
                    code = DVProviderErrorCodes.Core.SDF_ENG_COR_006;
                    break;
                }
                if (cause instanceof LogonException) {
                    code = DVProviderErrorCodes.Core.SDF_ENG_COR_005;
                }
            }
            // Each code's detail is formatted with the VDB name; the original exception is kept as
            // the cause.
            throw new DataFederationEngineException(String.format(code.getDetail(), vdbName), e);
        }
    }

    /**
     * Previews the first entity table of the last mapping view given.
     */
    @Override
    public VirtualDataStoreResults fetchPreviewResults(String user, int rowsPerPage, Map<String, DataSourceInfo> dataSourceInfoMap,
            View... views) throws DataFederationEngineException {
        // Holds the last ModelMappingView in argument order, because the loop never stops early.
        // The views must include at least one mapping view, and its entity table list must not be
        // empty, or the next lines cannot run.
        ModelMappingView mappingView = null;
        for (View view : views) {
            if (view instanceof ModelMappingView) {
                mappingView = (ModelMappingView) view;
            }
        }
        MappingEntityTable entityTable = mappingView.getModelMapping().getEntityTables().get(0);
        // For example, view Sales, table Orders and 50 rows give SELECT * FROM "Sales"."Orders"
        // LIMIT 50. The quotes keep the names exactly as they are spelled.
        String sql = "SELECT * FROM \"" + mappingView.getName() + "\".\"" + entityTable.getName() + "\" LIMIT " + rowsPerPage;
        // All the views go to the adaptee with the data source map, not just the mapping view.
        return dataVirtualizationAdaptee.fetchPreviewResults(sql, dataSourceInfoMap, views);
    }

    @Override
    public List<String> listAllTransformCategories() throws DataFederationEngineException {
        // Transform metadata is loaded on each call; categories come back as a new list, in the
        // order they were added.
        return dataVirtualizationAdaptee.loadTransformMetadata().getCategories();
    }

    @Override
    public List<TransformOperation> findTransformationOperationByCategory(String category) throws DataFederationEngineException {
        // A category that was not added gives an empty, unmodifiable list.
        return dataVirtualizationAdaptee.loadTransformMetadata().getTransformsForCategory(category);
    }

    @Override
    public String createQuery(TransformationMetadata transformationMetadata, long vdsId) throws DataFederationEngineException {
        // The VDS id is passed through unchanged; the adaptee builds the query text.
        return dataVirtualizationAdaptee.createQuery(transformationMetadata, vdsId);
    }

    @Override
    public String getSpectrumTypeForRuntimeType(String type) {
        return dataVirtualizationAdaptee.getSpectrumTypeForRuntimeType(type);
    }
}
