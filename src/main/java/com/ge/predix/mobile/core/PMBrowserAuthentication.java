/*
 * Builds the browser sign-in flow from the UAA part of a combined configuration, whose endpoint
 * that configuration already set to the server endpoint.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.core.authenticationInterface.BrowserAuthenticationDelegate;
import com.ge.predix.mobile.core.authenticationInterface.PMAuthenticationConfiguration;

public class PMBrowserAuthentication extends UAABrowserAuthentication {

    public PMBrowserAuthentication(PMAuthenticationConfiguration configuration, BrowserAuthenticationDelegate delegate) {
        super(configuration.getUAAConfiguration(), delegate);
    }
}
