/*
 * Builds a Teiid IS NULL criteria on the primary operand, or IS NOT NULL when the negation flag is
 * set; the secondary operands are not read.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.BasicComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.ColumnExpressionGenerator;

import org.teiid.query.sql.lang.Criteria;
import org.teiid.query.sql.lang.IsNullCriteria;

public class IsNullCriteriaGenerator extends BasicCriteriaGenerator {
	ColumnExpressionGenerator columnExpressionGenerator;
	/**
	 * Stays false for ISNULL; BasicCriteriaGenerator sets it to true for ISNOTNULL before
	 * generating.
	 */
	boolean isNegated = false;

	public void setNegated(boolean isNegated) {
		this.isNegated = isNegated;
	}

	public IsNullCriteriaGenerator(ColumnExpressionGenerator columnExpressionGenerator) {
		this.columnExpressionGenerator = columnExpressionGenerator;
	}

	@Override
	public Criteria generateComparisonCriteria(ComparisonCriteria comparisonCriteria) {
		BasicComparisonCriteria basicComparisonCriteria = (BasicComparisonCriteria) comparisonCriteria;

		IsNullCriteria criteria = new IsNullCriteria();

		// The flag is read at generation time, so setNegated must be called before this method.
		criteria.setNegated(isNegated);
		criteria.setExpression(columnExpressionGenerator
				.generateColumnExpression(basicComparisonCriteria.getPrimaryOperand()));

		return criteria;
	}

}
