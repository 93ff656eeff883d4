/*
 * Holds the platform's cookie storage and context for the whole process, reached through
 * getInstance. Each value is whatever was last set, and starts as null.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.platform.CookieStorage;
import com.ge.predix.mobile.platform.PlatformContext;

public class PlatformImpl {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final PlatformImpl instance = new PlatformImpl();

    private CookieStorage cookieStorage;
    private PlatformContext context;

    public static PlatformImpl getInstance() {
        return instance;
    }

    public void setCookieStorage(CookieStorage cookieStorage) {
        this.cookieStorage = cookieStorage;
    }

    public CookieStorage getCookieStorage() {
        return cookieStorage;
    }

    public void setContext(PlatformContext context) {
        this.context = context;
    }
}
