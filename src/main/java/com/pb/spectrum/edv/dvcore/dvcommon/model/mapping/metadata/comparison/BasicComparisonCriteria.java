/*
 * One leaf comparison of a criteria tree: an operator, the primary column and the columns it is
 * compared with. Operands are MetaViewColumns, so a side can be a source column, a constant, a
 * renamed column or a transform.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;

import java.util.List;

/**
 * The primary operand compared by the operator with the secondary operands.
 */
public class BasicComparisonCriteria implements ComparisonCriteria {

    private final ComparisonOperator comparisonOperator;
    private final MetaViewColumn primaryOperand;
    /**
     * A list, so one node can serve operators that compare against more than one value, such as
     * BETWEEN or IN, as well as operators like ISNULL that need none.
     */
    private final List<MetaViewColumn> secondaryOperands;

    public BasicComparisonCriteria(ComparisonOperator comparisonOperator, MetaViewColumn primaryOperand, List<MetaViewColumn> secondaryOperands) {
        this.comparisonOperator = comparisonOperator;
        this.primaryOperand = primaryOperand;
        this.secondaryOperands = secondaryOperands;
    }

    public ComparisonOperator getComparisonOperator() {
        return comparisonOperator;
    }

    public MetaViewColumn getPrimaryOperand() {
        return primaryOperand;
    }

    public List<MetaViewColumn> getSecondaryOperands() {
        return secondaryOperands;
    }
}
