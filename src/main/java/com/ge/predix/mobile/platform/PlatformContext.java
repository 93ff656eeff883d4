/*
 * Adds nothing to the library's Context, which supplies the network reachability manager used to
 * decide whether the device is offline.
 */
package com.ge.predix.mobile.platform;

import com.couchbase.lite.Context;

public interface PlatformContext extends Context {
}
