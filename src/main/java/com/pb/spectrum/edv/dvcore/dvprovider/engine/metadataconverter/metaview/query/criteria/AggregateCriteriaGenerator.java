/*
 * Turns an aggregate comparison, a list of child comparisons joined by AND or OR, into one Teiid
 * compound criteria. Each child goes back through the shared factory, so nested aggregates and
 * basic comparisons alike are converted recursively.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.AggregateComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinOperator;

import java.util.ArrayList;
import java.util.List;

import org.teiid.query.sql.lang.CompoundCriteria;
import org.teiid.query.sql.lang.Criteria;

public class AggregateCriteriaGenerator implements CriteriaGenerator {
	CriteriaGeneratorFactory criteriaGeneratorFactory;

	public void setCriteriaGeneratorFactory(CriteriaGeneratorFactory criteriaGeneratorFactory) {
		this.criteriaGeneratorFactory = criteriaGeneratorFactory;
	}

	/**
	 * Must run after the factory is set; it adds this generator to the factory's list so that
	 * aggregate criteria are routed here.
	 */
	public void initialize() {
		criteriaGeneratorFactory.registerCriteriaGenerator(this);
	}

	@Override
	public boolean acceptsComparisonCriteria(ComparisonCriteria comparisonCriteria) {
		return comparisonCriteria instanceof AggregateComparisonCriteria;
	}

	@Override
	public Criteria generateComparisonCriteria(ComparisonCriteria comparisonCriteria) {
		AggregateComparisonCriteria aggregateComparisonCriteria = (AggregateComparisonCriteria) comparisonCriteria;
		CompoundCriteria compoundCriteria = new CompoundCriteria();
		List<Criteria> criteriaList = new ArrayList<Criteria>();
		// Child order is kept; a child that no registered generator accepts adds a null entry,
		// because the factory returns null in that case.
		for (ComparisonCriteria criteria : aggregateComparisonCriteria.getComparisonCriteriaList()) {
			criteriaList.add(criteriaGeneratorFactory.generateComparisonCriteria(criteria));
		}
		compoundCriteria.setCriteria(criteriaList);
		compoundCriteria.setOperator(convertLogicalOperator(aggregateComparisonCriteria.getJoinOperator()));
		return compoundCriteria;
	}

	/**
	 * Maps the model join operator to Teiid's CompoundCriteria constant; any other value leaves
	 * the -1 default.
	 */
	private int convertLogicalOperator(JoinOperator joinOperator) {
		int operator = -1;

		switch (joinOperator) {
		case AND:
			operator = CompoundCriteria.AND;
			break;
		case OR:
			operator = CompoundCriteria.OR;
			break;
		}
		return operator;

	}

}
