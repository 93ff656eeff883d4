/*
 * Takes the collected username and password and starts the token request.
 */
package com.ge.predix.mobile.core.authenticationInterface;

public interface CredentialAuthentication {
    void receiveCredentials(String username, String password);
}
