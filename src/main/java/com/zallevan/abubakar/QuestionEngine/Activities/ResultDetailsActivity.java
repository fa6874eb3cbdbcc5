/*
 * Fetches the result details of one diagnosis session from the web API and shows them in two
 * forms: a bar chart and a numbered list. A switch changes which form is shown. onCreate reads the
 * views and intent extras, sizes the views, and asks keepTheTokenValid to run
 * getDiagnosisResultDetails. The response goes through doPostResponseTasks, which passes the same
 * JSON array string to populateBarChart and to populateListView. Each of them parses that string
 * on its own. GetControls must run before the sizing methods and GetIntentData, because those use
 * the views it looks up.
 */
package com.zallevan.abubakar.QuestionEngine.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zallevan.abubakar.QuestionEngine.BindingModels.ResultDetailList.ResultDetailLVA;
import com.zallevan.abubakar.QuestionEngine.ChartingUtilities.AxisValueFormatter;
import com.zallevan.abubakar.QuestionEngine.ChartingUtilities.ValueFormatter;
import com.zallevan.abubakar.QuestionEngine.R;
import com.example.abubakar.diagniaactivityabstractions.BaseActivity;
import com.example.abubakar.diagniadisplay.DisplayConstants;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.DSSManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniaresponses.IResponseHandler;
import com.example.abubakar.diagniaresponses.IResult;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultDetailsActivity extends BaseActivity {

    /**
     * Base URL of the web API, read from the intent extras and passed to DSSManagement when
     * results are requested.
     */
    String DWABaseUrl;
    private String ClientId;
    private String ClientSecret;
    private String ClientScopes;
    private String ClientAllScopes;
    private String TokenEndpoint;
    ListView diseaseResultDetailListView;
    /**
     * Backing rows for the list adapter: each map holds the keys NoColumn, DiseaseTitleColumn and
     * DiseasePercentageColumn. It is created in GetControls and only appended to.
     */
    private ArrayList<HashMap<String, String>> diseaseList;
    TextView diseaseHeadingTv;
    TextView diseaseNoHeadingTv;
    TextView diseasePercentageHeadingTv;
    LinearLayout diseaseResultDetailHeadingLayout;
    private String activityTitle;
    /**
     * Id of the diagnosis session whose results are requested, taken from the intent under the
     * diagnosis_session_id string resource.
     */
    String diagnosisSessionId;
    BarChart diseaseBarChart;
    LinearLayout barChartLayout;
    TextView diagnosisResultHeadingTv;
    Switch layoutSwitch;
    TextView dateTimeTv;
    TextView barChartNoteTv;
    TextView diseasesXAxisLabelTv;

    //<editor-fold desc="Utilities">
    void GetControls(){
        // Looks up every view this activity uses. UpdateTextSize, UpdateUiSize and GetIntentData
        // dereference these fields, so this must run first.
        barChartLayout = findViewById(R.id.barChartLayout);
        diseaseBarChart = findViewById(R.id.diseaseBarChart);
        diagnosisResultHeadingTv = findViewById(R.id.diagnosisResultHeadingTv);
        dateTimeTv = findViewById(R.id.dateTimeTv);
        barChartNoteTv = findViewById(R.id.barChartNoteTv);
        layoutSwitch = findViewById(R.id.layoutSwitch);
        diseaseResultDetailHeadingLayout = findViewById(R.id.diseaseResultDetailHeadingLayout);

        diseaseResultDetailListView = findViewById(R.id.diseaseResultDetailListView);
        // Created here, before any response can arrive, so that populateListView can append rows
        // to it.
        diseaseList = new ArrayList<>();

        diseaseNoHeadingTv = findViewById(R.id.diseaseNoHeadingTv);
        diseaseHeadingTv = findViewById(R.id.diseaseHeadingTv);
        diseasePercentageHeadingTv = findViewById(R.id.diseasePercentageHeadingTv);

        // The extra key is the text of the patient_condition_title resource, not a fixed literal;
        // onCreate uses the value as the action bar title.
        intent = getIntent();
        activityTitle = intent.getStringExtra(getString(R.string.patient_condition_title));
    }

    void UpdateTextSize()
    {
        // All sizes are in sp and come from DisplayConstants. The heading is large, the switch,
        // date and note are the smallest, and the column headings are in between.
        diagnosisResultHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeLarge(this));
        // The note is 1.1 times the XXXSmall size, cut down to a whole number, for example 10 sp
        // becomes 11 and 12 sp becomes 13 (13.2 truncated).
        barChartNoteTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(DisplayConstants.getTextSizeXXXSmall(this) * 1.1));
        layoutSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeXXXSmall(this));
        dateTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeXXXSmall(this));

        diseaseNoHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeXXSmall(this));
        diseaseHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeXXSmall(this));
        diseasePercentageHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeXXSmall(this));
    }

    void UpdateUiSize()
    {
        // The sizes are fractions of the screen: on a 1080x1920 screen the switch is 378 px wide,
        // the chart is at least 1320 px tall (1920 * 0.688 = 1320.96, truncated), and the list is
        // 1075 px tall.
        layoutSwitch.setWidth((int)(DisplayConstants.getScreenWidthPixel() * 0.35));
        diseaseBarChart.setMinimumHeight((int)(DisplayConstants.getScreenHeightPixel() * 0.688));

        RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int)(DisplayConstants.getScreenHeightPixel() * 0.56)
        );
        // The list is placed below the heading row, so the heading layout must stay in the same
        // RelativeLayout with this id.
        listLayoutParams.addRule(RelativeLayout.BELOW, R.id.diseaseResultDetailHeadingLayout);
        diseaseResultDetailListView.setLayoutParams(listLayoutParams);

        // The column headings take 10%, 55% and 30% of widthPixels: 108, 594 and 324 px on a 1080
        // px wide screen, which leaves 5% unused.
        int noColumnWidth = (int)(DisplayConstants.widthPixels * 0.1f);
        diseaseNoHeadingTv.setWidth(noColumnWidth);
        int diseaseColumnWidth = (int)(DisplayConstants.widthPixels * 0.55f);
        diseaseHeadingTv.setWidth(diseaseColumnWidth);
        int percentageColumnWidth = (int)(DisplayConstants.widthPixels * 0.3f);
        diseasePercentageHeadingTv.setWidth(percentageColumnWidth);
    }

    void GetIntentData()
    {
        Intent intent = getIntent();
        diagnosisSessionId = intent.getStringExtra(getString(R.string.diagnosis_session_id));
        // The date and time string is shown exactly as the caller passed it, with no parsing or
        // formatting.
        dateTimeTv.setText(intent.getStringExtra(getString(R.string.diagnosis_datetime)));
        DWABaseUrl = intent.getStringExtra("DWABaseUrl");
        ClientId = intent.getStringExtra("ClientId");
        ClientSecret = intent.getStringExtra("ClientSecret");
        ClientScopes = intent.getStringExtra("ClientScopes");
        ClientAllScopes = intent.getStringExtra("ClientAllScopes");
        TokenEndpoint = intent.getStringExtra("TokenEndpoint");
    }

    //</editor-fold>

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_details);


        // Controls first, then sizing, then the intent data, because each later step reads views
        // found by GetControls.
        GetControls();
        getSupportActionBar().setTitle(activityTitle);
        UpdateTextSize();
        UpdateUiSize();
        GetIntentData();
        setClientCredentials(ClientId, ClientSecret, TokenEndpoint, ClientScopes, ClientAllScopes);

        // Every switch change runs all three toggles. Each view flips based on its own current
        // visibility, so which form is shown depends on the starting visibility each view gets
        // from the layout.
        layoutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                toggleBarChartLayout();
                toggleDetailedLayoutHeading();
                toggleDetailedLayoutListView();

            }
        });

        // Starts the network request. The views are filled later, inside the response callback,
        // not here.
        attemptGetDiagnosisResultDetails();

        // Calls the inherited dialog helper with the tentative-results title and message after the
        // request has been started.
        initGenericAlertDialog(
                getString(R.string.tentative_results_title),
                getString(R.string.tentative_results_message)
        );
    }

    private void attemptGetDiagnosisResultDetails()
    {
        // keepTheTokenValid gets the progress text and a callback. Its string result is ignored;
        // the callback only starts the real request.
        keepTheTokenValid(
                getString(R.string.getting_results),
                new IResult<String>() {
                    @Override
                    public void getResult(String result) {
                        getDiagnosisResultDetails();
                    }
                }
        );

    }

    //Gets the details of a diagnosis by its ID.
    private void getDiagnosisResultDetails()
    {
        // The first frame of a new Throwable supplies the name passed on to doPostResponseTasks.
        // That method compares it with the literal getDiagnosisResultDetails, so this method's name
        // and that literal must stay the same.
        String methodName =  new Throwable().getStackTrace()[0].getMethodName();

        // The access token is read from TokenManagement at the moment of the call, after
        // keepTheTokenValid has run.
        DSSManagement.getDiagnosisResultDetails(
                this,
                DWABaseUrl,
                diagnosisSessionId,
                TokenManagement.getAccessToken(getApplicationContext()),
                getString(R.string.getting_results),
                new IResponseHandler<String, String, String, String>() {
                    @Override
                    public void getResponse(String status, String title, String message, String resultDetails) {
                        // isSuccess judges only the first string. On success all four strings and
                        // the captured name are passed on; on failure promptError gets only the
                        // first three, and the views stay empty.
                        if(isSuccess(status))
                            doPostResponseTasks(status, title, message, resultDetails, methodName);
                        else promptError(status, title, message);
                    }
                }
        );
    }

    //Resolves tasks to be done at the Post response.
    @Override
    public void doPostResponseTasks(String status, String title, String message, String resultDetails, String methodName)
    {
        // The base class handles the response first. Only a response from
        // getDiagnosisResultDetails fills the chart and the list, and both use the fourth string,
        // a JSON array.
        super.doPostResponseTasks(status, title, message, resultDetails, methodName);

        if(methodName.equals("getDiagnosisResultDetails")){
            populateBarChart(resultDetails);
            populateListView(resultDetails);
        }
    }

     private void toggleBarChartLayout()
     {
        toggleView(barChartLayout);
     }

    private void toggleDetailedLayoutHeading()
    {
        toggleView(diseaseResultDetailHeadingLayout);
     }

    private void toggleDetailedLayoutListView()
     {
        toggleView(diseaseResultDetailListView);
     }

     private void toggleView(final View view)
     {
         // A visible view fades out and becomes GONE only when the animation ends, so it stays on
         // screen while it fades.
         if(view.getVisibility() == View.VISIBLE) {
             // Start the animation
             Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
             view.startAnimation(fadeOutAnimation);
             fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                 @Override
                 public void onAnimationStart(Animation animation) {
                 }

                 @Override
                 public void onAnimationEnd(Animation animation){
                     //Toggle view visibility
                     view.setVisibility(View.GONE);
                 }

                 @Override
                 public void onAnimationRepeat(Animation animation) {
                 }
             });
         }else{
             // Start the animation
             Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
             // A hidden view is made VISIBLE before the fade-in starts, since a view that is not
             // drawn never starts its animation.
             //Toggle view visibility
             view.setVisibility(View.VISIBLE);
             view.startAnimation(fadeInAnimation);
             fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                 @Override
                 public void onAnimationStart(Animation animation) {
                 }

                 @Override
                 public void onAnimationEnd(Animation animation){
                 }

                 @Override
                 public void onAnimationRepeat(Animation animation) {
                 }
             });
         }
     }

    private void populateBarChart(String resultDetails) {
        //fills the chart

        try{
            JSONArray responseArray = new JSONArray(resultDetails);
            // The label array has two slots per disease, and bars sit only at even x positions.
            // With 3 diseases there are 6 slots, bars at x = 0, 2 and 4, and slots 1, 3 and 5 hold
            // blank labels.
            int labelSlotCount = responseArray.length() * 2;
            final String[] diseaseNameValues = new String[labelSlotCount];
            // Odd slots must hold an empty string instead of null, because the x-axis formatter
            // calls length() on whatever it finds at each index.
            Arrays.fill(diseaseNameValues, "");
            ArrayList<BarEntry> barDataArrayList = new ArrayList<>();

            //Put the disease key-value pairs in an ArrayList
            for(int i=0; i < responseArray.length(); i++){
                JSONObject responseObject = responseArray.getJSONObject(i);

                // The JSON field names come from the Key and Value string resources; a missing
                // field throws and is handled by the catch below.
                String diseaseKeyValue = responseObject.getString(getString(R.string.Key));
                String diseasePercentageValue = responseObject.getString(getString(R.string.Value));

                //Fill the diseaseNameValues array with the diseases
                diseaseNameValues[(i * 2)] = diseaseKeyValue.replace("_", " ");
                // A value that is not numeric makes parseFloat throw, and the chart then stays
                // without data.
                BarEntry barEntry = new BarEntry((i * 2), Float.parseFloat(diseasePercentageValue));
                barDataArrayList.add(barEntry);
            }

            BarDataSet barDataSet = new BarDataSet(barDataArrayList, "# of calls");
            barDataSet.setValueTextSize(DisplayConstants.getTextSizeXXXSmall(this));
            //Set the color for each Entry.
            barDataSet.setColors(ColorTemplate.COLORFUL_COLORS);

            //Now instantiate the BarData
            BarData theData = new BarData(barDataSet);

            // Bar labels show the raw float followed by a percent sign, so 42.5 is shown as 42.5%.
            theData.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    return (value + "%");
                }
            });

            AxisValueFormatter yAxisValueFormatter = new AxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Axis labels cut the value down to a whole number and add a percent sign and
                    // two spaces, so 37.8 is shown as 37%.
                    return (int)value + "%  ";
                }
            };
            YAxis yAxis = diseaseBarChart.getAxisLeft();
            yAxis.setValueFormatter(yAxisValueFormatter);
            // The axis is fixed at 0 to 100, so values are treated as percentages whatever the
            // response holds.
            yAxis.setAxisMaximum(100);
            yAxis.setAxisMinimum(0);
            yAxis.setTextSize(DisplayConstants.getTextSizeXXXSmall(this));
            diseaseBarChart.getAxisRight().setEnabled(false);

            AxisValueFormatter xAxisValueFormatter = new AxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Names longer than 12 characters are cut to their first 12 and followed by
                    // "...": Diabetes Mellitus (17 characters) becomes Diabetes Mel...
                    if(diseaseNameValues[(int)value].length() > 12)
                    {
                        return diseaseNameValues[(int)value].substring(0,12) + "...";
                    }
                    return diseaseNameValues[(int)value];
                }
            };
            XAxis xAxis = diseaseBarChart.getXAxis();
            xAxis.setValueFormatter(xAxisValueFormatter);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Granularity 1 asks for a label at each whole x value. The blank odd slots are what
            // keep the labels off the gaps between bars.
            xAxis.setGranularity(1f);
            xAxis.setDrawGridLines(false);
            xAxis.setLabelRotationAngle(-35f);
            xAxis.setGranularityEnabled(true);
            xAxis.setTextSize(DisplayConstants.getTextSizeXXXXSmall(this));

            Description description = new Description();
            description.setText("");
            diseaseBarChart.setFitBars(true);
            diseaseBarChart.setDescription(description);
            diseaseBarChart.setData(theData);
            diseaseBarChart.animateXY(1000, 1000);
            diseaseBarChart.setHorizontalScrollBarEnabled(true);
            diseaseBarChart.setScaleYEnabled(false);
            // The visible x range runs from 1 to the number of bars plus one, for example 1 to 4
            // for 3 bars.
            diseaseBarChart.setVisibleXRange(1, (barDataArrayList.size() + 1));

            diseaseBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry entry, Highlight highlight) {
                    // Tapping a bar opens a dialog with the full, untruncated name found at the
                    // entry's x index and its y value followed by a percent sign.
                    initGenericAlertDialog(getString(R.string.disease_detail_title),
                            getString(R.string.disease_detail_message, diseaseNameValues[(int) entry.getX()],
                            String.valueOf(entry.getY())) + "%");
                }

                @Override
                public void onNothingSelected() {

                }
            });

            diseaseBarChart.setOnChartGestureListener(new OnChartGestureListener() {

                // x1 and x2 hold the x positions of the touch-down and of the touch-up or cancel
                // of the last chart gesture.
                float x1 = 0;
                float x2 = 0;

                @Override
                public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                    int action = me.getAction();

                    switch (action)
                    {
                        case (MotionEvent.ACTION_DOWN) :
                            x1 = me.getX();
                            break;
                    }
                }

                @Override
                public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                    int action = me.getAction();

                    switch (action)
                    {
                        case (MotionEvent.ACTION_UP) :
                        case (MotionEvent.ACTION_CANCEL) :
                            x2 = me.getX();
                            if(Float.compare(x1, x2) <= 0){
                                //Scrolled to the Left
                            }else{
                                //Scrolled to the right
                            }
                            break;
                    }
                }

                @Override
                public void onChartLongPressed(MotionEvent me) {

                }

                @Override
                public void onChartDoubleTapped(MotionEvent me) {

                }

                @Override
                public void onChartSingleTapped(MotionEvent me) {

                }

                @Override
                public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

                }

                @Override
                public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

                }

                @Override
                public void onChartTranslate(MotionEvent me, float dX, float dY) {
                }
            });
            // Forces a redraw so that the new data, formatters and axis settings all appear
            // together.
            diseaseBarChart.invalidate();

        }catch(Exception e){
            // Any failure while parsing or setting up the chart is passed on only as its message
            // to the inherited reactToUnhandledException.
            reactToUnhandledException(e.getMessage());
        }
    }

    private void populateListView(String resultDetails)
    {
        //fills the list

        try{
            JSONArray responseArray = new JSONArray(resultDetails);

            // Uses the same Key and Value fields as populateBarChart, so a response that breaks
            // one method also breaks the other.
            for(int i=0; i < responseArray.length(); i++){
                JSONObject responseObject = responseArray.getJSONObject(i);

                String diseaseKeyValue = responseObject.getString(getString(R.string.Key));
                String diseasePercentageValue = responseObject.getString(getString(R.string.Value));

                //Fill the diseaseList
                HashMap<String, String> disease = new HashMap<>();
                // The row number starts at 1 (index 0 becomes 1), and underscores in the name are
                // replaced with spaces, as on the chart.
                disease.put("NoColumn", String.valueOf(i + 1)); disease.put("DiseaseTitleColumn", diseaseKeyValue.replace("_", " "));
                // The value is kept as the raw JSON string plus a percent sign, not parsed, so it
                // appears as the server sent it. Rows are added to the field, which is never
                // cleared, so a second call would repeat them.
                disease.put("DiseasePercentageColumn", diseasePercentageValue + "%"); diseaseList.add(disease);


            }
            // A new adapter is built over the whole accumulated diseaseList each time.
            ResultDetailLVA resultDetailLVA = new ResultDetailLVA(this, diseaseList);
            diseaseResultDetailListView.setAdapter(resultDetailLVA);

            }catch(Exception e){
            // Failures here are reported the same way as in populateBarChart, and the list keeps
            // whatever adapter it had before.
            reactToUnhandledException(e.getMessage());
        }
    }
}
