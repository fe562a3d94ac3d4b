/*
 * Builds a Teiid BETWEEN criteria from a basic comparison, testing the primary operand against a
 * lower and an upper bound.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.BasicComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.ColumnExpressionGenerator;

import org.teiid.query.sql.lang.BetweenCriteria;
import org.teiid.query.sql.lang.Criteria;

public class BetweenCriteriaGenerator extends BasicCriteriaGenerator {
	/**
	 * Set by the constructor; generateComparisonCriteria uses this field, not the inherited one.
	 */
	ColumnExpressionGenerator columnExpressionGenerator;

	public BetweenCriteriaGenerator(ColumnExpressionGenerator columnExpressionGenerator) {
		this.columnExpressionGenerator = columnExpressionGenerator;
	}

	@Override
	public Criteria generateComparisonCriteria(ComparisonCriteria comparisonCriteria) {
		BasicComparisonCriteria basicComparisonCriteria = (BasicComparisonCriteria) comparisonCriteria;
		BetweenCriteria criteria = new BetweenCriteria();
		// The secondary operands must hold at least two items: index 0 is the lower bound and
		// index 1 the upper, so operands [10, 20] yield "col BETWEEN 10 AND 20". Any further items
		// are ignored.
		criteria.setLowerExpression(columnExpressionGenerator
				.generateColumnExpression(basicComparisonCriteria.getSecondaryOperands().get(0)));
		criteria.setUpperExpression(columnExpressionGenerator
				.generateColumnExpression(basicComparisonCriteria.getSecondaryOperands().get(1)));
		criteria.setExpression(
				columnExpressionGenerator.generateColumnExpression(basicComparisonCriteria.getPrimaryOperand()));

		return criteria;
	}

}
