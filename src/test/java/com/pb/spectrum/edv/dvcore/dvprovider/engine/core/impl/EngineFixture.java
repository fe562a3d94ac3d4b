/*
 * Shared support for the engine tests. One Spring context is built lazily per JVM from a temporary
 * module properties file with loopback binding and free ports, merged with moduleSettings, and
 * closed by a shutdown hook. Loading the class fills two in-memory H2 databases, sales and crm,
 * that the tests query. modelPayload builds a joined mapping over them. deployBehindLicence
 * prepares and deploys a payload through the adaptee's private translator and connection-factory
 * members, and rows flattens query results into comparable strings.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionProvider;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.ModuleProperties;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ModelProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.ProductEventPayload;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingView;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.ConstantMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.RenamedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.SimpleMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.TransformedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.BasicComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonOperator;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.transform.TransformParam;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.api.DataVirtualizationProvider;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.connectionfactory.AbstractConnectionFactory;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl.metadata.VDBMetadataFactory;
import com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl.metadata.VDBMetadataPreparer;
import com.pb.spectrum.edv.dvcore.dvprovider.license.DataVirtualizationLicenseManager;
import com.pb.spectrum.metadata.integration.api.model.cache.EntityCacheConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.teiid.adminapi.impl.ModelMetaData;
import org.teiid.runtime.EmbeddedServer;

/**
 * The module's context with the platform stand-ins, started once for all tests, H2 sources with
 * a few rows, and the deploy steps that follow the licence check.
 */
final class EngineFixture {

    /**
     * Stays null until the first context() call. From then on the same context serves every test
     * in the JVM.
     */
    private static ClassPathXmlApplicationContext context;

    /**
     * Module settings that the shared context starts with beside the test defaults.
     */
    static final Properties moduleSettings = new Properties();

    /**
     * It is synchronized so that concurrent first calls build only one context. The shutdown hook
     * closes the context when the JVM exits, since no test closes it.
     */
    static synchronized ClassPathXmlApplicationContext context() throws Exception {
        if (context == null) {
            context = startContext();
            Runtime.getRuntime().addShutdownHook(new Thread(context::close));
        }
        return context;
    }

    static ClassPathXmlApplicationContext startContext() throws IOException {
        Properties module = new Properties();
        // Defaults are set first and moduleSettings merged last, so a test's settings can override
        // the bind address and the ports too.
        module.setProperty("spectrum.bind.address", "127.0.0.1");
        module.setProperty("spectrum.metadata.jdbc.port", String.valueOf(freePort()));
        module.setProperty("spectrum.metadata.odbc.port", String.valueOf(freePort()));
        module.putAll(moduleSettings);
        // The module reads its settings from a file. They are therefore stored in a temporary
        // file, and both system properties below are set before the context is constructed on the
        // last line.
        File file = File.createTempFile("module", ".properties");
        try (OutputStream out = new FileOutputStream(file)) {
            module.store(out, null);
        }
        System.setProperty("dv.module.properties", file.getPath());
        System.setProperty("platform.settings", EngineFixture.class.getResource("/platform-test.properties").getPath());
        return new ClassPathXmlApplicationContext("platform-stubs.xml", "dvprovider-context.xml");
    }

    static int freePort() throws IOException {
        // Port 0 lets the operating system choose an unused port. The socket is closed on return
        // so the caller can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static int port(ClassPathXmlApplicationContext context, String key) {
        // Reads the value that startContext wrote into the ModuleProperties bean. A missing key
        // makes parseInt throw NumberFormatException.
        return Integer.parseInt(context.getBean(ModuleProperties.class).getProperties().getProperty(key));
    }

    /**
     * Both lookups go through context(), so the first call to either of them starts the shared
     * engine.
     */
    static DataVirtualizationAdaptee adaptee() throws Exception {
        return context().getBean(DataVirtualizationAdaptee.class);
    }

    static DataVirtualizationProvider provider() throws Exception {
        return context().getBean(DataVirtualizationProvider.class);
    }

