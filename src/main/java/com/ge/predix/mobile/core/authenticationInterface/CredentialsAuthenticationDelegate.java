/*
 * Covers the host's side of password sign-in: it shows the login UI, then receives the final
 * response, whether success or failure.
 */
package com.ge.predix.mobile.core.authenticationInterface;

public interface CredentialsAuthenticationDelegate {
    void showAuthenticationUI(CredentialAuthentication credentialAuthentication);

    void authenticationComplete(CredentialAuthentication credentialAuthentication, AuthenticationResponse authenticationResponse);
}
