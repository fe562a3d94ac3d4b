/*
 * Operators a basic comparison can use, from equality to null checks.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

public enum ComparisonOperator {
    EQUALS, NOT_EQUALS, GREATER_THAN, GREATER_THAN_EQUALS, LESS_THAN, LESS_THAN_EQUALS,
    BETWEEN, LIKE, IN, NOTIN, ISNULL, ISNOTNULL
}
