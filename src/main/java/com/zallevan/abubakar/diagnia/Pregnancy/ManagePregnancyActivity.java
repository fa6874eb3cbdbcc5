/*
 * Shows the signed-in user's current pregnancy and lets them add, edit or end it. On creation the
 * screen binds its views, sizes text and label columns, wires the three buttons, then refreshes
 * the access token and requests the user's pregnancy details from the service. The reply arrives
 * in doPostResponseTasks, which stores the JSON in pregnancyDetailObject, switches between the
 * details and no-pregnancy layouts and fills the labels. The edit and end actions later read dates
 * back from those labels, so they only work after the form has been populated. Ending a pregnancy
 * goes through two dialogs, posts the id shown on screen and then restarts the activity so the
 * details load again.
 */
package com.zallevan.abubakar.diagnia.Pregnancy;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.abubakar.Constants.MedicalConstants;
import com.zallevan.abubakar.diagnia.R;
import com.example.abubakar.diagniaactivityabstractions.BaseActivity;
import com.example.abubakar.diagniadisplay.DisplayConstants;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.PregnancyManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.example.abubakar.diagniaresponses.IResponseHandler;
import com.example.abubakar.diagniaresponses.IResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dialog code below configures the inherited ad after an init...AlertDialog call, so buttons and
 * flags attach to whichever dialog that call left in ad.
 */
public class ManagePregnancyActivity extends BaseActivity {

    Button addPregnancyBtn;

    /**
     * Raw JSON of the last successful details response with a non-null object; it stays null until
     * then, and every populate method and the edit button read attributes from it.
     */
    String pregnancyDetailObject;
    TextView pregIdTv,pregnancyDetailsTv,lmpDateTv,lmpDateTvValue,eddDateTv,eddDateTvValue,gestationalWeekTv,gestationalWeekTvValue,
            gravidaTv,gravidaTvValue,parityTv,parityTvValue;
    Button editPregnancyBtn,endPregnancyBtn;
    TextView noPregnancyFoundTv;

    /**
     * Must run after setContentView and before UpdateTextSize, UpdateUiSize and the listener
     * wiring, since all of those dereference these fields.
     */
    void GetControls(){
        addPregnancyBtn=findViewById(R.id.add_pregnancy_btn);
        noPregnancyFoundTv=findViewById(R.id.noPregnancyFoundTv);
        pregIdTv=findViewById(R.id.pregIdTv);
        pregnancyDetailsTv=findViewById(R.id.pregnancyDetailsTv);
        lmpDateTv=findViewById(R.id.lmpDateTv);
        lmpDateTvValue=findViewById(R.id.lmpDateTvValue);
        eddDateTv=findViewById(R.id.eddDateTv);
        eddDateTvValue=findViewById(R.id.eddDateTvValue);
        gestationalWeekTv=findViewById(R.id.gestationalWeekTv);
        gestationalWeekTvValue=findViewById(R.id.gestationalWeekTvValue);
        gravidaTv=findViewById(R.id.gravidaTv);
        gravidaTvValue=findViewById(R.id.gravidaTvValue);
        parityTv=findViewById(R.id.parityTv);
        parityTvValue=findViewById(R.id.parityTvValue);
        editPregnancyBtn=findViewById(R.id.editPregnancyBtn);
        endPregnancyBtn=findViewById(R.id.endPregnancyBtn);
    }

