/*
 * Receives each sign-in result, online or offline, from wherever it is registered.
 */
package com.ge.predix.mobile.core.authenticationInterface;

public interface AuthenticationResponseListener {
    void receiveAuthenticationResponse(AuthenticationResponse authenticationResponse);
}
