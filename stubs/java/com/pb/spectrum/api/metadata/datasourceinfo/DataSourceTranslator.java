/*
 * Stand-in for the platform's interface of a data source that names its own translator.
 */
package com.pb.spectrum.api.metadata.datasourceinfo;

public interface DataSourceTranslator {

    String getDataSourceTranslatorName();
}
