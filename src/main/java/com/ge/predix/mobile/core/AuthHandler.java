/*
 * Lets a host show a sign-in page for a URL, then hide it afterwards.
 */
package com.ge.predix.mobile.core;

public interface AuthHandler {
    void showAuthenticationUI(String url, AuthHandlerCallback authCallback);

    void hideAuthenticationUI();
}
