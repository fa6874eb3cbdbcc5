/*
 * Hub screen for the cardiovascular condition, with one button to start a diagnosis and one to
 * view past results. onCreate first hands API client settings to BaseActivity, then binds the
 * views. Only after the views are bound does it resize the buttons and text, since those steps use
 * the bound fields. Both buttons open a QuestionEngine activity and pass the condition key, its
 * title and the web API connection settings as intent extras. The options menu offers password
 * change, profile editing and logout. The password item is hidden for users signed in through an
 * external provider. onStop dismisses any progress dialog still showing.
 */
package com.zallevan.abubakar.diagnia.Cardiovascular;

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

public class CardiovascularHubActivity extends BaseActivity {

    private TextView diagnosisSectionTv;
    private ImageButton diagnoseBtn, resultsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardiovascular_hub);

        // Client id, secret, token endpoint, scopes and full scopes are given to BaseActivity
        // before any view work.
        setClientCredentials("YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET",
                "https://api.example/auth_serv/connect/token",
                "DiagniaWebApi",
                "DiagniaWebApi offline_access");

        // Must run before UpdateUiSize and UpdateTextSize, which dereference the fields it
        // assigns; swapping the order throws a NullPointerException.
        GetControls();

        UpdateUiSize();

        UpdateTextSize();

        // Shows a wait dialog, then starts DiagnoseActivity with the condition and API connection
        // extras.
        diagnoseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initProcessDialog(CardiovascularHubActivity.this, getString(R.string.wait));

                Intent i = new Intent(CardiovascularHubActivity.this,  DiagnoseActivity.class);

                // Condition and title extras use string resources as keys, so the receiving
                // activity must read them with the same resources.
                i.putExtra(getString(R.string.patient_condition), getString(R.string.cardiovascular_patient_condition));

                i.putExtra(getString(R.string.patient_condition_title), getString(R.string.cardiovascular_patient_condition_title));

                // The connection extras use literal keys, so their spelling must match exactly
                // what the receiving activity reads.
                i.putExtra("DWABaseUrl", "https://api.example/app");

                i.putExtra("ClientId", "YOUR_CLIENT_ID");

                i.putExtra("ClientSecret", "YOUR_CLIENT_SECRET");

                i.putExtra("ClientScopes", "DiagniaWebApi");

                i.putExtra("ClientAllScopes", "DiagniaWebApi offline_access");

                i.putExtra("TokenEndpoint", "https://api.example/auth_serv/connect/token");

                startActivity(i);
            }
        });

        // Sends the same extras as the diagnose button but starts ViewResultsActivity and shows no
        // wait dialog.
        resultsBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent i = new Intent(CardiovascularHubActivity.this, ViewResultsActivity.class);

                i.putExtra(getString(R.string.patient_condition), getString(R.string.cardiovascular_patient_condition));

                i.putExtra(getString(R.string.patient_condition_title), getString(R.string.cardiovascular_patient_condition_title));

                i.putExtra("DWABaseUrl", "https://api.example/app");

                i.putExtra("ClientId", "YOUR_CLIENT_ID");

                i.putExtra("ClientSecret", "YOUR_CLIENT_SECRET");

                i.putExtra("ClientScopes", "DiagniaWebApi");

                i.putExtra("ClientAllScopes", "DiagniaWebApi offline_access");

                i.putExtra("TokenEndpoint", "https://api.example/auth_serv/connect/token");

                startActivity(i);
            }
        });
    }

    void GetControls()
    {
        // ad is an inherited field; it gets an empty AlertDialog here for later use.
        ad = new AlertDialog.Builder(this).create();

        diagnoseBtn = findViewById(R.id.diagnoseBtn);

        resultsBtn = findViewById(R.id.resultsBtn);

        diagnosisSectionTv= findViewById(R.id.diagnosisSectionTv);
    }

    void UpdateUiSize()
    {
        // Each button's existing LayoutParams object is changed and set back, so the new size
        // takes effect in layout.
        ViewGroup.LayoutParams layoutParams = diagnoseBtn.getLayoutParams();

        // Width and height both come from getHubScreenButtonWidth, so both buttons are square and
        // the same size.
        layoutParams.width = DisplayConstants.getHubScreenButtonWidth();

        layoutParams.height = DisplayConstants.getHubScreenButtonWidth();

        diagnoseBtn.setLayoutParams(layoutParams);

        layoutParams = resultsBtn.getLayoutParams();

        layoutParams.width = DisplayConstants.getHubScreenButtonWidth();

        layoutParams.height = DisplayConstants.getHubScreenButtonWidth();

        resultsBtn.setLayoutParams(layoutParams);
    }

    void UpdateTextSize()
    {
        // The size is applied in scaled pixels, so the user's font scale setting still applies on
        // top of it.
        int textSize = DisplayConstants.getTextSize(this);

        diagnosisSectionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.diagnia_menu, menu);

        // The inherited flag hides the password item for users who signed in through an external
        // provider.
        if(isUserLoggedInUsingExternalProvider)
            menu.findItem(R.id.action_password).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handled items return true to consume the event; intent is an inherited field reused for
        // each launch.
        switch(item.getItemId())
        {
            case R.id.action_password:

                intent = new Intent(this, ChangePasswordActivity.class);

                startActivity(intent);

                return true;

            case R.id.action_profile:

                intent = new Intent(this, EditProfileActivity.class);

                startActivity(intent);

                return true;

            case R.id.action_logout:

                // logOut is inherited from BaseActivity; this menu item only triggers it.
                logOut();

                return true;

            default:
                // Unknown items fall through to the superclass handling.
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onStop()
    {
        super.onStop();

        // The null check lets onStop run when no progress dialog exists. Dismissing a dialog that
        // is still showing keeps it from staying attached to an activity that is no longer
        // visible.
        if(pd != null)
            if(pd.isShowing())
                pd.dismiss();
    }
}
