/*
 * Serves as the base for online sign-in flows. Subclasses build an OAuth token form, and
 * requestToken posts it with HTTP Basic client credentials. It turns the reply into an
 * AuthenticationResponse and can hold a success back behind a biometric check. The reply body
 * becomes the payload string. Failures carry the HTTP status message or the exception text.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.core.authenticationInterface.AuthenticationResponse;
import com.ge.predix.mobile.core.authenticationInterface.AuthenticationResponse.Status;
import com.ge.predix.mobile.core.authenticationInterface.AuthenticationResponseListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

// Token request, biometric step, and the response to the subclass's delegate, then the manager's listener.
public abstract class PMOnlineAuthentication {

    protected final UAAConfiguration configuration;
    /**
     * Set by AuthenticationManager. It is null when the flow is used alone, and then only the
     * delegate hears results.
     */
    AuthenticationResponseListener listener;

    PMOnlineAuthentication(UAAConfiguration configuration) {
        this.configuration = configuration;
    }

    public abstract void authenticate() throws URISyntaxException;

    abstract void notifyDelegate(AuthenticationResponse authenticationResponse);

    static String encode(String value) {
        // Form-encodes the value as UTF-8, so a space becomes "+" and "&" becomes "%26" and cannot
        // split the form.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    void requestToken(String form) {
        AuthenticationResponse response;
        try {
            // Blocks the calling thread for the whole exchange. A null or malformed endpoint
            // raises MalformedURLException, which is an IOException, so it ends as a FAILURE
            // response rather than a throw.
            HttpURLConnection connection = (HttpURLConnection) new URL(configuration.endpoint + "/oauth/token").openConnection();
            String client = configuration.clientId + ":" + configuration.clientSecret;
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(client.getBytes(StandardCharsets.UTF_8)));
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as success. Any other code, such as 401, becomes a FAILURE carrying
            // the error stream's body.
            boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                // getErrorStream can return null when there is no body, and an empty string is
                // used instead.
                String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                response = new AuthenticationResponse(ok ? Status.SUCCESS : Status.FAILURE, connection.getResponseMessage(), body);
            }
        } catch (IOException e) {
            // Network errors do not propagate; they become a FAILURE with no payload.
            response = new AuthenticationResponse(Status.FAILURE, e.toString(), null);
        }
        if (response.getStatus() == Status.SUCCESS && configuration.allowBiometricAuthentication) {
            confirmBiometric(response);
        } else {
            complete(response);
        }
    }

    private void confirmBiometric(final AuthenticationResponse response) {
        TouchID touchID = TouchID.getInstance();
        // An unsupported sensor fails the sign-in with the sensor's reason instead of falling back
        // to the token.
        if (!touchID.isSupported()) {
            complete(new AuthenticationResponse(Status.FAILURE, touchID.getSupportedReason(), null));
            return;
        }
        // On success, the original token response passes through unchanged. An incomplete or
        // unvalidated check replaces it with a FAILURE carrying the callback's message.
        touchID.validate("Confirm your sign-in", (completed, validated, message) ->
                complete(completed && validated ? response : new AuthenticationResponse(Status.FAILURE, message, null)));
    }

    private void complete(AuthenticationResponse response) {
        notifyDelegate(response);
        if (listener != null) {
            listener.receiveAuthenticationResponse(response);
        }
    }
}
