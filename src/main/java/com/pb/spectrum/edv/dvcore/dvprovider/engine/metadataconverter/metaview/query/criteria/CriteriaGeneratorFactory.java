/*
 * Keeps the generators that register themselves and hands each comparison to the first one, in
 * registration order, that accepts it.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;

import java.util.ArrayList;
import java.util.List;

import org.teiid.query.sql.lang.Criteria;

public class CriteriaGeneratorFactory {

	private List<CriteriaGenerator> criteriaGenerators;

	public CriteriaGeneratorFactory() {
		criteriaGenerators = new ArrayList<CriteriaGenerator>();

	}

	public void registerCriteriaGenerator(CriteriaGenerator criteriaGenerator) {
		this.criteriaGenerators.add(criteriaGenerator);
	}

	/**
	 * Returns null when the list is empty or no generator accepts the input. Only the first match
	 * runs, so a later generator that accepts the same type is never used.
	 */
	public Criteria generateComparisonCriteria(ComparisonCriteria comparisonCriteria) {
		Criteria criteria = null;
		for (CriteriaGenerator criteriaGenerator : criteriaGenerators) {
			if (criteriaGenerator.acceptsComparisonCriteria(comparisonCriteria)) {
				criteria = criteriaGenerator.generateComparisonCriteria(comparisonCriteria);
				break;
			}
		}
		return criteria;
	}

}
