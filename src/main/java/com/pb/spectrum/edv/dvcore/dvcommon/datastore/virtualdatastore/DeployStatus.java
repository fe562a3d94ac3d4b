/*
 * Two deployment states: still in progress, or deployed.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

public enum DeployStatus {
    InProgress, Deployed
}
