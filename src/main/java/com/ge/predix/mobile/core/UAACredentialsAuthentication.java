/*
 * Runs the OAuth password grant. authenticate only asks the delegate to show a login UI.
 * receiveCredentials, when called with the entered username and password, requests a token, and
 * the results reach the delegate's authenticationComplete.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.core.authenticationInterface.AuthenticationResponse;
import com.ge.predix.mobile.core.authenticationInterface.CredentialAuthentication;
import com.ge.predix.mobile.core.authenticationInterface.CredentialsAuthenticationDelegate;

public class UAACredentialsAuthentication extends PMOnlineAuthentication implements CredentialAuthentication {

    private final CredentialsAuthenticationDelegate delegate;

    public UAACredentialsAuthentication(UAAConfiguration configuration, CredentialsAuthenticationDelegate delegate) {
        super(configuration);
        this.delegate = delegate;
    }

    @Override
    public void authenticate() {
        delegate.showAuthenticationUI(this);
    }

    @Override
    public void receiveCredentials(String username, String password) {
        // Both values are form-encoded, so an "&" or "=" in a password stays inside its own field.
        requestToken("grant_type=password&username=" + encode(username) + "&password=" + encode(password));
    }

    @Override
    void notifyDelegate(AuthenticationResponse authenticationResponse) {
        delegate.authenticationComplete(this, authenticationResponse);
    }
}
