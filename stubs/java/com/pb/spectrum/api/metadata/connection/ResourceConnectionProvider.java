/*
 * Stand-in for the platform's resource connection provider. A named data source is read from the
 * platform settings (datasource.<name>.url, .user, .password); with no name, the url, user and
 * password come from the options. It hands out a DataSource or a MetaDataConnection over it.
 */
package com.pb.spectrum.api.metadata.connection;

import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataConnection;
import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataFactoryExtension;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class ResourceConnectionProvider {

    private static final String JDBC_FACTORY = "Platform.JdbcDataSourceResourceConnectionFactory";

    private Properties settings = new Properties();

    private Map<String, MetaDataFactoryExtension> factoryExtensions = new ConcurrentHashMap<>();

    public void setSettings(Properties settings) {
        this.settings = settings;
    }

    public void registerFactoryExtension(String factoryName, MetaDataFactoryExtension extension) {
        factoryExtensions.put(factoryName, extension);
    }

    public <T> T createConnection(String type, String name, Map<String, String> options, Class<T> kind) throws ResourceConnectionException {
        String url;
        String user;
        String password;
        if (name == null) {
            url = options.get("url");
            user = options.get("user");
            password = options.get("password");
        } else {
            url = settings.getProperty("datasource." + name + ".url");
            user = settings.getProperty("datasource." + name + ".user");
            password = settings.getProperty("datasource." + name + ".password");
        }
        if (url == null) {
            throw new ResourceConnectionException("No url for data source " + name + " of type " + type, null);
        }
        DataSource dataSource = new DriverManagerDataSource(url, user, password);
        if (kind == MetaDataConnection.class) {
            return kind.cast(new MetaDataConnection(type, dataSource, factoryExtensions.get(JDBC_FACTORY)));
        }
        return kind.cast(dataSource);
    }
}
