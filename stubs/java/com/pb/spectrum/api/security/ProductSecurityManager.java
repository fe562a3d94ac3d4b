/*
 * Stand-in for the platform's sign-in: a user is accepted when the platform settings hold
 * user.<name>=<password> for that user and password.
 */
package com.pb.spectrum.api.security;

import java.util.Properties;

public class ProductSecurityManager {

    private Properties settings = new Properties();

    public void setSettings(Properties settings) {
        this.settings = settings;
    }

    public boolean authenticate(String user, String password) {
        return user != null && password != null && password.equals(settings.getProperty("user." + user));
    }
}
