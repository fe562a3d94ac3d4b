/*
 * Stand-in for the platform's view model types.
 */
package com.pb.spectrum.metadata.integration.api.model;

public enum ModelType {
    Physical, Mapping
}
