/*
 * A column built by applying a named transform operation to operand columns. It has no expression
 * of its own, so it is described by the operation name, the parameters that operation expects and
 * the operand bound to each of them.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformParam;

import java.util.List;
import java.util.Map;

/**
 * A transform operation applied to operands given by the names of its input parameters.
 */
public class TransformedMetaViewColumn extends MetaViewColumn {

    private final String operationName;
    private final List<TransformParam> expectedInputParams;
    /**
     * Each value is itself a MetaViewColumn, so an operand can be another transformed column and
     * transforms can nest.
     */
    private final Map<String, MetaViewColumn> operands;

    public TransformedMetaViewColumn(String name, String runtimeType, String operationName,
                                     List<TransformParam> expectedInputParams, Map<String, MetaViewColumn> operands) {
        // A null expression is passed, so getColumnExpression returns null for this column.
        super(name, runtimeType, null);
        this.operationName = operationName;
        this.expectedInputParams = expectedInputParams;
        this.operands = operands;
    }

    public String getOperationName() {
        return operationName;
    }

    public List<TransformParam> getExpectedInputParams() {
        return expectedInputParams;
    }

    public Map<String, MetaViewColumn> getOperands() {
        return operands;
    }
}
