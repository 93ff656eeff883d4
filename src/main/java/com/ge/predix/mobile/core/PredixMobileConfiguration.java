/*
 * Holds process-wide settings in one static Properties table. The table is filled from the
 * configuration.properties resource when that location is chosen, and the authentication
 * configuration classes read it by key.
 */
package com.ge.predix.mobile.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PredixMobileConfiguration {

    public enum ConfigurationLocation { PROPERTIES }

    public static ConfigurationLocation serverEndpointConfigLocation;

    private static final Properties configuration = new Properties();

    public static void loadConfiguration() throws IOException {
        // Does nothing unless the location was set to PROPERTIES first. Loading again merges into
        // the table, and the new values override earlier keys.
        if (serverEndpointConfigLocation == ConfigurationLocation.PROPERTIES) {
            try (InputStream in = PredixMobileConfiguration.class.getResourceAsStream("/configuration.properties")) {
                configuration.load(in);
            }
        }
    }

    public static String getServerEndpoint() {
        return get("serverEndpoint");
    }

    public static void setServerEndpoint(String serverEndpoint) {
        configuration.setProperty("serverEndpoint", serverEndpoint);
    }

    static String get(String key) {
        return configuration.getProperty(key);
    }
}
