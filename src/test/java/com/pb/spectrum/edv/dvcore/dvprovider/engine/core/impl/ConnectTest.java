/*
 * Tests sign-in to one deployed VDB through every entry point. These are the provider's connect
 * with a user and properties, the in-process adaptee with the encrypted preview marker, and remote
 * Teiid JDBC and PostgreSQL clients on the module's ports. Right credentials must let queries run.
 * Wrong passwords, an unknown VDB and an unencrypted marker must be refused.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.g1.cdq.util.security.ColumnEncryptor;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvprovider.DVProviderErrorCodes;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.teiid.jdbc.TeiidDriver;

public class ConnectTest {

    /**
     * Order 1 has AMOUNT 5 in a DECIMAL(10,2) column, so each successful path reads back "5.00".
     */
    private static final String ORDER_ONE = "SELECT AMOUNT FROM salesView.ORDERS WHERE ID = 1";

    /**
     * Deployed once for the whole class through the licence-free path and undeployed after all
     * tests, so every test shares the same VDB.
     */
    @BeforeClass
    public static void deploy() throws Exception {
        EngineFixture.deployBehindLicence("connectVds", EngineFixture.modelPayload(), false);
    }

    @AfterClass
    public static void undeploy() throws Exception {
        EngineFixture.provider().undeployVirtualDataStore("connectVds");
    }

    /**
     * The provider's connect takes the VDB name and password in properties and the user name as a
     * separate argument.
     */
    private static Properties vdb(String name, String password) {
        Properties properties = new Properties();
        properties.setProperty("VirtualDatabaseName", name);
        properties.setProperty("password", password);
        return properties;
    }

    @Test
    public void acceptedUserRunsQueries() throws Exception {
        try (Connection connection = EngineFixture.provider().connect("alice", vdb("connectVds", "secret"))) {
            assertEquals(Collections.singletonList("5.00"), EngineFixture.rows(connection, ORDER_ONE));
        }
    }

    @Test
    public void refusedPasswordAndUnknownVdbGiveTheirTexts() throws Exception {
        // A wrong password on a known VDB gives COR_006, and a right password on an unknown VDB
        // gives COR_005. Each detail text is formatted with the VDB name.
        assertConnectFails(vdb("connectVds", "wrong"), String.format(DVProviderErrorCodes.Core.SDF_ENG_COR_006.getDetail(), "connectVds"));
        assertConnectFails(vdb("noSuchVds", "secret"), String.format(DVProviderErrorCodes.Core.SDF_ENG_COR_005.getDetail(), "noSuchVds"));
    }

    private static void assertConnectFails(Properties properties, String message) throws Exception {
        try {
            EngineFixture.provider().connect("alice", properties).close();
            fail("connected");
        } catch (DataFederationEngineException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void onlyTheEncryptedPreviewMarkerNeedsNoUser() throws Exception {
        Properties preview = new Properties();
        // The marker is encrypted with the same ColumnEncryptor that the session service decrypts
        // with, and no user or password is set.
        preview.setProperty("Preview", ColumnEncryptor.getInstance().encrypt(DataVirtualizationSessionService.PREVIEW_MARKER));
        try (Connection connection = EngineFixture.adaptee().connect("jdbc:teiid:connectVds", preview)) {
            assertEquals(Collections.singletonList("5.00"), EngineFixture.rows(connection, ORDER_ONE));
        }
        Properties forged = new Properties();
        // The same marker sent unencrypted must be refused when connecting.
        forged.setProperty("Preview", DataVirtualizationSessionService.PREVIEW_MARKER);
        try {
            EngineFixture.adaptee().connect("jdbc:teiid:connectVds", forged).close();
            fail("a forged preview marker was let in");
        } catch (SQLException expected) {
        }
    }

    @Test
    public void remoteJdbcAndPgClientsSignInThroughTheSessionService() throws Exception {
        // Both ports are read back from the running context's module properties, which
        // startContext filled with free ports.
        int jdbcPort = EngineFixture.port(EngineFixture.context(), "spectrum.metadata.jdbc.port");
        int pgPort = EngineFixture.port(EngineFixture.context(), "spectrum.metadata.odbc.port");
        try (Connection connection = new TeiidDriver().connect("jdbc:teiid:connectVds@mm://127.0.0.1:" + jdbcPort, EngineFixture.user("alice", "secret"))) {
            assertEquals(Collections.singletonList("5.00"), EngineFixture.rows(connection, ORDER_ONE));
        }
        // sslmode=disable makes the PostgreSQL driver connect without TLS.
        String pgUrl = "jdbc:postgresql://127.0.0.1:" + pgPort + "/connectVds?sslmode=disable";
        try (Connection connection = DriverManager.getConnection(pgUrl, "alice", "secret")) {
            assertEquals(Collections.singletonList("5.00"), EngineFixture.rows(connection, ORDER_ONE));
        }
        // A wrong password must be refused on both remote protocols, which shows that each of them
        // goes through the session service's check.
        for (String url : new String[] {"jdbc:teiid:connectVds@mm://127.0.0.1:" + jdbcPort, pgUrl}) {
            try {
                DriverManager.getConnection(url, "alice", "wrong").close();
                fail("a wrong password was let in at " + url);
            } catch (SQLException expected) {
            }
        }
    }
}
