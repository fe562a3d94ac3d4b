/*
 * Operator that combines the children of an aggregate criteria.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

public enum JoinOperator {
    AND, OR
}
