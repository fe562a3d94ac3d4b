/*
 * Contract for loading one view's metadata into a Teiid MetadataFactory, with failures reported as
 * a checked exception.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter;

import com.pb.spectrum.edv.dvcore.dvcommon.view.View;

import org.teiid.metadata.MetadataFactory;

public interface MetaDataConverter {

    void loadMetaData(MetadataFactory metaDataFactory, View view) throws MetaDataConverterException;
}
