/*
 * Turns a negated comparison from the mapping metadata into a Teiid NOT criteria. The inner
 * comparison is sent back through the shared factory, which picks whichever registered generator
 * accepts it, so nesting of any depth resolves recursively.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.NotComparisonCriteria;

import org.teiid.query.sql.lang.Criteria;
import org.teiid.query.sql.lang.NotCriteria;

public class NotCriteriaGenerator implements CriteriaGenerator {

    /**
     * Set through the setter before initialize runs; both registration and recursive generation
     * depend on it.
     */
    CriteriaGeneratorFactory criteriaGeneratorFactory;


    public void setCriteriaGeneratorFactory(CriteriaGeneratorFactory criteriaGeneratorFactory) {
        this.criteriaGeneratorFactory = criteriaGeneratorFactory;
    }

    /**
     * Makes this generator known to the factory's dispatch.
     */
    public void initialize() {
        criteriaGeneratorFactory.registerCriteriaGenerator(this);
    }

    @Override
    public boolean acceptsComparisonCriteria(ComparisonCriteria comparisonCriteria) {
        return comparisonCriteria instanceof NotComparisonCriteria;
    }

    @Override
    public Criteria generateComparisonCriteria(ComparisonCriteria comparisonCriteria) {
        NotCriteria notCriteria = new NotCriteria();
        // The cast holds only for inputs that acceptsComparisonCriteria approved.
        NotComparisonCriteria notComparisonCriteria = (NotComparisonCriteria) comparisonCriteria;
        Criteria teiidCriteria = criteriaGeneratorFactory.generateComparisonCriteria(notComparisonCriteria.getComparisonCriteria());
        notCriteria.setCriteria(teiidCriteria);
        return notCriteria;
    }
}
