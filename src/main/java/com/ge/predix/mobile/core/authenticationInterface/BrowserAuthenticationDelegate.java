/*
 * Covers the host's side of browser sign-in: it shows the UI, loads the authorize URI, then
 * receives the final response.
 */
package com.ge.predix.mobile.core.authenticationInterface;

import java.net.URI;

public interface BrowserAuthenticationDelegate {
    void showAuthenticationUI(BrowserAuthentication browserAuthentication);

    void loadURI(BrowserAuthentication browserAuthentication, URI uri);

    void authenticationComplete(BrowserAuthentication browserAuthentication, AuthenticationResponse authenticationResponse);
}
