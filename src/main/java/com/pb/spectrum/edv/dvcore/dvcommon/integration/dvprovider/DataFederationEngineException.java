/*
 * Checked engine failure; callers here pass an error code name or detail as the message.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider;

public class DataFederationEngineException extends Exception {

    public DataFederationEngineException(String message, Throwable cause) {
        super(message, cause);
    }
}
