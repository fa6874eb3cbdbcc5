package com.zallevan.abubakar.diagnia.HCV;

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

/**
 * HCV Hub Activity
 */
public class HcvHubActivity extends BaseActivity {
    // Private Controls
    private ImageButton diagnoseBtn, resultsBtn;
    private TextView diagnosisSectionTv;
    // Get private control references from the layout file
    void GetControls() {
        // Alert Dialog for error warnings
        ad = new AlertDialog.Builder(this).create();
        // Diagnose Button
        diagnoseBtn = findViewById(R.id.diagnoseBtn);
        // Results Button
        resultsBtn = findViewById(R.id.resultsBtn);
        // Diagnosis Section Heading
        diagnosisSectionTv = findViewById(R.id.diagnosisSectionTv);
    }
    // Update the Size of the Controls on Screen
    void UpdateUiSize() {
        // Diagnose Button
        ViewGroup.LayoutParams diagnoseLayoutParams = diagnoseBtn.getLayoutParams();
        diagnoseLayoutParams.width = DisplayConstants.getHubScreenButtonWidth();
        diagnoseLayoutParams.height = DisplayConstants.getHubScreenButtonWidth();
        diagnoseBtn.setLayoutParams(diagnoseLayoutParams);
        // Results Button
        ViewGroup.LayoutParams resultsLayoutParams = resultsBtn.getLayoutParams();
        resultsLayoutParams.width = DisplayConstants.getHubScreenButtonWidth();
        resultsLayoutParams.height = DisplayConstants.getHubScreenButtonWidth();
        resultsBtn.setLayoutParams(resultsLayoutParams);
    }
    // Update Text Size of Controls
    void UpdateTextSize() {
        // Diagnosis Section Heading
        int TextSize = DisplayConstants.getTextSize(this);
        diagnosisSectionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSize);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hcv_hub);
        // Set Client Credentials
        setClientCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "https://medapp.example/auth_serv/connect/token", "DiagniaWebApi", "DiagniaWebApi offline_access");
        // Get private control references from the layout file
        GetControls();
        // Update the Size of the Controls
        UpdateUiSize();
        // Update the text sizes of the Controls
        UpdateTextSize();
        // On diagnose Button Click
        diagnoseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show processing dialog
                initProcessDialog(HcvHubActivity.this, getString(R.string.wait));
                // Go to Diagnose Activity
                Intent intent = new Intent(HcvHubActivity.this, DiagnoseActivity.class);
                intent.putExtra(getString(R.string.patient_condition), getString(R.string.hepatitisc_patient_condition));
                intent.putExtra(getString(R.string.patient_condition_title), getString(R.string.hepatitisc_patient_condition_title));
                // Pass the web API client settings and token endpoint
                intent.putExtra("DWABaseUrl","https://medapp.example/app");
                intent.putExtra("ClientId","YOUR_CLIENT_ID");
                intent.putExtra("ClientSecret","YOUR_CLIENT_SECRET");
                intent.putExtra("ClientScopes", "DiagniaWebApi");
                intent.putExtra("ClientAllScopes", "DiagniaWebApi offline_access");
                intent.putExtra("TokenEndpoint","https://medapp.example/auth_serv/connect/token");
                // Start New Activity
                startActivity(intent);
            }
        });
        // On Results Button Click
        resultsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Go to Results Activity
                Intent intent = new Intent(HcvHubActivity.this, ViewResultsActivity.class);
                intent.putExtra(getString(R.string.patient_condition), getString(R.string.hepatitisc_patient_condition));
                intent.putExtra(getString(R.string.patient_condition_title), getString(R.string.hepatitisc_patient_condition_title));
                // Pass the web API client settings and token endpoint
                intent.putExtra("DWABaseUrl","https://medapp.example/app");
                intent.putExtra("ClientId","YOUR_CLIENT_ID");
                intent.putExtra("ClientSecret","YOUR_CLIENT_SECRET");
                intent.putExtra("ClientScopes","DiagniaWebApi");
                intent.putExtra("ClientAllScopes", "DiagniaWebApi offline_access");
                intent.putExtra("TokenEndpoint","https://medapp.example/auth_serv/connect/token");
                // Start New Activity
                startActivity(intent);
            }
        });
    }
    // Inflate the Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.diagnia_menu, menu);
        if(isUserLoggedInUsingExternalProvider) {
            menu.findItem(R.id.action_password).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }
    // Menu Item Selections
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_profile:
                // Edit Profile Page
                intent = new Intent(this, EditProfileActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_password:
                // Change Password Page
                intent = new Intent(this, ChangePasswordActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_logout:
                // Logout
                logOut();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /*
    Application life cycle execution Methods
     */
    // OnStop method to dismiss any dialog that is active
    @Override
    protected void onStop() {
        super.onStop();
        // If the Dialog is Present and showing, don't get carried away by external activities,
        if(pd != null && pd.isShowing()){
            // Dismiss it
            pd.dismiss();
        }
    }
}
