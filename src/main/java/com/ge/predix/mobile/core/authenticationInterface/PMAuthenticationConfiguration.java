/*
 * Wraps a UAA configuration and, when constructed, points its endpoint at the server endpoint,
 * replacing any earlier value. enableBiometricAuthentication switches on the biometric check for
 * flows built from the wrapped object, which getUAAConfiguration returns unchanged.
 */
package com.ge.predix.mobile.core.authenticationInterface;

import com.ge.predix.mobile.core.PredixMobileConfiguration;
import com.ge.predix.mobile.core.UAAConfiguration;

public class PMAuthenticationConfiguration {

    private final UAAConfiguration uaaConfiguration;

    public PMAuthenticationConfiguration(UAAConfiguration uaaConfiguration) {
        this.uaaConfiguration = uaaConfiguration;
        // Reads the endpoint when constructed, so setServerEndpoint has to run before this.
        uaaConfiguration.endpoint = PredixMobileConfiguration.getServerEndpoint();
    }

    public static PMAuthenticationConfiguration defaultConfiguration() {
        return new PMAuthenticationConfiguration(UAAConfiguration.defaultConfiguration());
    }

    public UAAConfiguration getUAAConfiguration() {
        return uaaConfiguration;
    }

    public void enableBiometricAuthentication() {
        uaaConfiguration.allowBiometricAuthentication = true;
    }
}
