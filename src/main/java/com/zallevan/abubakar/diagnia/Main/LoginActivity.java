/*
 * Runs the sign-in screen. It sizes the form to the display, then either signs in a remembered
 * user at once or waits for a form login, a Facebook login, or a tap on register or
 * forgot-password, which open web pages. Form and remembered logins get an access token through
 * base-activity helpers and then call the user API. Facebook logins read the profile, get a fresh
 * CC token, register the user and then log in without a password. Each successful call is routed
 * into doPostResponseTasks by the caller's method name; that step stores the session and opens the
 * user hub.
 */
package com.zallevan.abubakar.diagnia.Main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.abubakar.LoginUtilities.FacebookUtility;
import com.zallevan.abubakar.diagnia.R;
import com.example.abubakar.diagniaactivityabstractions.BaseActivity;
import com.example.abubakar.diagniadisplay.DisplayConstants;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.example.abubakar.diagniamanagers.Managers.RememberMeManagement;
import com.example.abubakar.diagniamanagers.Managers.ResourceApiScopes.DiagniaWebApi;
import com.example.abubakar.diagniaresponses.IResponseHandler;
import com.example.abubakar.diagniaresponses.IResult;
import com.example.abubakar.diagniavolleyconfiguration.VolleyConfiguration;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

/**
 * The base class supplies the token helpers, error prompts, the shared externalLoginUtility and
 * the flags read and written here.
 */
public class LoginActivity extends BaseActivity{

    /*VARIABLES*/
    private UserManagement objUser;

    /**
     * Credentials of the current attempt, taken from the form or from remember-me storage; login()
     * sends them and the "login" branch persists them.
     */
    private String email;
    private String password;

    ImageView mImageView;  // Logo
    private LinearLayout LoginFormContainerLayout;// Login form

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private Button loginButton;
    private Button registerButton;
    private LoginButton fbLoginButton;
    /**
     * The Facebook button reports its result through this manager, which onActivityResult must
     * feed.
     */
    private CallbackManager callbackManager;
    private TextView ForgotPasswordTxt;
    private CheckBox rememberMeCheck;
    private AlertDialog ad;
    private ProgressDialog pd;

    void UpdateUiSize()
    {
        // The form width comes from DisplayConstants, and the height wraps the content; the two
        // rules keep the form centred both ways.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayConstants.getFormWidth(),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        LoginFormContainerLayout.setLayoutParams(layoutParams);
        // The login button has its height only once it is laid out, so the Facebook button takes
        // it after the layout pass.
        loginButton.post(new Runnable() {
            @Override
            public void run() {
                fbLoginButton.setHeight(loginButton.getHeight());
            }
        });
    }

    /**
     * One sp size from DisplayConstants is applied to every text control, so buttons and fields
     * scale together.
     */
    void UpdateTextSize()
    {
        int textSize=DisplayConstants.getTextSize(this);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        registerButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        fbLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        ForgotPasswordTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        rememberMeCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        mEmailView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        mPasswordView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
    }

    /**
     * Copies the default display's metrics into the static DisplayConstants, so they must be
     * refreshed before anything reads them.
     */
    void UpdateConstants()
    {
        // Get Screen Resolution, in Pixels and physical size.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Initialize values from Display Metrics Object.
        DisplayConstants.widthPixels = metrics.widthPixels;
        DisplayConstants.heightPixels = metrics.heightPixels;
        DisplayConstants.xdpi = metrics.xdpi;
        DisplayConstants.densityDpi = metrics.densityDpi;

        // Width in pixels over horizontal dpi gives inches, rounded to the nearest whole inch; for
        // example, 1080 px at 420 dpi is about 2.57, which rounds to 3.
        DisplayConstants.screenWidthInch = Math.round(DisplayConstants.widthPixels / DisplayConstants.xdpi);
    }

    /**
     * Looks up every view and creates the dialogs and the callback manager; onCreate calls it
     * first because all later setup uses these fields.
     */
    void GetControls()
    {
        mImageView = findViewById(R.id.imageViewLogo);
        mImageView.setImageResource(R.drawable.logovertical);
        LoginFormContainerLayout = findViewById(R.id.login_form_container);
        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        loginButton=findViewById(R.id.login_button);
        registerButton=findViewById(R.id.register_button);
        fbLoginButton=findViewById(R.id.fb_login_button);
        // The email and birthday granted here are the attributes fbRegistration reads from the
        // profile JSON.
        fbLoginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday"));
        callbackManager = CallbackManager.Factory.create();
        ForgotPasswordTxt=findViewById(R.id.forgot_password_txt);
        ad=new AlertDialog.Builder(this).create();
        rememberMeCheck=findViewById(R.id.rememberMeCheck);
        pd=new ProgressDialog(this);
    }

