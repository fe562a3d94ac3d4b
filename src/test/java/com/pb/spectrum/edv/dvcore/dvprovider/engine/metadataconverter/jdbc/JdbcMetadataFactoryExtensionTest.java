/*
 * Checks that the JDBC metadata extension picks a translator class from the database product name.
 * PostgreSQL gets its own class, while an unknown name or null falls back to the generic JDBC
 * factory. It also checks that SQL type codes, given as strings, map to Teiid type names.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.jdbc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.teiid.translator.jdbc.JDBCExecutionFactory;
import org.teiid.translator.jdbc.postgresql.PostgreSQLExecutionFactory;

public class JdbcMetadataFactoryExtensionTest {

    private final JdbcMetadataFactoryExtension extension = new JdbcMetadataFactoryExtension();

    @Test
    public void productNamesMapToTranslatorsWithTheGenericOneAsFallback() {
        assertEquals(PostgreSQLExecutionFactory.class.getName(), extension.getTranslatorName("PostgreSQL"));
        assertEquals(JDBCExecutionFactory.class.getName(), extension.getTranslatorName("NoSuchDatabase"));
        assertEquals(JDBCExecutionFactory.class.getName(), extension.getTranslatorName(null));
    }

    @Test
    public void sqlTypeCodesMapToTeiidTypeNames() {
        // The code 12 is java.sql.Types.VARCHAR.
        assertEquals("string", extension.getTypeName("12"));
    }
}
