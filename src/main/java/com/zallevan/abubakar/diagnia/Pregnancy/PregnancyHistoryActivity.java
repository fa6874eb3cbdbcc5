/*
 * Shows the user's ended pregnancies as a table. onCreate registers the API client, binds and
 * sizes the header views, then attemptGetEndedPregnancies waits on keepTheTokenValid before
 * getEndedPregnancies calls the pregnancy API with the user's Id and access token. A successful
 * reply reaches doPostResponseTasks, which turns the JSON array into one map per row with
 * IdColumn, NoColumn, DurationColumn, ParityColumn and GravidaColumn keys, adds them to
 * pregnancyList and hands that list to PregnancyLVA. Failed replies go to promptError and thrown
 * exceptions to reactToUnhandledException.
 */
package com.zallevan.abubakar.diagnia.Pregnancy;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.abubakar.BindingModels.PregnancyList.PregnancyLVA;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PregnancyHistoryActivity extends BaseActivity {

    /*Ui Reference Variables*/
    ListView pregnancyListView;
    TextView noHeadingTv
            ,durationHeadingTv
            ,parityHeadingTv
            ,gravidaHeadingTv
            ,headingPregnancyHistoryTv;
    LinearLayout headingLayout;

    /**
     * Row data for PregnancyLVA, one map per pregnancy keyed by column name; created in
     * GetControls and afterwards only appended to by doPostResponseTasks.
     */
    private ArrayList<HashMap<String, String>> pregnancyList;

    /**
     * Raw response body of the ended-pregnancies call; a null value selects the not-found branch
     * in doPostResponseTasks.
     */
    String endedPregnaciesObj = "";

    /*This method gets the controls from the view layer*/
    private void GetControls(){
        // Must run before UpdateUiSize and UpdateTextSize, which dereference these fields.
        pregnancyListView= findViewById(R.id.pregnancyListView);
        pregnancyList = new ArrayList<>();
        noHeadingTv = findViewById(R.id.noHeadingTv);
        durationHeadingTv = findViewById(R.id.durationHeadingTv);
        parityHeadingTv = findViewById(R.id.parityHeadingTv);
        gravidaHeadingTv = findViewById(R.id.gravidaHeadingTv);
        headingPregnancyHistoryTv = findViewById(R.id.headingPregnancyHistoryTv);
        headingLayout = findViewById(R.id.headingLayout);
    }

    /*This method updates the ui view layer for different screen sizes*/
    private void UpdateUiSize(){
        // Widths are fractions of the screen width summing to 90%: on a 1080 px wide screen No
        // gets 162, Parity and Gravida 216 each and Duration 378.
        noHeadingTv.setWidth((int)(DisplayConstants.widthPixels * 0.15f));
        int parityGravidaWidth = (int)(DisplayConstants.widthPixels * 0.2f);
        parityHeadingTv.setWidth(parityGravidaWidth);
        gravidaHeadingTv.setWidth(parityGravidaWidth);
        durationHeadingTv.setWidth((int)(DisplayConstants.widthPixels * 0.35f));
    }

    /*This method sets the text size for different screen sizes*/
    private void UpdateTextSize(){
        // Sizes come from DisplayConstants for this context and are applied in sp, so the system
        // font scale still affects them.
        int largeTextSize = DisplayConstants.getTextSizeLarge(PregnancyHistoryActivity.this);
        headingPregnancyHistoryTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeTextSize);
        int xSmallTextSize = DisplayConstants.getTextSizeXSmall(PregnancyHistoryActivity.this);
        noHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, xSmallTextSize);
        durationHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, xSmallTextSize);
        parityHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, xSmallTextSize);
        gravidaHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, xSmallTextSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregnancy_history);

        // Called before attemptGetEndedPregnancies at the end of onCreate, so the client values
        // are set when the token step starts.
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

        pregnancyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        attemptGetEndedPregnancies();
    }

    private void attemptGetEndedPregnancies() {
        // The fetch is started only from the result callback, so it runs after keepTheTokenValid
        // reports back and reads the access token at that point.
        keepTheTokenValid(getString(R.string.wait), new IResult<String>() {
            @Override
            public void getResult(String result) {
                getEndedPregnancies();
            }
        });
    }

    private void getEndedPregnancies() {
        // The first frame of a new Throwable is taken as this method's name and passed on to
        // doPostResponseTasks, which compares it with "getEndedPregnancies"; renaming this method
        // breaks that match.
        final String methodName = new Throwable().getStackTrace()[0].getMethodName();

        try {
            // The user's Id is read from the stored user object and sent with the current access
            // token; the wait string is passed as the waiting message.
            PregnancyManagement.getEndedPregnancies(
                    PregnancyHistoryActivity.this,
                    "https://service.example/app",
                    JsonManagement.getAttrFromJson(
                            UserManagement.getUserObject(getApplicationContext())
                            , getResources().getString(R.string.Id)),
                    TokenManagement.getAccessToken(getApplicationContext()),
                    getString(R.string.wait),
                    new IResponseHandler<String, String, String, String>() {
                @Override
                public void getResponse(String status, String title, String message, String responseBody) {
                    // Only a result accepted by isSuccess reaches the table-building code;
                    // anything else shows an error and leaves the list empty.
                    if(isSuccess(status))
                    {
                        doPostResponseTasks(status, title, message, responseBody, methodName);
                    }
                    else {
                        promptError(status, title, message);
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building the request, such as reading the user
            // object or the token.
            reactToUnhandledException(e.getMessage());
        }
    }

    @Override
    public void doPostResponseTasks(String status, String title, String message, String responseBody, String methodName) {
        super.doPostResponseTasks(status, title, message, responseBody, methodName);
        // Routes by the method name captured in getEndedPregnancies; any other name gets only the
        // base handling.
        if(methodName.equals("getEndedPregnancies")){
            endedPregnaciesObj = responseBody;

            // A null body shows the not-found text, while an empty array "[]" takes this branch
            // and shows the headers over an empty list.
            if(endedPregnaciesObj != null){
                try {
                    JSONArray pregnancies = new JSONArray(endedPregnaciesObj);
                    for(int i = 0; i < pregnancies.length(); i++){
                        JSONObject pregnancy = pregnancies.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        // IdColumn holds the server id and NoColumn the 1-based position, so the
                        // third pregnancy in the array gets "3".
                        map.put("IdColumn", pregnancy.getString(getString(R.string.PregnancyId)));
                        map.put("NoColumn", String.valueOf(i+1));

                        String startDate = "", endDate = "";
                        try {
                            // Server dates are parsed as UTC with milliseconds and then
                            // reformatted by a second formatter as day, short month and year, such
                            // as 05 Mar 2017.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                            String givenDateString = JsonManagement.getAttrFromJson(pregnancy.toString(), getString(R.string.PregnancyLmpDate));

                            // Both dates share this try block: if the LMP date fails to parse, the
                            // end date is not read and both cells stay empty while the row is
                            // still added.
                            Date mDate = sdf.parse(givenDateString);
                            givenDateString = JsonManagement.getAttrFromJson(pregnancy.toString(), getString(R.string.PregnancyEndedDate));
                            Date endDateDate = sdf.parse(givenDateString);

                            sdf = new SimpleDateFormat("dd MMM yyyy");
                            startDate = sdf.format(mDate);

                            endDate = sdf.format(endDateDate);
                        } catch (Exception ex) {
                            reactToUnhandledException(ex.getMessage());
                        }

                        // With empty dates the cell is just "to" between two blank lines.
                        map.put("DurationColumn", startDate+"\nto\n"+endDate);

                        String parity = JsonManagement.getAttrFromJson(pregnancy.toString(), getString(R.string.PregnancyParity));
                        String abortus = JsonManagement.getAttrFromJson(pregnancy.toString(), getString(R.string.PregnancyAbortus));

                        // Abortions are appended only when not "0": parity "2" with abortus "1"
                        // gives "2 + 1", abortus "0" leaves "2".
                        if(!abortus.equals("0")) parity = parity + " + "+ abortus;

                        map.put("ParityColumn", parity);
                        map.put("GravidaColumn", JsonManagement.getAttrFromJson(pregnancy.toString(), getString(R.string.PregnancyGravida)));

                        pregnancyList.add(map);
                    }
                    // The adapter is set once, after all rows are built; an exception in any row
                    // skips this, so no partial table is shown.
                    PregnancyLVA lva = new PregnancyLVA(PregnancyHistoryActivity.this, pregnancyList);
                    pregnancyListView.setAdapter(lva);
                    headingLayout.setVisibility(View.VISIBLE);
                }
                catch (Exception ex){
                    reactToUnhandledException(ex.getMessage());
                }
            }
            else
            {
                headingPregnancyHistoryTv.setText(getString(R.string.not_found_ended_pregnancies));
                headingLayout.setVisibility(View.GONE);
            }
            // The heading becomes visible in both branches, showing either its layout text or the
            // not-found message.
            headingPregnancyHistoryTv.setVisibility(View.VISIBLE);
        }
    }
}
