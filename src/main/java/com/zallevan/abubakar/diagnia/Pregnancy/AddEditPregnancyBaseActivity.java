/*
 * Drives a pregnancy form shared by the add and edit screens. A subclass assigns contentView and
 * then calls onCreate, which loads that layout, finds and sizes the controls, and installs focus
 * listeners on the gravida and parity fields. onCreate also starts an asynchronous fetch of the
 * patient's last ended pregnancy. The reply comes back through doPostResponseTasks, which stores
 * it in lastEndedPregnancyDate, and isOverlappingPregnancy later compares the picked LMP against
 * it. While the user edits, dispatchTouchEvent hides the keyboard and cross-checks gravida against
 * parity. Subclasses call the validity helpers when saving.
 */
package com.zallevan.abubakar.diagnia.Pregnancy;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * Holds the form state that subclasses read from and write into, and takes no layout of its own.
 */
public class AddEditPregnancyBaseActivity extends BaseActivity {

    protected LinearLayout pregnancyEditForm, savePregnancyButtonLayout;
    protected TextView pregnancyHeadingTv, gravidaQuestionTv, parityQuestionTv, lmpDateTv;
    protected EditText gravidaEt, parityEt;
    protected DatePicker lmpDatePicker;
    protected Button savePregnancyBtn;
    /**
     * Layout resource id that a subclass must set before calling super.onCreate, because
     * setContentView reads it right away.
     */
    protected int contentView;
    /**
     * Field whose focus changed most recently, whether it gained or lost focus; while it is null,
     * dispatchTouchEvent does nothing beyond normal dispatch.
     */
    protected EditText focusedEditText;
    /**
     * End date string from the server; it stays null until the fetch succeeds, and while it is
     * null isOverlappingPregnancy returns false.
     */
    protected String lastEndedPregnancyDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before GetControls, or every findViewById call returns null.
        setContentView(contentView);
        setClientCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET",
                "https://api.example/auth_serv/connect/token", "DiagniaWebApi",
                "DiagniaWebApi offline_access");
        GetControls();
        UpdateTextSize();
        UpdateUiSize();
        // The listener fires on both gaining and losing focus, so focusedEditText names the field
        // whose focus changed last, which may not be the one that holds focus now.
        gravidaEt.setOnFocusChangeListener(new View.OnFocusChangeListener(){
             @Override
             public void onFocusChange(View v, boolean hasFocus){
                 focusedEditText = gravidaEt;
             }
        });
        parityEt.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                focusedEditText = parityEt;
            }
        });
        // Runs asynchronously, so lastEndedPregnancyDate may still be null when the user first
        // interacts with the form.
        attemptGetLastEndedPregnancy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
            if(focusedEditText != null){
                int x = (int)ev.getRawX();
                int y = (int)ev.getRawY();
                // a touch outside the focused field hides the keyboard
                if(ev.getAction() == MotionEvent.ACTION_DOWN && !getLocationOnScreen(focusedEditText).contains(x,y)){
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(focusedEditText.getWindowToken(),0);
                        // When the user leaves gravida, the gravida value decides whether parity
                        // can be edited, and then the two values are compared.
                        if(focusedEditText == gravidaEt) {
                            prepareParityEtWhenFocusOnGravidaEt();
                            compareGravidaAndParity();
                        }
                }else{
                    if(focusedEditText == parityEt)
                        compareGravidaAndParity();
                }
            }
        // The event is always passed on, so taps still reach their targets after the keyboard is
        // hidden.
        return super.dispatchTouchEvent(ev);
    }
    void GetControls() {
        pregnancyEditForm = findViewById(R.id.pregnancy_edit_form);
        savePregnancyButtonLayout = findViewById(R.id.savePregnancyButtonLayout);
        pregnancyHeadingTv = findViewById(R.id.pregnancyHeadingTv);
        gravidaQuestionTv = findViewById(R.id.gravidaQuestionTv);
        parityQuestionTv = findViewById(R.id.parityQuestionTv);
        lmpDateTv = findViewById(R.id.lmpDateTv);
        gravidaEt = findViewById(R.id.gravidaEt);
        parityEt = findViewById(R.id.parityEt);
        // Parity starts disabled and is enabled only once gravida holds a value greater than zero.
        parityEt.setEnabled(false);
        lmpDatePicker = findViewById(R.id.lmpDatePicker);
        savePregnancyBtn = findViewById(R.id.savePregnancyBtn);
    }

    void UpdateTextSize() {
        int commonTextSize = DisplayConstants.getTextSize(this);
        pregnancyHeadingTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeXLarge(this));
        pregnancyHeadingTv.setTypeface(null, Typeface.BOLD);
        gravidaQuestionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, commonTextSize);
        parityQuestionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, commonTextSize);
        lmpDateTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, commonTextSize);
        gravidaEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, commonTextSize);
        parityEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, commonTextSize);
        savePregnancyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, commonTextSize);
        savePregnancyBtn.setTypeface(null, Typeface.BOLD);
    }

    void UpdateUiSize() {
        // The form gets the shared form width and is centred horizontally, with its height left to
        // its content.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayConstants.getFormWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pregnancyEditForm.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(DisplayConstants.getFormWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A new params object places the save button layout below the form with the same width.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.pregnancy_edit_form);
        savePregnancyButtonLayout.setLayoutParams(layoutParams);
    }

    protected boolean isGravidaValid(){
        // The emptiness test runs first and short-circuits, so parseInt is reached only on
        // non-empty text.
        return (!(gravidaEt.getText().toString().isEmpty()) &&  Integer.parseInt(gravidaEt.getText().toString()) >= 0);
    }

    protected boolean isParityValid(){
        // Both fields must be filled and parity may not exceed gravida; for example, gravida 3
        // with parity 2 is valid, while parity 4 is not.
        return (!gravidaEt.getText().toString().isEmpty() && !parityEt.getText().toString().isEmpty()) && Integer.parseInt(parityEt.getText().toString()) <= Integer.parseInt(gravidaEt.getText().toString());
    }

    protected boolean isOverlappingPregnancy(){
        boolean overlappingPregnancy = false;
        if(lastEndedPregnancyDate != null) {
            Calendar lastEndedPregnancyCalendarObj = getLastEndedPregnancyCalendarObj();
            Calendar lmpDateCalender = Calendar.getInstance();
            int pickerDay = lmpDatePicker.getDayOfMonth();
            int pickerMonth = lmpDatePicker.getMonth();
            int pickerYear = lmpDatePicker.getYear();
            // DatePicker months are zero-based, as Calendar's are, so they pass through unchanged.
            // The time is set to local midnight, but the milliseconds keep the value from
            // getInstance.
            lmpDateCalender.set(pickerYear, pickerMonth, pickerDay, 0, 0, 0);
            // The LMP is midnight of the picked day, so picking the same day the last pregnancy
            // ended counts as overlapping whenever the end time falls after midnight.
            if (lmpDateCalender.getTimeInMillis() <= lastEndedPregnancyCalendarObj.getTimeInMillis())
                overlappingPregnancy = true;
        }
        return overlappingPregnancy;
    }
    private void attemptGetLastEndedPregnancy(){
        // Token refresh comes first; the fetch starts only inside the callback.
        keepTheTokenValid(getString(R.string.wait), new IResult<String>() {
            @Override
            public void getResult(String token) {
                getLastEndedPregnancy();
            }
        });
    }
    private void getLastEndedPregnancy(){
        try{
            // The first frame of a new Throwable is this method's own frame. The name taken from it
            // is what doPostResponseTasks matches on, so renaming this method breaks the check that
            // stores the result.
            final String methodName = new Throwable().getStackTrace()[0].getMethodName();
            // Uses the Id attribute of the stored user object as the patient id, along with the
            // current access token.
            PregnancyManagement.getLastEndedPregnancy(AddEditPregnancyBaseActivity.this, "https://api.example/app", JsonManagement.getAttrFromJson(UserManagement.getUserObject(getApplicationContext()), getResources().getString(R.string.Id)),
                    TokenManagement.getAccessToken(getApplicationContext()), getString(R.string.wait), new IResponseHandler<String, String, String, String>() {
                        @Override
                        public void getResponse(String status, String title, String message, String lastEndedPregnancyDate) {
                            // On failure the error is shown and nothing is stored, so overlap
                            // checks stay off.
                            if (!isSuccess(status)) {
                                promptError(status, title, message);
                            } else {
                                doPostResponseTasks(status, title, message, lastEndedPregnancyDate, methodName);
                            }
                        }
                    });
        }catch (Exception ex) {
            reactToUnhandledException(ex.getMessage());
        }
    }
    @Override
    public void doPostResponseTasks(String status, String title, String message, String result, String methodName) {
        // Base handling runs first, and then this class adds its own step for the responses it
        // started.
        super.doPostResponseTasks(status, title, message, result, methodName);
        // Only replies tagged by getLastEndedPregnancy update the stored date; replies tagged by
        // subclasses pass through unchanged.
        if(methodName.equals("getLastEndedPregnancy")){
            this.lastEndedPregnancyDate = result;
        }
    }

    private Rect getLocationOnScreen(EditText mEditText) {
        Rect mRect = new Rect();
        int[] location = new int[2];
        // Fills location with the field's top-left x and y on screen.
        mEditText.getLocationOnScreen(location);

        mRect.left = location[0];
        mRect.top = location[1];
        // The rectangle is in screen coordinates. It is tested against the touch event's getRawX
        // and getRawY in dispatchTouchEvent.
        mRect.right = location[0] + mEditText.getWidth();
        mRect.bottom = location[1] + mEditText.getHeight();

        return mRect;
    }
    private void compareGravidaAndParity(){
        // Does nothing until both fields hold text.
        if (!gravidaEt.getText().toString().isEmpty() && !parityEt.getText().toString().isEmpty()){
            int gravida = Integer.parseInt(gravidaEt.getText().toString());
            int parity = Integer.parseInt(parityEt.getText().toString());
            if(parity > gravida){
                // Parity is cleared before the alert opens, so the invalid value cannot remain in
                // the field.
                parityEt.setText("");
                initGenericAlertDialog(getString(R.string.parity_limit_exceed_title),getString(R.string.parity_limit_exceed_message));
            }
        }
    }
    private void prepareParityEtWhenFocusOnGravidaEt(){
        if(!gravidaEt.getText().toString().isEmpty()){
            // A gravida of 0 leaves parity's enabled state and its text as they were.
            if( Integer.parseInt(gravidaEt.getText().toString()) > 0)
                parityEt.setEnabled(true);
        }else{
            // Emptying gravida clears and disables parity.
            parityEt.setText("");
            parityEt.setEnabled(false);
        }
    }

    /**
     * The picker range runs from 279 days before now up to now, which is 280 calendar days
     * counting today.
     */
    protected void setLmpDatePickerMinMax(){
        Calendar calendar = Calendar.getInstance();
        lmpDatePicker.setMaxDate(calendar.getTimeInMillis());
        calendar.add(Calendar.DAY_OF_YEAR, -279);
        lmpDatePicker.setMinDate(calendar.getTimeInMillis());
    }
    /**
     * Used by isOverlappingPregnancy and by subclasses to show the conflicting end date in an
     * alert.
     */
    protected Calendar getLastEndedPregnancyCalendarObj(){
        Date lastEndedPregnancyDateObj = null;
        try {
            // The stored end date is read as UTC in this fixed millisecond format. If parsing
            // fails, the failure is reported and the calendar keeps the current time.
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            sd.setTimeZone(TimeZone.getTimeZone("UTC"));
            lastEndedPregnancyDateObj = sd.parse(lastEndedPregnancyDate);
        }catch (Exception ex) {
            reactToUnhandledException(ex.getMessage());
        }
        // The calendar uses the default zone, and setTime keeps the parsed UTC instant unchanged.
        Calendar lastEndedPregnancyCalendarObj = Calendar.getInstance();
        if (lastEndedPregnancyDateObj != null)
            lastEndedPregnancyCalendarObj.setTime(lastEndedPregnancyDateObj);
        return lastEndedPregnancyCalendarObj;
    }
}
