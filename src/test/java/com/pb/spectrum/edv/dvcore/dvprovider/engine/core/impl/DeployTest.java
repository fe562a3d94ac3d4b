/*
 * Deploys payloads through the fixture's licence-free path and queries them, then shows that the
 * provider's own deploy stops at the licence check.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.InternalModelBaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.InternalModelProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DeployTest {

    @Test
    public void modelPayloadDeploysJoinedTransformedAndCachedRowsAndUndeploys() throws Exception {
        EngineFixture.deployBehindLicence("salesVds", EngineFixture.modelPayload(), false);
        try (Connection connection = EngineFixture.adaptee().connect("jdbc:teiid:salesVds", EngineFixture.user("alice", "secret"))) {
            // Orders 2 (20, Ann, paris) and 3 (30, Bob, rome) pass AMOUNT > 10 and come back in ID
            // order with the city upper-cased. Order 1 (5) is filtered out.
            assertEquals(Arrays.asList("2,Ann,PARIS,h2", "3,Bob,ROME,h2"),
                    EngineFixture.rows(connection, "SELECT * FROM mart.big_orders ORDER BY ID"));
            // The base view exposes the source table as it is: ID, CUSTOMER_ID, AMOUNT.
            assertEquals(Arrays.asList("1,1,5.00"), EngineFixture.rows(connection, "SELECT * FROM salesView.ORDERS WHERE ID = 1"));
            // The cache configuration given for big_orders makes the engine report that table as
            // materialized.
            assertEquals(Arrays.asList("true"), EngineFixture.rows(connection,
                    "SELECT IsMaterialized FROM SYS.Tables WHERE SchemaName = 'mart' AND Name = 'big_orders'"));
        }
        // After the undeploy the VDB name no longer resolves, so connecting must fail.
        EngineFixture.provider().undeployVirtualDataStore("salesVds");
        try {
            EngineFixture.adaptee().connect("jdbc:teiid:salesVds", EngineFixture.user("alice", "secret")).close();
            fail("connected to an undeployed VDB");
        } catch (SQLException expected) {
        }
    }

    @Test
    public void internalPayloadDeploysWithItsSourceTypeAsTranslator() throws Exception {
        Map<String, String> options = new HashMap<>();
        options.put("url", "jdbc:h2:mem:crm;DB_CLOSE_DELAY=-1");
        options.put("user", "sa");
        options.put("password", "");
        // The view's source type "H2" serves as its translator name. The crm database it reads was
        // filled by the fixture's static block.
        Map<String, View> views = Collections.singletonMap("crmSource", new InternalModelBaseView("crmInternal", "H2", options));
        EngineFixture.deployBehindLicence("internalVds", new InternalModelProductEventPayload(views), false);
        try (Connection connection = EngineFixture.adaptee().connect("jdbc:teiid:internalVds", EngineFixture.user("alice", "secret"))) {
            assertEquals(Arrays.asList("Ann", "Bob"), EngineFixture.rows(connection, "SELECT NAME FROM crmInternal.CUSTOMERS ORDER BY ID"));
        } finally {
            EngineFixture.provider().undeployVirtualDataStore("internalVds");
        }
    }

    @Test
    public void deployFromTheStartEndsInTheLicenceRefusal() throws Exception {
        try {
            // The provider's deploy runs the licence check, which refuses here. The other tests
            // therefore use deployBehindLicence.
            EngineFixture.provider().deployVirtualDataStore("refusedVds", EngineFixture.modelPayload());
            fail("deployed without a licence");
        } catch (DataFederationEngineException e) {
            // The engine error carries only the code as its message. The cause is the licence
            // refusal, which names the H2 source type.
            assertEquals("SDF_ENG_COR_001", e.getMessage());
            assertTrue(e.getCause() instanceof LicenseException);
            assertTrue(e.getCause().getMessage().contains("H2"));
        }
    }
}
