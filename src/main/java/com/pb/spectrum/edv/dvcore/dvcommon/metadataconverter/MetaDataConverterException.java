/*
 * Checked failure of a metadata conversion, carrying a message and its cause.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.metadataconverter;

public class MetaDataConverterException extends Exception {

    public MetaDataConverterException(String message, Throwable cause) {
        super(message, cause);
    }
}
