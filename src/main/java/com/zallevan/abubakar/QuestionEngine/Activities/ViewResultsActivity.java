/*
 * Shows a patient's earlier diagnosis sessions for one condition and opens the detail screen for
 * the tapped session. onCreate reads the base URL, client credentials, title and condition from
 * the launching intent and sizes the heading cells. It then asks keepTheTokenValid to run
 * getDiagnosisResults. A successful response comes back through doPostResponseTasks, which either
 * fills result_list and binds it to a ResultListLVA or shows a no-results message. The click
 * handler reads the same result_list by row position and forwards the session id, date and
 * credentials to ResultDetailsActivity.
 */
package com.zallevan.abubakar.QuestionEngine.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.abubakar.QuestionEngine.BindingModels.ResultList.ResultListLVA;
import com.zallevan.abubakar.QuestionEngine.R;
import com.example.abubakar.diagniaactivityabstractions.BaseActivity;
import com.example.abubakar.diagniadisplay.DisplayConstants;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.DSSManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.example.abubakar.diagniaresponses.IResponseHandler;
import com.example.abubakar.diagniaresponses.IResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewResultsActivity extends BaseActivity {

     ListView dssResultListView;
     TextView headingDiagnosisTv;
     TextView dssNoHeadingTv;
     TextView dssDateHeadingTv;
     TextView dssCondHeadingTv;
     LinearLayout dssResultHeadingLayout;

    /**
     * Backing list shared by the adapter and the click handler, so a row position picks the same
     * map in both. Each map holds the keys DSSSessionIdColumn, DSSNoColumn, DSSDateColumn and
     * DSSCondColumn.
     */
    private ArrayList<HashMap<String, String>> result_list;

    String DWABaseUrl;
    String patientCondition;
    private String ClientId;
    private String ClientSecret;
    private String ClientScopes;
    private String ClientAllScopes;
    private String TokenEndpoint;


    private String activityTitle;

     /**
      * Must run before the title is set and before any request, because it creates result_list and
      * reads every intent extra except the patient condition.
      */
     void GetControls (){

         dssResultListView = findViewById(R.id.dssResultListView);
         headingDiagnosisTv = findViewById(R.id.headingDiagnosisTv);
         dssNoHeadingTv = findViewById(R.id.dssNoHeadingTv);
         dssDateHeadingTv = findViewById(R.id.dssDateHeadingTv);
         dssCondHeadingTv = findViewById(R.id.dssCondHeadingTv);

         result_list = new ArrayList<HashMap<String, String>>();

         dssResultHeadingLayout = findViewById(R.id.dssResultHeadingLayout);

         intent = this.getIntent();

         this.DWABaseUrl = intent.getStringExtra("DWABaseUrl");
         this.ClientId = intent.getStringExtra("ClientId");
         this.ClientSecret = intent.getStringExtra("ClientSecret");
         this.ClientScopes = intent.getStringExtra("ClientScopes");
         this.ClientAllScopes = intent.getStringExtra("ClientAllScopes");
         this.TokenEndpoint = intent.getStringExtra("TokenEndpoint");

         // The extra's key is the text of a string resource, so the launching screen has to put it
         // under that same resource text.
         this.activityTitle = intent.getStringExtra(getString(R.string.patient_condition_title));
     }

    void UpdateTextSize (){
        this.headingDiagnosisTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeLarge(this));

        this.dssNoHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeXSmall(this));
        this.dssDateHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeXSmall(this));
        this.dssCondHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeXSmall(this));
    }

    /**
     * Splits the screen width 20/40/40 among the number, date and condition headings; on a 1080 px
     * wide screen that is 216, 432 and 432 px.
     */
    void UpdateUiSize(){

        int width = (int) (DisplayConstants.widthPixels * 0.2F);
        this.dssNoHeadingTv.setWidth(width);

        width = (int) (DisplayConstants.widthPixels * 0.4F);
        this.dssDateHeadingTv.setWidth(width);

        width = (int) (DisplayConstants.widthPixels * 0.4F);
        this.dssCondHeadingTv.setWidth(width);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_results);

        GetControls ();

        // If the title extra is absent, Java string concatenation puts the word null before the
        // old title.
        CharSequence oldTitle = getSupportActionBar().getTitle();
        String newTitle = activityTitle + " " + oldTitle;
        getSupportActionBar().setTitle(newTitle);

        setClientCredentials (this.ClientId, this.ClientSecret, this.TokenEndpoint, this.ClientScopes, this.ClientAllScopes);

        UpdateUiSize();
        UpdateTextSize();

        // Has to come before attemptGetDiagnosisResults, since patientCondition is sent with the
        // results request.
        getPatientCondition();

        this.dssResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                  // The session id is read from the map at the clicked position rather than from
                  // the row's views.
                  HashMap<String, String> listItem = ViewResultsActivity.this.result_list.get(position);
                  String dssSessionId = listItem.get("DSSSessionIdColumn");

                String d =  ViewResultsActivity.this.result_list.get(position).get("DSSDateColumn");
                // Drops the line break that populateResultsListView put between date and time, so
                // the next screen gets a single-line value.
                d  = d.replace("\n", "");

                Intent intent = new Intent(ViewResultsActivity.this, ResultDetailsActivity.class);

                intent.putExtra(getString(R.string.patient_condition_title), ViewResultsActivity.this.activityTitle);

                intent.putExtra("DWABaseUrl", ViewResultsActivity.this.DWABaseUrl);
                intent.putExtra(getString(R.string.diagnosis_session_id), dssSessionId);
                intent.putExtra(getString(R.string.diagnosis_datetime), d);

                intent.putExtra("ClientId", ViewResultsActivity.this.ClientId);
                intent.putExtra("ClientSecret", ViewResultsActivity.this.ClientSecret);
                intent.putExtra("ClientScopes", ViewResultsActivity.this.ClientScopes);
                intent.putExtra("ClientAllScopes", ViewResultsActivity.this.ClientAllScopes);
                intent.putExtra("TokenEndpoint", ViewResultsActivity.this.TokenEndpoint);

                startActivity(intent);

          }
       });

        // Runs last, after the click listener is set; the list stays empty until the response
        // arrives.
        attemptGetDiagnosisResults();
    }

    void attemptGetDiagnosisResults(){

        // The callback ignores its output and always starts the request once the token step
        // reports back.
        keepTheTokenValid(getString(R.string.getting_results), new IResult<String>() {
            @Override
            public void getResult(String output) {
                getDiagnosisResults();
            }
        });
    }

    void getDiagnosisResults(){

        // The first frame of a new Throwable is getDiagnosisResults itself; doPostResponseTasks
        // routes on this exact name, so renaming the method breaks the routing.
        String stackMethod = new Throwable().getStackTrace()[0].getMethodName();

        try {
            // The user id is the Id attribute of the stored user object; a failure here or while
            // building the request goes to the catch below, and no request is sent.
            String UserId = JsonManagement.getAttrFromJson(UserManagement.getUserObject(this.getApplicationContext()), getResources().getString(R.string.Id));
            DSSManagement.getDiagnosisResults(this, this.DWABaseUrl, UserId, this.patientCondition, TokenManagement.getAccessToken(this), getString(R.string.getting_results), new IResponseHandler<String, String, String, String>() {
                @Override
                public void getResponse(String status, String title, String message, String jsonPayload) {
                    // Only a success status reaches doPostResponseTasks; any other status is shown
                    // to the user with its title and message.
                    if (isSuccess(status)){
                        doPostResponseTasks(status, title, message, jsonPayload, stackMethod);
                    }
                    else {
                        promptError(status, title, message);
                    }
                }
            });
        }
        catch (Exception e){
            //report an unhandled exception
            reactToUnhandledException(e.getMessage());
        }
    }

    @Override
    public void doPostResponseTasks(String status, String title, String message, String jsonPayload, String stackMethod) {

        super.doPostResponseTasks(status, title, message, jsonPayload, stackMethod);

        // The superclass step runs first for every response; only payloads tagged with the
        // getDiagnosisResults name are handled here.
        if (stackMethod.equals("getDiagnosisResults")) {

            // A null payload means no earlier sessions, so the heading row is hidden instead of
            // binding an empty adapter.
            if (jsonPayload != null) {
                populateResultsListView(jsonPayload);
            }
            else {
                populateNoResultsFound();
            }
        }
    }

    void populateResultsListView(String json){

        try {
            JSONArray jArray = new JSONArray(json);

            // Rows are appended to result_list without clearing it, and the shown number is the
            // array index plus one, so the first row reads 1.
            for (int ir = 0; ir < jArray.length(); ir++){

                JSONObject dssResultObj = jArray.getJSONObject(ir);

                String dssResultId = dssResultObj.getString(getString(R.string.dssResultId));
                String dssResultDate = dssResultObj.getString(getString(R.string.dssResultDate));
                String dssResultCond = dssResultObj.getString(getString(R.string.dssCondition));

                // Capitalises only the first letter, so "fever" becomes "Fever". An empty
                // condition throws here; the outer catch reports it, and no adapter is set for any
                // row.
                dssResultCond = dssResultCond.toUpperCase().substring(0, 1) + dssResultCond.substring(1, dssResultCond.length());

                HashMap<String, String> heading_map = new HashMap<String, String>();

                heading_map.put("DSSSessionIdColumn", dssResultId);
                heading_map.put("DSSNoColumn", String.valueOf(ir+1));

                String d = "";

                try {
                    // The server time is parsed as UTC, with milliseconds required by the pattern.
                    SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    source.setTimeZone(TimeZone.getTimeZone("UTC"));

                    Date date = source.parse(dssResultDate);

                    // No time zone is set on this format, so the device's default zone is used. A
                    // time of 14:30 UTC shows as 02:30 PM on a device set to UTC, with the day,
                    // short month and year on the line above.
                    SimpleDateFormat destinationFormat = new SimpleDateFormat("dd MMM yyyy\nhh:mm a");
                    d  = destinationFormat.format(date);

                } catch (Exception pe) {
                    //report an unhandled exception
                    reactToUnhandledException(pe.getMessage());
                }

                // If parsing failed, d is still empty and the row is added with a blank date.
                heading_map.put("DSSDateColumn", d);
                heading_map.put("DSSCondColumn", dssResultCond);

                this.result_list.add(heading_map);
            }

            // The adapter gets the same list object, so later changes to result_list reach it only
            // after it is notified.
            ResultListLVA adapter = new ResultListLVA(ViewResultsActivity.this, this.result_list);
            this.dssResultListView.setAdapter(adapter);
        }
        catch (Exception e){
            //report an unhandled exception
            reactToUnhandledException(e.getMessage());
        }
    }

    /**
     * Replaces the heading text with the not-found message and hides the column headings.
     */
    void populateNoResultsFound (){
        this.headingDiagnosisTv.setText(getString(R.string.not_found_previous_results));
        this.dssResultHeadingLayout.setVisibility(View.GONE);
    }

    void getPatientCondition (){

        // Reads the condition under the key given by a string resource; a missing extra leaves
        // patientCondition null for the request.
        intent = getIntent();
        this.patientCondition = intent.getStringExtra(getString(R.string.patient_condition));
    }
}
