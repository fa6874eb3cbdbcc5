/*
 * Lets a signed-in user change their password from a centred form. onCreate sets the client
 * credentials, binds the controls, resizes them and wires the button to attemptChangePassword.
 * That method runs three local checks, keeps the access token valid, then calls changePassword,
 * which sends the user id, old and new passwords and token through UserManagement. A successful
 * reply reaches doPostResponseTasks, which is matched by the sending method's name. Its OK button
 * then updates the stored credentials and user object and leaves the screen. GetControls must run
 * before the sizing methods and the listener, since they all use the fields it fills.
 */
package com.zallevan.abubakar.diagnia.Main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.abubakar.diagnia.R;
import com.example.abubakar.diagniaactivityabstractions.BaseActivity;
import com.example.abubakar.diagniadisplay.DisplayConstants;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.example.abubakar.diagniamanagers.Managers.RememberMeManagement;
import com.example.abubakar.diagniaresponses.IResponseHandler;
import com.example.abubakar.diagniaresponses.IResult;

/**
 * Change Password Activity
 */
public class ChangePasswordActivity extends BaseActivity {
    // Private Controls
    private LinearLayout FormContainerLayout;
    private TextView changePasswordHeading;
    private EditText oldPassword, newPassword, newPasswordRe;
    private Button changePasswordBtn;
    // Get private control references from the layout file
    void GetControls() {
        // Parent layout
        FormContainerLayout = findViewById(R.id.form_container_layout);
        // Change Password Heading
        changePasswordHeading = findViewById(R.id.changePasswordHeading);
        // Old Password
        oldPassword = findViewById(R.id.oldPasswordEt);
        // New Password
        newPassword = findViewById(R.id.newPasswordEt);
        // Repeat New Password
        newPasswordRe = findViewById(R.id.newPasswordReEt);
        // Change Password Button
        changePasswordBtn = findViewById(R.id.change_password_button);
        // Alert Dialog for error warnings
        ad = new AlertDialog.Builder(this).create();
    }
    // Update the Size of the Controls on Screen
    void UpdateUiSize() {
        // Parent layout
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayConstants.getFormWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both centring rules are needed because the form gets a fixed width from DisplayConstants
        // and wraps its content in height.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        FormContainerLayout.setLayoutParams(layoutParams);
    }
    // Update Text Size of Controls
    void UpdateTextSize() {
        // Change Password Button
        int TextSize = DisplayConstants.getTextSize(this);
        // Only the button and heading are resized here; the three password fields keep their
        // layout text size.
        changePasswordBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSize);
        // Change Password Heading
        int TextSizeLarge = DisplayConstants.getTextSizeLarge(this);
        changePasswordHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeLarge);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Set Client Credentials
        setClientCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "https://medapp.example/auth_serv/connect/token", "DiagniaWebApi", "DiagniaWebApi offline_access");
        // Get private control references from the layout file
        GetControls();
        // Update the Size of the Controls
        UpdateUiSize();
        // Update the text sizes of the Controls
        UpdateTextSize();
        // On change password button click
        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attempt to change password
                attemptChangePassword();
            }
        });
    }
    // Password Validation by length
    private boolean isOldPasswordGiven() {
        if(oldPassword.getText().toString().length()  < 8){
            // Password is too small set error and return false
            oldPassword.setError(null);
            // Any earlier error is cleared first, then the message is set again, so the field's
            // error is refreshed on each failed attempt.
            oldPassword.setError(getString(R.string.error_invalid_password));
            return false;
        }
        return true;
    }
    private boolean isNewPasswordValid() {
        // A password of exactly 8 characters passes; 7 or fewer fails. An empty field fails too.
        if(newPassword.getText().length() < 8){
            // Password is too small set error and return false
            newPassword.setError(null);
            newPassword.setError(getString(R.string.error_invalid_password));
            return false;
        }
        return true;
    }
    // Check if the newPassword and the newPasswordRe are same
    private boolean isPasswordMatched() {
        // The comparison is exact and case-sensitive. Two empty fields would match, but the length
        // check before it has already rejected that case.
        if(newPassword.getText().toString().equals(newPasswordRe.getText().toString())) {
            return true;
        }
        else {
            newPasswordRe.setError(null);
            newPasswordRe.setError(getString(R.string.error_password_mismatched));
            return false;
        }
    }
    public void attemptChangePassword() {
        String messageDuringKeepingTokenValid = getString(R.string.changing_password);
        // The checks short-circuit, so only the first failing field shows an error. For example,
        // with a 5-character old password the new-password fields are not checked at all.
        if(!isOldPasswordGiven() || !isNewPasswordValid() || !isPasswordMatched()){
            return;
        }
        // The server call is deferred until the token step reports a result, so changePassword
        // always runs after that step.
        keepTheTokenValid(messageDuringKeepingTokenValid, new IResult<String>() {
            @Override
            public void getResult(String result) {
                changePassword();
            }
        });
    }
    // Change Password
    private void changePassword() {
        try {
            // Element 0 of a fresh stack trace names the method that created the Throwable, here
            // "changePassword". doPostResponseTasks compares against that literal, so renaming
            // this method would stop the success dialog from showing.
            final String methodName = new Throwable().getStackTrace()[0].getMethodName();
            // The user id is read from the stored user object's JSON using the key held in the Id
            // string resource.
            UserManagement.changePassword(this, "https://medapp.example/app", JsonManagement.getAttrFromJson(UserManagement.getUserObject(getApplicationContext()), getResources().getString(R.string.Id)), oldPassword.getText().toString(), newPassword.getText().toString(), TokenManagement.getAccessToken(getApplicationContext()), getString(R.string.changing_password), new IResponseHandler<String, String, String, String>() {
                @Override
                public void getResponse(String status, String title, String message, String dataObject) {
                    if (isSuccess(status)) {
                        doPostResponseTasks(status, title, message, dataObject, methodName);
                    } else {
                        // On any non-success status, the error is shown and the stored password
                        // and user object are left unchanged.
                        promptError(status, title, message);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request, such as reading the stored user
            // object, is reported using only its message.
            reactToUnhandledException(e.getMessage());
        }
    }
    @Override
    public void doPostResponseTasks(String status, String title, String message, final String dataObject, String methodName) {
        // Base handling runs first for every response; this override only adds behaviour for the
        // changePassword reply.
        super.doPostResponseTasks(status, title, message, dataObject, methodName);
        if (methodName.equals("changePassword")) {
            initGenericAlertDialog(title, message);
            ad.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The new password is read from the field when OK is pressed, so it must still
                    // hold the value that was sent.
                    UserManagement.password = newPassword.getText().toString();
                    // Remember-me data is rewritten only when persistence is already on, keeping
                    // the saved password in step with the new one.
                    if (RememberMeManagement.getPersistence(getApplicationContext())) {
                        RememberMeManagement.setPersistence(getApplicationContext(), UserManagement.email, UserManagement.password, false, "");
                    }
                    UserManagement.setUserObject(getApplicationContext(), dataObject);
                    // The qualified super call reaches the base class's back handling from inside
                    // the listener and closes this screen.
                    ChangePasswordActivity.super.onBackPressed();
                }
            });
        }
    }
}
