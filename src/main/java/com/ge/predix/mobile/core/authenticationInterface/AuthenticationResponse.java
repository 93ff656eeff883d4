/*
 * Holds the result of any sign-in step, fixed at construction: a SUCCESS or FAILURE status, a
 * readable message, and an optional payload. The online flow sets the payload to the token reply
 * body, and offline steps leave it null.
 */
package com.ge.predix.mobile.core.authenticationInterface;

public class AuthenticationResponse {

    public enum Status { SUCCESS, FAILURE }

    private final Status status;
    private final String statusMessage;
    private final Object payload;

    public AuthenticationResponse(Status status, String statusMessage, Object payload) {
        this.status = status;
        this.statusMessage = statusMessage;
        this.payload = payload;
    }

    public Status getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public Object getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "status: " + status + " message: " + statusMessage + " payload: " + payload;
    }
}
