/*
 * Holds the response from an offline credential step, which never carries a payload.
 */
package com.ge.predix.mobile.core.authenticationInterface;

public class OfflineAuthenticationResponse extends AuthenticationResponse {

    public OfflineAuthenticationResponse(Status status, String statusMessage) {
        super(status, statusMessage, null);
    }
}
