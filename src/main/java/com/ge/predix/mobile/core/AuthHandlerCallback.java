/*
 * The host asks it whether a URL it reached is the sign-in redirect.
 */
package com.ge.predix.mobile.core;

public interface AuthHandlerCallback {
    boolean urlIsAuthenticateRedirect(String url);
}
