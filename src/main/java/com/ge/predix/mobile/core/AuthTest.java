/*
 * Runs a desktop JavaFX window that drives the PredixMobile and UAA sign-in flows and prints what
 * comes back. start sets proxy properties, builds a hidden stage around a StackPane, and installs
 * platform hooks: cookie storage, a file context, secure-storage and TouchID stubs, and a cleared
 * default CookieManager. It then loads the endpoint configuration and starts the PredixMobile
 * browser flow. That flow, like the other login helpers, passes this class as its delegate, so the
 * library calls back into it to show a WebView or a credentials form, to load URLs, and to report
 * results. Those callbacks share one WebView, root pane and stage, and the stage becomes visible
 * when the first of them builds its UI.
 */
package com.ge.predix.mobile.core;

import com.couchbase.lite.NetworkReachabilityManager;
import com.couchbase.lite.storage.SQLiteStorageEngineFactory;
import com.ge.predix.mobile.core.authenticationInterface.AuthenticationResponse;
import com.ge.predix.mobile.core.authenticationInterface.AuthenticationResponseListener;
import com.ge.predix.mobile.core.authenticationInterface.BrowserAuthentication;
import com.ge.predix.mobile.core.authenticationInterface.BrowserAuthenticationDelegate;
import com.ge.predix.mobile.core.authenticationInterface.CredentialAuthentication;
import com.ge.predix.mobile.core.authenticationInterface.CredentialsAuthenticationDelegate;
import com.ge.predix.mobile.core.authenticationInterface.OfflineAuthenticationResponse;
import com.ge.predix.mobile.core.authenticationInterface.OfflineCredentialsAuthenticationDelegate;
import com.ge.predix.mobile.core.authenticationInterface.PMAuthenticationConfiguration;
import com.ge.predix.mobile.platform.CookieStorage;
import com.ge.predix.mobile.platform.PlatformContext;
import com.ge.predix.mobile.util.SecureStorageRequirements;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

// Desktop JavaFX harness for exercising the authentication flows.
public class AuthTest extends Application implements BrowserAuthenticationDelegate, CredentialsAuthenticationDelegate, OfflineCredentialsAuthenticationDelegate {

    /**
     * Holds whichever auth UI is pushed, either the shared WebView or the credentials grid; the
     * show methods stack children into it rather than replacing them.
     */
    private Pane rootPane;
    /**
     * One WebView is reused by every browser flow, so each listener added to its location property
     * stays attached for the life of the window.
     */
    private WebView browser = new WebView();
    private UAABrowserAuthentication browserAuthenticationManager;
    /**
     * Kept so the show methods can test isShowing(), which is how a second UI push is skipped.
     */
    private Stage primaryStage;
    /**
     * Built in start and passed to OfflineAuthentication by the offline-capable flows.
     */
    private PlatformContext context;

