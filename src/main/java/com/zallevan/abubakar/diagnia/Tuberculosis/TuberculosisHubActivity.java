/*
 * Shows the tuberculosis hub screen: it sizes two square image buttons and a section label from
 * DisplayConstants, then sends taps to the diagnosis or results screens. onCreate must first
 * register the API client settings with BaseActivity, then bind views, then resize them, since
 * both resize methods read the fields GetControls fills. Each tap copies the condition and the
 * same API settings into the intent extras. The diagnose tap also shows a progress dialog, which
 * onStop dismisses once this screen is hidden. The action-bar menu reaches profile, password and
 * logout actions from BaseActivity.
 */
package com.zallevan.abubakar.diagnia.Tuberculosis;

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

public class TuberculosisHubActivity extends BaseActivity {

    // controls
    private ImageButton diagnoseBtn, resultsBtn;

    private TextView diagnosisSectionTv;


    // control methods

    void GetControls()
    {
        // Gives the inherited ad field a fresh dialog that is not shown; the alert helpers in
        // BaseActivity replace it later.
        ad = new AlertDialog.Builder(this).create();

        diagnoseBtn = findViewById(R.id.diagnoseBtn);
        resultsBtn = findViewById(R.id.resultsBtn);

        diagnosisSectionTv = findViewById(R.id.diagnosisSectionTv);

    }


    void UpdateUiSize()
    {
        // Width and height hub screen buttons
        ViewGroup.LayoutParams layoutParams = diagnoseBtn.getLayoutParams();
        // Width is used for both dimensions, so each button comes out square.
        layoutParams.width = DisplayConstants.getHubScreenButtonWidth();
        layoutParams.height = DisplayConstants.getHubScreenButtonWidth();
        diagnoseBtn.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams l = resultsBtn.getLayoutParams();

        l.width = DisplayConstants.getHubScreenButtonWidth();
        l.height = DisplayConstants.getHubScreenButtonWidth();

        resultsBtn.setLayoutParams(l);
    }

    void UpdateTextSize()
    {
        // The returned number is applied in scale-independent pixels, so the label also follows
        // the user's font scale setting.
        int textSizeSp = DisplayConstants.getTextSize(this);

        diagnosisSectionTv.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, textSizeSp);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before GetControls, because findViewById only finds views in the
        // current content view.
        setContentView(R.layout.activity_tuberculosis);
        // These values are final so the anonymous click listeners below can capture them.
        final String _DWABaseUrl = "https://app-server.example/app";

        final String _ClientId = "YOUR_CLIENT_ID";
        final String _ClientSecret = "YOUR_CLIENT_SECRET";
        final String _ClientScopes = "DiagniaWebApi";
        final String _ClientAllScopes = "DiagniaWebApi offline_access";
        final String _TokenEndpoint = "https://app-server.example/auth_serv/connect/token";

        // Arguments go in the order id, secret, endpoint, scopes, all-scopes, matching
        // setClientCredentials. The token helpers in BaseActivity read these fields, so this must
        // come before any token request.
        setClientCredentials(_ClientId,_ClientSecret,
                _TokenEndpoint,_ClientScopes,_ClientAllScopes);

        GetControls();

        // Runs after GetControls because it dereferences the button fields.
        UpdateUiSize();

        UpdateTextSize();

        diagnoseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog is stored in pd and left showing while the next screen starts; onStop
                // closes it.
                initProcessDialog(TuberculosisHubActivity.this,getString(R.string.wait));

                Intent intent = new Intent(TuberculosisHubActivity.this, DiagnoseActivity.class);

                // Both the condition key and its value come from string resources, so the receiver
                // must look the key up through the same resource.
                intent.putExtra(getString(R.string.patient_condition),
                        getString(R.string.tuberculosis_patient_condition));

                intent.putExtra(getString(R.string.patient_condition_title),
                        getString(R.string.tuberculosis_patient_condition_title));

                // api credentials
                intent.putExtra("DWABaseUrl",_DWABaseUrl);
                // Credential keys are literal strings, so a receiving activity must use exactly
                // the same spelling.
                intent.putExtra("ClientId",_ClientId);
                intent.putExtra("ClientSecret",_ClientSecret);
                intent.putExtra("ClientScopes",_ClientScopes);
                intent.putExtra("ClientAllScopes",_ClientAllScopes);
                intent.putExtra("TokenEndpoint",_TokenEndpoint);

                startActivity(intent);
            }

        });

        resultsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Carries the same extras as the diagnose tap, but no progress dialog is shown on
                // this path.
                Intent intent = new Intent(TuberculosisHubActivity.this, ViewResultsActivity.class);

                intent.putExtra(getString(R.string.patient_condition),
                        getString(R.string.tuberculosis_patient_condition));

                intent.putExtra(getString(R.string.patient_condition_title),
                        getString(R.string.tuberculosis_patient_condition_title));

                // api credentials
                intent.putExtra("DWABaseUrl",_DWABaseUrl);
                intent.putExtra("ClientId",_ClientId);
                intent.putExtra("ClientSecret",_ClientSecret);
                intent.putExtra("ClientScopes",_ClientScopes);
                intent.putExtra("ClientAllScopes",_ClientAllScopes);
                intent.putExtra("TokenEndpoint",_TokenEndpoint);

                startActivity(intent);
            }

        });

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.diagnia_menu, menu);

        // The static flag is shared by every BaseActivity subclass; when it is true, the
        // change-password item is hidden.
        if(isUserLoggedInUsingExternalProvider)
        {
            menu.findItem(R.id.action_password).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_profile:

                intent = new Intent(this, EditProfileActivity.class);

                startActivity(intent);

                return true;

            case R.id.action_password:

                intent = new Intent(this, ChangePasswordActivity.class);

                startActivity(intent);

                return true;

            case R.id.action_logout:

                // logOut clears stored preferences and tokens and finishes this screen on the way
                // to login.
                logOut();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // pd stays null until the diagnose button is first tapped, so the null check prevents a
        // crash on a screen that never showed it.
        if(pd != null)
        {

            if(pd.isShowing())
            {
                pd.dismiss();
            }

        }
    }
}
