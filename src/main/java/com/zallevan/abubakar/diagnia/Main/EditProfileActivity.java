/*
 * Shows and edits the signed-in user's profile: first and last name plus a profile picture.
 * onCreate finds and sizes the views, then fills the form in one of two ways. For an
 * external-provider login, it uses that provider's name and picture and makes the form read-only.
 * Otherwise, it reads the stored user JSON and downloads the picture from the web API. A picked
 * and cropped gallery image comes back through onActivityResult into the ImageView, which is what
 * the save button uploads. Each network call first passes through keepTheTokenValid, and
 * successful replies are routed by the calling method's name into doPostResponseTasks.
 */
package com.zallevan.abubakar.diagnia.Main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallevan.abubakar.diagnia.R;
import com.example.abubakar.diagniaactivityabstractions.BaseActivity;
import com.example.abubakar.diagniadisplay.DisplayConstants;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.example.abubakar.diagniaresponses.IResponseHandler;
import com.example.abubakar.diagniaresponses.IResult;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * userImageView is the single holder of the current picture: the download, the external fetch and
 * the gallery result all write into it, and the upload reads from it.
 */
public class EditProfileActivity extends BaseActivity {

    private Button browseBtn;
    private Button saveBtn;
    private ImageView userImageView;
    /**
     * Set in attemptUploadImage just before the token check and read later in uploadProfileImage,
     * so it carries the bitmap across that asynchronous callback.
     */
    private Bitmap imageToUpload;
    Intent CamIntent;
    Intent CropIntent;
    Intent GalIntent;
    File file;
    Uri uri;
    /**
     * Request code matched in onActivityResult to recognise the gallery pick's result.
     */
    private static final int RESULT_LOAD_IMAGE = 2;
    public static final int RequestPermissionCode = 1;
    private AlertDialog ad;
    int width;
    int height;
    DisplayMetrics displayMetrics;
    private LinearLayout profileForm;
    private Button updateProfileBtn;
    private EditText firstName;
    private EditText lastName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        setClientCredentials("CLIENT_ID", "CLIENT_SECRET", "https://api.example/auth_serv/connect/token", "DiagniaWebApi", "DiagniaWebApi offline_access");

        // GetControls must run first, because UpdateTextSize and UpdateUiSize dereference the
        // fields it assigns.
        GetControls();
        UpdateTextSize();
        UpdateUiSize();

