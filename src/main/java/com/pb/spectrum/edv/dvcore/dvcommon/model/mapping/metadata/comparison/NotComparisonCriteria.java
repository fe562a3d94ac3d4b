/*
 * Negates one wrapped criteria, which can be basic, aggregate or another negation, so NOT nodes
 * can nest.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

public class NotComparisonCriteria implements ComparisonCriteria {

    private final ComparisonCriteria comparisonCriteria;

    public NotComparisonCriteria(ComparisonCriteria comparisonCriteria) {
        this.comparisonCriteria = comparisonCriteria;
    }

    public ComparisonCriteria getComparisonCriteria() {
        return comparisonCriteria;
    }
}
