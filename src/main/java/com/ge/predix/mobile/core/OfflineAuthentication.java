/*
 * Pairs the platform context, which is used to judge connectivity, with the offline credentials
 * authenticator that the manager drives.
 */
package com.ge.predix.mobile.core;

import com.couchbase.lite.NetworkReachabilityManager;
import com.ge.predix.mobile.core.authenticationInterface.OfflineCredentialsAuthenticationDelegate;
import com.ge.predix.mobile.platform.PlatformContext;

public class OfflineAuthentication {

    private final PlatformContext context;
    final OfflineCredentialsAuthenticator authenticator;

    public OfflineAuthentication(PlatformContext context, OfflineCredentialsAuthenticationDelegate delegate) {
        this(context, new OfflineCredentialsAuthenticator(delegate));
    }

    public OfflineAuthentication(PlatformContext context, OfflineCredentialsAuthenticator authenticator) {
        this.context = context;
        this.authenticator = authenticator;
    }

    /**
     * Counts as offline only when a reachability manager exists and reports that it is not online.
     * A missing manager counts as online, so sign-in stays on the network path.
     */
    boolean isOffline() {
        NetworkReachabilityManager reachability = context.getNetworkReachabilityManager();
        return reachability != null && !reachability.isOnline();
    }
}
