/*
 * Adapts an AuthHandler to the browser sign-in flow with the default configuration. The authorize
 * URI goes to the handler as a string, together with a callback that feeds redirects back. When
 * sign-in completes, the handler is told to hide its UI.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.core.authenticationInterface.AuthenticationResponse;
import com.ge.predix.mobile.core.authenticationInterface.BrowserAuthentication;
import com.ge.predix.mobile.core.authenticationInterface.BrowserAuthenticationDelegate;
import com.ge.predix.mobile.core.authenticationInterface.PMAuthenticationConfiguration;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class LegacyAuthentication extends PMBrowserAuthentication {

    public LegacyAuthentication(final AuthHandler handler) {
        super(PMAuthenticationConfiguration.defaultConfiguration(), new BrowserAuthenticationDelegate() {
            // Nothing happens here, because the handler's UI is shown when loadURI hands it the
            // URL.
            @Override
            public void showAuthenticationUI(BrowserAuthentication browserAuthentication) {
            }

            @Override
            public void loadURI(final BrowserAuthentication browserAuthentication, URI uri) {
                handler.showAuthenticationUI(uri.toString(), url -> {
                    try {
                        // A URL that does not parse is reported as not being the redirect, so no
                        // exception reaches the host.
                        return browserAuthentication.receiveRedirect(new URL(url));
                    } catch (MalformedURLException e) {
                        return false;
                    }
                });
            }

            @Override
            public void authenticationComplete(BrowserAuthentication browserAuthentication, AuthenticationResponse authenticationResponse) {
                handler.hideAuthenticationUI();
            }
        });
    }
}
