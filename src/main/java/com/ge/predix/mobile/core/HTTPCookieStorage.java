/*
 * Lists the cookies held by the JVM-wide default cookie handler. That handler must have been set
 * to a CookieManager, because the cast fails for any other handler.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.platform.CookieStorage;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.List;

// Reads the default handler at each call, since it may be replaced after this is created.
public class HTTPCookieStorage implements CookieStorage {

    @Override
    public List<HttpCookie> getCookies() {
        return ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies();
    }
}
