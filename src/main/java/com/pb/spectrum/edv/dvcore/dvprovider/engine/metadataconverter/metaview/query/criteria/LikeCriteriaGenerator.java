/*
 * Builds a Teiid LIKE match criteria, with the primary operand as the matched value and the first
 * secondary operand as the pattern.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.BasicComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.ColumnExpressionGenerator;

import org.teiid.language.Like;
import org.teiid.query.sql.lang.Criteria;
import org.teiid.query.sql.lang.MatchCriteria;

public class LikeCriteriaGenerator extends BasicCriteriaGenerator {
	ColumnExpressionGenerator columnExpressionGenerator;

	public LikeCriteriaGenerator(ColumnExpressionGenerator columnExpressionGenerator) {
		this.columnExpressionGenerator = columnExpressionGenerator;
	}

	@Override
	public Criteria generateComparisonCriteria(ComparisonCriteria comparisonCriteria) {
		BasicComparisonCriteria basicComparisonCriteria = (BasicComparisonCriteria) comparisonCriteria;
		
		MatchCriteria criteria = new MatchCriteria();
		criteria.setLeftExpression(columnExpressionGenerator
				.generateColumnExpression(basicComparisonCriteria.getPrimaryOperand()));
		// Only secondary operand 0 is the pattern, e.g. operands ["A%"] give "col LIKE 'A%'";
		// further items are ignored.
		criteria.setRightExpression(columnExpressionGenerator
				.generateColumnExpression(basicComparisonCriteria.getSecondaryOperands().get(0)));
		// The mode is set to plain LIKE explicitly, so the pattern is matched by LIKE rules and
		// not by another match mode such as SIMILAR TO.
		criteria.setMode(Like.MatchMode.LIKE);

		return criteria;
	}
}
