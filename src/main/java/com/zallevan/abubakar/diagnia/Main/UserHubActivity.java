/*
 * Runs the main hub screen that the user reaches after signing in. It sizes six square image
 * buttons, each of which opens the hub activity for one condition, and adds an options menu for
 * logout, profile and password. On creation it also syncs files with the server. It fetches the
 * server's list of files, compares each entry's version with the list saved on the device,
 * downloads only new or changed files, and then saves the fresh list. Both network callbacks end
 * in doPostResponseTasks, which picks what to do from the name of the method that started the
 * request.
 */
package com.zallevan.abubakar.diagnia.Main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zallevan.abubakar.diagnia.Cardiovascular.CardiovascularHubActivity;
import com.zallevan.abubakar.diagnia.Diabetes.DiabetesHubActivity;
import com.zallevan.abubakar.diagnia.HCV.HcvHubActivity;
import com.zallevan.abubakar.diagnia.Pneumonia.PneumoniaHubActivity;
import com.zallevan.abubakar.diagnia.Pregnancy.PregnancyHubActivity;
import com.zallevan.abubakar.diagnia.R;
import com.zallevan.abubakar.diagnia.Tuberculosis.TuberculosisHubActivity;
import com.example.abubakar.diagniaactivityabstractions.BaseActivity;
import com.example.abubakar.diagniadisplay.DisplayConstants;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.NetworkManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.example.abubakar.diagniaresponses.IResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for the shared fields ad, intent, pd and
 * isUserLoggedInUsingExternalProvider, and for the network and error helpers it calls.
 */
public class UserHubActivity extends BaseActivity {

    private ImageButton pregnancyBtn;
    private     ImageButton diabetesBtn;
    private ImageButton pneumoniaBtn;
    private ImageButton hcvBtn;
    private ImageButton cardiovascularBtn;
    TextView welcomeNotTv;
    private ImageButton tuberculosisBtn;
    // The server's file list is saved only once every download it started has been saved, so a
    // file that failed or is still pending is fetched again on the next visit.
    private String networkFilesListToSave;
    private int pendingDownloads = 0;

    /**
     * Looks up every view used later, so it must run after setContentView and before UpdateUiSize,
     * UpdateTextSize or any listener is attached. Otherwise those steps dereference null fields.
     */
    void GetControls() {
        // Fills the inherited dialog field so that base-class error helpers have a dialog bound to
        // this activity.
        ad =  new AlertDialog.Builder( this ).create();
        pregnancyBtn= this.findViewById( R.id.pregnancyBtn );
        diabetesBtn= this.findViewById( R.id.diabetesBtn );
        pneumoniaBtn= this.findViewById( R.id.pneumoniaBtn );
        hcvBtn= this.findViewById( R.id.hcvBtn );
        cardiovascularBtn= this.findViewById( R.id.cardiovascularBtn );
        welcomeNotTv = this.findViewById( R.id.welcomeNotTv );
        tuberculosisBtn= this.findViewById( R.id.tuberculosisBtn );
    }//end void

