/*
 * Starts the engine's Spring context with a temporary modules directory and the adaptee logger set
 * to FINE. While it runs, the test checks that the JDBC and ODBC ports accept connections, that an
 * internal driver exists, and that connecting to an unknown VDB fails with SDF_ENG_COR_005 naming
 * that VDB. After the context closes, it checks that the engine log file is non-empty and that
 * both ports can be bound again.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvprovider.DVProviderErrorCodes;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.api.DataVirtualizationDriverProvider;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.api.DataVirtualizationProvider;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class StartTest {

    /**
     * A static reference keeps this java.util.logging logger reachable, because the logging
     * framework holds loggers only weakly and could otherwise drop the level set below.
     */
    private static final Logger adapteeLogger = Logger.getLogger(DataVirtualizationAdaptee.class.getName());

    @Test
    public void contextStartsTheServerWithItsLogAndClosingItFreesThePorts() throws Exception {
        File modulesDir = Files.createTempDirectory("modules").toFile();
        // This is set before the context starts, so the log checked after closing is found under
        // this directory.
        System.setProperty("g1.server.modules.dir", modulesDir.getPath());
        adapteeLogger.setLevel(Level.FINE);
        ClassPathXmlApplicationContext context = EngineFixture.startContext();
        int jdbcPort = EngineFixture.port(context, "spectrum.metadata.jdbc.port");
        int pgPort = EngineFixture.port(context, "spectrum.metadata.odbc.port");
        try {
            // Opening a socket succeeds only while something listens on that port.
            new Socket("127.0.0.1", jdbcPort).close();
            new Socket("127.0.0.1", pgPort).close();
            assertNotNull(DataVirtualizationDriverProvider.getInternalDriver());
            Properties unknownVdb = new Properties();
            unknownVdb.setProperty("VirtualDatabaseName", "noSuchVds");
            unknownVdb.setProperty("password", "secret");
            try {
                // The connection is closed in case it opens, so fail reports the error without
                // leaking it.
                context.getBean(DataVirtualizationProvider.class).connect("alice", unknownVdb).close();
                fail("connected to an unknown VDB");
            } catch (DataFederationEngineException e) {
                assertEquals(String.format(DVProviderErrorCodes.Core.SDF_ENG_COR_005.getDetail(), "noSuchVds"), e.getMessage());
            }
        } finally {
            context.close();
            // A null level makes the logger inherit its parent's level again.
            adapteeLogger.setLevel(null);
        }
        assertTrue(new File(modulesDir, "datafederation/log/federation_engine.log").length() > 0);
        // Binding the same ports succeeds only if closing the context released them.
        new ServerSocket(jdbcPort, 1, InetAddress.getByName("127.0.0.1")).close();
        new ServerSocket(pgPort, 1, InetAddress.getByName("127.0.0.1")).close();
    }
}