        if (isUserLoggedInUsingExternalProvider) {
            try {
                // Backslashes are stripped from the string returned by getPictureUri before
                // building the URL. A malformed result throws here, is caught below and is
                // reported, and then the name fields are not filled.
                final URL url = new URL(externalLoginUtility.getPictureUri(getApplicationContext()).replace("\\", ""));
                // The picture is read on its own thread, since the platform refuses network access
                // on the main thread, and is shown from the main thread. The stream is closed
                // either way.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try (InputStream inputStream = url.openConnection().getInputStream()) {
                            // decodeStream yields null for data it cannot decode, which the UI
                            // step then shows as an empty image.
                            final Bitmap imageBitmap = BitmapFactory.decodeStream(inputStream);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    userImageView.setImageBitmap(imageBitmap);
                                }
                            });
                        } catch (final Exception ex) {
                            // The failure is passed back to the main thread, so
                            // reactToUnhandledException runs there as it does at every other call
                            // site.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reactToUnhandledException(ex.getMessage());
                                }
                            });
                        }
                    }
                }).start();

                // The names come from the external provider and are locked, matching GetControls,
                // which hides every button for this kind of login.
                firstName.setText(externalLoginUtility.getFirstName(getApplicationContext()));
                lastName.setText(externalLoginUtility.getLastName(getApplicationContext()));
                firstName.setEnabled(false);
                lastName.setEnabled(false);
            } catch (Exception ex) {
                this.reactToUnhandledException(ex.getMessage());
            }
        } else {
            PopulateForm();
            attemptDownloadProfileImage();
        }

        //Button pressed to bring gallery to grab image from
        browseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop extras ask the picker for a square crop scaled to 200 by 200, returned
                // inline as a bitmap. A picker that ignores them returns only a Uri, which the
                // else branch in onActivityResult loads instead.
                Intent CropIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                CropIntent.putExtra("crop", "true");
                CropIntent.putExtra("aspectX", 1);
                CropIntent.putExtra("aspectY", 1);
                CropIntent.putExtra("outputX", 200);
                CropIntent.putExtra("outputY", 200);
                CropIntent.putExtra("return-data", true);
                // onActivityResult checks for this same request code.
                startActivityForResult(CropIntent, RESULT_LOAD_IMAGE);
            }
        });

        //Upload button clicked
        saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is uploaded while the ImageView has no drawable, for example before the
                // download or a pick has finished.
                if(EditProfileActivity.this.userImageView.getDrawable() != null)
                    attemptUploadImage();
            }
        });

        updateProfileBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptUpdateProfile();
            }
        });
    }

    //This is the returning image that was selected from the gallery
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data for the image request is handled; cancelled picks
        // leave the current image.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null) {
            Bitmap MyBitmap = null;
            // filePath is only used when the result carries no extras.
            Uri filePath = data.getData();
            Bundle extras = data.getExtras();

                // get the cropped bitmap
                if (extras != null) {
                    // When extras are present, the cropped bitmap comes from "data"; the picked
                    // image at the returned Uri is the user's own and stays. Without extras, the
                    // full image is loaded from the Uri instead.
                    MyBitmap = extras.getParcelable("data");
                }
                else
                {
                    try {
                        //Getting the Bitmap from Gallery
                        MyBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                    }catch (Exception ex) {
                        // On failure MyBitmap stays null, so setImageBitmap(null) below clears the
                        // shown image.
                        this.reactToUnhandledException(ex.getMessage());
                    }
                }
                //Setting the Bitmap to ImageView
                userImageView.setImageBitmap(MyBitmap);
        }
    }

    void GetControls(){
        userImageView = findViewById(R.id.UserImageView);
        browseBtn = findViewById(R.id.BrowseImageBtn);
        saveBtn = findViewById(R.id.SaveImageBtn);
        ad = new AlertDialog.Builder(this).create();
        profileForm = findViewById(R.id.profileForm);
        updateProfileBtn = findViewById(R.id.update_profile_btn);
        firstName = findViewById(R.id.first_name);
        lastName = findViewById(R.id.last_name);

        // External-provider users get no picture or name editing, so all three action buttons are
        // removed from the layout.
        if (isUserLoggedInUsingExternalProvider) {
            browseBtn.setVisibility(View.GONE);
            saveBtn.setVisibility(View.GONE);
            updateProfileBtn.setVisibility(View.GONE);
        }
    }

    void UpdateTextSize()
    {
        // One size from DisplayConstants, in scaled pixels, is applied to all three buttons.
        int textSize = DisplayConstants.getTextSize(this);
        browseBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        saveBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        updateProfileBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    void UpdateUiSize() {
        // Replaces the form's layout parameters: its width comes from DisplayConstants, its height
        // wraps its content, and it is centred both ways in its RelativeLayout parent.
        RelativeLayout.LayoutParams editprofile_form_params = new RelativeLayout.LayoutParams(DisplayConstants.getFormWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        editprofile_form_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        editprofile_form_params.addRule(RelativeLayout.CENTER_VERTICAL);
        profileForm.setLayoutParams(editprofile_form_params);
    }

    void PopulateForm(){
        try {
            // Each attribute is read from the stored user object; the resource strings supply the
            // JSON key names.
            String firstNameJson = JsonManagement.getAttrFromJson(UserManagement.getUserObject(getApplicationContext()), getResources().getString(R.string.FirstName));
            String lastNameJson = JsonManagement.getAttrFromJson(UserManagement.getUserObject(getApplicationContext()), getResources().getString(R.string.LastName));

            // The literal text "null" is treated as no value and shown as an empty field rather
            // than the word itself.
            if (firstNameJson.equals("null"))
                firstName.setText("");
            else
                firstName.setText(firstNameJson);

            if (lastNameJson.equals("null"))
                lastName.setText("");
            else
                lastName.setText(lastNameJson);

        } catch (Exception ex) {
            this.reactToUnhandledException(ex.getMessage());
        }
    }

    private void attemptUploadImage(){
        String progressMessage = getString(R.string.uploading_image);
        // Every setImageBitmap call in this class leaves a BitmapDrawable, which this cast relies
        // on; the save button has already ruled out a null drawable.
        imageToUpload = ((BitmapDrawable) userImageView.getDrawable()).getBitmap();
        // The token handed to the callback is not used; uploadProfileImage reads the current token
        // from TokenManagement itself.
        keepTheTokenValid(progressMessage, new IResult<String>() {
            @Override
            public void getResult(String accessToken) {
                uploadProfileImage();
            }
        });
    }

    private void uploadProfileImage() {
        // Element 0 of the stack trace is this method, so the value is "uploadProfileImage". It is
        // captured before the request so the response handler can pass it on, and
        // doPostResponseTasks compares it against that exact string.
        final String myMethodName = new Throwable().getStackTrace()[0].getMethodName();
        try {
            // The user id sent with the image is read from the stored user object's Id attribute
            // at call time.
            UserManagement.uploadProfileImage(
                    this,
                    "https://api.example/app",
                    imageToUpload,
                    JsonManagement.getAttrFromJson(UserManagement.getUserObject(getApplicationContext()), getResources().getString(R.string.Id)),
                    TokenManagement.getAccessToken(getApplicationContext()),
                    getString(R.string.uploading_image),
                    new IResponseHandler<String, String, String, String>() {
                        @Override
                        public void getResponse(String status, String title, String message, String content) {
                            // isSuccess decides whether the reply goes to the post-response tasks
                            // or is shown as an error with its title and message.
                            if (isSuccess(status))
                                doPostResponseTasks(status, title, message, content, myMethodName);
                            else
                                promptError(status, title, message);
                        }
                    }
            );
        } catch (Exception ex){
            this.reactToUnhandledException(ex.getMessage());
        }
    }

    /**
     * Uses the same token-first pattern as the upload, with a generic wait message as its progress
     * text.
     */
    private void attemptDownloadProfileImage() {
        keepTheTokenValid(getString(R.string.wait), new IResult<String>() {
            @Override
            public void getResult(String token) {
                downloadProfileImage();
            }
        });
    }

    private void downloadProfileImage() {
        try {
            // Only a bitmap callback is given here, so in the shown code an unsuccessful reply
            // leaves the ImageView as it was.
            UserManagement.downloadProfileImage(
                    this,
                    "https://api.example/app",
                    JsonManagement.getAttrFromJson(UserManagement.getUserObject(getApplicationContext()), getResources().getString(R.string.Id)),
                    TokenManagement.getAccessToken(getApplicationContext()),
                    new IResult<Bitmap>() {
                        @Override
                        public void getResult(Bitmap imageBitmap) {
                            userImageView.setImageBitmap(imageBitmap);
                        }
                    });
        } catch (Exception ex) {
            this.reactToUnhandledException(ex.getMessage());
        }
    }

    private void attemptUpdateProfile() {
        String progressMessage = getString(R.string.updating_profile);
        keepTheTokenValid(progressMessage, new IResult<String>() {
            @Override
            public void getResult(String accessToken) {
                updateProfile();
            }
        });
    }

    private void updateProfile() {
        // Resolves to "updateProfile", the second name that doPostResponseTasks dispatches on.
        final String myMethodName = new Throwable().getStackTrace()[0].getMethodName();

        try {
            UserManagement.updateProfile(
                    this,
                    "https://api.example/app",
                    JsonManagement.getAttrFromJson(UserManagement.getUserObject(getApplicationContext()), getResources().getString(R.string.Id)),
                    firstName.getText().toString(),
                    lastName.getText().toString(),
                    TokenManagement.getAccessToken(getApplicationContext()),
                    getString(R.string.updating_profile),
                    new IResponseHandler<String, String, String, String>() {
                        @Override
                        public void getResponse(String status, String title, String message, String content) {
                            if (isSuccess(status))
                                doPostResponseTasks(status, title, message, content, myMethodName);
                            else
                                promptError(status, title, message);
                        }
            });
        } catch (Exception ex) {
            this.reactToUnhandledException(ex.getMessage());
        }
    }

    @Override
    public void doPostResponseTasks(final String status, final String title, final String message, final String content, final String myMethodName) {
        // The base class handles the response first, then this override adds the per-request
        // follow-up.
        super.doPostResponseTasks(status, title, message, content, myMethodName);

        // After an upload, only the alert is shown and the form is refilled from the unchanged
        // user object. After an update, the returned content is stored as the new user object
        // before PopulateForm runs, so the fields then show the server's copy of the names.
        if (myMethodName.equals("uploadProfileImage")) {
            initGenericAlertDialog(title, message);
            PopulateForm();
        }
        else if (myMethodName.equals("updateProfile"))  {
            initGenericAlertDialog(title, message);
            UserManagement.setUserObject(getApplicationContext(), content);
            PopulateForm();
        }
    }
}
