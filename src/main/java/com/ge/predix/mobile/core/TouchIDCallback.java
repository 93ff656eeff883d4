/*
 * Reports whether the check finished, whether it matched, and a message.
 */
package com.ge.predix.mobile.core;

public interface TouchIDCallback {
    void onComplete(boolean completed, boolean validated, String message);
}
