/*
 * Holds plain, mutable settings for the UAA flows. defaultConfiguration fills them by key from the
 * shared configuration and leaves the biometric check off.
 */
package com.ge.predix.mobile.core;

public class UAAConfiguration {

    public String endpoint;
    public String clientId;
    public String clientSecret;
    public String authenticationScheme;
    public String authenticationGrantIndicator;
    public boolean allowBiometricAuthentication;

    public static UAAConfiguration defaultConfiguration() {
        UAAConfiguration configuration = new UAAConfiguration();
        // PMAuthenticationConfiguration overwrites this with the server endpoint, so the key
        // counts only when this configuration is used directly.
        configuration.endpoint = PredixMobileConfiguration.get("uaaEndpoint");
        configuration.clientId = PredixMobileConfiguration.get("clientId");
        configuration.clientSecret = PredixMobileConfiguration.get("clientSecret");
        configuration.authenticationScheme = PredixMobileConfiguration.get("authenticationScheme");
        configuration.authenticationGrantIndicator = PredixMobileConfiguration.get("authenticationGrantIndicator");
        return configuration;
    }
}
