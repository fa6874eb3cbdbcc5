/*
 * Serves as the pregnancy section's menu screen: four square image buttons open diagnosis,
 * pregnancy management, pregnancy history and stored results. onCreate registers the API client,
 * then binds, sizes and styles the views before attaching click handlers, in that order because
 * the sizing methods use the bound fields. The diagnosis and results launches pass the pregnancy
 * condition and the full API client configuration as Intent extras, while management and history
 * start with no extras. The options menu offers profile editing, password change and logout,
 * hiding password change for external-provider logins.
 */
package com.zallevan.abubakar.diagnia.Pregnancy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zallevan.abubakar.QuestionEngine.Activities.DiagnoseActivity;
import com.zallevan.abubakar.QuestionEngine.Activities.ViewResultsActivity;
import com.zallevan.abubakar.diagnia.Main.ChangePasswordActivity;
import com.zallevan.abubakar.diagnia.Main.EditProfileActivity;
import com.zallevan.abubakar.diagnia.R;
import com.example.abubakar.diagniaactivityabstractions.BaseActivity;
import com.example.abubakar.diagniadisplay.DisplayConstants;

public class PregnancyHubActivity extends BaseActivity
{
    /*Ui Reference Variables*/
    private ImageButton diagnoseBtn
            ,managePregnancyBtn
            ,historyBtn
            ,resultsBtn;
    private TextView pregnancySectionTv
            ,diagnosisSectionTv;

    /*This method gets the controls from the view layer*/
    void GetControls(){
        // ad is set to a new AlertDialog built for this activity each time the controls are bound.
        ad = new AlertDialog.Builder(this).create();
        diagnoseBtn = findViewById(R.id.diagnoseBtn);
        managePregnancyBtn = findViewById(R.id.managePregnancyBtn);
        historyBtn = findViewById(R.id.historyBtn);
        resultsBtn = findViewById(R.id.resultsBtn);

        pregnancySectionTv = findViewById(R.id.pregnancySectionTv);
        diagnosisSectionTv = findViewById(R.id.diagnosisSectionTv);
    }

    /*This method updates the ui view layer for different screen sizes*/
    void UpdateUiSize(){
        // Each button is made square by using the same value for width and height; setLayoutParams
        // is called again so the view re-lays out with the changed params instead of only mutating
        // the object.
        ViewGroup.LayoutParams params = diagnoseBtn.getLayoutParams();
        params.width = DisplayConstants.getHubScreenButtonWidth();
        params.height = DisplayConstants.getHubScreenButtonWidth();
        diagnoseBtn.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = managePregnancyBtn.getLayoutParams();
        params2.width = DisplayConstants.getHubScreenButtonWidth();
        params2.height = DisplayConstants.getHubScreenButtonWidth();
        managePregnancyBtn.setLayoutParams(params2);

        ViewGroup.LayoutParams params3 = historyBtn.getLayoutParams();
        params3.width = DisplayConstants.getHubScreenButtonWidth();
        params3.height = DisplayConstants.getHubScreenButtonWidth();
        historyBtn.setLayoutParams(params3);

        ViewGroup.LayoutParams params4 = resultsBtn.getLayoutParams();
        params4.width = DisplayConstants.getHubScreenButtonWidth();
        params4.height = DisplayConstants.getHubScreenButtonWidth();
        resultsBtn.setLayoutParams(params4);
    }

    /*This method sets the text size for different screen sizes*/
    void UpdateTextSize(){
        // One sp size for both section titles, taken from DisplayConstants for this context.
        int textSize = DisplayConstants.getTextSize(PregnancyHubActivity.this);
        diagnosisSectionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        pregnancySectionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregnancy_hub);

        // Same client values as the extras sent to DiagnoseActivity and ViewResultsActivity below;
        // they are separate literals, so a change here must be repeated in both click handlers.
        setClientCredentials(
            "YOUR_CLIENT_ID",
            "YOUR_CLIENT_SECRET",
            "https://service.example/auth_serv/connect/token",
            "DiagniaWebApi",
            "DiagniaWebApi offline_access"
        );