    /**
     * Gives every hub button the same width and height from DisplayConstants. Each button becomes
     * a square of that size, whatever the layout file declares.
     */
    void UpdateUiSize() {
        ViewGroup.LayoutParams layoutParams;

        //pregnancyBtn
        layoutParams= this.pregnancyBtn.getLayoutParams();
        layoutParams.width= DisplayConstants.getHubScreenButtonWidth();
        layoutParams.height= DisplayConstants.getHubScreenButtonWidth();
        this.pregnancyBtn.setLayoutParams( layoutParams );

        //diabetesBtn
        layoutParams= this.diabetesBtn.getLayoutParams();
        layoutParams.width= DisplayConstants.getHubScreenButtonWidth();
        layoutParams.height= DisplayConstants.getHubScreenButtonWidth();
        this.diabetesBtn.setLayoutParams( layoutParams );

        //pneumoniaBtn
        layoutParams= this.pneumoniaBtn.getLayoutParams();
        layoutParams.width= DisplayConstants.getHubScreenButtonWidth();
        layoutParams.height= DisplayConstants.getHubScreenButtonWidth();
        this.pneumoniaBtn.setLayoutParams( layoutParams );

        //hcvBtn
        layoutParams= this.hcvBtn.getLayoutParams();
        layoutParams.width= DisplayConstants.getHubScreenButtonWidth();
        layoutParams.height= DisplayConstants.getHubScreenButtonWidth();
        this.hcvBtn.setLayoutParams( layoutParams );

        //cardiovascularBtn
        layoutParams= this.cardiovascularBtn.getLayoutParams();
        layoutParams.width= DisplayConstants.getHubScreenButtonWidth();
        layoutParams.height= DisplayConstants.getHubScreenButtonWidth();
        this.cardiovascularBtn.setLayoutParams( layoutParams );

        //tuberculosisBtn
        layoutParams= this.tuberculosisBtn.getLayoutParams();
        layoutParams.width= DisplayConstants.getHubScreenButtonWidth();
        layoutParams.height= DisplayConstants.getHubScreenButtonWidth();
        this.tuberculosisBtn.setLayoutParams( layoutParams );

    }//end void

    /**
     * Reads the stored text size and applies it in scaled pixels, so the user's system font scale
     * is still honoured on top of it.
     */
    void UpdateTextSize() {
        //get text size using shared preferences
        int textSize = DisplayConstants.getTextSize(this);
        //update text size in TextViews
        welcomeNotTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }//end void

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated here, before GetControls, or every findViewById returns
        // null.
        setContentView(R.layout.activity_user_hub);

        // Hands the OAuth client settings to the base class before any network call in this method
        // runs. Those calls fetch their access token through TokenManagement.
        this.setClientCredentials("CLIENT_ID_PLACEHOLDER", "CLIENT_SECRET_PLACEHOLDER",
                "https://app-server.example/auth_serv/connect/token",
                "DiagniaWebApi", "DiagniaWebApi offline_access"
        );

        GetControls();

        UpdateUiSize();

        UpdateTextSize();

        //download necessary files performing only an update of changed files only if items have been downloaded before
        this.attemptDownloadNetworkFilesList();

        // Each listener only starts the matching condition hub and passes no extras. This hub
        // stays on the back stack under it.
        pregnancyBtn.setOnClickListener(
                (v) -> {

                    startActivity(new Intent(UserHubActivity.this, PregnancyHubActivity.class));
                }

        );//end event listener

        hcvBtn.setOnClickListener(
                (v) -> {

                    startActivity(new Intent(UserHubActivity.this, HcvHubActivity.class));
                }

        );//end event listener

        pneumoniaBtn.setOnClickListener(
                (v) -> {

                    startActivity(new Intent(UserHubActivity.this, PneumoniaHubActivity.class));
                }

        );//end event listener


        cardiovascularBtn.setOnClickListener(
                (v) -> {

                    startActivity(new Intent(UserHubActivity.this, CardiovascularHubActivity.class));
                }

        );//end event listener


        diabetesBtn.setOnClickListener(
                (v) -> {

                    startActivity(new Intent(UserHubActivity.this, DiabetesHubActivity.class));
                }

        );//end event listener


