/*
 * Routes sign-in to offline credentials when the device reports no network, and to the online flow
 * otherwise, then passes every response on to the registered listeners. The constructor makes
 * itself the single listener of both the online flow and the offline authenticator, so both paths
 * end in notifyListeners. After a successful online response, listeners are told first and offline
 * credential setup starts next, so any setup response reaches them afterwards.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.core.authenticationInterface.AuthenticationResponse;
import com.ge.predix.mobile.core.authenticationInterface.AuthenticationResponse.Status;
import com.ge.predix.mobile.core.authenticationInterface.AuthenticationResponseListener;
import com.ge.predix.mobile.core.authenticationInterface.OfflineAuthenticationResponse;

import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AuthenticationManager {

    private final PMOnlineAuthentication onlineAuthentication;
    private final OfflineAuthentication offlineAuthentication;
    // A listener may remove itself and add another while it is called; the new one gets only later responses.
    private final List<AuthenticationResponseListener> listeners = new CopyOnWriteArrayList<>();

    public AuthenticationManager(PMOnlineAuthentication onlineAuthentication) {
        this(onlineAuthentication, null);
    }

    public AuthenticationManager(PMOnlineAuthentication onlineAuthentication, OfflineAuthentication offlineAuthentication) {
        this.onlineAuthentication = onlineAuthentication;
        this.offlineAuthentication = offlineAuthentication;
        // Replaces any earlier listener on the flow, so only the most recently built manager hears
        // it.
        onlineAuthentication.listener = this::receiveOnlineResponse;
        if (offlineAuthentication != null) {
            offlineAuthentication.authenticator.listener = this::notifyListeners;
        }
    }

    public void authenticate() throws URISyntaxException {
        // With no offline part, or when the reachability manager is missing, the online flow is
        // used.
        if (offlineAuthentication != null && offlineAuthentication.isOffline()) {
            offlineAuthentication.authenticator.authenticate();
        } else {
            onlineAuthentication.authenticate();
        }
    }

    public void addAuthenticationResponseListener(AuthenticationResponseListener listener) {
        listeners.add(listener);
    }

    public void removeAuthenticationResponseListener(AuthenticationResponseListener listener) {
        listeners.remove(listener);
    }

    /**
     * Without an offline part, listeners get a FAILURE response rather than an exception. With
     * one, the authenticator picks first-time setup or a change of the stored credential.
     */
    public void setupOfflineAuthentication() {
        if (offlineAuthentication == null) {
            notifyListeners(new OfflineAuthenticationResponse(Status.FAILURE, "offline authentication is not configured"));
        } else {
            offlineAuthentication.authenticator.setup();
        }
    }

    private void receiveOnlineResponse(AuthenticationResponse response) {
        notifyListeners(response);
        if (offlineAuthentication != null && response.getStatus() == Status.SUCCESS) {
            setupOfflineAuthentication();
        }
    }

    private void notifyListeners(AuthenticationResponse response) {
        for (AuthenticationResponseListener listener : listeners) {
            listener.receiveAuthenticationResponse(response);
        }
    }
}