     /**
      * Rebuilds the Facebook helper on start, but only when storage names Facebook as the provider
      * and the SDK still holds an access token. The Facebook branch of onCreate reads
      * externalLoginUtility afterwards.
      */
     void InitExternalLoginProvider()
    {
      if(RememberMeManagement.isExternalProvider(getApplicationContext()) && RememberMeManagement.getExternalProviderName(getApplicationContext()).equals(getString(R.string.facebook)))
        if(AccessToken.getCurrentAccessToken()!=null)
          externalLoginUtility = new FacebookUtility(AccessToken.getCurrentAccessToken()); // facebook user is logged in
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The client credentials and token endpoint are handed to the base class before any token
        // request below.
        setClientCredentials("<client-id>","<client-secret>","https://service.example/auth_serv/connect/token","DiagniaWebApi","DiagniaWebApi offline_access");
       //get controls
        GetControls();
        InitExternalLoginProvider();
        UpdateConstants();
        UpdateUiSize();
        UpdateTextSize();
        // Volley gets the application context here, before any API call from this screen.
        VolleyConfiguration.setInstance(getApplicationContext());//Initialize application context once.

        // Login Button
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        //Facebook login button
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                 externalLoginUtility = new FacebookUtility(loginResult.getAccessToken()); // facebook user is logged in
                 externalLoginUtility.getUserObject(LoginActivity.this,new IResult<String>() {//Get facebook user object and continue
                     @Override
                     public void getResult(final String fbUser) {
                         //Get a fresh cc token and continue
                         getTheNewCCToken(LoginActivity.this,getString(R.string.logging_in),new IResult<String>() {
                             @Override
                             public void getResult(String token) {
                                 //Register user in backend and continue

                                 fbRegistration(fbUser);
                             }
                         });
                     }
                 });
            }

            @Override
            public void onCancel() {
                // Cancel and error both end in an error prompt, and neither retries.
                promptError("404","Cancelled","Operation cancelled: Try again later.");
            }