        tuberculosisBtn.setOnClickListener(
                (v) -> {

                    startActivity(new Intent(UserHubActivity.this, TuberculosisHubActivity.class));
                }

        );//end event listener

    }//end onCreate

    /**
     * The menu is inflated before the password item is looked up, because findItem can only find
     * items that are already in the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.diagnia_menu, menu);

        //if user logged in using an external provider
        if (isUserLoggedInUsingExternalProvider) {
            //make password menu item no longer visible and hence non-editable so user won't be confused
            MenuItem passwordMenuItem = menu.findItem(R.id.action_password);

            //invisible
            passwordMenuItem.setVisible(false);

        }

        return super.onCreateOptionsMenu(menu);
    }//end method

    /**
     * Returns true for the three handled items so the event is consumed. Any other id, such as the
     * home button, goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_logout:
                logOut();
                return true;
            case R.id.action_profile:
                // Stores the new Intent in the inherited intent field rather than a local
                // variable, so the field holds the last screen opened from the menu.
                intent = new Intent(this, EditProfileActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_password:
                intent = new Intent(this, ChangePasswordActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //download files when in need of them
    private void attemptDownloadFile(String fileName) {
        pendingDownloads++;
        downloadFile(fileName);
    }//end method

    /**
     * Starts the download of one named file. The callback sends a successful result to
     * doPostResponseTasks tagged with this method's name, and sends a failure to promptError.
     */
    private void downloadFile(String fileName) {
        //caller name decides what is done with the response
        String methodName = new Throwable().getStackTrace()[0].getMethodName();

        //download and save necessary files
        NetworkManagement.downloadFile(
                this,
                "https://app-server.example/app",
                fileName,
                this.getResources().getString(R.string.download_necessary_file),
                TokenManagement.getAccessToken(this.getApplicationContext()),
                new IResponseHandler<String, String, String, String>() {
                    @Override
                    public void getResponse(String status,
                                            String networkFileName,
                                            String jsonArrayOfNetworkFiles,
                                            String userID) {

                        // Branches only on the status string. The lambda captures methodName, so
                        // each request keeps its own tag even when several downloads overlap.
                        if (UserHubActivity.this.isSuccess(status))
                            doPostResponseTasks(status,
                                    networkFileName,
                                    jsonArrayOfNetworkFiles,
                                    userID,
                                    methodName);
                        else
                            promptError(status, networkFileName, jsonArrayOfNetworkFiles);
                    }//end method
                });//end call
    }//end method

    //download list of necessary files
    private void attemptDownloadNetworkFilesList() {
        downloadNetworkFilesList();
    }//end method

    //download list of necessary files
    private void downloadNetworkFilesList() {
        //caller name decides what is done with the response
        String methodName = new Throwable().getStackTrace()[0].getMethodName();

        //download list of necessary files
        NetworkManagement.downloadNetworkFilesList(
                this,
                "https://app-server.example/app",
                this.getResources().getString(R.string.checking_files),
                TokenManagement.getAccessToken(this.getApplicationContext()),
                new IResponseHandler<String, String, String, String>() {
                    @Override
                    public void getResponse(String status,
                                            String networkFileName,
                                            String jsonArrayOfNetworkFiles,
                                            String userID) {

                        if (UserHubActivity.this.isSuccess(status))
                            doPostResponseTasks(status,
                                    networkFileName,
                                    jsonArrayOfNetworkFiles,
                                    userID,
                                    methodName);
                        else
                            promptError(status, networkFileName, jsonArrayOfNetworkFiles);
                    }//end method
                });//end call
    }//end method

    /**
     * The base-class work always runs first. After it, the caller tag picks the branch: a file
     * download saves the content under its name, and a list download drives prepareNetworkFiles.
     * Any other tag does nothing further here.
     */
    @Override
    public void doPostResponseTasks(String status,
                                    String networkFileName,
                                    String jsonArrayOfNetworkFiles,
                                    String userID,
                                    String callerMethodName) {

        //do tasks in parent
        super.doPostResponseTasks(status, networkFileName, jsonArrayOfNetworkFiles, userID, callerMethodName);

        try {
            if (callerMethodName.equals("downloadFile")) {
                //save file
                NetworkManagement.saveFile(getApplicationContext(), networkFileName, jsonArrayOfNetworkFiles);

                //save list of network files for later use, once the last download is saved
                if (--pendingDownloads == 0)
                    NetworkManagement.saveNetworkFilesList(getApplicationContext(), networkFilesListToSave);

            } else if (callerMethodName.equals("downloadNetworkFilesList")) {
                networkFilesListToSave = jsonArrayOfNetworkFiles;

                //prepare necessary network files
                //method attemptDownloadFile is invoked
                prepareNetworkFiles(jsonArrayOfNetworkFiles);

                //save list of network files for later use, when no download was needed
                if (pendingDownloads == 0)
                    NetworkManagement.saveNetworkFilesList(getApplicationContext(), jsonArrayOfNetworkFiles);
            }

        } catch (Exception ex) {
            // Logs under the simple class name. The exception is then passed to the shared
            // handler, so a failure to save or parse reaches the user instead of only the log.
            Log.e(this.getClass().getSimpleName(),
                    Thread.currentThread().getStackTrace()[2].getMethodName() + " Exception: ", ex);

            reactToUnhandledException(ex.getMessage());
        }//catch
    }//end method

    /**
     * Decides which files to fetch. With no saved list, it requests every file named by the
     * server. Otherwise it requests only entries whose stored version text differs from the
     * server's. For example, stored "2" and server "3" triggers a download, while "3" and "3" is
     * skipped.
     */
    private void prepareNetworkFiles(String jsonArrayOfNetworkFilesFromServer) {
        //prepare necessary network files
        //method attemptDownloadFile is invoked here

        //first get already downloaded list of network files
        String jsonArrayOfDownloadedNetworkFiles = NetworkManagement.getNetworkFilesList(getApplicationContext());

        //now use the list to identify files that have not been downloaded or are obsolete
        if (jsonArrayOfDownloadedNetworkFiles == null) {
            try {
                //convert string to JSON array to iterate through all items
                JSONArray jsonArray = new JSONArray(jsonArrayOfNetworkFilesFromServer);

                //download each file since files have not been downloaded yet
                for (int i = 0; i < jsonArray.length(); i++) {
                    //get item
                    JSONObject item = jsonArray.getJSONObject(i);

                    //get item's name
                    final String NetworkFileName = getString(R.string.NetworkFileName);
                    // Entry keys come from string resources, so the server's JSON field names must
                    // match those resource values exactly.
                    String fileName = item.getString(NetworkFileName);

                    //download file
                    attemptDownloadFile(fileName);
                }//end for

            } catch (Exception ex) {
                ex.printStackTrace();

                reactToUnhandledException(ex.getMessage());
            }//end catch
        } else {

            try {
                //convert string to JSON array to iterate through all items
                JSONArray jsonArray = new JSONArray(jsonArrayOfNetworkFilesFromServer);

                //download each file whose version has changed
                for (int i = 0; i < jsonArray.length(); i++) {

                    //get current item from server
                    JSONObject item = jsonArray.getJSONObject(i);


                    //get item's name
                    final String NetworkFileName = getString(R.string.NetworkFileName);
                    String fileName = item.getString(NetworkFileName);

                    //get item from downloaded array of originally downloaded NetworkFiles
                    // Finds the saved entry whose name field equals this server entry's name, then
                    // parses it as an object so its version can be read with the same key.
                    JSONObject networkFileObjectSaved = new JSONObject(JsonManagement.getJsonObjectOfNetworkFileFromJsonArray(jsonArrayOfDownloadedNetworkFiles, getString(R.string.NetworkFileName), fileName));

                    //get item versions
                    final String NetworkFileVersion = getString(R.string.NetworkFileVersion);
                    String fileVersionFromServer = item.getString(NetworkFileVersion);
                    String fileVersionStored = networkFileObjectSaved.getString(NetworkFileVersion);

                    //if version difference is detected
                    if (!fileVersionStored.equals(fileVersionFromServer)) {

                        //download file
                        attemptDownloadFile(fileName);
                    }//end if

                }//end for

            } catch (Exception ex) {
                ex.printStackTrace();

                reactToUnhandledException(ex.getMessage());
            }//end catch
        }//end if
    }//end method
}
