/*
 * Keeps one offline credential as a Base64 SHA-256 digest in the shared storage properties file
 * and checks entries against it. Setup takes two calls: createCredential checks the length, then
 * setupCredential stores the credential. Change and verify compare a fresh digest with the stored
 * one. Setup and verify report to the delegate, then to the manager's listener if one is set.
 * Change reports only through its return value.
 */
package com.ge.predix.mobile.core;

import com.ge.predix.mobile.core.authenticationInterface.AuthenticationResponse.Status;
import com.ge.predix.mobile.core.authenticationInterface.AuthenticationResponseListener;
import com.ge.predix.mobile.core.authenticationInterface.OfflineAuthenticationResponse;
import com.ge.predix.mobile.core.authenticationInterface.OfflineCredentialsAuthenticationDelegate;
import com.ge.predix.mobile.util.SecureStorageRequirements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Properties;

// Only a hash of the device id and the credential is stored, never the credential itself.
public class OfflineCredentialsAuthenticator {

    private static final String KEY = "offlineCredential";
    /**
     * Credentials shorter than this are refused by both create and change. For example, "abc12" (5
     * characters) fails and "abc123" (6) passes.
     */
    private static final int MINIMUM_LENGTH = 6;

    private final OfflineCredentialsAuthenticationDelegate delegate;
    AuthenticationResponseListener listener;
    /**
     * Held in memory between createCredential and setupCredential.
     */
    private String pendingCredential;

    public OfflineCredentialsAuthenticator(OfflineCredentialsAuthenticationDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean createCredential(String credential) {
        if (credential.length() < MINIMUM_LENGTH) {
            return false;
        }
        pendingCredential = credential;
        return true;
    }

    /**
     * Expects an accepted createCredential first. It stores the credential accepted last,
     * overwriting any stored hash.
     */
    public void setupCredential() {
        store(pendingCredential);
        complete(Status.SUCCESS, "offline credential set up");
    }

    public boolean changeCredential(String oldCredential, String newCredential) {
        // Both checks must pass. A wrong old credential or a short new one leaves storage
        // unchanged and tells neither the delegate nor the listener.
        if (!hash(oldCredential).equals(stored()) || newCredential.length() < MINIMUM_LENGTH) {
            return false;
        }
        store(newCredential);
        return true;
    }

    public void verifyCredential(String credential) {
        if (hash(credential).equals(stored())) {
            complete(Status.SUCCESS, "offline credential verified");
        } else {
            complete(Status.FAILURE, "wrong offline credential");
        }
    }

    /**
     * With no stored hash the attempt fails at once; otherwise the delegate is asked to collect
     * the credential.
     */
    void authenticate() {
        if (stored() == null) {
            complete(Status.FAILURE, "no offline credential");
        } else {
            delegate.showAuthenticationUI(this);
        }
    }

    void setup() {
        if (stored() == null) {
            delegate.showSetupUI(this);
        } else {
            delegate.showChangeCredentialsUI(this);
        }
    }

    private void complete(Status status, String message) {
        OfflineAuthenticationResponse response = new OfflineAuthenticationResponse(status, message);
        // The delegate hears first and the listener second. The listener is unset unless a manager
        // was built with this authenticator.
        delegate.authenticationComplete(this, response);
        if (listener != null) {
            listener.receiveAuthenticationResponse(response);
        }
    }

    private static String hash(String credential) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The device id bytes enter the digest before the credential, so the same credential
            // hashes differently on another device.
            digest.update(SecureStorageRequirements.getInstance().getDeviceID());
            return Base64.getEncoder().encodeToString(digest.digest(credential.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String stored() {
        return properties(null);
    }

    private static void store(String credential) {
        properties(hash(credential));
    }

    /**
     * Reads the whole file on each call. When newHash is non-null, it rewrites the file with the
     * key set, keeping the other properties. It returns the key's value, or null when the key is
     * absent. A missing or unreadable file surfaces as UncheckedIOException.
     */
    private static String properties(String newHash) {
        File file = SecureStorageRequirements.getInstance().getStoragePropertiesFile();
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
            if (newHash != null) {
                properties.setProperty(KEY, newHash);
                try (OutputStream out = new FileOutputStream(file)) {
                    properties.store(out, null);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties.getProperty(KEY);
    }
}
