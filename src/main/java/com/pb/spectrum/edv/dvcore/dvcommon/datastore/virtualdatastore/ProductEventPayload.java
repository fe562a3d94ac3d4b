package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

/**
 * What the platform hands over to deploy a virtual data store.
 */
public interface ProductEventPayload {
}
