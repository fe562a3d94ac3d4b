/*
 * Stand-in for the platform's resource connection exception.
 */
package com.pb.spectrum.api.metadata.connection;

public class ResourceConnectionException extends Exception {

    public ResourceConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
