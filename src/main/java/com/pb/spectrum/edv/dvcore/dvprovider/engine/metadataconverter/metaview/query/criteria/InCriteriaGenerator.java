/*
 * Builds a Teiid set criteria, "col IN (a, b, c)", or "col NOT IN (...)" when negated, from a
 * basic comparison.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.BasicComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.ColumnExpressionGenerator;

import java.util.ArrayList;
import java.util.Collection;

import org.teiid.query.sql.lang.Criteria;
import org.teiid.query.sql.lang.SetCriteria;
import org.teiid.query.sql.symbol.Expression;

public class InCriteriaGenerator extends BasicCriteriaGenerator {
	ColumnExpressionGenerator columnExpressionGenerator;
	/**
	 * BasicCriteriaGenerator sets this to true for NOTIN; it stays false for IN.
	 */
	boolean isNegated = false;

	public InCriteriaGenerator(ColumnExpressionGenerator columnExpressionGenerator) {
		this.columnExpressionGenerator = columnExpressionGenerator;
	}

	public void setNegated(boolean isNegated) {
		this.isNegated = isNegated;
	}

	@Override
	public Criteria generateComparisonCriteria(ComparisonCriteria comparisonCriteria) {
		BasicComparisonCriteria basicComparisonCriteria = (BasicComparisonCriteria) comparisonCriteria;

		SetCriteria criteria = new SetCriteria();
		// The primary operand becomes the expression tested for membership.
		criteria.setExpression(columnExpressionGenerator.generateColumnExpression(basicComparisonCriteria
				.getPrimaryOperand()));
		criteria.setNegated(isNegated);

		// Each secondary operand becomes one value, in order, so operands [1, 2, 3] give "col IN
		// (1, 2, 3)"; an empty operand list gives an empty value set.
		Collection<Expression> values = new ArrayList<Expression>();
		for (MetaViewColumn item : basicComparisonCriteria.getSecondaryOperands()) {
			values.add(columnExpressionGenerator.generateColumnExpression(item));
		}

		criteria.setValues(values);
		return criteria;
	}
}
