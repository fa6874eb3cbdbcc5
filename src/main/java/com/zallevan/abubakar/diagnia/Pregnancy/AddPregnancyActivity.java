/*
 * Lets a user create a new pregnancy record through the shared pregnancy form. It sets its own
 * layout id before the base onCreate, limits the LMP picker's date range and labels the screen.
 * Pressing save opens a confirmation dialog, and choosing yes validates gravida, parity and
 * overlap with the last ended pregnancy. If all checks pass, the token is refreshed, addPregnancy
 * builds the JSON body and posts it, and a successful reply is routed by method name to
 * doPostResponseTasks, which shows the server's message and then opens ManagePregnancyActivity.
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
import java.util.UUID;

import org.json.JSONObject;

public class AddPregnancyActivity extends AddEditPregnancyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be set before super.onCreate, because the base class calls setContentView with this
        // value.
        super.contentView = R.layout.activity_add_pregnancy;
        super.onCreate(savedInstanceState);
        setClientCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET",
                "https://api.example/auth_serv/connect/token", "DiagniaWebApi",
                "DiagniaWebApi offline_access");
        // Runs after the base onCreate so that lmpDatePicker has already been found.
        setLmpDatePickerMinMax();
        pregnancyHeadingTv.setText(R.string.addPregnancyHeading);
        savePregnancyBtn.setText(R.string.savePregnancyBtn);
        savePregnancyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Only the positive button goes on to validation; the negative button, a tap
                // outside or back simply closes the dialog.
                initBooleanAlertDialog(getString(R.string.pregnancy_add_confirm_title), getString(R.string.pregnancy_add_confirm_message));
                ad.setCancelable(true);
                ad.setCanceledOnTouchOutside(true);
                ad.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        attemptAddPregnancy();
                    }
                });
                ad.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ad.dismiss();
                    }
                });
                ad.show();
            }
        });
    }

    private void attemptAddPregnancy()
    {
        // Each check runs even when an earlier one has failed, so every error appears at once.
        boolean cancel = false;
        if(!isGravidaValid()){
            gravidaEt.setError(getString(R.string.error_field_required));
            cancel = true;
        }
        if(!isParityValid()){
            parityEt.setError(getString(R.string.error_field_required));
            cancel = true;
        }
        if(isOverlappingPregnancy()){
            Calendar conflictingPregnancyCalender = getLastEndedPregnancyCalendarObj();
            // The conflicting end date is formatted in the default zone and locale, for example as
            // day, short month name and year.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
            String conflictingPregnancyLmpDate = simpleDateFormat.format(conflictingPregnancyCalender.getTime());
            initGenericAlertDialog(getString(R.string.pregnancy_overlapping_title),getString(R.string.pregnancy_overlapping_message, conflictingPregnancyLmpDate));

            cancel = true;
        }
        // Nothing is sent unless all three checks passed.
        if(!cancel){
            keepTheTokenValid(getString(R.string.adding_pregnancy), new IResult<String>() {
                @Override
                public void getResult(String token) {
                    addPregnancy();
                }
            });
        }
    }

    private void addPregnancy(){
        // The captured name is "addPregnancy", which doPostResponseTasks matches to recognise this
        // reply.
        final String methodName = new Throwable().getStackTrace()[0].getMethodName();
        JSONObject newPregnancy = new JSONObject();
        // These locals look up the same views by id and shadow the inherited fields.
        EditText gravidaEt = findViewById(R.id.gravidaEt);
        EditText parityEt = findViewById(R.id.parityEt);
        String gravida = gravidaEt.getText().toString();
        String parity = parityEt.getText().toString();
        final DatePicker lmpDatePicker = findViewById(R.id.lmpDatePicker);
        int day = lmpDatePicker.getDayOfMonth();
        int month = lmpDatePicker.getMonth();
        int year =  lmpDatePicker.getYear();
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the time of day stays at the current time; the
        // result is then formatted in UTC.
        calendar.set(year, month, day);
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sd.setTimeZone(TimeZone.getTimeZone("UTC"));
        String lmpDate = sd.format(calendar.getTime());
        try{
            // The record's id is generated on the device as a random UUID.
            newPregnancy.put("Id", UUID.randomUUID());
            newPregnancy.put("LmpDate", lmpDate);
            newPregnancy.put("Gravida", gravida);
            // Abortus is derived as gravida minus parity; for example, gravida 4 and parity 3 give
            // 1. Gravida and parity are sent as strings, while Abortus is sent as a number.
            newPregnancy.put("Abortus", Integer.parseInt(gravida) - Integer.parseInt(parity));
            newPregnancy.put("Parity", parity);
            // A newly added pregnancy is always sent as not ended.
            newPregnancy.put("IsEnded", false);
            newPregnancy.put("PatientId", JsonManagement.getAttrFromJson(UserManagement.getUserObject(getApplicationContext()), getResources().getString(R.string.Id)));
            PregnancyManagement.addPregnancy(AddPregnancyActivity.this, "https://api.example/app", newPregnancy, TokenManagement.getAccessToken(getApplicationContext()), getString(R.string.adding_pregnancy),
                    new IResponseHandler<String, String, String, String>() {
                        @Override
                        public void getResponse(String status, String title, String message, String result) {
                            if (!isSuccess(status)) {
                                promptError(status, title, message);
                            } else {
                                // Successful replies go through the overridden
                                // doPostResponseTasks, tagged with this method's name.
                                doPostResponseTasks(status, title, message, result, methodName);
                            }
                        }
                    });
        }catch (Exception ex) {
            reactToUnhandledException(ex.getMessage());
        }
    }

    @Override
    public void doPostResponseTasks(String status, String title, String message, String result, String methodName){
        super.doPostResponseTasks(status, title, message, result, methodName);
        // For add replies, the server's title and message are shown, and the OK button closes the
        // dialog and opens the pregnancy management screen.
        if(methodName.equals("addPregnancy")){
            initGenericAlertDialog(title, message);
            ad.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog,int which){
                    dialog.dismiss();
                    Intent intent = new Intent(AddPregnancyActivity.this, ManagePregnancyActivity.class);
                    startActivity(intent);
                }
            });
        }
    }
}
