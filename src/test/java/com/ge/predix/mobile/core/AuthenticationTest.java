/*
 * Runs the sign-in flows end to end against a local HTTP sign-in server: browser and password
 * token requests, the biometric rule, offline credential setup, change and login through the
 * manager, and the handler path. The test object is every delegate, and each callback adds a line
 * to log. Each test can therefore assert the exact order of UI steps, responses and listener
 * calls. setUp gives each test a fresh temporary storage file, new biometric and storage
 * singletons, a new cookie manager, and configuration aimed at the server.
 */
package com.ge.predix.mobile.core;

import com.couchbase.lite.NetworkReachabilityManager;
import com.ge.predix.mobile.core.authenticationInterface.*;
import com.ge.predix.mobile.platform.PlatformContext;
import com.ge.predix.mobile.util.SecureStorageRequirements;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import signin.SignInServer;

import static org.junit.Assert.*;

// Plays AuthTest's part (delegates, TouchID, storage, cookies) and the WebView's against the sign-in stand-in.
public class AuthenticationTest implements BrowserAuthenticationDelegate, CredentialsAuthenticationDelegate, OfflineCredentialsAuthenticationDelegate {

    private static String endpoint;

    private File storage;
    /**
     * The biometric implementation reads these flags on each call, and a test flips them partway
     * through to steer the checks that follow.
     */
    private boolean touchSupported = true;
    private boolean touchValidated = true;
    private final List<String> log = new ArrayList<>();
    /**
     * These are captured from callbacks so a test can drive the next step: the last payload, the
     * authorize URI to open, the password flow, and the handler's redirect callback.
     */
    private Object payload;
    private URI loadedURI;
    private CredentialAuthentication login;
    private AuthHandlerCallback redirectCallback;

    @BeforeClass
    public static void startServer() throws Exception {
        endpoint = "http://localhost:" + SignInServer.start(0, null).getAddress().getPort();
    }

    @Before
    public void setUp() throws IOException {
        storage = File.createTempFile("save", ".properties");
        storage.deleteOnExit();
        // Replaces the previous test's instance, since getInstance returns the newest one. The
        // device id bytes are fixed, so hashes repeat across runs.
        new SecureStorageRequirements() {
            public byte[] getDeviceID() {
                return new byte[] {0x12, 0xa};
            }

            public File getStoragePropertiesFile() {
                return storage;
            }
        };
        new TouchID() {
            public boolean isSupported() {
                return touchSupported;
            }

            public String getSupportedReason() {
                return "no sensor";
            }

            public void validate(String message, TouchIDCallback touchIDCallback) {
                log.add("touch");
                // Completes at once and always reports completed, so touchValidated alone decides
                // the result. The result is logged before receiveCredentials or receiveRedirect
                // returns.
                touchIDCallback.onComplete(true, touchValidated, "not recognised");
            }
        };
        CookieHandler.setDefault(new CookieManager());
        PredixMobileConfiguration.serverEndpointConfigLocation = PredixMobileConfiguration.ConfigurationLocation.PROPERTIES;
        PredixMobileConfiguration.loadConfiguration();
        PredixMobileConfiguration.setServerEndpoint(endpoint);
    }

    // The WebView's part: show the authorize page, post its form, and answer where the server sends it.
    private static String signIn(URI authorize, String username, String password) throws IOException {
        assertEquals(200, ((HttpURLConnection) authorize.toURL().openConnection()).getResponseCode());
        HttpURLConnection post = (HttpURLConnection) new URL(endpoint + "/login").openConnection();
        // Redirects are not followed, so the Location header of the reply is returned for the test
        // to hand to the flow. It is null when the server does not redirect, as with a wrong
        // password.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        // Appends the authorize URI's raw query to the form fields, reusing its already-encoded
        // client id and redirect URI.
        post.getOutputStream().write(("username=" + username + "&password=" + password + "&" + authorize.getRawQuery()).getBytes());
        return post.getHeaderField("Location");
    }

    private void record(AuthenticationResponse response) {
        log.add(response.getStatus() + " " + response.getStatusMessage());
        payload = response.getPayload();
    }

