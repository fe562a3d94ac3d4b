/*
 * Immutable join chain rooted at one left table. Each criteria entry adds one more table, with its
 * join type and conditions, to the tables joined so far.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;

import java.util.List;

/**
 * A join chain: the left table, then each joined table with its conditions.
 */
public class JoinBasic {

    private final BaseViewTableInfo leftTableInfo;
    /**
     * Entries add tables to the chain in list order.
     */
    private final List<JoinComparisonCriteria> joinComparisonCriteria;

    public JoinBasic(BaseViewTableInfo leftTableInfo, List<JoinComparisonCriteria> joinComparisonCriteria) {
        this.leftTableInfo = leftTableInfo;
        this.joinComparisonCriteria = joinComparisonCriteria;
    }

    public BaseViewTableInfo getLeftTableInfo() {
        return leftTableInfo;
    }

    public List<JoinComparisonCriteria> getJoinComparisonCriteria() {
        return joinComparisonCriteria;
    }
}