        GetControls();
        UpdateUiSize();
        UpdateTextSize();

        diagnoseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initProcessDialog is called with the wait text before the launch; only this
                // button does so.
                initProcessDialog(PregnancyHubActivity.this, getString(R.string.wait));

                Intent intent = new Intent(PregnancyHubActivity.this, DiagnoseActivity.class);

                // The condition extra names and values come from string resources rather than
                // literals, so editing those resources changes what the target receives.
                intent.putExtra(
                        getString(R.string.patient_condition)
                        , getString(R.string.pregnancy_patient_condition)
                );
                intent.putExtra(
                        getString(R.string.patient_condition_title)
                        , getString(R.string.pregnancy_patient_condition_title)
                );

                // The remaining extras use literal keys to carry the API base URL, client id and
                // secret, scopes and token endpoint, matching the setClientCredentials call above.
                intent.putExtra("DWABaseUrl"
                        , "https://service.example/app"
                );
                intent.putExtra("ClientId"
                        , "YOUR_CLIENT_ID"
                );
                intent.putExtra("ClientSecret"
                        , "YOUR_CLIENT_SECRET"
                );
                intent.putExtra("ClientScopes"
                        , "DiagniaWebApi"
                );
                intent.putExtra("ClientAllScopes"
                        , "DiagniaWebApi offline_access"
                );
                intent.putExtra("TokenEndpoint"
                        , "https://service.example/auth_serv/connect/token"
                );

                startActivity(intent);
            }
        });
        // Starts with no extras, so this target gets neither a condition nor client values from
        // here.
        managePregnancyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PregnancyHubActivity.this, ManagePregnancyActivity.class);
                startActivity(intent);
            }
        });


        // No extras are needed because PregnancyHistoryActivity registers its own client
        // credentials in its onCreate.
        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PregnancyHubActivity.this, PregnancyHistoryActivity.class);
                startActivity(intent);
            }
        });

        resultsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PregnancyHubActivity.this, ViewResultsActivity.class);

                // Same extras as the diagnose button, but without the initProcessDialog call.
                intent.putExtra(
                        getString(R.string.patient_condition)
                        , getString(R.string.pregnancy_patient_condition)
                );
                intent.putExtra(
                        getString(R.string.patient_condition_title)
                        , getString(R.string.pregnancy_patient_condition_title)
                );

                intent.putExtra("DWABaseUrl"
                        , "https://service.example/app"
                );
                intent.putExtra("ClientId"
                        , "YOUR_CLIENT_ID"
                );
                intent.putExtra("ClientSecret"
                        , "YOUR_CLIENT_SECRET"
                );
                intent.putExtra("ClientScopes"
                        , "DiagniaWebApi"
                );
                intent.putExtra("ClientAllScopes"
                        , "DiagniaWebApi offline_access"
                );
                intent.putExtra("TokenEndpoint"
                        , "https://service.example/auth_serv/connect/token"
                );

                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.diagnia_menu, menu);

        // When isUserLoggedInUsingExternalProvider is set, the password item is hidden; profile
        // and logout stay visible.
        if(isUserLoggedInUsingExternalProvider)
            menu.findItem(R.id.action_password).setVisible(false);

        // The base class result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_profile:
                // intent is a field rather than a local and is reassigned on each selection;
                // returning true marks the item handled.
                intent = new Intent(this, EditProfileActivity.class);
                startActivity(intent);
                return true;

            case R.id.action_password:
                intent = new Intent(this, ChangePasswordActivity.class);
                startActivity(intent);
                return true;

            case R.id.action_logout:
                // logOut is inherited; no screen is started from here.
                logOut();
                return true;

            default:
                // Ids not handled above go to the base class.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop runs once another screen covers this one; pd is dismissed only when it exists and
        // is showing, which avoids calling dismiss on null.
        if(pd != null && pd.isShowing()) pd.dismiss();
    }

    @Override
    public void doPostResponseTasks(String status, String title, String message, String responseBody, String methodName) {
        // Only forwards to the base class; no request is started in this class, so there is no
        // methodName to branch on.
        super.doPostResponseTasks(status, title, message, responseBody, methodName);
    }
}
