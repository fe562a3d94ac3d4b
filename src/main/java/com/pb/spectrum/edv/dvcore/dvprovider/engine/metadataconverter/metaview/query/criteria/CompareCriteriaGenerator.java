/*
 * Builds a Teiid compare criteria, such as "col > 5", for the six binary comparison operators,
 * with the primary operand on the left and the first secondary operand on the right.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.BasicComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonOperator;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.ColumnExpressionGenerator;

import org.teiid.query.sql.lang.CompareCriteria;
import org.teiid.query.sql.lang.Criteria;

public class CompareCriteriaGenerator extends BasicCriteriaGenerator {

	/**
	 * Set by the constructor; generateComparisonCriteria uses this field, not the inherited one.
	 */
	ColumnExpressionGenerator columnExpressionGenerator;

	public CompareCriteriaGenerator(ColumnExpressionGenerator columnExpressionGenerator) {
		this.columnExpressionGenerator = columnExpressionGenerator;
	}

	@Override
	public Criteria generateComparisonCriteria(ComparisonCriteria comparisonCriteria) {
		BasicComparisonCriteria basicComparisonCriteria = (BasicComparisonCriteria) comparisonCriteria;

		CompareCriteria criteria = new CompareCriteria();
		criteria.setLeftExpression(columnExpressionGenerator
				.generateColumnExpression(basicComparisonCriteria.getPrimaryOperand()));
		// Only the first secondary operand is used; further items are ignored.
		criteria.setRightExpression(columnExpressionGenerator
				.generateColumnExpression(basicComparisonCriteria.getSecondaryOperands().get(0)));
		criteria.setOperator(convertComparisonOperator(basicComparisonCriteria
				.getComparisonOperator()));

		return criteria;
	}

	/**
	 * Translates the model operator to the matching CompareCriteria constant, e.g.
	 * GREATER_THAN_EQUALS gives GE. Operators outside the six, such as LIKE, leave -1, and
	 * BasicCriteriaGenerator routes only the six here.
	 */
	private int convertComparisonOperator(ComparisonOperator comparisonOperator) {
		int operator = -1;

		switch (comparisonOperator) {
		case EQUALS:
			operator = CompareCriteria.EQ;
			break;
		case GREATER_THAN:
			operator = CompareCriteria.GT;
			break;
		case GREATER_THAN_EQUALS:
			operator = CompareCriteria.GE;
			break;
		case LESS_THAN:
			operator = CompareCriteria.LT;
			break;
		case LESS_THAN_EQUALS:
			operator = CompareCriteria.LE;
			break;
		case NOT_EQUALS:
			operator = CompareCriteria.NE;
			break;
		}

		return operator;

	}

}