    static {
        // Runs when the class is first used, so the databases exist before any deploy through this
        // fixture. A failure becomes IllegalStateException, which fails the class initialisation
        // and makes the fixture unusable.
        try {
            fillSources();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fillSources() throws SQLException {
        // DB_CLOSE_DELAY=-1 keeps each in-memory database alive after its connection closes, so
        // the engine later sees these rows. The amounts 5, 20 and 30 put one order below the
        // mart's filter of 10 and two above it.
        run("jdbc:h2:mem:sales;DB_CLOSE_DELAY=-1", "CREATE TABLE ORDERS(ID INT PRIMARY KEY, CUSTOMER_ID INT, AMOUNT DECIMAL(10,2))",
                "INSERT INTO ORDERS VALUES (1, 1, 5), (2, 1, 20), (3, 2, 30)");
        run("jdbc:h2:mem:crm;DB_CLOSE_DELAY=-1", "CREATE TABLE CUSTOMERS(ID INT PRIMARY KEY, NAME VARCHAR(20), CITY VARCHAR(20))",
                "INSERT INTO CUSTOMERS VALUES (1, 'Ann', 'paris'), (2, 'Bob', 'rome')");
    }

    private static void run(String url, String... statements) throws SQLException {
        // All statements run in order on one connection and statement, and both are closed
        // afterwards even on failure.
        try (Connection connection = DriverManager.getConnection(url, "sa", ""); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    static SimpleMetaViewColumn column(String expression) {
        // The name is the text after the last dot, so "crmView.CUSTOMERS.NAME" gives "NAME".
        // Without a dot, lastIndexOf is -1 and the whole text becomes the name. The type is always
        // "string".
        return new SimpleMetaViewColumn(expression.substring(expression.lastIndexOf('.') + 1), "string", expression);
    }

    /**
     * Two base views over the sales and crm sources and a mapping view "mart" whose entity table
     * "big_orders" joins them: ID, customer (renamed NAME), city (ucase of CITY), source (a
     * constant), where AMOUNT > 10, cached for five minutes.
     */
    static ModelProductEventPayload modelPayload() {
        // The parameter name "value" matches the key of the argument map given to the ucase
        // column, which binds CITY to that parameter.
        TransformParam param = new TransformParam();
        param.setName("value");
        List<MetaViewColumn> select = Arrays.asList(
                new SimpleMetaViewColumn("ID", "integer", "salesView.ORDERS.ID"),
                new RenamedMetaViewColumn("customer", column("crmView.CUSTOMERS.NAME")),
                new TransformedMetaViewColumn("city", "string", "ucase", Collections.singletonList(param),
                        Collections.singletonMap("value", column("crmView.CUSTOMERS.CITY"))),
                new ConstantMetaViewColumn("source", "string", "h2"));
        // Inner join on ORDERS.CUSTOMER_ID = CUSTOMERS.ID, so orders 1 and 2 pair with Ann and
        // order 3 with Bob.
        JoinBasic join = new JoinBasic(new BaseViewTableInfo("salesView", "ORDERS"), Collections.singletonList(
                new JoinComparisonCriteria(JoinComparisonCriteria.JoinTypes.INNER, new BaseViewTableInfo("crmView", "CUSTOMERS"),
                        Collections.singletonList(new BasicComparisonCriteria(ComparisonOperator.EQUALS,
                                column("salesView.ORDERS.CUSTOMER_ID"), Collections.singletonList(column("crmView.CUSTOMERS.ID")))))));
        // The filter compares AMOUNT with a string constant "10". The tests show it keeps only
        // orders 2 and 3.
        TransformationMetadata transform = new TransformationMetadata(select,
                Arrays.asList(new BaseViewTableInfo("salesView", "ORDERS"), new BaseViewTableInfo("crmView", "CUSTOMERS")), join,
                new BasicComparisonCriteria(ComparisonOperator.GREATER_THAN, column("salesView.ORDERS.AMOUNT"),
                        Collections.singletonList(new ConstantMetaViewColumn("ten", "string", "10"))));
        ModelMapping mapping = new ModelMapping(Collections.singletonList(new MappingEntityTable("big_orders", transform)), new ArrayList<>());
        // The dataSources map below is keyed by the same strings passed here as the second
        // argument.
        DataSourceInfo sales = new DataSourceInfo("H2", "ds-sales", "sales");
        DataSourceInfo crm = new DataSourceInfo("H2", "ds-crm", "crm");
        ModelProductEventPayload payload = new ModelProductEventPayload();
        ModelMappingView mart = new ModelMappingView("mart", mapping);
        // Cache settings are keyed by the entity table name "big_orders".
        mart.setEntityCacheConfigurationMap(Collections.singletonMap("big_orders", new EntityCacheConfiguration("USER", 5, true)));
        payload.setViews(Arrays.asList(new BaseView("salesView", sales), new BaseView("crmView", crm), mart));
        Map<String, DataSourceInfo> dataSources = new HashMap<>();
        dataSources.put("ds-sales", sales);
        dataSources.put("ds-crm", crm);
        payload.setDataSources(dataSources);
        return payload;
    }

    /**
     * What deployVDB(name, payload, isTempVDB) does once the licence check has passed.
     */
    @SuppressWarnings("unchecked")
    static void deployBehindLicence(String name, ProductEventPayload payload, boolean isTempVDB) throws Exception {
        // Starts the shared context if needed and hands the preparer the beans it works with. A
        // fresh empty HashMap is passed on each call.
        ClassPathXmlApplicationContext context = context();
        DataVirtualizationAdaptee adaptee = adaptee();
        VDBMetadataPreparer preparer = VDBMetadataFactory.getVDBMetadatapreparer(payload, context.getBean(ResourceConnectionProvider.class),
                context.getBean(DataVirtualizationLicenseManager.class), context.getBean(DataVirtualizationRepository.class),
                new HashMap<>(), connectionFactoryProviders(), context.getBean(AbstractConnectionFactory.class));
        // addTranslators is private on the adaptee, so it is reached by reflection. It is called
        // before the models are prepared and deployed.
        Method addTranslators = DataVirtualizationAdaptee.class.getDeclaredMethod("addTranslators", Map.class, boolean.class);
        addTranslators.setAccessible(true);
        addTranslators.invoke(adaptee, preparer.getTranslators(), isTempVDB);
        List<ModelMetaData> models = preparer.prepareModels(name);
        // For a temporary VDB the models are switched to preview sources before the deploy.
        if (isTempVDB) {
            adaptee.usePreviewSources(models);
        }
        // Deploys under the given name, with the prepared models copied into an array.
        adaptee.deployVDB(name, models.toArray(new ModelMetaData[0]));
    }

    @SuppressWarnings("unchecked")
    static Map<String, EmbeddedServer.ConnectionFactoryProvider<?>> connectionFactoryProviders() throws Exception {
        // Reads the adaptee's private field. The preparer receives that same map object, not a
        // copy.
        Field field = DataVirtualizationAdaptee.class.getDeclaredField("connectionFactoryProviders");
        field.setAccessible(true);
        return (Map<String, EmbeddedServer.ConnectionFactoryProvider<?>>) field.get(adaptee());
    }

    /**
     * Connection properties in the form Teiid and JDBC connect calls take, with user and password
     * keys.
     */
    static Properties user(String user, String password) {
        Properties info = new Properties();
        info.setProperty("user", user);
        info.setProperty("password", password);
        return info;
    }

    static List<String> rows(Connection connection, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        // Each row becomes its column values joined by commas in column order, so a row (1, 1,
        // 5.00) gives "1,1,5.00". A SQL NULL is returned by getString as null, and String.join
        // writes it as "null".
        try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
            while (resultSet.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    row.add(resultSet.getString(i));
                }
                rows.add(String.join(",", row));
            }
        }
        return rows;
    }
}
