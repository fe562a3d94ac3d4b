/*
 * One node of a criteria tree that combines its child criteria with a single AND or OR. A child
 * can be basic, negated or another aggregate, so mixed AND and OR logic nests as a tree.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import java.util.List;

/**
 * Criteria joined by AND or OR.
 */
public class AggregateComparisonCriteria implements ComparisonCriteria {

    private final JoinOperator joinOperator;
    /**
     * Children in list order; a single operator covers all of them.
     */
    private final List<ComparisonCriteria> comparisonCriteriaList;

    public AggregateComparisonCriteria(JoinOperator joinOperator, List<ComparisonCriteria> comparisonCriteriaList) {
        this.joinOperator = joinOperator;
        this.comparisonCriteriaList = comparisonCriteriaList;
    }

    public JoinOperator getJoinOperator() {
        return joinOperator;
    }

    public List<ComparisonCriteria> getComparisonCriteriaList() {
        return comparisonCriteriaList;
    }
}
