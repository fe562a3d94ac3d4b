/*
 * Tests how the provider turns TransformationMetadata into Teiid SQL, lists transform functions by
 * category and maps runtime types to platform types. Each criteria case is built on the one column
 * v.T.ID, wrapped in a one-table query with no join and limit 0, and then compared on the text
 * after " WHERE ". The remaining tests cover a full mapping-view select with and without a limit,
 * left-deep join nesting together with a cache hint, and the type mapping.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.ConstantMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.AggregateComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.BasicComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonOperator;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinOperator;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.NotComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformOperation;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.api.DataVirtualizationProvider;
import com.pb.spectrum.metadata.integration.api.model.cache.EntityCacheConfiguration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class QueryTest {

    /**
     * This column is the left operand of every criterion that basic builds.
     */
    private static final MetaViewColumn ID = EngineFixture.column("v.T.ID");

    private static ConstantMetaViewColumn constant(String value) {
        // In the expected SQL only the value appears, quoted as a string literal: constant("1")
        // renders as '1'.
        return new ConstantMetaViewColumn("c", "string", value);
    }

    private static BasicComparisonCriteria basic(ComparisonOperator operator, MetaViewColumn... secondaries) {
        return new BasicComparisonCriteria(operator, ID, Arrays.asList(secondaries));
    }

    /**
     * Limit 0 adds no LIMIT clause. Adding 7, the length of " WHERE ", leaves only the condition,
     * so "... FROM v.T WHERE v.T.ID IS NULL" gives "v.T.ID IS NULL".
     */
    private static String where(ComparisonCriteria criteria) throws Exception {
        TransformationMetadata metadata = new TransformationMetadata(Collections.singletonList(ID),
                Collections.singletonList(new BaseViewTableInfo("v", "T")), null, criteria);
        String query = EngineFixture.provider().createQuery(metadata, 0);
        return query.substring(query.indexOf(" WHERE ") + 7);
    }

    @Test
    public void transformCatalogueListsTeiidFunctionsByCategory() throws Exception {
        DataVirtualizationProvider provider = EngineFixture.provider();
        List<String> categories = provider.listAllTransformCategories();
        assertTrue(categories.containsAll(Arrays.asList("Conversion", "String", "Numeric")));
        // convert must not be offered among the Conversion operations.
        assertTrue(provider.findTransformationOperationByCategory("Conversion").stream().noneMatch(o -> o.getName().equals("convert")));
        // The filter on the first parameter's type picks the integer form of "*" from the Numeric
        // category; its display name spells the operator as MULTIPLY with typed parameter names.
        TransformOperation multiply = provider.findTransformationOperationByCategory("Numeric").stream()
                .filter(o -> o.getName().equals("*") && o.getInParams().get(0).getType().equals("integer")).findFirst().get();
        assertEquals("MULTIPLY(integer op1, integer op2)", multiply.getDisplayName());
        assertEquals(2, multiply.getInParams().size());
        // An unknown category gives an empty list rather than null or an exception.
        assertEquals(Collections.emptyList(), provider.findTransformationOperationByCategory("NoSuchCategory"));
    }

    @Test
    public void createQueryBuildsTheSelectAndALimitOnlyWhenPositive() throws Exception {
        // The select transform comes from the first entity table of the fixture's "mart" mapping
        // view.
        TransformationMetadata metadata = EngineFixture.modelPayload().getViews().stream()
                .filter(view -> view.getName().equals("mart")).findFirst()
                .map(view -> ((com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingView) view).getModelMapping()
                        .getEntityTables().get(0).getSelectTransform()).get();
        String query = EngineFixture.provider().createQuery(metadata, 0);
        // The alias comes out as a quoted identifier with its inner double quotes doubled. The
        // constant h2 and the comparison value 10 are both rendered as quoted string literals.
        assertEquals("SELECT salesView.ORDERS.ID, crmView.CUSTOMERS.NAME AS \"\"\"customer\"\"\", ucase(crmView.CUSTOMERS.CITY), 'h2'"
                + " FROM salesView.ORDERS INNER JOIN crmView.CUSTOMERS ON salesView.ORDERS.CUSTOMER_ID = crmView.CUSTOMERS.ID"
                + " WHERE salesView.ORDERS.AMOUNT > '10'", query);
        // A positive limit only appends " LIMIT n" to the same query; limit 0 adds nothing.
        assertEquals(query + " LIMIT 5", EngineFixture.provider().createQuery(metadata, 5));
    }

    @Test
    public void criteriaOfEveryKind() throws Exception {
        assertEquals("v.T.ID <> '1'", where(basic(ComparisonOperator.NOT_EQUALS, constant("1"))));
        assertEquals("v.T.ID <= '1'", where(basic(ComparisonOperator.LESS_THAN_EQUALS, constant("1"))));
        // BETWEEN uses two operands and IN or NOT IN join all of theirs with ", ", while ISNULL
        // and ISNOTNULL take none.
        assertEquals("v.T.ID BETWEEN '1' AND '9'", where(basic(ComparisonOperator.BETWEEN, constant("1"), constant("9"))));
        assertEquals("v.T.ID LIKE 'a%'", where(basic(ComparisonOperator.LIKE, constant("a%"))));
        assertEquals("v.T.ID IN ('1', '2')", where(basic(ComparisonOperator.IN, constant("1"), constant("2"))));
        assertEquals("v.T.ID NOT IN ('1', '2')", where(basic(ComparisonOperator.NOTIN, constant("1"), constant("2"))));
        assertEquals("v.T.ID IS NULL", where(basic(ComparisonOperator.ISNULL)));
        assertEquals("v.T.ID IS NOT NULL", where(basic(ComparisonOperator.ISNOTNULL)));
        ComparisonCriteria nested = new AggregateComparisonCriteria(JoinOperator.OR, Arrays.asList(
                basic(ComparisonOperator.EQUALS, constant("1")),
                new AggregateComparisonCriteria(JoinOperator.AND, Arrays.asList(
                        basic(ComparisonOperator.GREATER_THAN, constant("5")), basic(ComparisonOperator.LESS_THAN, constant("9"))))));
        // Each child of an aggregate is parenthesised, so the inner AND group gets its own
        // parentheses inside the OR.
        assertEquals("(v.T.ID = '1') OR ((v.T.ID > '5') AND (v.T.ID < '9'))", where(nested));
        // NOT wraps its single criterion in parentheses.
        assertEquals("NOT (v.T.ID >= '1')", where(new NotComparisonCriteria(basic(ComparisonOperator.GREATER_THAN_EQUALS, constant("1")))));
    }

    @Test
    public void joinChainNestsLeftDeepAndCacheSettingsGiveAHint() throws Exception {
        // The two joins share this ON list, so both render the same condition v.T.ID = v.U.ID.
        List<ComparisonCriteria> on = Collections.singletonList(basic(ComparisonOperator.EQUALS, EngineFixture.column("v.U.ID")));
        // The chain nests left-deep: the first join is parenthesised and the second join is
        // applied to its result.
        JoinBasic join = new JoinBasic(new BaseViewTableInfo("v", "T"), Arrays.asList(
                new JoinComparisonCriteria(JoinComparisonCriteria.JoinTypes.LEFT_OUTER, new BaseViewTableInfo("v", "U"), on),
                new JoinComparisonCriteria(JoinComparisonCriteria.JoinTypes.FULL_OUTER, new BaseViewTableInfo("w", "X"), on)));
        // Tables already placed by the join are not repeated; w.T, which the join does not use,
        // follows after a comma.
        TransformationMetadata metadata = new TransformationMetadata(Collections.singletonList(ID), Arrays.asList(
                new BaseViewTableInfo("v", "T"), new BaseViewTableInfo("v", "U"), new BaseViewTableInfo("w", "X"), new BaseViewTableInfo("w", "T")), join, null);
        // A TTL of 5 minutes becomes ttl:300000 in milliseconds (5 × 60 × 1000), the memory
        // preference becomes pref_mem, and the scope is copied as USER.
        metadata.setEntityCacheConfiguration(new EntityCacheConfiguration("USER", 5, true));
        assertEquals("/*+ cache(pref_mem ttl:300000 scope:USER) */ SELECT v.T.ID FROM"
                + " (v.T LEFT OUTER JOIN v.U ON v.T.ID = v.U.ID) FULL OUTER JOIN w.X ON v.T.ID = v.U.ID, w.T",
                EngineFixture.provider().createQuery(metadata, -1));
    }

    @Test
    public void runtimeTypesMapToPlatformTypes() throws Exception {
        DataVirtualizationProvider provider = EngineFixture.provider();
        // Large-object and unknown types fall back to string, except blob, which maps to
        // bytearray. Short widens to integer, biginteger to bigdecimal, and timestamp becomes
        // datetime.
        assertEquals("string", provider.getSpectrumTypeForRuntimeType("clob"));
        assertEquals("integer", provider.getSpectrumTypeForRuntimeType("short"));
        assertEquals("bigdecimal", provider.getSpectrumTypeForRuntimeType("biginteger"));
        assertEquals("datetime", provider.getSpectrumTypeForRuntimeType("timestamp"));
        assertEquals("bytearray", provider.getSpectrumTypeForRuntimeType("blob"));
        assertEquals("string", provider.getSpectrumTypeForRuntimeType("geometry"));
    }
}
