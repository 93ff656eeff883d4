/*
 * Covers the host's side of offline credentials. One of three UIs is shown, chosen by the step and
 * by whether a credential is stored. Setup and verify results arrive through
 * authenticationComplete.
 */
package com.ge.predix.mobile.core.authenticationInterface;

import com.ge.predix.mobile.core.OfflineCredentialsAuthenticator;

public interface OfflineCredentialsAuthenticationDelegate {
    void showAuthenticationUI(OfflineCredentialsAuthenticator authenticator);

    void showSetupUI(OfflineCredentialsAuthenticator authenticator);

    void showChangeCredentialsUI(OfflineCredentialsAuthenticator authenticator);

    void authenticationComplete(OfflineCredentialsAuthenticator authenticator, OfflineAuthenticationResponse authenticationResponse);
}
