/*
 * Runs the OAuth authorization-code flow through a browser delegate. authenticate shows the UI and
 * loads the authorize URL, and the host passes each redirect to receiveRedirect. A redirect to the
 * configured URI with a code triggers the token request, and the results go to the delegate.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.core.authenticationInterface.AuthenticationResponse;
import com.ge.predix.mobile.core.authenticationInterface.BrowserAuthentication;
import com.ge.predix.mobile.core.authenticationInterface.BrowserAuthenticationDelegate;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class UAABrowserAuthentication extends PMOnlineAuthentication implements BrowserAuthentication {

    private final BrowserAuthenticationDelegate delegate;

    public UAABrowserAuthentication(UAAConfiguration configuration, BrowserAuthenticationDelegate delegate) {
        super(configuration);
        this.delegate = delegate;
    }

    private String redirectURI() {
        return configuration.endpoint + "/" + configuration.authenticationScheme + "/" + configuration.authenticationGrantIndicator;
    }

    @Override
    public void authenticate() throws URISyntaxException {
        delegate.showAuthenticationUI(this);
        delegate.loadURI(this, new URI(configuration.endpoint + "/oauth/authorize?response_type=code&client_id="
                + encode(configuration.clientId) + "&redirect_uri=" + encode(redirectURI())));
    }

    @Override
    public boolean receiveRedirect(URL url) {
        String prefix = redirectURI() + "?code=";
        // Any other URL is left to the host; it returns false with no request made.
        if (!url.toString().startsWith(prefix)) {
            return false;
        }
        // Everything after "?code=" is taken as the code, including any later parameters such as
        // "&state=x".
        String code = url.toString().substring(prefix.length());
        requestToken("grant_type=authorization_code&code=" + encode(code) + "&redirect_uri=" + encode(redirectURI()));
        return true;
    }

    @Override
    void notifyDelegate(AuthenticationResponse authenticationResponse) {
        delegate.authenticationComplete(this, authenticationResponse);
    }
}
