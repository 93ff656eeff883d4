/*
 * Supplies the device id that is mixed into offline credential hashes, and the properties file
 * where those hashes are kept. The newest constructed implementation wins, and getInstance returns
 * null before any exists.
 */
package com.ge.predix.mobile.util;

import java.io.File;

// The platform creates one implementation; creating it registers it.
public abstract class SecureStorageRequirements {

    private static SecureStorageRequirements instance;

    protected SecureStorageRequirements() {
        instance = this;
    }

    public static SecureStorageRequirements getInstance() {
        return instance;
    }

    public abstract byte[] getDeviceID();

    public abstract File getStoragePropertiesFile();
}
