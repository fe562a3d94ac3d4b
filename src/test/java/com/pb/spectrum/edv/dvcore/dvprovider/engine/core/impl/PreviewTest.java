/*
 * Two tests run previews through the shared engine fixture. The first starts a preview with no
 * licence and checks two things: the error chain ends in the licence refusal, and the engine keeps
 * the same number of deployed VDBs and connection factory providers. The second deploys a
 * temporary VDB and queries it over a connection that carries the encrypted preview marker. It
 * then undeploys that VDB through reflection and uses H2's session table to confirm that the
 * connection it opened to the in-memory sales database was closed.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.g1.cdq.util.security.ColumnEncryptor;
import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ModelProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.Properties;
import java.util.UUID;

import org.junit.Test;

public class PreviewTest {

    @Test
    public void previewFromTheStartEndsInTheLicenceRefusalLeavingNothingDeployed() throws Exception {
        // Both counts are taken before the call so the asserts after the catch can show that the
        // failed preview deployed or registered nothing.
        int vdbs = EngineFixture.adaptee().getAdmin().getVDBs().size();
        int providers = EngineFixture.connectionFactoryProviders().size();
        ModelProductEventPayload payload = EngineFixture.modelPayload();
        try {
            EngineFixture.provider().fetchPreviewResults("alice", 10, payload.getDataSources(), payload.getViews().toArray(new View[0]));
            fail("previewed without a licence");
        } catch (DataFederationEngineException e) {
            // The outer SDF_ENG_COR_003 wraps SDF_ENG_COR_001, which wraps the LicenseException
            // from the stub licence, which refuses every check.
            assertEquals("SDF_ENG_COR_003", e.getMessage());
            assertEquals("SDF_ENG_COR_001", e.getCause().getMessage());
            assertTrue(e.getCause().getCause() instanceof LicenseException);
        }
        assertEquals(vdbs, EngineFixture.adaptee().getAdmin().getVDBs().size());
        assertEquals(providers, EngineFixture.connectionFactoryProviders().size());
    }

    @Test
    public void temporaryVdbAnswersThePreviewAndClosesItsConnectionsWhenUndeployed() throws Exception {
        // A random name keeps the provider-key prefix check at the end from matching entries left
        // by other tests.
        String name = UUID.randomUUID().toString();
        // Holding this connection open keeps the named in-memory H2 database alive for the whole
        // test and gives a separate session to count from; the count includes this session itself.
        try (Connection sales = DriverManager.getConnection("jdbc:h2:mem:sales", "sa", "")) {
            String sessions = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
            String before = EngineFixture.rows(sales, sessions).get(0);
            EngineFixture.deployBehindLicence(name, EngineFixture.modelPayload(), true);
            Properties info = new Properties();
            // The marker is encrypted by the stub encryptor, whose key is made once per JVM, so
            // only an engine in this same process can decrypt it.
            info.setProperty("Preview", ColumnEncryptor.getInstance().encrypt(DataVirtualizationSessionService.PREVIEW_MARKER));
            try (Connection connection = EngineFixture.adaptee().connect("jdbc:teiid:" + name, info)) {
                // The row matches the mart view's select: ID, the customer name, the upper-cased
                // city and the constant 'h2', filtered to amounts above 10.
                assertEquals(Collections.singletonList("2,Ann,PARIS,h2"),
                        EngineFixture.rows(connection, "SELECT * FROM \"mart\".\"big_orders\" LIMIT 1"));
            }
            // Exactly one more session than before shows that the VDB holds one connection to
            // sales even after the Teiid connection is closed.
            assertEquals(Integer.parseInt(before) + 1, Integer.parseInt(EngineFixture.rows(sales, sessions).get(0)));

            // undeployTempVDS is not public, so it is looked up as a declared method and made
            // accessible before it is invoked.
            Method undeployTempVDS = DataVirtualizationAdaptee.class.getDeclaredMethod("undeployTempVDS", String.class);
            undeployTempVDS.setAccessible(true);
            undeployTempVDS.invoke(EngineFixture.adaptee(), name);
            // The session count is back to its first value, so undeploying closed the connection
            // the VDB had kept to sales.
            assertEquals(before, EngineFixture.rows(sales, sessions).get(0));
            assertNull(EngineFixture.adaptee().getAdmin().getVDB(name, "1"));
            // No connection factory provider whose key starts with this VDB's name may remain.
            assertTrue(EngineFixture.connectionFactoryProviders().keySet().stream().noneMatch(key -> key.startsWith(name)));
        }
    }
}
