/*
 * Builds the username and password flow from the UAA part of a combined configuration, so tokens
 * are requested from the configured server endpoint.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.core.authenticationInterface.CredentialsAuthenticationDelegate;
import com.ge.predix.mobile.core.authenticationInterface.PMAuthenticationConfiguration;

public class PMCredentialsAuthentication extends UAACredentialsAuthentication {

    public PMCredentialsAuthentication(PMAuthenticationConfiguration configuration, CredentialsAuthenticationDelegate delegate) {
        super(configuration.getUAAConfiguration(), delegate);
    }
}
