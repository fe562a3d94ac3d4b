/*
 * Contract for turning one kind of model comparison into Teiid criteria: acceptsComparisonCriteria
 * tells the factory whether to route input here, and generateComparisonCriteria builds the
 * criteria.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;

import org.teiid.query.sql.lang.Criteria;

public interface CriteriaGenerator {

	public boolean acceptsComparisonCriteria(ComparisonCriteria comparisonCriteria);

	public Criteria generateComparisonCriteria(ComparisonCriteria comparisonCriteria);

}
