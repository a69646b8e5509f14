package com.raldaro.spotlightexpress.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.model.DibSignInModel;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.http.DibAuthApi;
import com.raldaro.spotlightexpress.http.OnboardingApi;
import com.raldaro.spotlightexpress.http.OnboardingApiFactory;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.FeatureToggleCache;
import com.raldaro.spotlightexpress.model.MetaDataMapCacheModel;
import com.raldaro.spotlightexpress.model.OnboardingSetting;
import com.raldaro.spotlightexpress.model.UserInfo;
import com.raldaro.spotlightexpress.util.CookieUtil;
import com.raldaro.spotlightexpress.util.UserAgentUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.UUID;

import net.openid.appauth.CodeVerifierUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that displays the sign-in screen.
 */
public class DibSignInActivity extends BaseActivity implements IUpdateListerner<String> {

    private static final String TAG = DibSignInActivity.class.getName();

    private WebView webView;
    private TextView errorText;
    private View progressView;

    private DibSignInModel signInSession;

    /**
     * Whether a sign-in activity is currently alive.
     */
    private static boolean alive = false;

    private UserInfo userInfo = new UserInfo();

    /**
     * Created once per activity instance. The same value derives codeChallenge in onCreate and is
     * sent with the auth code in signIn, so it must stay unchanged between the two.
     */
    private String codeVerifier = CodeVerifierUtil.generateRandomCodeVerifier();

    private String codeChallenge = "";

    /**
     * This is compared with the state parameter of the redirect in extractAuthCode. It is replaced
     * each time a new auth URL is built, so only the newest URL's redirect is accepted.
     */
    private UUID stateToken;

    /**
     * This stays false until the end of the first flow is detected. While false, codes in started
     * URLs are ignored. Once true, checkFlowEnd returns at once.
     */
    private boolean redirectStarted = false;

    /**
     * Sign-in finishes only when codeReceived (the code was passed to signIn) and signedIn
     * (completeSignIn ran) are both true.
     */
    private String authCode = "";
    private boolean codeReceived = false;
    private boolean signedIn = false;


