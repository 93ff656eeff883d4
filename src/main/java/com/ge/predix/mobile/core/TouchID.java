/*
 * Holds the platform's biometric check. The most recently constructed subclass becomes the
 * instance, and getInstance returns null before any has been constructed.
 */
package com.ge.predix.mobile.core;

public abstract class TouchID {

    private static TouchID instance;

    protected TouchID() {
        instance = this;
    }

    public static TouchID getInstance() {
        return instance;
    }

    public abstract boolean isSupported();

    public abstract String getSupportedReason();

    public abstract void validate(String message, TouchIDCallback touchIDCallback);
}