    /**
     * The add button takes the regular size and the two headings take the large size, while every
     * row label, value and the edit and end buttons take the small size, so the rows stay uniform.
     */
    void UpdateTextSize(){
        addPregnancyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSize(this));
        noPregnancyFoundTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeLarge(this));
        pregnancyDetailsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeLarge(this));
        lmpDateTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeSmall(this));
        lmpDateTvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeSmall(this));
        eddDateTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeSmall(this));
        eddDateTvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeSmall(this));
        gestationalWeekTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeSmall(this));
        gestationalWeekTvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeSmall(this));
        gravidaTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeSmall(this));
        gravidaTvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeSmall(this));
        parityTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeSmall(this));
        parityTvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeSmall(this));
        editPregnancyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeSmall(this));
        endPregnancyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeSmall(this));
    }

    void UpdateUiSize(){
        // The label column takes half the screen width and the cast truncates: a 1081-pixel-wide
        // display gives 540.5, so 540-pixel labels, leaving the rest of the row for the values.
        int width = (int)(DisplayConstants.widthPixels * 0.5f);

        lmpDateTv.setWidth(width);
        eddDateTv.setWidth(width);
        gestationalWeekTv.setWidth(width);
        gravidaTv.setWidth(width);
        parityTv.setWidth(width);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_pregnancy);

        // Set before attemptGetPregnancyDetails at the end of onCreate, which first asks
        // keepTheTokenValid to refresh the token.
        setClientCredentials("YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET",
                "https://api.example/auth_serv/connect/token",
                "DiagniaWebApi",
                "DiagniaWebApi offline_access"
        );

        GetControls();

        UpdateTextSize();

        UpdateUiSize();

        addPregnancyBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent i= new Intent(ManagePregnancyActivity.this, AddPregnancyActivity.class);
                startActivity(i);
            }
        });

        editPregnancyBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The EDD is read back from its label, which populateDateTvValue wrote as "dd MMM
                // yyyy"; if that population failed the label holds an empty string and parse
                // throws into the catch.
                String date = eddDateTvValue.getText().toString();

                // Default locale and time zone match how the label was formatted, so the parse
                // gives local midnight at the start of the EDD day.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

                Date eddDate = null;
                try {
                    eddDate = sdf.parse(date);
                } catch (Exception e) {
                    // Without a readable EDD the pregnancy can't be judged, so only the report is
                    // shown.
                    reactToUnhandledException(e.getMessage());
                    return;
                }

                // From local midnight on the EDD day onward the current time is past eddDate, so
                // editing is refused with a dialog instead of opening the edit screen.
                if(System.currentTimeMillis() > eddDate.getTime()){
                    initGenericAlertDialog(getString(R.string.un_editable_pregnancy_title), getString(R.string.un_editable_pregnancy_message));
                }else{
                    try {
                        Intent i = new Intent(ManagePregnancyActivity.this, EditPregnancyActivity.class);

                        // These extras come raw from the stored JSON, not from the labels, so
                        // lmpDate reaches the edit screen in the service's own form, the one
                        // populateDateTvValue parses, not the displayed one.
                        i.putExtra("id", JsonManagement.getAttrFromJson(pregnancyDetailObject, getString(R.string.PregnancyId)));
                        i.putExtra("gravida", JsonManagement.getAttrFromJson(pregnancyDetailObject, getString(R.string.PregnancyGravida)));
                        i.putExtra("parity", JsonManagement.getAttrFromJson(pregnancyDetailObject, getString(R.string.PregnancyParity)));
                        i.putExtra("lmpDate", JsonManagement.getAttrFromJson(pregnancyDetailObject, getString(R.string.PregnancyLmpDate)));

                        startActivity(i);
                    }catch (Exception e){
                        reactToUnhandledException(e.getMessage());
                    }
                }
            }
        });

        endPregnancyBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Ending is allowed only once the premature duration since the LMP has passed; in
                // the other case a dialog explains why instead of starting the end dialogs.
                if(!isEarlyPregnancy()) {
                    attemptConfirmPregnancyEndMode();
                }else{
                    initGenericAlertDialog(getString(R.string.pregnancy_cannot_be_ended_title), getString(R.string.pregnancy_cannot_be_ended_message));
                }
            }
        });

        // Runs last so every view and listener is ready when the response comes back.
        attemptGetPregnancyDetails();
    }

    private void attemptGetPregnancyDetails(){
        // The token is checked or refreshed first under a wait message, and getPregnancyDetails
        // runs only from its result callback, so the request carries the current access token.
        keepTheTokenValid(getString(R.string.wait), new IResult<String>() {
            @Override
            public void getResult(String result) {
                getPregnancyDetails();
            }
        });
    }

    private void getPregnancyDetails(){
        // The first frame of a new Throwable is this method itself. The name is compared in
        // doPostResponseTasks, so renaming this method breaks that branch unless the string
        // "getPregnancyDetails" there is renamed too.
        final String methodName = new Throwable().getStackTrace()[0].getMethodName();

        try {
            // Failed responses go to promptError; successful ones carry methodName so
            // doPostResponseTasks can tell which request answered.
            final IResponseHandler<String, String, String, String> handler = new IResponseHandler<String, String, String, String>() {
                public void getResponse(String response, String responseTitle, String responseMessage, String validResponseObject) {
                    if(isSuccess(response)){
                        doPostResponseTasks(response, responseTitle, responseMessage, validResponseObject, methodName);
                    }else{
                        promptError(response, responseTitle, responseMessage);
                    }
                }
            };

            // The user id is the Id attribute of the stored user object; if that lookup throws,
            // the catch reports it and no request is sent.
            PregnancyManagement.getPregnancyDetails(this, "https://api.example/app", JsonManagement.getAttrFromJson(UserManagement.getUserObject(getApplicationContext()),
                    getResources().getString(R.string.Id)), TokenManagement.getAccessToken(getApplicationContext()), getString(R.string.wait), handler);
        }catch (Exception ex){
            reactToUnhandledException(ex.getMessage());
        }
    }

    /**
     * Asks how the pregnancy ended: Yes passes true for a successful delivery and No passes false;
     * back or an outside tap cancels with no request sent.
     */
    private void attemptConfirmPregnancyEndMode(){
        initBooleanAlertDialog(getString(R.string.pregnancy_end_mode_title), getString(R.string.pregnancy_end_mode_message));
        ad.setCancelable(true);
        ad.setCanceledOnTouchOutside(true);

        ad.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                attemptConfirmPregnancyEnd(true);
            }
        });

        ad.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                attemptConfirmPregnancyEnd(false);
            }
        });
        ad.show();
    }

    private void attemptConfirmPregnancyEnd(final boolean isSuccessfulDelivery){
        // Second confirmation; only its Yes sends the request, carrying the answer given in the
        // first dialog.
        initBooleanAlertDialog(getString(R.string.pregnancy_end_title), getString(R.string.pregnancy_end_message));

        ad.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                endPregnancy(isSuccessfulDelivery);
            }
        });

        ad.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ad.dismiss();
            }
        });
        ad.show();
    }

    /**
     * Uses the access token as currently stored, with no keepTheTokenValid step before the
     * request.
     */
    private void endPregnancy(boolean isSuccessfulDelivery){
        final String methodName = new Throwable().getStackTrace()[0].getMethodName();

        IResponseHandler<String, String, String, String> handler = new IResponseHandler<String, String, String, String>() {
            public void getResponse(String response, String responseTitle, String responseMessage, String validResponseObject) {
                if(isSuccess(response)){
                    doPostResponseTasks(response, responseTitle, responseMessage, validResponseObject, methodName);
                }else{
                    promptError(response, responseTitle, responseMessage);
                }
            }
        };

        // The id is taken from pregIdTv, which populatePregId filled from the JSON, so it is the
        // pregnancy currently displayed.
        PregnancyManagement.endPregnancy(this, "https://api.example/app", pregIdTv.getText().toString(), isSuccessfulDelivery, TokenManagement.getAccessToken(getApplicationContext()), getString(R.string.completing_pregnancy), handler);
    }

    @Override
    public void doPostResponseTasks(String response, String responseTitle, String responseMessage, String responseObject, String methodName) {
        // Base handling runs first, then the branch for the request named by methodName.
        super.doPostResponseTasks(response, responseTitle, responseMessage, responseObject, methodName);

        // These strings must equal the method names captured from the stack trace in
        // getPregnancyDetails and endPregnancy, or neither branch runs.
        if(methodName.equals("getPregnancyDetails")){
            // A null object is treated as no current pregnancy, so the empty-state layout is shown
            // instead of the form.
            if(responseObject != null) {
                // Must be stored before populatePregnancyDetailsForm, since every populate method
                // reads attributes from it.
                pregnancyDetailObject = responseObject;

                hideNoPregnancyFoundLayout();

                showPregnancyDetailsLayout();

                populatePregnancyDetailsForm();

                // isEarlyPregnancy parses the LMP label, so this check has to follow
                // populatePregnancyDetailsForm.
                if(isEarlyPregnancy()){
                    hidePregnancyEndBtn();
                }
            }else {
                hidePregnancyDetailsLayout();

                showNoPregnancyFoundLayout();
            }
        }else if(methodName.equals("endPregnancy")){
            // Shows the service's own title and message for the completed request.
            initGenericAlertDialog(responseTitle, responseMessage);

            ad.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Restarts this screen with its own intent so the details are fetched again
                    // after the pregnancy has ended, and closes this stale copy.
                    startActivity(getIntent());
                    finish();
                }
            });
        }
    }

    private void hideNoPregnancyFoundLayout(){
        // The layout is looked up on each call rather than held in a field.
        LinearLayout vg = findViewById(R.id.no_pregnancy_found_layout);
        vg.setVisibility(View.GONE);
    }

    private void showNoPregnancyFoundLayout(){
        LinearLayout vg = findViewById(R.id.no_pregnancy_found_layout);
        vg.setVisibility(View.VISIBLE);
    }

    private void hidePregnancyDetailsLayout(){
        LinearLayout vg = findViewById(R.id.pregnancy_details_layout);
        vg.setVisibility(View.GONE);
    }

    private void showPregnancyDetailsLayout(){
        LinearLayout vg = findViewById(R.id.pregnancy_details_layout);
        vg.setVisibility(View.VISIBLE);
    }

    private void populatePregnancyDetailsForm(){
        // Each populate method catches its own exceptions, so one missing attribute only reports
        // an error and leaves the other labels filled.
        populatePregId();
        populateLmpDate();
        populateEddDate();
        populateGestationalWeek();
        populateGravida();
        populateParity();
    }

    private void populateLmpDate(){
        populateDateTvValue(R.id.lmpDateTvValue, getString(R.string.PregnancyLmpDate));
    }

    private void populateEddDate(){
        populateDateTvValue(R.id.eddDateTvValue, getString(R.string.PregnancyEdd));
    }

    /**
     * Parses the service timestamp as UTC, then formats it in the device's default zone: a value
     * at 00:00 UTC read at UTC-5 becomes 19:00 the previous day, so that earlier day is shown.
     */
    private void populateDateTvValue(int id, String responseFieldLabel){
        TextView tv = findViewById(id);
        // Stays empty if anything fails, so the label is cleared and later parses of it throw.
        String value = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date date = sdf.parse(JsonManagement.getAttrFromJson(pregnancyDetailObject, responseFieldLabel));

            sdf = new SimpleDateFormat("dd MMM yyyy");
            value = sdf.format(date);
        }catch (Exception ex){
            reactToUnhandledException(ex.getMessage());
        }

        // Outside the try so the label is always overwritten, with the formatted date or with the
        // empty string.
        tv.setText(value);
    }

    private void populateGestationalWeek(){
        try {
            String weeks = JsonManagement.getAttrFromJson(pregnancyDetailObject, getString(R.string.PregnancyGestationalWeek));
            String days = JsonManagement.getAttrFromJson(pregnancyDetailObject, getString(R.string.PregnancyGestationalDays));

            // Plain string joining: weeks "12" and days "3" give "12 wks 3 days".
            String value = weeks + " wks " + days + " days";
            gestationalWeekTvValue.setText(value);
        }catch (Exception ex){
            reactToUnhandledException(ex.getMessage());
        }
    }

    private void populateGravida(){
        try {
            String gravida = JsonManagement.getAttrFromJson(pregnancyDetailObject, getString(R.string.PregnancyGravida));
            // Shows gravida as a small subscript after G, so "2" renders as G with a subscript 2.
            Spanned grav = Html.fromHtml("G<small><sub>" + gravida + "</sub></small>");
            gravidaTvValue.setText(grav);
        }catch (Exception ex){
            reactToUnhandledException(ex.getMessage());
        }
    }

    private void populateParity(){
        try {
            String par = JsonManagement.getAttrFromJson(pregnancyDetailObject, getString(R.string.PregnancyParity));
            String parity = "";

            String abortus = JsonManagement.getAttrFromJson(pregnancyDetailObject, getString(R.string.PregnancyAbortus));

            // A string comparison: abortus "0" shows parity alone, while par "1" with abortus "2"
            // shows "1 + 2" in the subscript.
            if(abortus.equals("0")){
                parity = par;
            }else{
                parity = par + " + " + abortus;
            }

            Spanned spnd = Html.fromHtml("P<small><sub>" + parity + "</sub></small>");
            parityTvValue.setText(spnd);
        }catch (Exception ex){
            reactToUnhandledException(ex.getMessage());
        }
    }

    private void populatePregId(){
        try {
            String pregId = JsonManagement.getAttrFromJson(pregnancyDetailObject, getString(R.string.PregnancyId));
            pregIdTv.setText(pregId);

        }catch (Exception ex){
            reactToUnhandledException(ex.getMessage());
        }
    }

    private boolean isEarlyPregnancy(){
        // Reads the label that populateDateTvValue formatted, so the result only reflects the
        // pregnancy after the form is populated.
        String lmpDateString = lmpDateTvValue.getText().toString();

        SimpleDateFormat dt = new SimpleDateFormat("dd MMM yyyy");

        // The calendar starts at the current time; if the parse fails it keeps that time, the
        // added duration lands in the future and the method returns true.
        Calendar c = Calendar.getInstance();

        try {
            c.setTime(dt.parse(lmpDateString));
        } catch (Exception e) {
            reactToUnhandledException(e.getMessage());
        }

        // Adding to DAY_OF_YEAR rolls over into later months and years, giving local midnight of
        // the LMP day plus prematurePregnancyDuration days.
        c.add(Calendar.DAY_OF_YEAR, MedicalConstants.prematurePregnancyDuration);

        // Early while the premature duration since the LMP date has not yet passed
        return (System.currentTimeMillis() < c.getTimeInMillis());
    }

    /**
     * Nothing in this activity makes the button visible again; the restart after an ended
     * pregnancy begins from the layout's own state.
     */
    private void hidePregnancyEndBtn(){
        endPregnancyBtn.setVisibility(View.GONE);
    }
}
