/*
 * Declares the operations a data virtualization engine offers: starting and stopping the server,
 * deploying and undeploying virtual data stores by name, opening user connections, fetching paged
 * preview results, browsing transform operations by category, building query text from
 * transformation metadata, and mapping runtime type names to Spectrum type names.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.api;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.VirtualDataStoreResults;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformOperation;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface DataVirtualizationProvider {

    void startDVServer();

    void stopDVServer();

    void deployVirtualDataStore(String vdsName, ProductEventPayload productEventPayload) throws DataFederationEngineException;

    void undeployVirtualDataStore(String vdsName) throws DataFederationEngineException;

    /**
     * Only DataFederationEngineException is declared, so an implementation cannot let a checked
     * SQLException escape unwrapped.
     */
    Connection connect(String user,  Properties properties) throws DataFederationEngineException;

    /**
     * The views argument is varargs, so callers may pass any number of views, including none.
     */
    VirtualDataStoreResults fetchPreviewResults(String user, int rowsPerPage, Map<String,
            DataSourceInfo> dataSourceInfoMap, View... views) throws DataFederationEngineException;

    List<String> listAllTransformCategories() throws DataFederationEngineException;

    List<TransformOperation> findTransformationOperationByCategory(String category) throws DataFederationEngineException;

    String createQuery(TransformationMetadata transformationMetadata, long vdsId) throws DataFederationEngineException;

    String getSpectrumTypeForRuntimeType(String type);
}
