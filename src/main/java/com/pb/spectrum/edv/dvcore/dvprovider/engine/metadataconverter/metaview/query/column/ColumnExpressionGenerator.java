/*
 * Recursively turns a meta-view column model into a Teiid expression, choosing the form by the
 * column's concrete subtype. Simple columns become element references and constants become
 * constants. Renamed columns wrap their inner column in an alias, and transformed columns become a
 * function call whose arguments are generated recursively.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.ConstantMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.RenamedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.SimpleMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.TransformedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformParam;

import java.util.List;
import java.util.Map;

import org.teiid.query.sql.symbol.AliasSymbol;
import org.teiid.query.sql.symbol.Constant;
import org.teiid.query.sql.symbol.ElementSymbol;
import org.teiid.query.sql.symbol.Expression;
import org.teiid.query.sql.symbol.Function;

public class ColumnExpressionGenerator {
	private static final String DOUBLE_QUOTES = "\"";
	
	public Expression generateColumnExpression(MetaViewColumn metaViewColumn){
		// An unrecognised subtype, or a null column, matches no branch and yields null.
		Expression expression = null;
		if (metaViewColumn instanceof SimpleMetaViewColumn) {
			expression = new ElementSymbol(metaViewColumn.getColumnExpression());
		} else if (metaViewColumn instanceof RenamedMetaViewColumn) {
			RenamedMetaViewColumn renamedMetaviewColumn = (RenamedMetaViewColumn)metaViewColumn;
			// The new name is wrapped in double quotes so the alias is a quoted identifier: total
			// becomes "total".
			String qualifiedName = DOUBLE_QUOTES + renamedMetaviewColumn.getName() + DOUBLE_QUOTES;
			expression = new AliasSymbol(qualifiedName, generateColumnExpression(renamedMetaviewColumn.getMetaviewColumn()));
		} else if (metaViewColumn instanceof ConstantMetaViewColumn) {
			// The constant is built from the column's expression string.
			expression = new Constant(metaViewColumn.getColumnExpression());
		} else if (metaViewColumn instanceof TransformedMetaViewColumn) {
			TransformedMetaViewColumn transformedColumn = (TransformedMetaViewColumn)metaViewColumn;
			List<TransformParam> expectedInputParams = transformedColumn.getExpectedInputParams();
			Map<String, MetaViewColumn> operands = transformedColumn.getOperands();
			// The argument count comes from the expected parameters, not the operand map, so
			// operands with no matching parameter name are ignored.
			Expression[] operandExpressions = new Expression[expectedInputParams.size()];
			// operands are ordered by the transform's expected parameters
			for(int i = 0; i < expectedInputParams.size(); i++) {
				String expectedOperandName = expectedInputParams.get(i).getName();
				// A parameter name with no operand gives null, and the recursive call then returns
				// a null argument.
				MetaViewColumn operand = operands.get(expectedOperandName);
				operandExpressions[i] = generateColumnExpression(operand);
			}
			expression = new Function(transformedColumn.getOperationName(), operandExpressions);
		}
		return expression;
	}

	
}
