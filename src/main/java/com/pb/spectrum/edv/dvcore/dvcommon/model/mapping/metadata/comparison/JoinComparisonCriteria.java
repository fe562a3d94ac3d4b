/*
 * One link of a join chain: the table being joined, how it is joined, and the criteria trees that
 * form its join condition. The left side comes from the JoinBasic that holds this link.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;

import java.util.List;

/**
 * One joined table of a join chain, how it is joined and on what conditions.
 */
public class JoinComparisonCriteria {

    /**
     * The four SQL join kinds a link can use.
     */
    public enum JoinTypes {
        INNER, LEFT_OUTER, RIGHT_OUTER, FULL_OUTER
    }

    private final JoinTypes joinType;
    private final BaseViewTableInfo rightTableInfo;
    /**
     * Each entry is a criteria tree, which can be basic, aggregate or negated.
     */
    private final List<ComparisonCriteria> comparisonCriteriaList;

    public JoinComparisonCriteria(JoinTypes joinType, BaseViewTableInfo rightTableInfo, List<ComparisonCriteria> comparisonCriteriaList) {
        this.joinType = joinType;
        this.rightTableInfo = rightTableInfo;
        this.comparisonCriteriaList = comparisonCriteriaList;
    }

    public JoinTypes getJoinType() {
        return joinType;
    }

    public BaseViewTableInfo getRightTableInfo() {
        return rightTableInfo;
    }

    public List<ComparisonCriteria> getComparisonCriteriaList() {
        return comparisonCriteriaList;
    }
}
