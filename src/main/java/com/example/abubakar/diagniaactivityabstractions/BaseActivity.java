/*
 * Wraps token requests, error dialogs and logout for every screen that extends this activity. A
 * subclass calls setClientCredentials first. keepTheTokenValid, getTheNewToken and
 * getTheNewCCToken then ask TokenManagement for a token, pass a successful response to
 * doPostResponseTasks to store it, and only then notify the caller's listener. Failures go through
 * promptError, which shows an alert whose OK button returns to the login screen. Dialogs live in
 * the ad and pd fields, while the login flags and the external login helper are static and so
 * shared by all activities in the process.
 */
package com.example.abubakar.diagniaactivityabstractions;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.example.abubakar.diagniaactivityabstractions.ExternalLoginUtility.IExternalLoginUtility;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.example.abubakar.diagniamanagers.Managers.RememberMeManagement;
import com.example.abubakar.diagniaresponses.IResponseHandler;
import com.example.abubakar.diagniaresponses.IResult;
import com.example.abubakar.diagniauncaughtexceptionhandler.ExceptionHandler;

public class BaseActivity extends AppCompatActivity implements IActivity {

    /**
     * Each alert helper replaces this. promptError and reactToUnhandledException attach their
     * button to whichever dialog it holds at that moment.
     */
    protected AlertDialog ad;
    /**
     * Set by initProcessDialog; subclasses must dismiss it themselves.
     */
    protected ProgressDialog pd;

    // Utility helper classes
    protected Intent intent;// global

    // credentials
    protected String clientId;
    /**
     * These fields are filled only by setClientCredentials, and the token helpers pass them
     * straight to TokenManagement.
     */
    protected String clientSecret;
    protected String clientScopes;
    protected String clientAllScopes;
    protected String tokenEndpoint;

    /**
     * Static, so one value is shared by every subclass and lasts across screens until the process
     * ends.
     */
    protected static boolean isUserLoggedInUsingExternalProvider = false;
    /**
     * logOut calls this when the remembered login is external, so it must be assigned by then.
     */
    protected static IExternalLoginUtility externalLoginUtility;
    /**
     * promptError sets this to true on every call, and nothing here resets it.
     */
    protected static boolean isComingBackFromFatalError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler installed next applies to every thread in the process, and each newly
        // created activity replaces the previous one's handler.
        super.onCreate(savedInstanceState);