    @Override
    @SuppressLint( "SetJavaScriptEnabled" )
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_signin );
        alive = true;

        signInSession = new DibSignInModel( this );

        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );

        findViewById( R.id.cancelButton ).setOnClickListener( this );

        progressView = findViewById( R.id.progressView );
        errorText = ( TextView ) findViewById( R.id.errorTextView );
        webView = ( WebView ) findViewById( R.id.webView );


        // This must run before the auth URL is built. The challenge goes into the URL, while
        // codeVerifier is only sent later with the token request.
        codeChallenge = CodeVerifierUtil.deriveCodeVerifierChallenge( codeVerifier );

        stateToken = UUID.randomUUID();
        String authUrl =  DibAuthApi.buildAuthUrl( codeChallenge, stateToken );

        // support pre-fill of sign in page
        String emailAddress = getIntent().getStringExtra( "email" );
        // Null and empty both mean no pre-fill. Otherwise the address is appended to the URL,
        // encoded as a query value ('@' may stand there as it is).
        if (emailAddress != null && !emailAddress.equals(""))
            authUrl+= "&email="+Uri.encode(emailAddress, "@");
        webView.loadUrl( authUrl );

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled( true );
        settings.setBlockNetworkImage( false );

        setUserAgent( settings );

        webView.setWebViewClient( new WebViewClient() {
            @Override
            public void onPageFinished( WebView view, String url )
            {
                super.onPageFinished( view, url );
                checkFlowEnd( view, url );
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // This matches /error anywhere in the URL, including the query.
                if ( url != null && url.contains( "/error" ) )
                {
                    showError( "An error occurred when initializing your account." );
                }

                String authCode = extractAuthCode( url );
                // Codes are only taken once the second auth URL has been loaded. Because
                // extractAuthCode returns an empty string on a state mismatch, a redirect carrying
                // another state never reaches signIn.
                if ( authCode != null && !authCode.isEmpty() && redirectStarted == true ) {
                    DibSignInActivity.this.authCode = authCode;
                    signInSession.signIn( DibSignInActivity.this.authCode, codeVerifier );
                    // This is set after the token request starts. finishIfComplete still waits for
                    // signedIn from completeSignIn.
                    codeReceived = true;
                    finishIfComplete();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are not shown while a token request is in progress.
                if (!signInSession.isRequestingToken()) {
                    showWebError(errorCode);
                }
            }

            /**
             * Answers requests to /monitor/groups/heatmap with an empty response.
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Every heatmap request gets an empty text/plain body with the default 200 status
                // instead of going to the network. Other requests go through unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        request.getUrl().toString().contains("/monitor/groups/heatmap")) {
                    String content = "";
                    InputStream wrappedContent = new ByteArrayInputStream(content.getBytes());
                    return new WebResourceResponse("text/plain", "utf-8", wrappedContent);
                }
                return super.shouldInterceptRequest(view, request);
            }


        });

        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // create a new browser
                final WebView childWebView = new WebView(DibSignInActivity.this);
                // Pages that open a new window get a child WebView added inside this one.
                // Returning true tells WebView that the window was created.
                view.addView(childWebView);

                // hand the new view back through the transport
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(childWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // This runs on every destroy, whether sign-in completed or was cancelled.
        alive = false;
        signInSession.setCancelled( true );

        clearCookies();
    }

    /**
     * Shows a message for a WebView load error code.
     */
    private void showWebError( int errorCode )
    {
        // This default keeps the numeric code for errors that are not listed below, e.g. -99 gives
        // "An error has occurred. (-99)".
        String  errorMsg = String.format( Locale.getDefault(), "An error has occurred. (%d)", errorCode );

        switch ( errorCode )
        {
            case WebViewClient.ERROR_AUTHENTICATION:
                errorMsg = "Spotlight Mobile can not open this page because User authentication failed on server";
                break;
            case WebViewClient.ERROR_BAD_URL:
                errorMsg = "An error occurred processing the URL request";
                break;
            case WebViewClient.ERROR_CONNECT:
                errorMsg = "Spotlight Mobile can not open this page because the network is unavailable";
                break;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                errorMsg = "Spotlight Mobile can not open this page because the server stopped responding";
                break;
            case WebViewClient.ERROR_HOST_LOOKUP:
                errorMsg = "Spotlight Mobile can not open this page because the server is unavailable";
                break;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                errorMsg = "Spotlight Mobile can not open this page because user authentication failed on proxy";
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP:
                errorMsg = "Spotlight Mobile can not open this page because the server is unavailable";
                break;
            case WebViewClient.ERROR_TIMEOUT:
                errorMsg = "A timeout error occurred loading this page";
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                errorMsg = "Spotlight Mobile can not open this page because the resource is unavailable";
                break;
        }

        showError( errorMsg );
    }

    private void checkFlowEnd(WebView webView, String url)
    {
        // After the second auth URL is loaded this probe must not run again. Otherwise every
        // finished page would rebuild the URL and restart the flow.
        if (redirectStarted)
            return;
        // Check if the flow has ended.

        webView.evaluateJavascript("document.getElementById('flow-end') != null",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // evaluateJavascript hands back the result JSON-encoded, so a boolean
                        // arrives as the bare text true or false. A null result counts as false.
                        boolean flowEnd =
                                s != null && s.compareToIgnoreCase("true") == 0;
                        String errorText = "An error occurred when initializing your account.";
                        if (!flowEnd) {
                            // If the page gives no true, the URL decides instead. A path with
                            // /error shows the error, and /download or /monitor also count as the
                            // end of the flow.
                            String compareUrl = webView.getUrl().toLowerCase(Locale.getDefault());

                            // determine if errors have occurred
                            if ( compareUrl != null && compareUrl.contains("/error") )
                            {
                                showError(errorText);
                            }
                            else if ( compareUrl != null && (compareUrl.contains("/download") || compareUrl.contains("/monitor")))
                            {
                                flowEnd = true;
                            }

                        }

                        if (flowEnd) {
                            DibSignInActivity.this.webView.stopLoading();
                            // A fresh state token is made before the URL is built, so only the
                            // redirect from this second authorization passes the state check.
                            // redirectStarted is set before loadUrl so onPageStarted accepts the
                            // code it returns.
                            stateToken = UUID.randomUUID();
                            redirectStarted = true;
                            String authUrl =  DibAuthApi.buildAuthUrl( codeChallenge, stateToken );
                            DibSignInActivity.this.webView.loadUrl( authUrl );


                        }

                    }
                });
    }


    private void checkOnboardingStatus()
    {
        final DibSignInActivity activity = this;
        OnboardingApi onboardingApi = OnboardingApiFactory.create();
        String organizationId = AccountModel.getInstance().getCurrentUser().getOrganizationId();
        // The same key is written back as false by storeOnboardingSetting after the get-started
        // screen opens, so a later check that reads it will not open the screen again.
        Call<OnboardingSetting> onboardingSetting = onboardingApi.getSetting( "ShowSampleDataDialog", organizationId );

        onboardingSetting.enqueue( new Callback<OnboardingSetting>() {
            @Override
            public void onFailure( Call<OnboardingSetting> call, Throwable throwable )
            {
                String errorMsg = "Call to Onboarding service failed. " + throwable.toString();

                Log.e( TAG, errorMsg );
            }

            @Override
            public void onResponse( Call<OnboardingSetting> api, Response<OnboardingSetting> response )
            {
                // The get-started screen opens and the setting is stored only when both checks
                // pass. Every other outcome is logged with response.code().
                if ( response.isSuccessful() && response.body().Value )
                {
                    Intent intent = new Intent( activity, GetStartedActivity.class );

                    startActivity( intent );
                    storeOnboardingSetting( onboardingApi );
                }
                else
                {
                    String errorMsg = "Call to Onboarding service failed with " + response.code();

                    Log.e( TAG, errorMsg );
                }
            }
        });
    }

    private void clearCookies()
    {
        CookieUtil.clearCookies( this );
    }

    private String extractAuthCode (String url )
    {
        String code = "";
        String state = "";

        try
        {
            // Only redirects to the sign-in redirect URI are parsed. The code and state are read
            // from the fragment after #, not from the query string.
            if ( url != null && url.contains( "/onboarding/signin/mobile#" ) )
            {

                URI uri = new URI(url);

                String fragment = uri.getFragment();

                if ( fragment != null )
                {
                    String[] params = fragment.split( "&" );

                    if ( params != null )
                    {
                        for ( int i = 0; i < params.length; ++i )
                        {
                            if ( params[i].startsWith( "code=" ) )
                            {
                                // Drops the five-character prefix, e.g. code=abc gives abc. A
                                // later code= entry overwrites an earlier one, and state= works
                                // the same way with six characters.
                                code = params[i].substring( 5, params[i].length() );
                            }
                            if ( params[i].startsWith( "state=" ) )
                            {
                                state = params[i].substring( 6, params[i].length() );
                            }
                        }
                    }
                }
            }
        }
        catch ( URISyntaxException e )
        {
            e.printStackTrace();
        }

        // fail if state tokens do not match, not safe to continue otherwise.
        if ( state.equalsIgnoreCase( stateToken.toString() ) )
            return code;
        else
            return "";
    }

    private void finishIfComplete()
    {
        // Both flags are needed because the code and the sign-in confirmation arrive separately,
        // in either order. finish() only schedules the close, so checkOnboardingStatus still runs,
        // and its callback can start GetStartedActivity from this activity.
        if ( codeReceived && signedIn )
        {
            finish();
            checkOnboardingStatus();
        }
    }

    /**
     * Accessor that provides direct access to the running activity.
     *
     * @return True if the sign in activity has been successfully created.
     */
    public synchronized static boolean isAlive()
    {
        return alive;
    }

    /**
     * Cancels the login task.
     */
    private void cancelSignIn()
    {
        clearCookies();

        Intent data = new Intent();

        data.putExtra( "cancelLoading", true );
        // This uses the same result code 103 as a completed sign-in. Callers tell the two apart by
        // the cancelLoading or account extra.
        setResult( 103, data );

        signInSession.setCancelled( true );

        finish();
    }

    /**
     * Completes the sign on process and passes the signed in account back as the result.
     */
    private void completeSignIn()
    {
        SpotlightExpressApplication.getInstance();
        FeatureToggleCache.getInstance().refresh();
        MetaDataMapCacheModel.getInstance().fetchMetaDataIfNeeded();

        if ( userInfo != null )
        {
            Intent data = new Intent();

            data.putExtra( "account", userInfo );

            setResult( 103, data );
        }

        SpotlightExpressApplication.getInstance().reloadCachedData();

        //we have successfully logged in so turn off Sample Data mode
        dataEngine.clearSampleDataFlag();

        // signedIn is set last, so finishIfComplete only sees it after the result and caches are
        // in place.
        signedIn = true;
        finishIfComplete();
    }


    /**
     * @param objectToPersist: API used to store the setting.
     */
    private void storeOnboardingSetting( OnboardingApi objectToPersist )
    {
        final OnboardingApi onboardingApi = objectToPersist;
        OnboardingSetting setting = new OnboardingSetting();

        // Written as false so that a later onboarding check does not open the get-started screen
        // again.
        setting.Value = false;

        String organizationId = AccountModel.getInstance().getCurrentUser().getOrganizationId();
        Call<Void> storeCall;

        storeCall = onboardingApi.updateSetting( "ShowSampleDataDialog",
                                                 organizationId, setting );

        storeCall.enqueue( new Callback<Void>() {
            @Override
            public void onFailure( Call<Void> call, Throwable throwable )
            {
                String errorMsg = "Failed to store Onboarding setting. " + throwable.toString();

                Log.e( TAG, errorMsg );
            }

            @Override
            public void onResponse( Call<Void> api, Response<Void> response )
            {
                if ( !response.isSuccessful() )
                {
                    String message = "Failed to store setting. Call to Onboarding service failed "
                                   + "with " + response.code();

                    Log.e( TAG, message );
                }
            }
        });
    }


    @Override
    public void update( String key, String value )
    {
        // Key and value are both ignored; any update from the listener source is taken as sign-in
        // success.
        completeSignIn();
    }

    @Override
    public void onClick( View view )
    {
        if ( view.getId() == R.id.cancelButton  )
        {
            cancelSignIn();
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            cancelSignIn();
            // Back always cancels sign-in; it never steps back through the WebView history.
            return false;
        }

        return super.onKeyDown( keyCode, event );
    }

    /**
     * Looks for an error in the JSON response so that it may be displayed to the user. If none is
     * found, then we resort to a generic message with the status code.
     *
     * @param exStatusCode: HTTP status code.
     * @param exMessage: Server response body, if any.
     *
     * @return Message to be shown to the user.
     */
    private String getErrorMessage( int exStatusCode, String exMessage )
    {
        String connectionError;
        String connectionJSON = exMessage;

        // A null body yields an empty string rather than the status-code message.
        if ( connectionJSON == null )
        {
            return "";
        }

        try
        {
            JSONObject jsonObject = new JSONObject( connectionJSON );
            // This expects a JSON object with a string Message field. A body that is not JSON, or
            // that lacks Message, falls back to the status code, e.g. 500 gives "An error has
            // occurred. (500)".
            connectionError = jsonObject.getString( "Message" );
        }
        catch ( JSONException e )
        {
            e.printStackTrace();

            connectionError = String.format( Locale.getDefault(), "An error has occurred. (%d)", exStatusCode );
        }

        return connectionError;
    }

    /**
     * Updates the provided WebSettings object by putting the app's user agent in front of the
     * existing user agent string. If there is no existing user agent string then the app's user
     * agent is set as the only value.
     *
     * @param exWebSettings: Settings object to update.
     */
    private void setUserAgent( WebSettings exWebSettings )
    {
        String        userAgent = exWebSettings.getUserAgentString();

        if ( userAgent == null || userAgent.isEmpty() )
        {
            exWebSettings.setUserAgentString( UserAgentUtil.getUserAgent() );
        }
        else
        {
            // The app agent goes first, e.g. app agent A and existing agent W give A/W.
            exWebSettings.setUserAgentString( UserAgentUtil.getUserAgent() + "/" + userAgent );
        }
    }

    /**
     * Displays an error message to the user that hides/replaces everything else on the screen.
     *
     * @param exError: Error message to be shown to the user.
     */
    protected void showError( String exError )
    {
        // Once the session reports sign-in complete, later page and request errors leave the
        // screen unchanged.
        if (signInSession.isTokenReceived())
        {
            // error only needs to be shown if sign-in has not completed successfully
            return;
        }

        webView.setVisibility( View.GONE );
        progressView.setVisibility( View.GONE );

        errorText.setVisibility( View.VISIBLE );
        errorText.setText( exError );
    }

    @Override
    public void updateException( HttpRequestException exException )
    {
        showError( getErrorMessage( exException.getErrorCode(), exException.getMessage() ));
    }
}
