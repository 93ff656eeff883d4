/*
 * Lists the cookies the platform currently holds for HTTP requests.
 */
package com.ge.predix.mobile.platform;

import java.net.HttpCookie;
import java.util.List;

public interface CookieStorage {
    List<HttpCookie> getCookies();
}
