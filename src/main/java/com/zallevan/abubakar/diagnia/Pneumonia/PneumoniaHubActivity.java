/*
 * Runs the pneumonia hub, where two square buttons open the shared question-engine screens: one to
 * run a diagnosis and one to view past results. Both launches tag the intent with the pneumonia
 * condition and its title, and pass the server and OAuth settings the target activity needs. A
 * progress dialog is started before the diagnosis screen opens, and onStop closes any dialog still
 * showing.
 */
package com.zallevan.abubakar.diagnia.Pneumonia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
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

public class PneumoniaHubActivity extends BaseActivity {

    private TextView diagnosisSectionTv;
    private ImageButton diagnoseBtn;
    private ImageButton resultsBtn;

    /**
     * Must run after setContentView and before sizing, text updates or attaching listeners, since
     * all of them use these fields.
     */
    void GetControls() {
        ad = new AlertDialog.Builder( this ).create();
        this.diagnoseBtn = this.findViewById( R.id.diagnoseBtn );
        this.resultsBtn = this.findViewById( R.id.resultsBtn );
        this.diagnosisSectionTv = this.findViewById( R.id.diagnosisSectionTv );
    }//end void

    /**
     * Uses one value for both dimensions, so both buttons are squares of the hub button size.
     */
    void UpdateUiSize() {
        //diagnoseBtn
        ViewGroup.LayoutParams layoutParams= this.diagnoseBtn.getLayoutParams();
        layoutParams.width= DisplayConstants.getHubScreenButtonWidth();
        layoutParams.height= DisplayConstants.getHubScreenButtonWidth();
        this.diagnoseBtn.setLayoutParams( layoutParams );

        //resultsBtn
        layoutParams= this.resultsBtn.getLayoutParams();
        layoutParams.width= DisplayConstants.getHubScreenButtonWidth();
        layoutParams.height= DisplayConstants.getHubScreenButtonWidth();
        this.resultsBtn.setLayoutParams( layoutParams );
    }//end void

    /**
     * Only the section heading is resized, in scaled pixels, from the stored preference.
     */
    void UpdateTextSize() {
        //get text size using shared preferences
        int textSize= DisplayConstants.getTextSize( this );
        //update text size in TextViews
        this.diagnosisSectionTv.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
    }//end void

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_pneumonia_hub );

        // Registers the same client settings that the listeners below also forward as intent
        // extras.
        this.setClientCredentials( "CLIENT_ID_PLACEHOLDER", "CLIENT_SECRET_PLACEHOLDER", "https://app-server.example/auth_serv/connect/token", "DiagniaWebApi", "DiagniaWebApi offline_access" );

        GetControls();

        UpdateUiSize();

        UpdateTextSize();

        diagnoseBtn.setOnClickListener(
                ( v ) -> {
                    // The wait dialog is shown before the next activity starts. It is closed in
                    // onStop once this screen is no longer visible.
                    initProcessDialog( PneumoniaHubActivity.this, getString( R.string.wait ) );

                    Intent intent1 = new Intent( PneumoniaHubActivity.this, DiagnoseActivity.class );

                    // The condition and title keys are string resources, while the server keys
                    // below are literal names. DiagnoseActivity must read the same keys to get the
                    // pneumonia context.
                    intent1.putExtra( getString( R.string.patient_condition ), getString( R.string.pneumonia_patient_condition ) );
                    intent1.putExtra( getString( R.string.patient_condition_title ), getString( R.string.pneumonia_patient_condition_title ) );

                    // The base URL, client id and secret, scopes and token endpoint are sent
                    // along, so the question-engine activity can authenticate without its own
                    // configuration.
                    intent1.putExtra( "DWABaseUrl", "https://app-server.example/app" );
                    intent1.putExtra( "ClientId", "CLIENT_ID_PLACEHOLDER" );
                    intent1.putExtra( "ClientSecret", "CLIENT_SECRET_PLACEHOLDER" );
                    intent1.putExtra( "ClientScopes", "DiagniaWebApi" );
                    intent1.putExtra( "ClientAllScopes", "DiagniaWebApi offline_access" );
                    intent1.putExtra( "TokenEndpoint", "https://app-server.example/auth_serv/connect/token" );

                    PneumoniaHubActivity.this.startActivity( intent1 );
                }

        );//end event listener

        // Sends the same condition and connection extras as the diagnose button but shows no wait
        // dialog, so nothing here needs closing later.
        resultsBtn.setOnClickListener(
                ( v ) -> {

                    Intent intent1 = new Intent( PneumoniaHubActivity.this, ViewResultsActivity.class );

                    intent1.putExtra( getString( R.string.patient_condition ), getString( R.string.pneumonia_patient_condition ) );
                    intent1.putExtra( getString( R.string.patient_condition_title ), getString( R.string.pneumonia_patient_condition_title ) );

                    intent1.putExtra( "DWABaseUrl", "https://app-server.example/app" );
                    intent1.putExtra( "ClientId", "CLIENT_ID_PLACEHOLDER" );
                    intent1.putExtra( "ClientSecret", "CLIENT_SECRET_PLACEHOLDER" );
                    intent1.putExtra( "ClientScopes", "DiagniaWebApi" );
                    intent1.putExtra( "ClientAllScopes", "DiagniaWebApi offline_access" );
                    intent1.putExtra( "TokenEndpoint", "https://app-server.example/auth_serv/connect/token" );

                    PneumoniaHubActivity.this.startActivity( intent1 );

                }//end void

        );//end event listener
    }//end onCreate

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // The menu is inflated before findItem, so the password entry exists when it is looked up.
        this.getMenuInflater().inflate( R.menu.diagnia_menu, menu );

        //if user logged in using an external provider
        if ( isUserLoggedInUsingExternalProvider ) {
            //make password menu item no longer visible and hence non-editable so user won't be confused
            MenuItem passwordMenuItem = menu.findItem( R.id.action_password );

            //invisible
            passwordMenuItem.setVisible( false );
        }

        return super.onCreateOptionsMenu( menu );
    }//end method

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles logout, profile and password the same way as the main hub. Unknown ids fall
        // through to the base class.
        switch (item.getItemId()) {
            case R.id.action_logout:
                logOut();
                return true;
            case R.id.action_profile:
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

    @Override
    protected void onStop() {
        super.onStop();

        //dismiss dialog in order to avoid activity leaking window error
        if ( pd != null && pd.isShowing() ) {
            pd.dismiss();
        }
    }
}
