/*
 * The host hands it each URL it reaches; true means the URL was the sign-in redirect.
 */
package com.ge.predix.mobile.core.authenticationInterface;

import java.net.URL;

public interface BrowserAuthentication {
    boolean receiveRedirect(URL url);
}
