/*
 * Stand-in for the platform's metadata factory extension interface.
 */
package com.pb.spectrum.api.metadata.connection.metadataconnection;

public interface MetaDataFactoryExtension {

    String getTranslatorName(String productName);

    String getTypeName(String type);
}