        // initalize unhandled exception logger monitoring
        Thread.setDefaultUncaughtExceptionHandler(
                new ExceptionHandler(this));

    }

    /**
     * Parses the status text and accepts only 2xx codes: "204" gives true and "301" gives false.
     * Non-numeric text throws NumberFormatException.
     */
    protected boolean isSuccess(String statusCode)
    {
        int _statusCode = Integer.parseInt(statusCode);
        return _statusCode >= 200 && _statusCode < 300;
    }

    /**
     * Picks the cheapest way to a usable access token. An unexpired access token succeeds at once,
     * and an unexpired refresh token is exchanged. Otherwise the stored email and password request
     * a new pair with the broader clientAllScopes. The listener fires only on success; on failure
     * the user sees promptError's dialog and the listener is never called, so the caller's flow
     * stops there.
     */
    protected void keepTheTokenValid(String message,final IResult<String> listener)
    {
        // The name taken from the first frame of a new Throwable is compared later in
        // doPostResponseTasks, which stores tokens only when it equals one of the three token
        // method names.
        try{

            // name of the calling method

            final String methodName = new Throwable().getStackTrace()[0].getMethodName();

            if(!TokenManagement.isAccessTokenValid(getApplicationContext()))
            {
                // The refresh request uses clientScopes, not clientAllScopes, together with the
                // stored refresh token.
                if(TokenManagement.isRefreshTokenValid(getApplicationContext())) {

                    // generate new access token

                    TokenManagement.refreshTheToken(BaseActivity.this, clientId, clientSecret, tokenEndpoint,
                            TokenManagement.getRefreshToken(getApplicationContext()), clientScopes, message,
                            new IResponseHandler<String, String, String, String>() {

                                @Override
                                public void getResponse(String statusCode, String errorTitle, String errorDescription, String responseMessage) {

                                    if (isSuccess(statusCode)) {

                                        // Tokens are stored before the listener runs, so the
                                        // caller's next request already sees the new access token.
                                        doPostResponseTasks(statusCode, errorTitle, errorDescription, responseMessage, methodName );

                                        listener.getResult(statusCode);

                                    } else {

                                        promptError(statusCode, errorTitle, errorDescription);
                                    }
                                }

                            });
                }
                else {

                    // generate new access and refresh token using the user credentials

                    TokenManagement.accessTheToken(BaseActivity.this, clientId, clientSecret, clientAllScopes, tokenEndpoint,
                            UserManagement.email, UserManagement.password, message,
                            new IResponseHandler<String, String, String, String>() {

                        @Override
                        public void getResponse(final String statusCode, final String errorTitle, final String errorDescription, final String responseMessage) {

                            if (isSuccess(statusCode)) {

                                doPostResponseTasks(statusCode, errorTitle, errorDescription, responseMessage, methodName );

                                listener.getResult(statusCode);
                            }
                            else {

                                promptError(statusCode, errorTitle, errorDescription);

                            }
                        }

                    });

                }
            }
            else{

                // No request is made here. The listener receives the ok_response string resource
                // instead of an HTTP status code, so callers must accept either.
                listener.getResult(getString(R.string.ok_response));
            }

        }
        catch (Exception ex)
        {
            // Any exception thrown while starting a request ends in a dialog whose OK button leads
            // to the login page.
            reactToUnhandledException(ex.getMessage());
        }
    }

    /**
     * Always performs a full login with clientAllScopes, whatever the current token state, using
     * the static email and password that setGlobalEmailPassword fills.
     */
    protected void getTheNewToken(String message,final IResult<String> listener)
    {

        final String methodName = new Throwable().getStackTrace()[0].getMethodName();

        TokenManagement.accessTheToken(BaseActivity.this, clientId, clientSecret, clientAllScopes, tokenEndpoint,
                UserManagement.email, UserManagement.password, message,
                new IResponseHandler<String, String, String, String>() {

                    @Override
                    public void getResponse(final String statusCode, String errorTitle, String errorDescription, final String responseMessage) {

                        if (isSuccess(statusCode)) {

                            doPostResponseTasks(statusCode, errorTitle, errorDescription, responseMessage, methodName );

                            listener.getResult(statusCode);
                        }
                        else {

                            // This exact server description is replaced with the localized
                            // incorrect-credentials title and message; any other description is
                            // shown unchanged.
                            if((!TextUtils.isEmpty(errorDescription)) && (errorDescription.equals("invalid custom credential")))
                            {
                                errorTitle = getString(R.string.incorrect_credentials_title);
                                errorDescription = getString(R.string.incorrect_credentials_message);
                            }

                            promptError(statusCode, errorTitle, errorDescription);
                        }
                    }

                });
    }

    /**
     * Requests a token using only the client id and secret, with no user email or password. The
     * result is stored by doPostResponseTasks, which saves just the access token for this method
     * name.
     */
    protected void getTheNewCCToken(Context context,String message,final IResult<String> listener) {

        final String methodName = new Throwable().getStackTrace()[0].getMethodName();

        TokenManagement.getCCAccessToken(context,clientId,clientSecret,clientScopes,
                tokenEndpoint,message,
                new IResponseHandler<String, String, String, String>() {

                    @Override
                    public void getResponse(final String statusCode, String errorTitle, String errorDescription, final String responseMessage) {

                        if (isSuccess(statusCode)) {

                            doPostResponseTasks(statusCode, errorTitle, errorDescription, responseMessage, methodName );

                            listener.getResult(statusCode);
                        }
                        else {
                            promptError(statusCode, errorTitle, errorDescription);
                        }
                    }
                });

    }

    /**
     * Pulls token fields out of the JSON response using attribute keys from string resources, and
     * callMethod selects what is stored. Any other name stores nothing. A parse failure shows the
     * unhandled-exception dialog instead of propagating.
     */
    public void doPostResponseTasks(String statusCode,String errorTitle,String errorMessage,
                                    String responseMessage,String callMethod)
    {
        try
        {
            // Password and refresh responses carry both tokens, so both are saved as the ROF pair.
            if(callMethod.equals("keepTheTokenValid") || callMethod.equals("getTheNewToken")) {

                // store the access and refresh tokens for this session

                TokenManagement.setROFAccessToken(getApplicationContext(), JsonManagement.getAttrFromJson(responseMessage, getString(R.string.access_token)));

                TokenManagement.setROFRefreshToken(getApplicationContext(), JsonManagement.getAttrFromJson(responseMessage, getString(R.string.refresh_token)));

                }
                else if(callMethod.equals("getTheNewCCToken")){

                // store the access token
                TokenManagement.setCCAccessToken(getApplicationContext(), JsonManagement.getAttrFromJson(responseMessage, getString(R.string.access_token)));

            }

        }
        catch (Exception ex)
        {
            reactToUnhandledException(ex.getMessage());
        }
    }

    /**
     * These are static fields, so the values stay in place for all later token requests until
     * overwritten.
     */
    protected void setGlobalEmailPassword(String email,String password)
    {
        UserManagement.email = email;
        UserManagement.password = password;
    }
    //// api wrappers end ////

    // Helpers
    protected void reactToUnhandledException(String ex)
    {
        // The exception message is appended to the localized text; a null message appends the word
        // null.
        initGenericAlertDialog(getString(R.string.unhandled_exception_title),getString(R.string.unhandled_exception_message) + ex);
        // Replaces the dismiss-only neutral handler set by initGenericAlertDialog, so OK now
        // returns to login.
        ad.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToLoginPage();
            }
        });
    }

    /**
     * Order matters: the external provider is signed out before clearUserPrefrences removes the
     * remember-me data that identifies an external login.
     */
    protected void logOut()  {

        // check if it was logged in using provider

        boolean isExternalProvider = RememberMeManagement.isExternalProvider(getApplicationContext());

        if(isExternalProvider) {

            // log out from third party app
            externalLoginUtility.logout();
        }

        clearUserPrefrences();
        clearTokens();

        goToLoginPage();

    }

    /**
     * The login class is found by name at runtime: with the package name com.zallevan.abubakar.diagnia
     * it loads com.zallevan.abubakar.diagnia.Main.LoginActivity. The current screen is finished so
     * Back does not return to it, and any failure becomes a RuntimeException.
     */
    protected void goToLoginPage() {

        try {
            Intent intent = new Intent(this, Class.forName(getApplicationContext().getPackageName() + ".Main.LoginActivity"));
            startActivity(intent);
            finish();
        } catch (Exception e) {
            throw new RuntimeException("Class not found");
        }
    }

    protected void clearUserPrefrences()
    {
        RememberMeManagement.rmRememberMeStorage(getApplicationContext());
        UserManagement.rmUserObject(getApplicationContext());
    }

    protected void clearTokens()
    {
        TokenManagement.rmTokenStorage(getApplicationContext());
    }

    // Alert displays
    protected void initGenericAlertDialog(String title, String message)
    {
        // Every call builds a new non-cancelable dialog, shows it at once and replaces ad. Its OK
        // button only dismisses, unless a caller later sets another handler.
        ad = new AlertDialog.Builder(this).create();
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);
        ad.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.show();
    }

    /**
     * Unlike initGenericAlertDialog, this adds no button and does not show the dialog; the caller
     * must add buttons and call ad.show().
     */
    protected void initBooleanAlertDialog(String title, String message)
    {
        ad = new AlertDialog.Builder(this).create();
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setCancelable(false);
        ad.setCanceledOnTouchOutside(false);

    }

    // Loaders
    protected void initProcessDialog(Context context, String message)
    {
        // Back presses and outside taps cannot cancel it, so it stays until code dismisses pd.
        pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(message);
        pd.show();

    }

    /**
     * A 4xx code with a missing title or message shows the not-found text, and a 5xx code shows
     * the service-unavailable text. Any 4xx or 5xx code with both fields uses the server's own
     * text. Zero means no HTTP response, so network state decides between the server-unreachable
     * and no-network text. Other codes, such as 302, show the unhandled-exception text with the
     * code.
     */
    protected void promptError(String statusCode, String errorTitle, String errorMessage)
    {
        int _statusCode = Integer.parseInt(statusCode);

        // client and server side errors
        if(_statusCode >= 400 && _statusCode < 600) {

            if (TextUtils.isEmpty(errorTitle) || TextUtils.isEmpty(errorMessage)) {

                // no error details supplied, fall back to generic messages
                if (_statusCode >= 400 && _statusCode < 500) {
                    initGenericAlertDialog(getString(R.string.not_found_title), getString(R.string.not_found_message));
                } else if (_statusCode >= 500 && _statusCode < 600) {
                    initGenericAlertDialog(getString(R.string.service_unavailable_error_title),
                            getString(R.string.service_unavailable_error_message));
                }
            }
            else {

                initGenericAlertDialog(errorTitle, errorMessage);
            }
        }
           else if(_statusCode == 0)
        {
            //detecting if its server or connection error
            if(isNetworkAvailable())
            {
                // network is available but server cant be reached
                initGenericAlertDialog(getString(R.string.server_unreachable_error_title),
                        getString(R.string.server_unreachable_error_message));            }
            else
            {
                // no network connection
                initGenericAlertDialog(getString(R.string.no_network_error_title),
                        getString(R.string.no_network_error_message));
            }
        }
        else
        {
            initGenericAlertDialog(getString(R.string.unhandled_exception_title),
                    getString(R.string.unhandled_exception_message) + statusCode);
        }

        // mark that a fatal error was reported
        isComingBackFromFatalError = true;

        // Every error path ends at the login screen once OK is tapped.
        ad.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToLoginPage();

            }
        });

    }

    /**
     * The parameter order puts the endpoint third while the fields list it last. This must run
     * before any token helper.
     */
    public void setClientCredentials(String _clientId,String _clientSecret,
                               String _tokenEndpoint,String _clientScopes,String _clientAllScopes)
    {
        this.clientId = _clientId;
        this.clientSecret = _clientSecret;
        this.clientScopes = _clientScopes;
        this.clientAllScopes = _clientAllScopes;
        this.tokenEndpoint = _tokenEndpoint;
    }

    /**
     * Returns false both when no active network is connected or connecting and when the lookup
     * throws; in the second case the unhandled-exception dialog is also shown.
     */
    private boolean isNetworkAvailable() {

        boolean isAvailable = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // if no network is available networkInfo will be null, otherwise check if we are connected
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                isAvailable = true;
            }
        }
        catch (Exception ex)
        {
            reactToUnhandledException(ex.getMessage());
        }
        return isAvailable;
    }
}
