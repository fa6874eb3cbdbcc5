/*
 * Lets the user change an existing pregnancy record and save it through the pregnancy web API.
 * onCreate sets the layout before the base setup, then populateEditForm fills the form from intent
 * extras, including the record id later sent back. The save button runs attemptUpdatePregnancy,
 * which calls keepTheTokenValid only when all checks pass; its callback then runs updatePregnancy.
 * A successful response goes to doPostResponseTasks tagged with the method name, which shows a
 * dialog leading back to ManagePregnancyActivity.
 */
package com.zallevan.abubakar.diagnia.Pregnancy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.zallevan.abubakar.diagnia.R;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.PregnancyManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.example.abubakar.diagniaresponses.IResponseHandler;
import com.example.abubakar.diagniaresponses.IResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class EditPregnancyActivity extends AddEditPregnancyBaseActivity {

    private void attemptUpdatePregnancy(){
        // flag gathers failures so all three checks run and every invalid field shows its error at
        // once, instead of stopping at the first problem.
        boolean		flag = false;

        // checks the Gravida field
        if(!isGravidaValid()){
            gravidaEt.setError(getString(R.string.error_field_required));
            flag = true;
        }
        // checks the Parity field
        if(!isParityValid()){
            parityEt.setError(getString(R.string.error_field_required));
            flag = true;
        }

        // check if pregnancy is overlapping, older ones can be fetched to prompt the user for correction
        if(isOverlappingPregnancy()){
            // The overlap message quotes the date from getLastEndedPregnancyCalendarObj as day,
            // short month name and four-digit year.
            Calendar cal = getLastEndedPregnancyCalendarObj();
            SimpleDateFormat	sdf = new SimpleDateFormat("dd MMM yyyy");
            initGenericAlertDialog(getString(R.string.pregnancy_overlapping_title),
                    (getString(R.string.pregnancy_overlapping_message) + " " + sdf.format(cal.getTime()) + "."));
            flag = true;
        }

        if(!flag){
            // First step is to make sure that the token is still valid
            keepTheTokenValid(getString(R.string.updating_pregnancy), new IResult<String>() {
                @Override
                public void getResult(String message) {
                    // once the token is guaranteed to be valid, we then proceed
                    updatePregnancy();
                }
            });
        }
    }

    /**
     * 	Gather information and call pregnancy web api to update pregnancy details
     */
    private void updatePregnancy(){
        // The first frame of a new Throwable is this method, so methodName is "updatePregnancy";
        // doPostResponseTasks matches on that exact string, so renaming this method silently stops
        // the success dialog.
        final String methodName = new Throwable().getStackTrace()[0].getMethodName();
        JSONObject pregnancy = new JSONObject();
        String	gravidaStr = ((EditText)findViewById(R.id.gravidaEt)).getText().toString();
        String  parityStr = ((EditText)findViewById(R.id.parityEt)).getText().toString();

        DatePicker dp = findViewById(R.id.lmpDatePicker);
        int dom  = dp.getDayOfMonth();
        int month =  dp.getMonth();
        int year =  dp.getYear();
        Calendar cal = Calendar.getInstance();
        // cal.set replaces only year, month and day, so the current time of day from getInstance
        // is kept. The picker's month is zero-based, as Calendar expects.
        cal.set(year, month, dom);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // The local date and time are written as UTC text. On a device ahead of UTC, an
        // early-morning time can therefore give the previous calendar day in the string.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String formattedDate = sdf.format(cal.getTime());

        try{

            pregnancy.put("Id", this.id);
            pregnancy.put("LmpDate", formattedDate);
            // The submission date is the time of this update, in the same UTC format.
            pregnancy.put("DateOfSubmission", sdf.format(Calendar.getInstance().getTime()));
            pregnancy.put("Gravida", gravidaStr);
            // Abortus is gravida minus parity: gravida 4 and parity 3 give 1. parseInt throws on
            // an empty or non-numeric field, and the catch below reports it.
            int abortusValue = Integer.parseInt(gravidaStr) - Integer.parseInt(parityStr);
            pregnancy.put("Abortus", abortusValue);
            pregnancy.put("Parity", parityStr);
            pregnancy.put("IsEnded", false);
            pregnancy.put("PatientId", JsonManagement.getAttrFromJson(UserManagement.getUserObject(getApplicationContext()),
                    getResources().getString(R.string.Id)));
            // With org.json, putting a null value removes the key. IsSuccessfulDelivery and
            // EndedDate are therefore left out of the body rather than sent as null.
            pregnancy.put("IsSuccessfulDelivery", null);
            pregnancy.put("EndedDate", null);

        }catch(Exception e){
            reactToUnhandledException(e.getMessage());
        }

        // The handler sends successful statuses to doPostResponseTasks with methodName as the
        // operation tag, and all others to promptError.
        PregnancyManagement.updatePregnancy(
                this,
                "https://app-server.example/app",
                pregnancy,
                TokenManagement.getAccessToken(getApplicationContext()),
                getString(R.string.updating_pregnancy),
                new IResponseHandler<String, String, String, String>() {
                    @Override
                    public void getResponse(String status, String responseTitle, String respMessage, String result) {
                        if(isSuccess(status)){
                            doPostResponseTasks(status, responseTitle, respMessage, result, methodName);
                        }
                        else{
                            promptError(status, responseTitle, respMessage);
                        }
                    }
                });
    }

    @Override
    public void doPostResponseTasks(String status, String responseTitle, String respMessage, String result, String operation){
        // The base class's post-response tasks run first, then the update-specific dialog is
        // added.
        super.doPostResponseTasks(status, responseTitle, respMessage, result, operation);

        if(operation.equals("updatePregnancy")){
            initGenericAlertDialog(responseTitle, respMessage);
            // The neutral OK button dismisses the dialog and opens ManagePregnancyActivity.
            ad.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(EditPregnancyActivity.this, ManagePregnancyActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * These are filled from the intent extras in populateEditForm. id is what updatePregnancy
     * sends as the record's Id.
     */
    String id = null;
    String	gravida = null;
    String	parity = null;
    String  lmpDate = null;

    /**
     *  Fills the form with the pregnancy details passed in the intent extras.
     */
    private void populateEditForm(){
        // getExtras() is used directly, so the launching intent must carry extras under the keys
        // id, gravida, parity and lmpDate.
        id = this.getIntent().getExtras().getString("id");
        gravida = this.getIntent().getExtras().getString("gravida");
        parity = this.getIntent().getExtras().getString("parity");
        lmpDate = this.getIntent().getExtras().getString("lmpDate");

        gravidaEt.setText(gravida);
        parityEt.setText(parity);
        parityEt.setEnabled(true);

        Calendar cal = Calendar.getInstance();
        // lmpDate is read with the same UTC pattern that updatePregnancy writes, then shown in the
        // device's local time.
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // If parsing fails, cal keeps the current time, so the picker shows today's date.
            cal.setTime(originalFormat.parse(lmpDate));
        } catch (Exception e){
            reactToUnhandledException(e.getMessage());
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // updateDate takes a zero-based month, which is what Calendar.MONTH returns.
        lmpDatePicker.updateDate(year, month, day);
    }

    /**
     *    Sets up the edit pregnancy screen.
     * @param savedInstanceState: information saved during lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // contentView is assigned before super.onCreate runs, so it is already in place for the
        // base class's setup.
        contentView = R.layout.activity_edit_pregnancy;
        super.onCreate(savedInstanceState);

        // Client Credentials
        setClientCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "https://app-server.example/auth_serv/connect/token",
                "DiagniaWebApi", "DiagniaWebApi offline_access");

        // Populate Edit form
        populateEditForm();

        // Set DatePicker picker Min Max fields
        setLmpDatePickerMinMax();

        // TextView header
        pregnancyHeadingTv.setText(R.string.editPregnancyHeading);
        // The shared form's heading and button are relabelled for editing. The button runs the
        // validation path rather than saving directly.
        savePregnancyBtn.setText(R.string.updatePregnancyBtn);
        savePregnancyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptUpdatePregnancy();
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Back starts ManagePregnancyActivity with a new intent instead of calling
        // super.onBackPressed, so the default back behaviour does not run.
        Intent intent = new Intent(EditPregnancyActivity.this, ManagePregnancyActivity.class);
        startActivity(intent);
    }

}