    private void manager(final NetworkReachabilityManager reachability) throws Exception {
        // Every method of this proxy returns the given reachability. Passing null therefore makes
        // the manager treat the device as online.
        PlatformContext context = (PlatformContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PlatformContext.class}, (proxy, method, arguments) -> reachability);
        // Builds fresh flows on each call, so managers built earlier in the same test hear nothing
        // more. The added listener logs "listener" followed by the status.
        AuthenticationManager manager = new AuthenticationManager(
                new PMCredentialsAuthentication(PMAuthenticationConfiguration.defaultConfiguration(), this), new OfflineAuthentication(context, this));
        manager.addAuthenticationResponseListener(response -> log.add("listener " + response.getStatus()));
        // Offline with nothing stored, this fails at once. Online, the password delegate logs
        // "native login" and keeps the flow in login.
        manager.authenticate();
    }

    private void assertLog(String... expected) {
        assertEquals(Arrays.asList(expected), log);
    }

    @Test
    public void browserSignInToServerEndpoint() throws Exception {
        PMAuthenticationConfiguration pmConfiguration = PMAuthenticationConfiguration.defaultConfiguration();
        pmConfiguration.getUAAConfiguration().authenticationScheme = "predixmobile";
        pmConfiguration.getUAAConfiguration().authenticationGrantIndicator = "foobar";
        PMBrowserAuthentication authentication = new PMBrowserAuthentication(pmConfiguration, this);
        authentication.authenticate();
        // A wrong password yields no redirect, and a URL off the redirect path is refused without
        // a token request.
        assertNull(signIn(loadedURI, "alice", "wrong"));
        assertFalse(authentication.receiveRedirect(new URL(endpoint + "/login")));

        String redirect = signIn(loadedURI, "alice", "alice-secret");
        assertTrue(redirect, redirect.startsWith(endpoint + "/predixmobile/foobar?code="));
        // The token request runs inside receiveRedirect, so the success is already logged when the
        // call returns.
        assertTrue(authentication.receiveRedirect(new URL(redirect)));
        assertLog("browser", "SUCCESS OK");
        assertTrue(payload.toString().contains("\"user_name\":\"alice\""));
        assertFalse(new HTTPCookieStorage().getCookies().isEmpty());
    }

    @Test
    public void biometricConfirmationRule() throws Exception {
        UAAConfiguration uaaConfiguration = UAAConfiguration.defaultConfiguration();
        uaaConfiguration.clientId = "YOUR_OTHER_CLIENT_ID";
        PMAuthenticationConfiguration configuration = new PMAuthenticationConfiguration(uaaConfiguration);
        configuration.enableBiometricAuthentication();
        PMBrowserAuthentication browser = new PMBrowserAuthentication(configuration, this);
        // This manager is built only for its wiring and is never asked to authenticate. The
        // browser flow's success still reaches it, and it then starts offline setup on the fresh
        // storage file.
        new AuthenticationManager(browser, new OfflineAuthentication(null, new OfflineCredentialsAuthenticator(this)));
        browser.authenticate();
        assertTrue(browser.receiveRedirect(new URL(signIn(loadedURI, "bob", "bob-secret"))));

        // Shares the same UAA configuration, so the server endpoint and the biometric flag apply
        // here too. With no manager, results reach only the delegate and no setup follows.
        UAACredentialsAuthentication credentials = new UAACredentialsAuthentication(uaaConfiguration, this);
        // The sensor is present but refuses the match; next, with no sensor, validate is never
        // called and "touch" is not logged.
        touchValidated = false;
        credentials.receiveCredentials("alice", "alice-secret");
        touchSupported = false;
        credentials.receiveCredentials("alice", "alice-secret");
        assertLog("browser", "touch", "SUCCESS OK", "offline setup", "SUCCESS offline credential set up",
                "touch", "FAILURE not recognised", "FAILURE no sensor");
    }

    @Test
    public void managerSetsUpOfflineCredentialAfterSignInThenChangesItAndLogsInOffline() throws Exception {
        NetworkReachabilityManager offline = new NetworkReachabilityManager() {
            public void startListening() {
            }

            public void stopListening() {
            }

            public boolean isOnline() {
                return false;
            }
        };
        // The storage file is still empty, so this fails with "no offline credential" before any
        // UI is shown.
        manager(offline);
        manager(null);
        // The server refuses the empty password as Unauthorized. The listener hears the FAILURE,
        // and no setup follows.
        login.receiveCredentials("alice", "");
        // Succeeds, and since nothing is stored yet the manager runs first-time setup, which
        // stores abc1234.
        login.receiveCredentials("alice", "alice-secret");
        assertLog("FAILURE no offline credential", "listener FAILURE", "native login", "FAILURE Unauthorized", "listener FAILURE",
                "SUCCESS OK", "listener SUCCESS", "offline setup", "SUCCESS offline credential set up", "listener SUCCESS");

        log.clear();
        // A standalone authenticator on the same storage file. With no listener, its results reach
        // only the delegate.
        OfflineCredentialsAuthenticator authenticator = new OfflineCredentialsAuthenticator(this);
        assertFalse(authenticator.createCredential("abc12"));
        // A wrong old credential is refused, then the right old one with a five-character new one;
        // both leave abc1234 stored.
        assertFalse(authenticator.changeCredential("abc12345", "abc123"));
        assertFalse(authenticator.changeCredential("abc1234", "abc12"));
        authenticator.verifyCredential("abc123");
        manager(null);
        // A credential is now stored, so the manager's setup takes the change path to abc123 and
        // verifies it.
        login.receiveCredentials("alice", "alice-secret");
        manager(offline);
        assertLog("FAILURE wrong offline credential", "native login", "SUCCESS OK", "listener SUCCESS",
                "offline change", "SUCCESS offline credential verified", "listener SUCCESS", "offline login");
        // Checking for abc123 also covers abc1234, which contains it, so neither plain credential
        // appears in the file.
        assertFalse(new String(Files.readAllBytes(storage.toPath())).contains("abc123"));
    }

    @Test
    public void legacySignInThroughHandlerThenOfflineSetupIsNotConfigured() throws Exception {
        final AuthenticationManager manager = new AuthenticationManager(new LegacyAuthentication(new AuthHandler() {
            public void showAuthenticationUI(String url, AuthHandlerCallback authCallback) {
                loadedURI = URI.create(url);
                redirectCallback = authCallback;
            }

            public void hideAuthenticationUI() {
                log.add("hide");
            }
        }));
        // A one-shot listener: it removes itself, records the sign-in result, adds record as a
        // listener, then asks for offline setup.
        manager.addAuthenticationResponseListener(new AuthenticationResponseListener() {
            public void receiveAuthenticationResponse(AuthenticationResponse response) {
                manager.removeAuthenticationResponseListener(this);
                record(response);
                manager.addAuthenticationResponseListener(AuthenticationTest.this::record);
                // With no offline part, the FAILURE goes straight to the newly added record
                // listener, within the same notification.
                manager.setupOfflineAuthentication();
            }
        });
        manager.authenticate();
        // The redirect returns through the handler's callback. "hide" is logged before the result
        // because the delegate's authenticationComplete runs before the manager's listeners.
        assertTrue(redirectCallback.urlIsAuthenticateRedirect(signIn(loadedURI, "alice", "alice-secret")));
        assertLog("hide", "SUCCESS OK", "FAILURE offline authentication is not configured");
    }

    public void showAuthenticationUI(CredentialAuthentication credentialAuthentication) {
        log.add("native login");
        login = credentialAuthentication;
    }

    public void showAuthenticationUI(BrowserAuthentication browserAuthentication) {
        log.add("browser");
    }

    public void loadURI(BrowserAuthentication browserAuthentication, URI uri) {
        loadedURI = uri;
    }

    public void authenticationComplete(CredentialAuthentication credentialAuthentication, AuthenticationResponse authenticationResponse) {
        record(authenticationResponse);
    }

    public void authenticationComplete(BrowserAuthentication browserAuthentication, AuthenticationResponse authenticationResponse) {
        record(authenticationResponse);
    }

    public void showAuthenticationUI(OfflineCredentialsAuthenticator authenticator) {
        log.add("offline login");
    }

    // As AuthTest does.
    public void showSetupUI(OfflineCredentialsAuthenticator authenticator) {
        log.add("offline setup");
        // abc1234 has seven characters, which passes the minimum, and setupCredential then stores
        // its hash and reports success.
        assertTrue(authenticator.createCredential("abc1234"));
        authenticator.setupCredential();
    }

    public void showChangeCredentialsUI(OfflineCredentialsAuthenticator authenticator) {
        log.add("offline change");
        // Changes abc1234 to abc123, then verifies the new one, which reports success to both the
        // delegate and the listener.
        assertTrue(authenticator.changeCredential("abc1234", "abc123"));
        authenticator.verifyCredential("abc123");
    }

    public void authenticationComplete(OfflineCredentialsAuthenticator authenticator, OfflineAuthenticationResponse authenticationResponse) {
        record(authenticationResponse);
    }
}
