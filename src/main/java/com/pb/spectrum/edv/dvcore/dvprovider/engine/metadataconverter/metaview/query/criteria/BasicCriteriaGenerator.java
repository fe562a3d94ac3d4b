/*
 * Converts a basic comparison, one primary operand against secondary operands, into a Teiid
 * criteria by choosing a specialised generator for its operator. The instance registered with the
 * factory only dispatches: on each call it builds a new BETWEEN, IS NULL, LIKE, IN or compare
 * generator, hands over its column expression generator, and lets that generator build the
 * criteria. Negated operators reuse the positive generator with its negation flag set.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.BasicComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonOperator;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.ColumnExpressionGenerator;

import org.teiid.query.sql.lang.Criteria;

public class BasicCriteriaGenerator implements CriteriaGenerator {
	protected CriteriaGeneratorFactory criteriaGeneratorFactory;
	protected ColumnExpressionGenerator columnExpressionGenerator;

	public void setCriteriaGeneratorFactory(CriteriaGeneratorFactory criteriaGeneratorFactory) {
		this.criteriaGeneratorFactory = criteriaGeneratorFactory;
	}

	public void setColumnExpressionGenerator(ColumnExpressionGenerator columnExpressionGenerator) {
		this.columnExpressionGenerator = columnExpressionGenerator;
	}

	/**
	 * Needs the factory set first; registration lets the factory send every
	 * BasicComparisonCriteria here.
	 */
	public void initialize() {
		criteriaGeneratorFactory.registerCriteriaGenerator(this);
	}

	@Override
	public boolean acceptsComparisonCriteria(ComparisonCriteria comparisonCriteria) {
		return comparisonCriteria instanceof BasicComparisonCriteria;
	}

	/**
	 * Each subclass overrides this method, so only the registered dispatcher takes this path.
	 */
	@Override
	public Criteria generateComparisonCriteria(ComparisonCriteria comparisonCriteria) {
		BasicComparisonCriteria basicComparisonCriteria = (BasicComparisonCriteria) comparisonCriteria;
		ComparisonOperator comparisonOperator = basicComparisonCriteria.getComparisonOperator();

		CriteriaGenerator criteriaGenerator = getCriteriaGenerator(comparisonOperator);
		Criteria criteria = criteriaGenerator.generateComparisonCriteria(basicComparisonCriteria);
		return criteria;
	}

	/**
	 * A fresh generator per call keeps a negation flag from carrying over between comparisons; an
	 * operator not listed returns null.
	 */
	private CriteriaGenerator getCriteriaGenerator(ComparisonOperator comparisonOperator) {
		CriteriaGenerator criteriaGenerator = null;
		switch (comparisonOperator) {
		case BETWEEN:
			criteriaGenerator = new BetweenCriteriaGenerator(columnExpressionGenerator);
			break;
		case ISNULL:
			criteriaGenerator = new IsNullCriteriaGenerator(columnExpressionGenerator);
			break;
		case ISNOTNULL:
			criteriaGenerator = new IsNullCriteriaGenerator(columnExpressionGenerator);
			((IsNullCriteriaGenerator) criteriaGenerator).setNegated(true);
			break;
		case LIKE:
			criteriaGenerator = new LikeCriteriaGenerator(columnExpressionGenerator);
			break;
		case IN:
			criteriaGenerator = new InCriteriaGenerator(columnExpressionGenerator);
			break;
		case NOTIN:
			criteriaGenerator = new InCriteriaGenerator(columnExpressionGenerator);
			((InCriteriaGenerator) criteriaGenerator).setNegated(true);
			break;
		// All six compare operators share one generator, which reads the operator itself from the
		// criteria.
		case EQUALS:
			criteriaGenerator = new CompareCriteriaGenerator(columnExpressionGenerator);
			break;
		case GREATER_THAN:
			criteriaGenerator = new CompareCriteriaGenerator(columnExpressionGenerator);
			break;
		case GREATER_THAN_EQUALS:
			criteriaGenerator = new CompareCriteriaGenerator(columnExpressionGenerator);
			break;
		case LESS_THAN:
			criteriaGenerator = new CompareCriteriaGenerator(columnExpressionGenerator);
			break;
		case LESS_THAN_EQUALS:
			criteriaGenerator = new CompareCriteriaGenerator(columnExpressionGenerator);
			break;
		case NOT_EQUALS:
			criteriaGenerator = new CompareCriteriaGenerator(columnExpressionGenerator);
			break;
		}
		return criteriaGenerator;

	}

}
