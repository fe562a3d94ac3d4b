/*
 * Builds a Teiid Query from a TransformationMetadata: columns become the SELECT list through
 * ColumnExpressionGenerator, and the join chain plus any remaining tables become the FROM clause.
 * The WHERE condition and each join condition go through the CriteriaGeneratorFactory, and an
 * optional cache configuration becomes a cache hint. Both collaborators are injected through
 * setters and called from generateQuery, so they must be set before it runs. Join types are
 * translated through the per-instance joinTypesMaps.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.column.ColumnExpressionGenerator;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.metaview.query.criteria.CriteriaGeneratorFactory;
import com.pb.spectrum.metadata.integration.api.model.cache.EntityCacheConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.teiid.query.sql.lang.CacheHint;
import org.teiid.query.sql.lang.Criteria;
import org.teiid.query.sql.lang.From;
import org.teiid.query.sql.lang.FromClause;
import org.teiid.query.sql.lang.JoinPredicate;
import org.teiid.query.sql.lang.JoinType;
import org.teiid.query.sql.lang.Query;
import org.teiid.query.sql.lang.Select;
import org.teiid.query.sql.lang.UnaryFromClause;
import org.teiid.query.sql.symbol.Expression;
import org.teiid.query.sql.symbol.GroupSymbol;

public class QueryGenerationService {

	CriteriaGeneratorFactory criteriaGeneratorFactory;
	ColumnExpressionGenerator columnExpressionGenerator;

	public void setCriteriaGeneratorFactory(CriteriaGeneratorFactory criteriaGeneratorFactory) {
		this.criteriaGeneratorFactory = criteriaGeneratorFactory;
	}

	public void setColumnExpressionGenerator(ColumnExpressionGenerator columnExpressionGenerator) {
		this.columnExpressionGenerator = columnExpressionGenerator;
	}

	public Query generateQuery(TransformationMetadata transformationMetadata) {
		Query query = new Query();
		query.setSelect(getSelect(transformationMetadata.getSelect()));
		query.setFrom(getFromClause(transformationMetadata.getFrom(), transformationMetadata.getJoin()));
		// The WHERE clause is converted by the same factory call used for join conditions.
		query.setCriteria(convertJoinCriteria(transformationMetadata.getWhere()));

		// A cache hint is attached only when a cache configuration is present; otherwise the query
		// has none.
		if (transformationMetadata.getEntityCacheConfiguration()!=null) {
			query.setCacheHint(getCacheHint(transformationMetadata.getEntityCacheConfiguration()));
		}

		return query;
	}

	private Select getSelect(List<MetaViewColumn> selectColumns) {
		Select select = new Select();
		for (MetaViewColumn metaViewColumn : selectColumns) {
			select.addSymbol(convertMetaViewColumn(metaViewColumn));
		}
		return select;
	}

	/**
	 * Tables already placed in the join chain are tracked by base view and table name so they are
	 * not added again as plain groups.
	 */
	private From getFromClause(List<BaseViewTableInfo> fromTables,JoinBasic join) {
		From from = new From();
		HashSet<String> fromTablesSet = new HashSet<>();
		// Without a join, the FROM clause holds only the plain groups added by the loop below.
		if(join != null){
			// Group names are "baseView.table", and the dedup set holds the same names.
			FromClause leftClause = new UnaryFromClause(new GroupSymbol(join.getLeftTableInfo().getBaseViewName()+"."+join.getLeftTableInfo().getTableName()));
			fromTablesSet.add(join.getLeftTableInfo().getBaseViewName()+"."+join.getLeftTableInfo().getTableName());
			JoinPredicate joinPredicate = null;
			// each join wraps the previous clause as its left side
			for(JoinComparisonCriteria joinCriteriaRightEnd : join.getJoinComparisonCriteria()){
				joinPredicate = new JoinPredicate();
				joinPredicate.setLeftClause(leftClause);
				// A join type missing from joinTypesMaps gives null here.
				joinPredicate.setJoinType(joinTypesMaps.get(joinCriteriaRightEnd.getJoinType()));
				joinPredicate.setRightClause(new UnaryFromClause(new GroupSymbol(joinCriteriaRightEnd.getRightTableInfo().getBaseViewName()+"."+joinCriteriaRightEnd.getRightTableInfo().getTableName())));
				fromTablesSet.add(joinCriteriaRightEnd.getRightTableInfo().getBaseViewName()+"."+joinCriteriaRightEnd.getRightTableInfo().getTableName());

				List<Criteria> joinCriteriaList = new ArrayList<>();
				for (ComparisonCriteria comparisonCriteria: joinCriteriaRightEnd.getComparisonCriteriaList()){
					joinCriteriaList.add(convertJoinCriteria(comparisonCriteria));
				}
				// All comparison criteria for one right-hand table become that join's condition
				// list, each converted separately.
				joinPredicate.setJoinCriteria(joinCriteriaList);
				leftClause = joinPredicate;
			}
			// Only the outermost predicate is added, because the earlier joins sit nested inside
			// it as left clauses.
			from.addClause(joinPredicate);
		}
		// Tables not already in the join chain become separate groups beside it. Example: from
		// [v.A, v.D] with join v.A to v.B gives (v.A JOIN v.B) plus group v.D.
		for(BaseViewTableInfo tableInfo : fromTables){
			if (!fromTablesSet.contains(tableInfo.getBaseViewName()+"."+tableInfo.getTableName()))
				from.addGroup(new GroupSymbol(tableInfo.getBaseViewName()+"."+tableInfo.getTableName()));
		}
		return from;
	}

	private CacheHint getCacheHint(EntityCacheConfiguration cacheSettings) {
		CacheHint hint = new CacheHint();
		hint.setScope(cacheSettings.getScope());
		// The configured ttl is treated as minutes, so 5 becomes 300000 milliseconds; the long
		// literal keeps the product in long arithmetic.
		hint.setTtl(cacheSettings.getTtl()*60000L);
		hint.setPrefersMemory(cacheSettings.isPrefersMemory());
		return hint;
	}

	private Criteria convertJoinCriteria(ComparisonCriteria whereClause) {
		return criteriaGeneratorFactory.generateComparisonCriteria(whereClause);
	}

	private Expression convertMetaViewColumn(MetaViewColumn metaViewColumn) {
		return columnExpressionGenerator.generateColumnExpression(metaViewColumn);
	}

	/**
	 * Anonymous HashMap subclass filled by an instance initializer, so each service instance has
	 * its own copy; it declares serialVersionUID because HashMap is serializable.
	 */
	HashMap<JoinComparisonCriteria.JoinTypes, JoinType> joinTypesMaps = new HashMap<JoinComparisonCriteria.JoinTypes, JoinType>() {
		private static final long serialVersionUID = 1L;

		{
			put(JoinComparisonCriteria.JoinTypes.INNER, JoinType.JOIN_INNER);
			put(JoinComparisonCriteria.JoinTypes.LEFT_OUTER, JoinType.JOIN_LEFT_OUTER);
			put(JoinComparisonCriteria.JoinTypes.RIGHT_OUTER, JoinType.JOIN_RIGHT_OUTER);
			put(JoinComparisonCriteria.JoinTypes.FULL_OUTER, JoinType.JOIN_FULL_OUTER);
		}
	};

}
