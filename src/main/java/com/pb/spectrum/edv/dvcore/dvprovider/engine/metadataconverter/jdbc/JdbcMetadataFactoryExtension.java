/*
 * Maps a database product name, as a JDBC driver might report it, to the class name of the Teiid
 * translator for that database, and turns a numeric SQL type code given as text into a Teiid data
 * type name. Both methods are stateless lookups over the static map and Teiid's TypeFacility.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.metadataconverter.jdbc;

import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataFactoryExtension;

import java.util.HashMap;

import org.teiid.translator.TypeFacility;
import org.teiid.translator.hive.HiveExecutionFactory;
import org.teiid.translator.jdbc.JDBCExecutionFactory;
import org.teiid.translator.jdbc.db2.DB2ExecutionFactory;
import org.teiid.translator.jdbc.h2.H2ExecutionFactory;
import org.teiid.translator.jdbc.hsql.HsqlExecutionFactory;
import org.teiid.translator.jdbc.informix.InformixExecutionFactory;
import org.teiid.translator.jdbc.ingres.IngresExecutionFactory;
import org.teiid.translator.jdbc.mysql.MySQL5ExecutionFactory;
import org.teiid.translator.jdbc.mysql.MySQLExecutionFactory;
import org.teiid.translator.jdbc.oracle.OracleExecutionFactory;
import org.teiid.translator.jdbc.postgresql.PostgreSQLExecutionFactory;
import org.teiid.translator.jdbc.sqlserver.SQLServerExecutionFactory;
import org.teiid.translator.jdbc.sybase.SybaseExecutionFactory;
import org.teiid.translator.jdbc.teradata.TeradataExecutionFactory;
import org.teiid.translator.jdbc.vertica.VerticaExecutionFactory;
import org.teiid.translator.phoenix.PhoenixExecutionFactory;
import org.teiid.translator.prestodb.PrestoDBExecutionFactory;

public class JdbcMetadataFactoryExtension implements MetaDataFactoryExtension {
	/**
	 * Product name to translator class, written only in the static block below and read
	 * afterwards; keys must match exactly, case included.
	 */
	private static final HashMap<String, Class> translatorMap = new HashMap<>();
	static {
		translatorMap.put("Microsoft SQL Server", SQLServerExecutionFactory.class);
		translatorMap.put("HSQL Database Engine", HsqlExecutionFactory.class);
		translatorMap.put("H2", H2ExecutionFactory.class);
		translatorMap.put("Oracle", OracleExecutionFactory.class);
		translatorMap.put("ASE", SybaseExecutionFactory.class);
		translatorMap.put("MySQL", MySQLExecutionFactory.class);
		translatorMap.put("MySQL5", MySQL5ExecutionFactory.class);
		translatorMap.put("PostgreSQL", PostgreSQLExecutionFactory.class);
		translatorMap.put("DB2/NT", DB2ExecutionFactory.class);
		translatorMap.put("Teradata", TeradataExecutionFactory.class);
		translatorMap.put("Informix Dynamic Server", InformixExecutionFactory.class);
		// "HSQL" and "HSQL Database Engine" both resolve to the same HSQL translator, so either
		// spelling of the product name is accepted.
		translatorMap.put("HSQL", HsqlExecutionFactory.class);
		translatorMap.put("INGRES", IngresExecutionFactory.class);
		translatorMap.put("Apache Hive", HiveExecutionFactory.class);
		translatorMap.put("Phoenix", PhoenixExecutionFactory.class);
		translatorMap.put("PrestoDB", PrestoDBExecutionFactory.class);
		translatorMap.put("Vertica", VerticaExecutionFactory.class);
	}

	@Override
	public String getTranslatorName(String productName) {
		// Any name not in the map, including null, falls back to the generic JDBCExecutionFactory,
		// so a translator name is returned for every input.
		return translatorMap.getOrDefault(productName, JDBCExecutionFactory.class).getName();
	}

	@Override
	public String getTypeName(String type) {
		// The type arrives as text and is parsed as a java.sql.Types style integer code; a null or
		// non-numeric string throws NumberFormatException here.
		return TypeFacility.getDataTypeNameFromSQLType(Integer.parseInt(type));
	}
}