    @Override
    public void start(final Stage primaryStage) throws Exception {

        // Runs first so the proxy system properties are in place before any network call below.
        loadProxyIfNeeded();

        this.primaryStage = primaryStage;
        rootPane = new StackPane();
        BorderPane root = new BorderPane(rootPane);

        final Rectangle2D primScreenBounds = Screen.getPrimary().getVisualBounds();

        // The window is 65% of the primary screen's usable width and 0.78 of that high; a
        // 1920-pixel-wide area gives 1248 by 973.44. The stage is not shown here, since a delegate
        // callback shows it once there is UI to display.
        double width = primScreenBounds.getWidth() * 0.65;
        primaryStage.setScene(new Scene(root, width, width * 0.78));
        primaryStage.setTitle("Auth test");

        // Closing the window ends the whole JVM, including any sign-in still in progress.
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            public void handle(WindowEvent event) {
                System.exit(0);
            }
        });

        // This is the cookie storage that authenticationHasCompleted reads back through
        // PlatformImpl.
        PlatformImpl.getInstance().setCookieStorage(new HTTPCookieStorage());

        // Supplies only a files directory, under the working directory's
        // data/data/com.couchbase.lite.test/files; the temp directory, reachability manager,
        // storage engine factory and user agent all return null, and the reachability setter
        // ignores its argument.
        context = new PlatformContext() {
            public File getFilesDir() {
                final String rootDirectoryPath = System.getProperty("user.dir");
                return new File(rootDirectoryPath, "data/data/com.couchbase.lite.test/files");
            }

            public File getTempDir() {
                return null;
            }

            public void setNetworkReachabilityManager(NetworkReachabilityManager networkReachabilityManager) {

            }

            public NetworkReachabilityManager getNetworkReachabilityManager() {
                return null;
            }

            public SQLiteStorageEngineFactory getSQLiteStorageEngineFactory() {
                return null;
            }

            @Override
            public String getUserAgent() {
                return null;
            }
        };

        PlatformImpl.getInstance().setContext(context);

        // The instance is built and not stored in a field here. getStoragePropertiesFile creates
        // data/saveTest relative to the working directory and returns save.properties inside it,
        // whether createNewFile made the file or it already existed; an IOException yields null.
        new SecureStorageRequirements() {
            @Override
            public byte[] getDeviceID() {
                return new byte[] {0x12, 0xa};
            }

            @Override
            public File getStoragePropertiesFile() {
                File testDir = new File("data/saveTest");
                testDir.mkdirs();
                File file = new File(testDir, "save.properties");
                try {
                    file.createNewFile();
                    return file;
                } catch (IOException e) {
                    return null;
                }
            }
        };

        // Stub that reports biometrics as supported and completes every validate call at once with
        // true, true and "ok", with no prompt.
        new TouchID() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getSupportedReason() {
                return "ok";
            }

            @Override
            public void validate(String message, TouchIDCallback touchIDCallback) {
                touchIDCallback.onComplete(true, true, "ok");
            }
        };


        // Sets a fresh CookieManager as the JVM default and empties its store, so each run begins
        // with no cookies in it.
        CookieManager cookie = new CookieManager();
        CookieHandler.setDefault(cookie);
        cookie.getCookieStore().removeAll();

        // Change this with a link to your app to use in browser auth
        PredixMobileConfiguration.serverEndpointConfigLocation = PredixMobileConfiguration.ConfigurationLocation.PROPERTIES;
        // Configuration is read from properties first and the endpoint is set afterwards, so this
        // value is the last one written.
        PredixMobileConfiguration.loadConfiguration();
        PredixMobileConfiguration.setServerEndpoint("https://auth-server.example");

        // Everything after this call runs through the delegate methods; start returns without
        // waiting for sign-in.
        authenticateWithPredixMobileBrowser();
    }


    // Native credentials authentication to PredixMobile
    private void nativePMManagerLogin() throws URISyntaxException {
        // Credentials go online through the default PredixMobile configuration, with offline
        // authentication as the second half of the manager; this object is the delegate for both.
        PMCredentialsAuthentication onlineAuthentication = new PMCredentialsAuthentication(PMAuthenticationConfiguration.defaultConfiguration(), this);
        OfflineAuthentication offlineAuthentication = new OfflineAuthentication(context, this);
        AuthenticationManager authenticationManager = new AuthenticationManager(onlineAuthentication, offlineAuthentication);
        authenticationManager.authenticate();
    }

    // Native credentials authentication to PredixMobile with a configured client
    private void nativePMLogin() throws URISyntaxException {
        // Same credential flow without a manager or offline part, after setting the client id and
        // secret on the UAA configuration inside the PredixMobile one.
        PMAuthenticationConfiguration pmConfiguration = PMAuthenticationConfiguration.defaultConfiguration();
        pmConfiguration.getUAAConfiguration().clientId = "YOUR_CLIENT_ID";
        pmConfiguration.getUAAConfiguration().clientSecret = "YOUR_CLIENT_SECRET";

        PMCredentialsAuthentication credentialsAuthentication = new PMCredentialsAuthentication(pmConfiguration, this);
        credentialsAuthentication.authenticate();
    }

    // Native credentials authentication to UAA
    private void nativeUAALogin() throws URISyntaxException {
        // Direct UAA credential sign-in with default UAA settings; the login form comes from
        // showAuthenticationUI(CredentialAuthentication).
        UAACredentialsAuthentication uaaExplicitAuthenticationManager = new UAACredentialsAuthentication(UAAConfiguration.defaultConfiguration(), this);
        uaaExplicitAuthenticationManager.authenticate();
    }

    // Browser authentication to PredixMobile
    private void authenticateWithPredixMobileBrowser() {
        try {
            // The scheme and grant indicator are set on the nested UAA configuration before
            // PMBrowserAuthentication is built, so they are in place when authenticate starts.
            PMAuthenticationConfiguration pmConfiguration = PMAuthenticationConfiguration.defaultConfiguration();
            pmConfiguration.getUAAConfiguration().clientId = "YOUR_CLIENT_ID";
            pmConfiguration.getUAAConfiguration().clientSecret = "YOUR_CLIENT_SECRET";
            pmConfiguration.getUAAConfiguration().authenticationScheme = "predixmobile";
            pmConfiguration.getUAAConfiguration().authenticationGrantIndicator = "foobar";

            PMBrowserAuthentication pmBrowserAuthenticationManager = new PMBrowserAuthentication(pmConfiguration, this);
            pmBrowserAuthenticationManager.authenticate();
        } catch (URISyntaxException e) {
            // The error is printed and not rethrown, so start finishes even if the configuration
            // URI is bad, and no window is ever shown.
            e.printStackTrace();
        }
    }

    // create a configuration and define the client id to be used for the authentication request
    private void browserAuthenticationWithManager() throws URISyntaxException {

        UAAConfiguration uaaConfiguration = UAAConfiguration.defaultConfiguration();
        uaaConfiguration.clientId = "YOUR_OTHER_CLIENT_ID";

        // Biometric sign-in is switched on in the PredixMobile configuration, and the offline half
        // here is driven by an OfflineCredentialsAuthenticator that calls back into the offline
        // delegate methods below.
        PMAuthenticationConfiguration authenticationConfiguration = new PMAuthenticationConfiguration(uaaConfiguration);
        authenticationConfiguration.enableBiometricAuthentication();
        PMOnlineAuthentication onlineAuthentication = new PMBrowserAuthentication(authenticationConfiguration, this);
        OfflineAuthentication offlineAuthentication = new OfflineAuthentication(context, new OfflineCredentialsAuthenticator(this));

        AuthenticationManager authenticationManager = new AuthenticationManager(onlineAuthentication, offlineAuthentication);
        authenticationManager.authenticate();
    }

    // use the UAAConfiguration to configure how we want to authenticate to UAA
    private void browserAuthenticateWithUAA() throws URISyntaxException {
        UAAConfiguration uaaBrowserAuthenticationConfiguration = UAAConfiguration.defaultConfiguration();
        uaaBrowserAuthenticationConfiguration.allowBiometricAuthentication = true;

        // This is the method that assigns browserAuthenticationManager, keeping the UAA flow
        // referenced after the call returns.
        browserAuthenticationManager = new UAABrowserAuthentication(uaaBrowserAuthenticationConfiguration, this);
        browserAuthenticationManager.authenticate();
    }

    private void legacyAuthentication() throws URISyntaxException {
        // Legacy handler: the first request builds and shows the browser UI on the FX thread;
        // later requests, once the stage is showing, just load the new URL into the existing
        // WebView.
        LegacyAuthentication legacyAuthentication = new LegacyAuthentication(new AuthHandler() {
            @Override
            public void showAuthenticationUI(final String url, final AuthHandlerCallback authCallback) {
                if (!primaryStage.isShowing()) {

                    javafx.application.Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            // add web view
                            rootPane.getChildren().add(browser);

                            // add listener for url changes
                            browser.getEngine().locationProperty().addListener(new ChangeListener<String>() {
                                // Every location change, redirects included, is handed to the
                                // callback as a raw string, and the callback decides whether it
                                // ends the sign-in.
                                @Override
                                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                                    System.out.println("going to url = " + newValue);
                                    authCallback.urlIsAuthenticateRedirect(newValue);
                                }
                            });

                            // show the window
                            primaryStage.show();

                            // load the url that needs to be logged in at
                            browser.getEngine().load(url);

                        }
                    });
                } else {
                    browser.getEngine().load(url);
                }
            }

            @Override
            public void hideAuthenticationUI() {
                System.out.println("Was asked to hide the UI");
            }
        });

        final AuthenticationManager authenticationManager = new AuthenticationManager(legacyAuthentication);
        // Listeners are one-shot: each removes itself first so it cannot fire again when offline
        // setup produces its own response.
        authenticationManager.addAuthenticationResponseListener(new AuthenticationResponseListener() {
            @Override
            public void receiveAuthenticationResponse(AuthenticationResponse authenticationResponse) {
                authenticationManager.removeAuthenticationResponseListener(this);
                System.out.println("authenticationResponse = " + authenticationResponse);

                // Registered before setupOfflineAuthentication so that the offline setup response
                // has a listener waiting for it.
                authenticationManager.addAuthenticationResponseListener(new AuthenticationResponseListener() {
                    @Override
                    public void receiveAuthenticationResponse(AuthenticationResponse authenticationResponse) {
                        authenticationManager.removeAuthenticationResponseListener(this);
                        System.out.println("offline authenticationResponse = " + authenticationResponse);
                    }
                });

                authenticationManager.setupOfflineAuthentication();
            }
        });
        authenticationManager.authenticate();

    }

    /**
     * Shared result handler for the online flows: logs status, message and payload, then the
     * cookies held in the storage installed in start.
     */
    public void authenticationHasCompleted(AuthenticationResponse authenticationResponse) {
        System.out.println("authentication complete status: " + authenticationResponse.getStatus() + " message: " + authenticationResponse.getStatusMessage() + " payload: " + authenticationResponse.getPayload());

        CookieStorage cookieStorage = PlatformImpl.getInstance().getCookieStorage();
        System.out.println("cookies = " + cookieStorage.getCookies());

    }

    /**
     * Returns without doing anything once the stage is visible, so a repeated request does not add
     * the WebView a second time or stack a second redirect listener.
     */
    public void showBrowserAuthenticationUI(final BrowserAuthentication browserAuthentication) {
        if (primaryStage.isShowing()) {
            return;
        }

        // JavaFX nodes and the stage must be changed on the FX application thread, and delegate
        // callbacks may arrive on another thread.
        javafx.application.Platform.runLater(new Runnable() {
            @Override
            public void run() {
                pushBrowserAndShowView(browserAuthentication);
            }
        });

    }

    /**
     * Attaches the view and redirect listener and shows the window but loads nothing; the page
     * comes later through loadURI.
     */
    private void pushBrowserAndShowView(final BrowserAuthentication browserAuthentication) {
        // add web view
        rootPane.getChildren().add(browser);

        // add listener for url changes
        browser.getEngine().locationProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                try {
                    System.out.println("going to url = " + newValue);
                    // Each new location is turned into a URL and offered to the flow, which checks
                    // whether it is the sign-in redirect.
                    browserAuthentication.receiveRedirect(new URL(newValue));
                } catch (MalformedURLException e) {
                }
            }
        });

        // show the window
        primaryStage.show();

    }

    /**
     * Unlike the browser-flow overload, this one loads the given URL itself, and it does so before
     * showing the window.
     */
    private void pushBrowserAndShowView(final AuthHandlerCallback authHandlerCallback, final String url) {
        // add web view
        rootPane.getChildren().add(browser);

        // add listener for url changes
        browser.getEngine().locationProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                System.out.println("going to url = " + newValue);
                authHandlerCallback.urlIsAuthenticateRedirect(newValue);
            }
        });

        // load the url that needs to be logged in at
        browser.getEngine().load(url);

        // show the window
        primaryStage.show();

    }

    /**
     * WebEngine must be used on the FX thread, so the load is queued there even when the flow
     * calls from a background thread.
     */
    public void loadURI(final URI uri) {
        javafx.application.Platform.runLater(new Runnable() {
            @Override
            public void run() {
                browser.getEngine().load(uri.toString());
            }
        });
    }

    /**
     * Called once per scheme, so HTTP and HTTPS proxies are each set only if their own host
     * resolves.
     */
    private void loadProxyIfNeeded() {

        setProxyValue("http.proxyHost", "http.proxyPort");
        setProxyValue("https.proxyHost", "https.proxyPort");
    }

    private void setProxyValue(String hostKey, String portKey) {
        // The lookup table is rebuilt on every call and holds fixed host and port values for both
        // schemes.
        Map<String, String> config = new HashMap<String, String>() {{
            put("http.proxyHost", "proxy.example");
            put("http.proxyPort", "8080");

            put("https.proxyHost", "proxy.example");
            put("https.proxyPort", "8080");
        }};

        String host = config.get(hostKey);
        String port = config.get(portKey);

        // A key not found in the table leaves every system property untouched.
        if (host == null) {
            return;
        }

        InetAddress inetAddress = null;
        try {
            // A blocking DNS lookup decides whether the proxy is used; for "https.proxyHost" the
            // host is "proxy.example", and if it does not resolve nothing is set and connections
            // go direct.
            inetAddress = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            // default null
        }

        if (inetAddress != null) {
            // When the host resolves, system proxies are enabled and the scheme's host and port
            // are set; https.proxySet is written on the HTTP pass as well as the HTTPS one.
            System.setProperty("java.net.useSystemProxies", "true");

            System.setProperty(hostKey, host);
            if (port != null) {
                System.setProperty(portKey, port);
            }
            System.setProperty("https.proxySet", "true");
        }

    }

    private void showNativeLogin(final CredentialAuthentication credentialAuthentication) {
        // Same guard as the browser path: once any UI has made the stage visible, further
        // credential prompts are ignored.
        if (primaryStage.isShowing()) {
            return;
        }

        javafx.application.Platform.runLater(new Runnable() {
            @Override
            public void run() {
                showNativeUI(credentialAuthentication);
            }
        });

    }

    /**
     * Builds the credentials form: the title spans two columns, each input starts at column 1 and
     * spans 24, and the Login button sits at column 8, row 4.
     */
    private void showNativeUI(final CredentialAuthentication credentialAuthentication) {
        GridPane grid = new GridPane();
        grid.setAlignment(Pos.CENTER);
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(15, 15, 15, 15));

        Text sceneTitle = new Text("Login Screen");
        sceneTitle.setFont(Font.font(Font.getDefault().getFamily(), FontWeight.NORMAL, 20));
        grid.add(sceneTitle, 0, 0, 2, 1);

        Label userNameLabel = new Label("Username:");
        grid.add(userNameLabel, 0, 1);

        final TextField userNameTextField = new TextField();
        userNameTextField.setText("");
        grid.add(userNameTextField, 1, 1, 24, 1);

        Label passwordLabel = new Label("Password:");
        grid.add(passwordLabel, 0, 2);

        final PasswordField passwordTextField = new PasswordField();
        passwordTextField.setText("");
        grid.add(passwordTextField, 1, 2, 24, 1);

        Button button = new Button("Login");
        button.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Both fields are trimmed before being sent, so " bob " arrives as "bob" and a
                // password with leading or trailing spaces loses them.
                credentialAuthentication.receiveCredentials(userNameTextField.getText().trim(), passwordTextField.getText().trim());
            }
        });

        HBox hBox = new HBox(10);
        hBox.setAlignment(Pos.CENTER);
        hBox.getChildren().add(button);
        grid.add(button, 8, 4);

        // The grid is stacked on top of whatever the root pane already holds.
        rootPane.getChildren().add(grid);
        primaryStage.show();
    }


    @Override
    public void showAuthenticationUI(CredentialAuthentication explicitAuthentication) {
        showNativeLogin(explicitAuthentication);
    }

    @Override
    public void showAuthenticationUI(BrowserAuthentication browserAuthentication) {
        showBrowserAuthenticationUI(browserAuthentication);
    }

    @Override
    public void loadURI(BrowserAuthentication browserAuthentication, URI uri) {
        loadURI(uri);
    }

    @Override
    public void authenticationComplete(CredentialAuthentication explicitAuthentication, AuthenticationResponse authenticationResponse) {
        authenticationHasCompleted(authenticationResponse);
        System.out.println("authenticationResponse = " + authenticationResponse);
    }

    @Override
    public void authenticationComplete(BrowserAuthentication browserAuthentication, AuthenticationResponse authenticationResponse) {
        authenticationHasCompleted(authenticationResponse);
    }

    /**
     * Only logs; no offline credential is passed back from this callback.
     */
    @Override
    public void showAuthenticationUI(OfflineCredentialsAuthenticator offlineExplicitAuthentication) {
        System.out.println("show offline login page");
    }

    @Override
    public void showSetupUI(OfflineCredentialsAuthenticator offlineExplicitAuthentication) {
        System.out.println("show offline setup page");
        // Creates the offline credential "abc1234"; on failure the exception stops the flow before
        // setupCredential is reached.
        boolean success = offlineExplicitAuthentication.createCredential("abc1234");
        if (!success) {
            System.out.println("no!!!");
            throw new RuntimeException("no!!!");
        }

        offlineExplicitAuthentication.setupCredential();
    }

    @Override
    public void showChangeCredentialsUI(OfflineCredentialsAuthenticator offlineExplicitAuthentication) {
        System.out.println("show offline change page");
        // Changes the credential made in showSetupUI to "abc123" and then verifies with the new
        // value, so these two strings must match the setup step.
        boolean success = offlineExplicitAuthentication.changeCredential("abc1234", "abc123");
        if (!success) {
            throw new RuntimeException("no part 2!!!");
        }
        offlineExplicitAuthentication.verifyCredential("abc123");
    }

    @Override
    public void authenticationComplete(OfflineCredentialsAuthenticator explicitAuthentication, OfflineAuthenticationResponse authenticationResponse) {
        // The text after "payload" is the status message, since the offline response is logged
        // without a payload.
        System.out.println("show offline authentication complete: status: " + authenticationResponse.getStatus() + " payload " + authenticationResponse.getStatusMessage());
    }
}