            @Override
            public void onError(FacebookException exception) {
                promptError("404","Exception occured in facebook sdk",exception.getMessage()+": Try again later.");
            }
        });

        // Register Button
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });

        //Forgot password
        ForgotPasswordTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptForgotPassword();
            }
        });

        // Auto-login runs only for a remembered local account; a remembered Facebook account takes
        // the else branch.
        boolean rememberMe = RememberMeManagement.getPersistence(getApplicationContext());
        if (rememberMe && !RememberMeManagement.isExternalProvider(getApplicationContext())) { //Check if local user to be auto-logged in.
            //Local user
            email = RememberMeManagement.getEmail(getApplicationContext());
            password = RememberMeManagement.getPassword(getApplicationContext());
            //display email, password and remember me tick in the form
            showAndPopulateLoginForm();
            // The flag is cleared after it is checked, so only the first pass after a fatal error
            // skips auto-login.
            if(!isComingBackFromFatalError) //If app reached the login page unintentionally, no need to auto-login
            attemptLoginAutomatic();
            isComingBackFromFatalError=false;
        } else
        //Check if there is a user who used external login provider i.e Facebook
        if (RememberMeManagement.isExternalProvider(getApplicationContext()) && externalLoginUtility.getProviderName().equals(getString(R.string.facebook))) {
            //Facebook user
            if(AccessToken.getCurrentAccessToken()!=null){
                // The stored email and password go into UserManagement because the "fbLogin"
                // branch of doPostResponseTasks persists them from there.
                UserManagement.email=RememberMeManagement.getEmail(getApplicationContext()) ;
                UserManagement.password=RememberMeManagement.getPassword(getApplicationContext());
                email=UserManagement.email;
                keepTheTokenValid(getString(R.string.logging_in), new IResult<String>() {
                    @Override
                    public void getResult(String token) {
                        fbLogin();
                    }
                });
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the Facebook login activity's result so the callback registered in onCreate
        // fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    private boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isPasswordValid(String password) {
        // Only length is checked, so any text of eight or more characters passes.
        return password.length() >= 8;
    }

    private void attemptRegister() {
        // Register and forgot-password both open a web page in an outside viewer instead of a
        // screen in this app.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(DiagniaWebApi.getFullUrl("https://service.example/app","/Account/Register")));
        startActivity(intent);
    }

    private void attemptForgotPassword()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(DiagniaWebApi.getFullUrl("https://service.example/app","/Account/ForgotPassword")));
        startActivity(intent);

    }

    private void attemptLogin() {
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        email = mEmailView.getText().toString();
        password = mPasswordView.getText().toString();

        // Both fields are checked before giving up, so every error is shown in one pass. focusView
        // ends on the last failing field, which is the email field when both fail.
        boolean cancel = false;
        View focusView = null;

        // Check if the user entered a password or not, and if the password is valid
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) { // If user entered a password, but it is not valid
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) { // If used didn't enter an email address
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) { // If user entered an email address, but it is not valid
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }
        if (cancel) {
            // there was an error.. focus will be given to the field that caused it.
            focusView.requestFocus();
        } else {
            // The form stays hidden while the request runs; this method never shows it again.
            LoginFormContainerLayout.setVisibility(View.INVISIBLE); // Hide the Login form
            setGlobalEmailPassword(email,password);
            // A manual login always asks for a new token, while attemptLoginAutomatic uses
            // keepTheTokenValid instead.
            getTheNewToken(getString(R.string.logging_in),new IResult<String> (){
                @Override
                public void getResult(String token) {
                    login();
                }
            }); // Login the user
        }
    }

    /**
     * Used only for a remembered local user, with email and password already loaded from storage
     * by onCreate.
     */
    private void attemptLoginAutomatic() {
        LoginFormContainerLayout.setVisibility(View.INVISIBLE); // Hide the Login form
        setGlobalEmailPassword(email,password);
        keepTheTokenValid(getString(R.string.logging_in),new IResult<String> (){
            @Override
            public void getResult(String token) {
                login();
            }
        }); // Login the user

    }


        /**
         * The first stack frame of a new Throwable is this method, so mCurrentMethodName is
         * "login". doPostResponseTasks switches on that string, so renaming the method silently
         * skips its success branch. Failures only show the error prompt.
         */
        private void login(){
            /*DO NOT REMOVE - USED BY THE ENCLOSING DO POST RESPONSE TASKS */
            @SuppressWarnings("all")
            final String mCurrentMethodName = new Throwable().getStackTrace()[0].getMethodName();
            /*-----------------------------------------------------------------------------------------------------*/
            UserManagement.loginUser(LoginActivity.this, "https://service.example/app", email, password, TokenManagement.getAccessToken(getApplicationContext()),getString(R.string.logging_in),new IResponseHandler<String, String, String, String>() {
                @Override
                public void getResponse(String code, String title,String message,String userObject)  {
                    if(isSuccess(code))
                         doPostResponseTasks(code, title,message,userObject, mCurrentMethodName);
                    else
                         promptError(code, title,message);
                }
            });
        }

        /**
         * Same name-capture pattern, giving "fbLogin". No password is sent; the current access
         * token and the saved email identify the user.
         */
        private void fbLogin(){
            /*DO NOT REMOVE - USED BY THE ENCLOSING DO POST RESPONSE TASKS */
            @SuppressWarnings("all")
            final String mCurrentMethodName = new Throwable().getStackTrace()[0].getMethodName();
            /*-----------------------------------------------------------------------------------------------------*/

            UserManagement.loginUserWithoutPassword(this, "https://service.example/app", email, TokenManagement.getAccessToken(getApplicationContext()),getString(R.string.logging_in),new IResponseHandler<String, String, String, String>() {
                @Override
                public void getResponse(String code, String title,String message,String userObject)  {
                    if(isSuccess(code))
                        doPostResponseTasks(code, title,message,userObject, mCurrentMethodName);
                    else
                        promptError(code, title,message);
                }
            });
        }

        /**
         * Takes the Facebook profile JSON, registers the user with an empty password and the CC
         * token, and on success gets a new token and chains into fbLogin. Its own name,
         * "fbRegistration", matches no case in doPostResponseTasks, so that call runs only the
         * base-class tasks.
         */
        private void fbRegistration(String fbUser) {
            /*DO NOT REMOVE - USED BY THE ENCLOSING DO POST RESPONSE TASKS */
            @SuppressWarnings("all")
            final String mCurrentMethodName = new Throwable().getStackTrace()[0].getMethodName();
            /*-----------------------------------------------------------------------------------------------------*/
            try{
                email=JsonManagement.getAttrFromJson(fbUser,"email");
                String birthday = JsonManagement.getAttrFromJson(fbUser,"birthday");
                // The birthday must be laid out as MM?DD?YYYY with one separator at index 2 and
                // another at index 5; for example, "12/31/1990" gives month "12", day "31" and
                // year "1990".
                String month=birthday.substring(0,2);
                String day=birthday.substring(3,5);
                String year =birthday.substring(6);
                // Reordered to year-month-day, so the example above becomes "1990-12-31".
                birthday=year+"-"+month+"-"+day; // Diagnia db compatible format
                UserManagement.email=email;
                // Facebook users get this fixed password resource, which the "fbLogin" branch
                // later saves to remember-me storage.
                UserManagement.password = getString(R.string.fb_rof_user_password);
                UserManagement.registerWithApi(this,"https://service.example/app", email,"",birthday , TokenManagement.getCCAccessToken(getApplicationContext()),getString(R.string.logging_in),new IResponseHandler<String, String, String, String>() {
                    @Override
                    public void getResponse(String code, String title,String message,String userObject)   {
                        if(isSuccess(code))
                         {
                            doPostResponseTasks(code, title,message,userObject, mCurrentMethodName);
                            getTheNewToken(getString(R.string.logging_in),new IResult<String>(){
                                @Override
                                public void getResult(String token) {
                                    fbLogin(); //login user in automatically.
                                }
                            });
                         }
                        else
                        {
                            // A failed registration also signs out of Facebook, so the next tap
                            // starts the whole flow again.
                            externalLoginUtility.logout();
                            promptError(code, title,message);
                        }
                    }
                });
            }
            catch (Exception ex)
            {
                // Any exception in this block is reported through the base class, including a
                // missing attribute or a birthday shorter than the expected layout.
                reactToUnhandledException(ex.getMessage());
            }
        }

    @Override
    public void doPostResponseTasks(String code,String title,String message,String userObject, String methodName) {
        super.doPostResponseTasks(code, title, message, userObject,methodName);

        // The method name comes from the caller's stack frame; any name other than these two cases
        // runs only the base-class tasks.
        switch (methodName) {
            case "fbLogin":
               isUserLoggedInUsingExternalProvider = true;
               // Facebook sessions are always persisted with remember-me on and the provider's
               // name, so the next start takes the Facebook branch of onCreate.
               RememberMeManagement.setPersistence(getApplicationContext(), UserManagement.email, UserManagement.password, true, externalLoginUtility.getProviderName());
               UserManagement.setUserObject(getApplicationContext(), userObject);
               Intent intent = new Intent(LoginActivity.this,UserHubActivity.class);
               // NEW_TASK and CLEAR_TASK together empty the back stack, so Back from the hub does
               // not return to this screen.
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
               intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
               startActivity(intent);

               break;

           case "login":
                // When checked, old preferences are cleared and the local credentials saved with
                // no provider. When unchecked, remember-me storage is removed, so the next start
                // shows an empty form.
                if (rememberMeCheck.isChecked()) {
                    clearUserPrefrences();
                    RememberMeManagement.setPersistence(getApplicationContext(), email, password, false, "");
                } else
                    RememberMeManagement.rmRememberMeStorage(getApplicationContext());
                isUserLoggedInUsingExternalProvider=false;
                UserManagement.email=email;
                UserManagement.password=password;
                UserManagement.setUserObject(getApplicationContext(),userObject);
                Intent intent2 = new Intent(LoginActivity.this,UserHubActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent2);
        }
    }

    /**
     * Shows the remembered credentials with the box ticked, so a failed auto-login leaves the user
     * with a filled-in form.
     */
    private void showAndPopulateLoginForm(){
        LoginFormContainerLayout.setVisibility(View.VISIBLE);
        rememberMeCheck.setChecked(true);
        mEmailView.setText(email);
        mPasswordView.setText(password);
    }
    }
