package com.pb.spectrum.edv.dvcore.dvcommon;

import java.util.Properties;

/**
 * The module's settings; keys it lacks keep the defaults of the code that reads them.
 */
public class ModuleProperties {

    private Properties properties = new Properties();

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
