/*
 * Runs a step-by-step diagnosis screen: it builds form views for each question from the JSON the
 * algorithm object supplies, stores the answers in objQuestionInputContainer and refills the form
 * when a question is shown again. At the end of the session, endDiagnose removes unanswered
 * entries and turns the rest into evidence for a SMILE Network. It then reads the posterior of
 * every disease-typed node and posts the session through DSSManagement before opening
 * ResultDetailsActivity. getControls fills the view fields, selectPatientCondition creates
 * objDssAlgo and styleUi creates the shared question TextView. Rendering, answer-taking and result
 * methods all depend on those three having run first.
 */
package com.zallevan.abubakar.QuestionEngine.Activities.Abstractions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevan.abubakar.QuestionEngine.Activities.ResultDetailsActivity;
import com.zallevan.abubakar.QuestionEngine.DSS.DiagnoseAlgorithms.Abstractions.BaseDssAlgo;
import com.zallevan.abubakar.QuestionEngine.DSS.DiagnoseAlgorithms.Abstractions.IQuestionResult;
import com.zallevan.abubakar.QuestionEngine.DSS.DiagnoseAlgorithms.OneByOne;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.NetworkInputContainer.NetworkInputContainer;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.Question;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.QuestionInputContainer.Abstractions.QuestionInput;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.QuestionInputContainer.AutonomousQuestionInput;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.QuestionInputContainer.BooleanQuestionInput;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.QuestionInputContainer.Input;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.QuestionInputContainer.ReadingBasedQuestionInput;
import com.zallevan.abubakar.QuestionEngine.DSS.PatientConditions.Factories.PatientConditionFactory;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import smile.Network;
import smile.UserProperty;

public abstract class BaseDiagnoseActivity extends BaseActivity
{
    /**
     * Created in selectPatientCondition as a OneByOne over the chosen condition. It supplies the
     * questions, the counters, the comparison JSON and the network, and every question and result
     * method dereferences it, so selectPatientCondition must run before any of them.
     */
    protected BaseDssAlgo objDssAlgo;

    /**
     * All answers gathered across the session: one entry per boolean node, per reading, or per
     * autonomous reading, each tagged with QId and QType. A question's presence is found by QId,
     * but values are matched by node or reading identifier across all entries of the same type, so
     * equal identifiers in different questions share updates and restores.
     */
    private List<QuestionInput> objQuestionInputContainer = new ArrayList<>();
    /**
     * Snapshot of only the reading-based entries, refilled by prepareReadingBasedInputs after
     * pruning and serialized by getReadingInputsAsJson for the save request.
     */
    private List<QuestionInput> objReadingBasedQuestionInputs = new ArrayList<>();
    /**
     * Evidence per network node, built by prepareNetworkInput with at most one entry per node
     * identifier, then applied to the network and listed in symptomEvidences by
     * prepareDiagnoseResults.
     */
    private List<NetworkInputContainer> objNetworkInputContainer = new ArrayList<>();

    /**
     * Rebuilt from scratch by each prepareDiagnoseResults call: one row per disease-typed node
     * here, and one row per evidence node in symptomEvidences; both are sent as text by
     * saveDiagnosisSession.
     */
    protected JSONArray diseaseDiagnosis;
    protected JSONArray symptomEvidences;
    /**
     * JSON object text whose keys are reading identifiers, read by takeAutonomousInput; when it is
     * null or empty no autonomous answers are added.
     */
    protected String autonomousDataSet;
    /**
     * Set from the launching intent in selectPatientCondition; it selects the condition instance
     * for the algorithm and is sent with the saved session.
     */
    protected String patientCondition;
    /**
     * Set only in prepareDiagnoseResults, so getNodeId, which reads it, works only after that
     * method has fetched the network.
     */
    private Network objNetwork;
    /**
     * Both values are written in saveDiagnosisSession and read back in doPostResponseTasks, so the
     * results screen gets the same id and instant that were saved.
     */
    private String diagnosisSessionId;
    private Date diagnosisEndTime;
    protected String message;

    protected ScrollView questionScroll;
    protected Button nextQBtn, previousQBtn;
    private LinearLayout formLayout, buttonLayoutOuter;

    private TextView questionText, questionCountTv, questionTypeTv, questionIdTv;

    /**
     * The numeric field the user last touched, recorded by the listener in getInputValueEditText;
     * dispatchTouchEvent uses it to hide the keyboard. It is never cleared, so it keeps pointing
     * at that field after the form is rebuilt.
     */
    private EditText focusEditText = null;

    /**
     * Connection settings read from the launching intent in getControls and forwarded unchanged as
     * extras to ResultDetailsActivity; DWABaseUrl is also used for the save request.
     */
    protected String DWABaseUrl, ClientId, ClientSecret, ClientScopes, ClientAllScopes, TokenEndpoint, activityTitle;


    /**
     * Hides the soft keyboard when a finger goes down outside the last touched value field. Raw
     * coordinates are used because getLocationOnScreen below returns screen coordinates, and the
     * event is always passed on so the touched view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev)
    {
        // Until a value field has been touched there is no field to compare against, so touches
        // pass straight through.
        if (focusEditText != null)
        {
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            if (ev.getAction() == MotionEvent.ACTION_DOWN && !getLocationOnScreen(focusEditText).contains(x, y))
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusEditText.getWindowToken(), 0);
            }
        }

        return super.dispatchTouchEvent(ev);
    }


    /**
     * Gives the session a fresh id and a UTC end timestamp, then posts the user id, condition,
     * evidence, diagnosis and reading inputs with the current access token. On success the handler
     * routes through doPostResponseTasks with this method's name; on failure it shows the error
     * and stays on this screen.
     */
    protected void saveDiagnosisSession()
    {
        // The first frame of a new Throwable is this method itself, so methodName is
        // "saveDiagnosisSession". doPostResponseTasks matches that exact string, so renaming this
        // method stops the results screen from opening.
        final String methodName = new Throwable().getStackTrace()[0].getMethodName();

        try
        {
            // A new random id is made on each call, so saving again after returning from results
            // creates a separate session rather than overwriting the first.
            diagnosisSessionId = UUID.randomUUID().toString();

            String userObject = UserManagement.getUserObject(getApplicationContext());
            String userId = JsonManagement.getAttrFromJson(userObject, getResources().getString(R.string.Id));

            // The server gets "yyyy-MM-dd HH:mm:ss.SSS" in UTC, while diagnosisEndTime keeps the
            // same instant as a Date so the results screen can show it in local time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            diagnosisEndTime = Calendar.getInstance().getTime();
            String dateTimeUtc = sdf.format(diagnosisEndTime);

            // Precondition: endDiagnose's prepare steps must have filled symptomEvidences,
            // diseaseDiagnosis and objReadingBasedQuestionInputs, because they are turned into
            // text here; an exception on the way is reported through reactToUnhandledException.
            DSSManagement.saveDiagnosisSession(this, DWABaseUrl, diagnosisSessionId, userId, patientCondition, dateTimeUtc,
                    symptomEvidences.toString(), diseaseDiagnosis.toString(), getReadingInputsAsJson(),
                    TokenManagement.getAccessToken(getApplicationContext()), getString(R.string.saving_results),
                    new IResponseHandler<String, String, String, String>()
                    {
                        @Override
                        public void getResponse(String status, String title, String message, String data)
                        {
                            // Only a successful status moves on to the results screen; any other
                            // status shows the returned title and message and leaves the answers
                            // in place for another try.
                            if (isSuccess(status))
                            {
                                doPostResponseTasks(status, title, message, data, methodName);
                            }
                            else
                            {
                                promptError(status, title, message);
                            }
                        }
                    });
        }
        catch (Exception ex)
        {
            reactToUnhandledException(ex.getMessage());
        }
    }


    /**
     * Lets the base class handle every response first, then acts only for the save response: it
     * opens ResultDetailsActivity with the title, session id, formatted end time and forwarded
     * client settings.
     */
    @Override
    public void doPostResponseTasks(String status, String title, String message, String data, String methodName)
    {
        super.doPostResponseTasks(status, title, message, data, methodName);

        // The string must equal the name captured in saveDiagnosisSession; responses from other
        // calls pass through with only the base handling.
        if (methodName.equals("saveDiagnosisSession"))
        {
            Intent objIntent = new Intent(this, ResultDetailsActivity.class);

            objIntent.putExtra(getString(R.string.patient_condition_title), activityTitle);
            objIntent.putExtra("DWABaseUrl", DWABaseUrl);
            objIntent.putExtra(getString(R.string.diagnosis_session_id), diagnosisSessionId);

            // Formats the saved end time for display in the device's zone on two lines, 12-hour
            // with an AM/PM marker, for example a day-month-year line above "03:45 PM".
            String formatedDateTime = new SimpleDateFormat("dd MMM yyyy\nhh:mm a").format(diagnosisEndTime);

            objIntent.putExtra(getString(R.string.diagnosis_datetime), formatedDateTime);

            objIntent.putExtra("ClientId", ClientId);
            objIntent.putExtra("ClientSecret", ClientSecret);
            objIntent.putExtra("ClientScopes", ClientScopes);
            objIntent.putExtra("ClientAllScopes", ClientAllScopes);
            objIntent.putExtra("TokenEndpoint", TokenEndpoint);

            startActivity(objIntent);
        }
    }


    /**
     * Finishes the session. Pruning comes first so that network input, results and saved readings
     * see only real answers. prepareNetworkInput must precede prepareDiagnoseResults, which reads
     * the evidence list it builds, and the save runs only after the token check calls back.
     */
    protected void endDiagnose()
    {
        removeUnusedQuestionInputs();

        // If pruning leaves nothing, for example when every boolean node is left at Not available
        // and every reading has a blank field, an alert is shown and nothing is computed or saved.
        if (objQuestionInputContainer.size() > 0)
        {
            initProcessDialog(this, getString(R.string.completing_diagnose));

            prepareNetworkInput();
            prepareDiagnoseResults();
            prepareReadingBasedInputs();

            // The three prepare steps run synchronously on this thread, so the dialog can be
            // dismissed as soon as they return; the save request shows its own progress text.
            pd.dismiss();

            // The callback's result value is not used; it only sequences the save after the token
            // has been checked.
            keepTheTokenValid(getString(R.string.saving_results), new IResult<String>()
            {
                @Override
                public void getResult(String result)
                {
                    saveDiagnosisSession();
                }
            });
        }
        else
        {
            initGenericAlertDialog(getString(R.string.minimum_inputs_title), getString(R.string.minimum_inputs_message));
        }
    }


    /**
     * Asks the algorithm for the first non-autonomous question. Only the bounded callback renders
     * anything; the plain question callback is left empty, so a question delivered that way shows
     * nothing.
     */
    public void startDiagnose()
    {
        try
        {
            objDssAlgo.promptNonAutonomousQuestion(new IQuestionResult()
            {
                @Override
                public void onQuestionReceived(String message)
                {

                }

                @Override
                public void onBoundedQuestionReceived(String message)
                {
                    try
                    {
                        JSONObject q = new JSONObject(message);
                        // The counter shows the zero-based algorithm counter plus one, out of all
                        // questions minus autonomous ones. For example, counter 0 with 10 sorted
                        // questions of which 3 are autonomous shows "Question 1 of 7:".
                        renderQuestionUI(q, getVisualNonAutonomousQuestionCounter(), getVisualNonAutonomousNoOfQuestions());
                    }
                    catch (Exception ex)
                    {
                        BaseDiagnoseActivity.this.message = ex.getMessage();
                        reactToUnhandledException(BaseDiagnoseActivity.this.message);
                    }

                    // Hidden because this is the first question; it runs even when rendering
                    // failed, since it sits outside the inner try.
                    previousQBtn.setVisibility(View.INVISIBLE);
                }
            });
        }
        catch (Exception ex)
        {
            reactToUnhandledException(ex.getMessage());
        }
    }

    //---------Starting Question UI---------->
    protected void renderQuestionUI(JSONObject q, String qCounter, String noOfQuestions)
    {
        // Rebuilds the form for one question: it clears it, records the id and type in hidden
        // views, adds the prompt and the answer panels, then lets restoreForm refill any answers
        // already stored for this question.
        try
        {
            // Removing from the end keeps the remaining indexes valid. This also detaches
            // questionText, the single TextView reused for every question, which must have no
            // parent before it is added again at index 0.
            for (int i = formLayout.getChildCount() - 1; i >= 0; --i)
            {
                formLayout.removeViewAt(i);
            }

            // The id and type go into views because takeFormInput, isFormInputExists and
            // restoreForm read them back from there rather than from the JSON.
            String questionId = q.getString(getString(R.string.QId));
            questionIdTv.setText(questionId);
            String questionType = q.getString(getString(R.string.QType));
            questionTypeTv.setText(questionType);
            questionCountTv.setText("Question " + qCounter + " of " + noOfQuestions + ":");
            questionText.setText(q.getString(getString(R.string.QTitle)));
            // Index 0 is always the prompt, which is why every answer method walks the form's
            // children from index 1.
            formLayout.addView(questionText, 0);

            List<LinearLayout> lstLinearLayout = null;
            // Only the reading-based and boolean types get answer panels; the type string must
            // equal one of the two resource strings exactly.
            if (questionType.equals(getString(R.string.QReadingBased)))
            {
                lstLinearLayout = prepareReadingBasedQuestionUI(q);
            }
            else if (questionType.equals(getString(R.string.QBoolean)))
            {
                lstLinearLayout = prepareBooleanQuestionUI(q);
            }

            if (!lstLinearLayout.isEmpty())
            {
                for (LinearLayout ll : lstLinearLayout)
                {
                    formLayout.addView(ll);
                }
            }

            // Runs after the panels are attached, because it finds the radio groups and fields
            // inside them.
            restoreForm();
        }
        catch (Exception ex)
        {
            reactToUnhandledException(ex.getMessage());
        }
    }


    /**
     * Builds one vertical panel per node: a hidden identifier, a bold title and a three-way radio
     * group. If a node's JSON is malformed, the error is reported and the panels built so far are
     * returned, so the form can show fewer nodes than the question has.
     */
    private List<LinearLayout> prepareBooleanQuestionUI(JSONObject q)
    {
        List<LinearLayout> mainLinearLayoutList = new ArrayList<>();

        try
        {
            JSONArray nodes = q.getJSONArray(getString(R.string.QNodes));
            for (int n = 0; n < nodes.length(); n++)
            {
                String nodeIdentifier = nodes.getJSONObject(n).getString(getString(R.string.NodeIdentifier));
                String nodeTitle = nodes.getJSONObject(n).getString(getString(R.string.NodeTitle));

                LinearLayout nodeParentLinearLayout = getLinearLayout();

                TextView nodeIdentifierTextView = getNodeIdentifierTv(nodeIdentifier);
                TextView nodeTitleTextView = getNodeTitleTv(nodeTitle);
                RadioGroup nodeRadioGroup = getNodeRadioGroup();

                // The radios must exist before the default is set, because
                // setNotAvailableRadioAsDefault reads the group's third child.
                addRadiosToNodeRadioGroup(nodeRadioGroup);
                setNotAvailableRadioAsDefault(nodeRadioGroup);

                // Every panel reuses the same view ids, so later lookups are scoped to a single
                // panel rather than the whole form.
                nodeParentLinearLayout.addView(nodeIdentifierTextView);
                nodeParentLinearLayout.addView(nodeTitleTextView);
                nodeParentLinearLayout.addView(nodeRadioGroup);

                mainLinearLayoutList.add(nodeParentLinearLayout);
            }
        }
        catch (Exception ex)
        {
            reactToUnhandledException(ex.getMessage());
        }

        return mainLinearLayoutList;
    }


    /**
     * Builds one panel per reading: child 0 is the title, child 1 the hidden reading identifier,
     * and then one GridLayout per input. updateFormInput, insertFormInput and restoreForm start at
     * child 2 and cast each child to GridLayout, so the first two children must stay in place.
     */
    private List<LinearLayout> prepareReadingBasedQuestionUI(JSONObject q)
    {
        List<LinearLayout> mainLinearLayoutList = new ArrayList<>();

        try
        {
            JSONArray readings = q.getJSONArray(getString(R.string.QReadings));

            for (int r = 0; r < readings.length(); r++)
            {
                LinearLayout readingPanel = getLinearLayout();

                String readingTitle = readings.getJSONObject(r).getString(getString(R.string.ReadingTitle));
                String readingIdentifier = readings.getJSONObject(r).getString(getString(R.string.ReadingIdentifier));
                JSONArray inputs = readings.getJSONObject(r).getJSONArray(getString(R.string.Inputs));

                readingPanel.addView(getReadingTitleTv(readingTitle));
                readingPanel.addView(getReadingIdentifierTv(readingIdentifier));

                for (int i = 0; i < inputs.length(); i++)
                {
                    GridLayout gl = getInputGridLayout();

                    String inputTitle = inputs.getJSONObject(i).getString(getString(R.string.InputTitle));
                    String inputIdentifier = inputs.getJSONObject(i).getString(getString(R.string.InputIdentifier));
                    JSONArray versions = inputs.getJSONObject(i).getJSONArray(getString(R.string.Versions));
                    // Read as a required key, so an input without a hint throws and ends the loop;
                    // readings already built are kept and returned.
                    String hint = inputs.getJSONObject(i).getString(getString(R.string.Hint));

                    addViewsToInputGridLayout(gl, versions, inputTitle, inputIdentifier, readingTitle, hint);
                    readingPanel.addView(gl);
                }

                mainLinearLayoutList.add(readingPanel);
            }
        }
        catch (Exception ex)
        {
            // Logs with the concrete subclass as the tag before the generic error handling, so the
            // failure shows which diagnosis screen hit it.
            String whichClass = this.getClass().getSimpleName();
            String whichMethod = Thread.currentThread().getStackTrace()[2].getMethodName();

            Log.e(whichClass, whichMethod + " Exception: ", ex);

            reactToUnhandledException(ex.getMessage());
        }

        return mainLinearLayoutList;
    }


    /**
     * Saves the form currently shown. A question already stored under this QId has its entries
     * overwritten in place, and a new one is appended, so going back and forward does not
     * duplicate answers.
     */
    protected void takeFormInput()
    {
        if (isFormInputExists())
        {
            updateFormInput();
        }
        else
        {
            insertFormInput();
        }
    }


    /**
     * True when any stored entry carries the QId in questionIdTv, autonomous entries included. The
     * id text must parse as an int, and an empty container always gives false.
     */
    private boolean isFormInputExists()
    {
        boolean result = false;

        for (QuestionInput qi : objQuestionInputContainer)
        {
            // Compared per entry as ints; the view text is parsed again on every iteration.
            if (qi.QId == Integer.parseInt(questionIdTv.getText().toString()))
            {
                result = true;
                break;
            }
        }

        return result;
    }


    /**
     * For booleans, copies each panel's checked radio text onto every stored boolean entry with
     * that node identifier. For readings, replaces the matching entry's whole input list with the
     * current field values, so removed or reordered inputs leave nothing stale behind.
     */
    private void updateFormInput()
    {
        if (questionTypeTv.getText().equals(getString(R.string.QBoolean)))
        {
            for (int i = 1; i < formLayout.getChildCount(); i++)
            {
                LinearLayout ll = (LinearLayout) formLayout.getChildAt(i);

                // Ids repeat in every panel, so the lookup goes through this panel's LinearLayout
                // to get its own identifier and group.
                TextView nodeIdentifierTextView = ll.findViewById(R.id.node_Identifier_tv_id);
                RadioGroup nodeRadioGroup = ll.findViewById(R.id.node_radio_group);

                // The group starts on Not available and a user tap cannot clear a radio group, so
                // a checked button is expected here.
                RadioButton checkedRadio = nodeRadioGroup.findViewById(nodeRadioGroup.getCheckedRadioButtonId());

                for (QuestionInput qi : objQuestionInputContainer)
                {
                    if (qi.QType.equals(getString(R.string.QBoolean)))
                    {
                        BooleanQuestionInput bqi = (BooleanQuestionInput) qi;

                        if (bqi.nodeIdentifier.equals(nodeIdentifierTextView.getText().toString()))
                        {
                            bqi.value = checkedRadio.getText().toString();
                        }
                    }
                }
            }
        }
        else if (questionTypeTv.getText().equals(getString(R.string.QReadingBased)))
        {
            for (int i = 1; i < formLayout.getChildCount(); i++)
            {
                LinearLayout ll = (LinearLayout) formLayout.getChildAt(i);
                TextView readingIdentifierTextView = ll.findViewById(R.id.reading_identifier_tv_id);

                for (QuestionInput qi : objQuestionInputContainer)
                {
                    if (qi.QType.equals(getString(R.string.QReadingBased)))
                    {
                        ReadingBasedQuestionInput rbqi = (ReadingBasedQuestionInput) qi;

                        if (rbqi.readingIdentifier.equals(readingIdentifierTextView.getText().toString()))
                        {
                            // A fresh list means the saved inputs always mirror the grids now on
                            // screen.
                            rbqi.inputs = new ArrayList<>();

                            // Children 0 and 1 are the title and the hidden reading identifier;
                            // the input grids start at 2.
                            for (int l = 2; l < ll.getChildCount(); l++)
                            {
                                GridLayout glayout = (GridLayout) ll.getChildAt(l);

                                TextView inputIdentifierTextView = glayout.findViewById(R.id.input_identifier_tv_id);
                                EditText valueEditText = glayout.findViewById(R.id.input_value_et_id);
                                Spinner spinner = glayout.findViewById(R.id.unit_spinner);

                                Input input = new Input();

                                // A blank field is stored as a null amount.
                                // removeUnusedQuestionInputs later drops the whole reading if any
                                // amount is null, so a partly filled reading is not used.
                                if (valueEditText.getText().toString().isEmpty())
                                {
                                    input.amount = null;
                                }
                                else
                                {
                                    input.amount = Float.parseFloat(valueEditText.getText().toString());
                                }

                                input.inputIdentifier = inputIdentifierTextView.getText().toString();
                                // The unit is the spinner's current text, one of the units listed
                                // in that input's versions; prepareNetworkInput matches thresholds
                                // by it.
                                input.unit = spinner.getSelectedItem().toString();

                                rbqi.inputs.add(input);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Appends one entry per panel under the QId in questionIdTv, whether or not anything was
     * answered; unanswered entries are pruned only in endDiagnose.
     */
    private void insertFormInput()
    {
        if (questionTypeTv.getText().equals(getString(R.string.QBoolean)))
        {
            for (int i = 1; i < formLayout.getChildCount(); i++)
            {
                LinearLayout ll = (LinearLayout) formLayout.getChildAt(i);

                TextView nodeIdentifierTextView = ll.findViewById(R.id.node_Identifier_tv_id);
                RadioGroup nodeRadioGroup = ll.findViewById(R.id.node_radio_group);

                RadioButton checkedRadio = nodeRadioGroup.findViewById(nodeRadioGroup.getCheckedRadioButtonId());

                BooleanQuestionInput bqi = new BooleanQuestionInput();
                // All entries of one question share this QId, which isFormInputExists later uses
                // to choose update over insert.
                bqi.QId = Integer.parseInt(questionIdTv.getText().toString());
                bqi.QType = getString(R.string.QBoolean);
                bqi.nodeIdentifier = nodeIdentifierTextView.getText().toString();
                bqi.value = checkedRadio.getText().toString();

                objQuestionInputContainer.add(bqi);
            }
        }
        else if (questionTypeTv.getText().equals(getString(R.string.QReadingBased)))
        {
            for (int i = 1; i < formLayout.getChildCount(); i++)
            {
                LinearLayout ll = (LinearLayout) formLayout.getChildAt(i);
                TextView readingIdentifierTextView = ll.findViewById(R.id.reading_identifier_tv_id);

                ReadingBasedQuestionInput rbqi = new ReadingBasedQuestionInput();
                rbqi.QId = Integer.parseInt(questionIdTv.getText().toString());
                rbqi.QType = getString(R.string.QReadingBased);
                rbqi.readingIdentifier = readingIdentifierTextView.getText().toString();
                // Children are read in the same layout order as in updateFormInput: title, hidden
                // identifier, then one grid per input.
                rbqi.inputs = new ArrayList<>();

                for (int l = 2; l < ll.getChildCount(); l++)
                {
                    GridLayout glayout = (GridLayout) ll.getChildAt(l);

                    TextView inputIdentifierTextView = glayout.findViewById(R.id.input_identifier_tv_id);
                    EditText valueEditText = glayout.findViewById(R.id.input_value_et_id);
                    Spinner spinner = glayout.findViewById(R.id.unit_spinner);

                    Input input = new Input();
                    input.inputIdentifier = inputIdentifierTextView.getText().toString();

                    if (valueEditText.getText().toString().isEmpty())
                    {
                        input.amount = null;
                    }
                    else
                    {
                        input.amount = Float.parseFloat(valueEditText.getText().toString());
                    }

                    input.unit = spinner.getSelectedItem().toString();

                    rbqi.inputs.add(input);
                }

                // Blank readings are stored too, so restoreForm can bring back a partly filled
                // reading exactly as it was left.
                objQuestionInputContainer.add(rbqi);
            }
        }
    }


    /**
     * Reverse of takeFormInput: writes stored answers back into the freshly built form, and does
     * nothing for a question seen for the first time.
     */
    protected void restoreForm()
    {
        if (isFormInputExists())
        {
            if (questionTypeTv.getText().toString().equals(getString(R.string.QBoolean)))
            {
                for (int i = 1; i < formLayout.getChildCount(); i++)
                {
                    LinearLayout ll = (LinearLayout) formLayout.getChildAt(i);

                    TextView nodeIdentifierTextView = ll.findViewById(R.id.node_Identifier_tv_id);
                    RadioGroup nodeRadioGroup = ll.findViewById(R.id.node_radio_group);

                    for (QuestionInput qi : objQuestionInputContainer)
                    {
                        if (qi.QType.equals(getString(R.string.QBoolean)))
                        {
                            BooleanQuestionInput bqi = (BooleanQuestionInput) qi;

                            if (bqi.nodeIdentifier.equals(nodeIdentifierTextView.getText().toString()))
                            {
                                if (bqi.value.equals(getString(R.string.yes)))
                                {
                                    // The radios were given ids 0, 1 and 2 in Yes, No, Not
                                    // available order, so checking by id selects by position. Any
                                    // stored value other than Yes or No restores as Not available.
                                    nodeRadioGroup.check(0);
                                }
                                else if (bqi.value.equals(getString(R.string.no)))
                                {
                                    nodeRadioGroup.check(1);
                                }
                                else
                                {
                                    nodeRadioGroup.check(2);
                                }
                            }
                        }
                    }
                }
            }
            else if (questionTypeTv.getText().toString().equals(getString(R.string.QReadingBased)))
            {
                for (int i = 1; i < formLayout.getChildCount(); i++)
                {
                    LinearLayout ll = (LinearLayout) formLayout.getChildAt(i);
                    TextView readingIdentifierTextView = ll.findViewById(R.id.reading_identifier_tv_id);

                    for (QuestionInput qi : objQuestionInputContainer)
                    {
                        if (qi.QType.equals(getString(R.string.QReadingBased)))
                        {
                            ReadingBasedQuestionInput rbqi = (ReadingBasedQuestionInput) qi;

                            if (rbqi.readingIdentifier.equals(readingIdentifierTextView.getText().toString()))
                            {
                                // For each input grid, finds the stored input with the same
                                // identifier, then fills its amount and selects its unit.
                                for (int l = 2; l < ll.getChildCount(); l++)
                                {
                                    GridLayout glayout = (GridLayout) ll.getChildAt(l);

                                    TextView inputIdentifierTextView = glayout.findViewById(R.id.input_identifier_tv_id);
                                    EditText valueEditText = glayout.findViewById(R.id.input_value_et_id);
                                    Spinner spinner = glayout.findViewById(R.id.unit_spinner);

                                    for (Input input : rbqi.inputs)
                                    {
                                        if (input.inputIdentifier.equals(inputIdentifierTextView.getText().toString()))
                                        {
                                            if (input.amount == null)
                                            {
                                                // A null amount clears the field so the hint shows
                                                // again.
                                                valueEditText.setText(null);
                                            }
                                            else
                                            {
                                                // The amount is written back as Float text, so
                                                // "36.50" typed earlier returns as "36.5", and "100"
                                                // returns as "100.0".
                                                valueEditText.setText("" + input.amount);
                                            }

                                            // Scans every unit; a stored unit missing from the
                                            // list leaves the spinner on its current item.
                                            for (int m = 0; m < spinner.getCount(); m++)
                                            {
                                                if (spinner.getItemAtPosition(m).toString().equals(input.unit))
                                                {
                                                    spinner.setSelection(m);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    //<--Finish Question UI--------------


    protected void takeAutonomousInput()
    {
        // Adds answers that need no user input: for each autonomous question, every reading whose
        // identifier is a non-null key in autonomousDataSet becomes an entry holding that key's
        // value as text. For example, a data set {"temp":"38"} with reading "temp" yields value
        // "38"; a missing key or a JSON null yields no entry.
        if (autonomousDataSet != null && !autonomousDataSet.isEmpty() && !autonomousDataSet.equals(""))
        {
            try
            {
                List<JSONObject> autonomousQuestions = objDssAlgo.promptAutonomousQuestions();

                for (JSONObject aQ : autonomousQuestions)
                {
                    JSONArray readings = aQ.getJSONArray(getString(R.string.QReadings));

                    for (int r = 0; r < readings.length(); r++)
                    {
                        String readingIdentifier = readings.getJSONObject(r).getString(getString(R.string.ReadingIdentifier));

                        // The data set text is parsed again for every reading; isNull is true both
                        // for a missing key and for an explicit JSON null.
                        if (!new JSONObject(autonomousDataSet).isNull(readingIdentifier))
                        {
                            AutonomousQuestionInput aqi = new AutonomousQuestionInput();
                            aqi.QId = Integer.parseInt(aQ.getString(getString(R.string.QId)));
                            aqi.QType = aQ.getString(getString(R.string.QType));
                            aqi.readingIdentifier = readingIdentifier;

                            // Kept as text; prepareNetworkInput parses it with Float.parseFloat
                            // when comparing it with thresholds.
                            aqi.value = JsonManagement.getAttrFromJson(autonomousDataSet, aqi.readingIdentifier);

                            objQuestionInputContainer.add(aqi);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                reactToUnhandledException(ex.getMessage());
            }
        }
    }

    //----Diagnose Result Processing------------>

    private int getNodeId(String nodeIdentifier)
    {
        // Reads the integer "node_id" user property of a network node; if several match, the last
        // one wins. objNetwork must already be set by prepareDiagnoseResults, and a node without
        // the property makes parseInt throw, which the caller's catch reports.
        String nodeId = null;

        for (UserProperty prop : objNetwork.getNodeUserProperties(nodeIdentifier))
        {
            if (prop.name.equals("node_id"))
            {
                nodeId = prop.value;
            }
        }

        return Integer.parseInt(nodeId);
    }


    /**
     * Drops entries that carry no usable answer: booleans left at Not available, readings with any
     * blank input (one blank among two inputs removes the whole reading) and autonomous entries
     * with empty text. Iterator.remove lets the list shrink while it is being walked.
     */
    private void removeUnusedQuestionInputs()
    {
        Iterator<QuestionInput> iterator = objQuestionInputContainer.iterator();

        while (iterator.hasNext())
        {
            QuestionInput qi = iterator.next();

            if (qi.QType.equals(getString(R.string.QBoolean)))
            {
                BooleanQuestionInput bqi = (BooleanQuestionInput) qi;

                if (bqi.value.equals(getString(R.string.not_available)))
                {
                    iterator.remove();
                }
            }
            else if (qi.QType.equals(getString(R.string.QReadingBased)))
            {
                ReadingBasedQuestionInput rbqi = (ReadingBasedQuestionInput) qi;

                List<Input> inputList = rbqi.inputs;

                for (Input i : inputList)
                {
                    if (i.amount == null)
                    {
                        iterator.remove();
                        // The break stops a second remove on the same element, which
                        // Iterator.remove does not allow.
                        break;
                    }
                }
            }
            else if (qi.QType.equals(getString(R.string.QAutonomous)))
            {
                AutonomousQuestionInput aqi = (AutonomousQuestionInput) qi;

                if (aqi.value.equals(""))
                {
                    iterator.remove();
                }
            }
        }
    }


    /**
     * Turns stored answers into node evidence. Yes/No answers map directly, while readings and
     * autonomous values are compared with thresholds from the algorithm's comparison JSON, and
     * each node ends up with at most one entry. The list is cleared first and refilled from the
     * current answers.
     */
    private void prepareNetworkInput()
    {
        String comparisonFileString = objDssAlgo.comparisonFileJsonString;

        // A diagnosis finished again, after going back from its results, starts from the
        // current answers alone.
        objNetworkInputContainer.clear();

        for (QuestionInput i : objQuestionInputContainer)
        {
            if (i.QType.equals(getString(R.string.QBoolean)))
            {
                BooleanQuestionInput bi = (BooleanQuestionInput) i;

                if (!bi.value.equals(getString(R.string.not_available)))
                {
                    NetworkInputContainer nodeInput = new NetworkInputContainer();
                    nodeInput.nodeIdentifier = bi.nodeIdentifier;

                    // Yes gives present and No gives absent; Not available answers were excluded
                    // just above.
                    String evidence = getString(R.string.yes).equals(bi.value) ? getString(R.string.present) : getString(R.string.absent);
                    nodeInput.evidence = evidence;

                    if (!nodeInput.nodeIdentifier.equals(""))
                    {
                        boolean isExisted = false;

                        for (NetworkInputContainer inputContainer : objNetworkInputContainer)
                        {
                            if (inputContainer.nodeIdentifier.equals(nodeInput.nodeIdentifier))
                            {
                                isExisted = true;
                            }
                        }

                        // For Yes/No answers, the first entry for a node wins, and later answers
                        // for the same node are ignored.
                        if (!isExisted)
                        {
                            objNetworkInputContainer.add(nodeInput);
                        }
                    }
                }
            }
            else if (i.QType.equals(getString(R.string.QReadingBased)))
            {
                ReadingBasedQuestionInput rbi = (ReadingBasedQuestionInput) i;

                if (rbi.inputs.size() > 0)
                {
                    Iterator<Input> it = rbi.inputs.iterator();

                    // Every input of a reading is compared in turn, so each node tied to any of
                    // them gets its evidence.
                    while (it.hasNext())
                    {
                        Input currentInput = it.next();

                        //Finding the input in the comparison object
                        try
                        {
                            // Asks JsonManagement for the comparison entries tied to this
                            // question's QId, and below, within each of them, for the nodes tied
                            // to this reading's identifier.
                            JSONArray c = new JSONArray(JsonManagement.getJsonArrayFromJsonArray(
                                    comparisonFileString, getString(R.string.ComparisonArrayName), getString(R.string.QId), String.valueOf(rbi.QId)));

                            for (int j = 0; j < c.length(); j++)
                            {
                                JSONArray nodesList = new JSONArray(JsonManagement.getJsonArrayFromJsonArrayWIthParentAttr(c.getJSONObject(j)
                                                .toString(), getString(R.string.Nodes), getString(R.string.ReadingIdentifier), rbi.readingIdentifier));

                                for (int n = 0; n < nodesList.length(); n++)
                                {
                                    NetworkInputContainer nodeInput = new NetworkInputContainer();

                                    JSONObject node = nodesList.getJSONObject(n);

                                    JSONArray inputs = node.getJSONArray(getString(R.string.Inputs));

                                    for (int a = 0; a < inputs.length(); a++)
                                    {
                                        JSONObject input = inputs.getJSONObject(a);

                                        JSONArray versions = input.getJSONArray(getString(R.string.Versions));

                                        for (int v = 0; v < versions.length(); v++)
                                        {
                                            JSONObject version = versions.getJSONObject(v);

                                            // A version applies only when both its unit and its
                                            // input identifier equal the entered ones, so a value
                                            // typed in one unit is checked only against that
                                            // unit's thresholds.
                                            if (version.getString(getString(R.string.Unit)).equals(currentInput.unit) &&
                                                    input.getString(getString(R.string.InputIdentifier)).equals(currentInput.inputIdentifier))
                                            {
                                                String comparisonType = version.getString(getString(R.string.ComparisonType));
                                                String t1 = version.getString(getString(R.string.ThresholdValue));

                                                // org.json returns the text "null" for a JSON null,
                                                // and it is mapped to "", which compareInputValues
                                                // treats as an absent threshold.
                                                if (t1.equals("null"))
                                                {
                                                    t1 = "";
                                                }
                                                else
                                                {
                                                    t1 = version.getString(getString(R.string.ThresholdValue));
                                                }

                                                String t2 = version.getString(getString(R.string.ThresholdValueA));

                                                if (t2.equals("null"))
                                                {
                                                    t2 = "";
                                                }
                                                else
                                                {
                                                    t2 = version.getString(getString(R.string.ThresholdValueA));
                                                }


                                                String t3 = version.getString(getString(R.string.ThresholdValueB));

                                                if (t3.equals("null"))
                                                {
                                                    t3 = "";
                                                }
                                                else
                                                {
                                                    t3 = version.getString(getString(R.string.ThresholdValueB));
                                                }

                                                // Only a matching version sets the identifier and
                                                // evidence, and a later matching version overwrites
                                                // an earlier one.
                                                nodeInput.nodeIdentifier = node.getString(getString(R.string.NodeIdentifier));

                                                //Compare input value with comparison object
                                                if (compareInputValues(comparisonType, currentInput.amount, t1, t2, t3))
                                                {
                                                    nodeInput.evidence = getString(R.string.present);
                                                }
                                                else
                                                {
                                                    nodeInput.evidence = getString(R.string.absent);
                                                }
                                            }
                                        }
                                    }

                                    if (!nodeInput.nodeIdentifier.equals(""))
                                    {
                                        boolean isExisted = false;

                                        for (NetworkInputContainer inputContainer : objNetworkInputContainer)
                                        {
                                            // Merging keeps present over absent. If one input
                                            // marks a node absent and another marks it present,
                                            // the node ends up present in either order, and this
                                            // also overrides an absent that came from an earlier
                                            // Yes/No answer.
                                            if (inputContainer.nodeIdentifier.equals(nodeInput.nodeIdentifier))
                                            {
                                                inputContainer.nodeIdentifier = nodeInput.nodeIdentifier;

                                                if (nodeInput.evidence.equals(getString(R.string.present)))
                                                {
                                                    inputContainer.evidence = nodeInput.evidence;
                                                }

                                                isExisted = true;
                                            }
                                        }

                                        if (!isExisted)
                                        {
                                            objNetworkInputContainer.add(nodeInput);
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            reactToUnhandledException(ex.getMessage());
                        }
                    }
                }
            }
            else if (i.QType.equals(getString(R.string.QAutonomous)))
            {
                AutonomousQuestionInput aqi = (AutonomousQuestionInput) i;

                // Autonomous values skip the unit and identifier filter. Every version of every
                // input for the node is compared, and the last version compared decides the
                // evidence; for example, "38" is compared as 38.0.
                if (!aqi.value.equals(""))
                {
                    try
                    {
                        JSONArray c = new JSONArray(JsonManagement.getJsonArrayFromJsonArray(
                                comparisonFileString, getString(R.string.ComparisonArrayName), getString(R.string.QId), String.valueOf(aqi.QId)));

                        for (int j = 0; j < c.length(); j++)
                        {
                            JSONArray nodesList = new JSONArray(JsonManagement.getJsonArrayFromJsonArrayWIthParentAttr(c.getJSONObject(j)
                                            .toString(), getString(R.string.Nodes), getString(R.string.ReadingIdentifier), aqi.readingIdentifier));

                            for (int n = 0; n < nodesList.length(); n++)
                            {
                                NetworkInputContainer nodeInput = new NetworkInputContainer();

                                JSONObject node = nodesList.getJSONObject(n);

                                JSONArray inputs = node.getJSONArray(getString(R.string.Inputs));

                                for (int a = 0; a < inputs.length(); a++)
                                {
                                    JSONObject input = inputs.getJSONObject(a);

                                    JSONArray versions = input.getJSONArray(getString(R.string.Versions));

                                    for (int v = 0; v < versions.length(); v++)
                                    {
                                        JSONObject version = versions.getJSONObject(v);

                                        String comparisonType = version.getString(getString(R.string.ComparisonType));
                                        String t1 = version.getString(getString(R.string.ThresholdValue));

                                        if (t1.equals("null"))
                                        {
                                            t1 = "";
                                        }
                                        else
                                        {
                                            t1 = version.getString(getString(R.string.ThresholdValue));
                                        }

                                        String t2 = version.getString(getString(R.string.ThresholdValueA));

                                        if (t2.equals("null"))
                                        {
                                            t2 = "";
                                        }
                                        else
                                        {
                                            t2 = version.getString(getString(R.string.ThresholdValueA));
                                        }

                                        String t3 = version.getString(getString(R.string.ThresholdValueB));

                                        if (t3.equals("null"))
                                        {
                                            t3 = "";
                                        }
                                        else
                                        {
                                            t3 = version.getString(getString(R.string.ThresholdValueB));
                                        }

                                        nodeInput.nodeIdentifier = node.getString(getString(R.string.NodeIdentifier));

                                        //Compare input value with comparison object
                                        if (compareInputValues(comparisonType, Float.parseFloat(aqi.value), t1, t2, t3))
                                        {
                                            nodeInput.evidence = getString(R.string.present);
                                        }
                                        else
                                        {
                                            nodeInput.evidence = getString(R.string.absent);
                                        }
                                    }
                                }

                                if (!nodeInput.nodeIdentifier.equals(""))
                                {
                                    boolean isExisted = false;

                                    for (NetworkInputContainer inputContainer : objNetworkInputContainer)
                                    {
                                        if (inputContainer.nodeIdentifier.equals(nodeInput.nodeIdentifier))
                                        {
                                            isExisted = true;
                                        }
                                    }

                                    // Unlike readings, an autonomous result never overrides a node
                                    // that already has evidence; the first entry wins.
                                    if (!isExisted)
                                    {
                                        objNetworkInputContainer.add(nodeInput);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        reactToUnhandledException(ex.getMessage());
                    }
                }
            }
        }
    }


    /**
     * Applies the gathered evidence to the condition's network and records the results. Each
     * evidence row keeps the integer id, the identifier and a present flag, and each disease-typed
     * node's posterior of the present outcome is added to diseaseDiagnosis.
     */
    private void prepareDiagnoseResults()
    {
        try
        {
            diseaseDiagnosis = new JSONArray();
            symptomEvidences = new JSONArray();

            objNetwork = objDssAlgo._patientCondition.getNetworkInstance();

            objNetwork.updateBeliefs();

            for (NetworkInputContainer n : objNetworkInputContainer)
            {
                JSONObject obj = new JSONObject();
                obj.put("SymptomId", getNodeId(n.nodeIdentifier));
                obj.put("NodeIdentifier", n.nodeIdentifier);
                // True only for the present string; every other evidence becomes false.
                obj.put("Result", getString(R.string.present).equals(n.evidence) ? true : false);
                symptomEvidences.put(obj);

                // The evidence text is used as the outcome id, so the present and absent resource
                // strings must equal the outcome ids defined in the network.
                objNetwork.setEvidence(n.nodeIdentifier, n.evidence);
            }

            // Beliefs are recomputed after all evidence is set, so the posteriors read below
            // reflect every answer together.
            objNetwork.updateBeliefs();

            for (String nodeId : objNetwork.getAllNodeIds())
            {
                for (UserProperty prop : objNetwork.getNodeUserProperties(nodeId))
                {
                    if (prop.name.equals(getString(R.string.node_type)) && prop.value.equals(getString(R.string.disease_type)))
                    {
                        // Position of the present outcome in the node's outcome list. For example,
                        // outcomes [absent, present] give 1, which then picks that probability out
                        // of getNodeValue.
                        int indexOfPositiveOutcome = 0;
                        for (String outcomeId : objNetwork.getOutcomeIds(nodeId))
                        {
                            if (outcomeId.equals(getString(R.string.present)))
                            {
                                break;
                            }
                            indexOfPositiveOutcome++;
                        }

                        double[] outcome = objNetwork.getNodeValue(nodeId);
                        double result = outcome[indexOfPositiveOutcome];

                        JSONObject obj = new JSONObject();
                        obj.put("DiseaseId", getNodeId(nodeId));
                        obj.put("NodeIdentifier", nodeId);
                        // The posterior is stored as text, for example "0.73", under this key.
                        obj.put("PositivePercentage", String.valueOf(result));
                        diseaseDiagnosis.put(obj);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            reactToUnhandledException(ex.getMessage());
        }
    }


    /**
     * Copies the reading entries that survived pruning, so the saved inputs match the ones used
     * for evidence.
     */
    private void prepareReadingBasedInputs()
    {
        objReadingBasedQuestionInputs.clear();

        for (QuestionInput qi : objQuestionInputContainer)
        {
            if (qi instanceof ReadingBasedQuestionInput)
            {
                objReadingBasedQuestionInputs.add(qi);
            }
        }
    }


    /**
     * Flattens every reading entry into one JSON object per input, with identifier, unit and
     * amount, so the reading grouping is lost: two readings with one and two inputs give three
     * objects. Amounts are not null here, because pruning has already removed readings with
     * blanks.
     */
    private String getReadingInputsAsJson()
    {
        JSONArray jsonArray = new JSONArray();

        Iterator<QuestionInput> iterator = objReadingBasedQuestionInputs.iterator();

        while (iterator.hasNext())
        {
            ReadingBasedQuestionInput rbqi = (ReadingBasedQuestionInput) iterator.next();

            for (Input aInput : rbqi.inputs)
            {
                JSONObject obj = new JSONObject();

                try
                {
                    obj.put(getString(R.string.InputIdentifier), aInput.inputIdentifier);
                    obj.put(getString(R.string.Unit), aInput.unit);
                    obj.put(getString(R.string.Amount), aInput.amount);

                    jsonArray.put(obj);
                }
                catch (Exception ex)
                {
                    reactToUnhandledException(ex.getMessage());
                }
            }
        }

        return jsonArray.toString();
    }
    //<--Finish Diagnose Result Processing----------------------------

    private boolean compareInputValues(String comparisionType, float inputValue, String t1, String t2, String t3)
    {
        // Starts false, so an unknown comparison type, or one that does not match the branch
        // chosen, returns false.
        boolean result = false;


        // The single-threshold branch runs when t2 is empty and either t3 is empty or t1 is given.
        // For example, t1 "5" with empty t2 and t3 uses it; every other combination parses t2 and
        // t3 as a range. Take LessThan with t1 "37.5": input 38 gives false. Take RangeInclusive
        // with t2 "10" and t3 "20": input 20 gives true, while RangeExclusive gives false.
        if (t2.equals("") && (t3.equals("") || !t1.equals("")))
        {
            float t = Float.parseFloat(t1);

            if (comparisionType.equals(getString(R.string.LessThan)))
            {
                if (Float.compare(inputValue, t) < 0)
                    result = true;
            }
            else if (comparisionType.equals(getString(R.string.LessThanEqualTo)))
            {
                // Float.compare orders -0.0 below 0.0 and NaN above everything, so -0.0 against a
                // threshold of 0 counts as less, not equal.
                if ((Float.compare(inputValue, t) < 0) || (Float.compare(inputValue, t) == 0))
                    result = true;
            }
            else if (comparisionType.equals(getString(R.string.EqualTo)))
            {
                if (Float.compare(inputValue, t) == 0)
                    result = true;
            }
            else if (comparisionType.equals(getString(R.string.GreaterThanEqualTo)))
            {
                if ((Float.compare(inputValue, t) > 0) || (Float.compare(inputValue, t) == 0))
                    result = true;
            }
            else if (comparisionType.equals(getString(R.string.GreaterThan)))
            {
                if (Float.compare(inputValue, t) > 0)
                    result = true;
            }
        }
        else
        {
            float t2Float = Float.parseFloat(t2);
            float t3Float = Float.parseFloat(t3);

            if (comparisionType.equals(getString(R.string.RangeInclusive)))
            {
                if ((Float.compare(inputValue, t2Float) == 0) || (Float.compare(inputValue, t2Float) > 0))
                    if ((Float.compare(inputValue, t3Float) == 0) || (Float.compare(inputValue, t3Float) < 0))
                        result = true;
            }
            else if (comparisionType.equals(getString(R.string.RangeExclusive)))
            {
                if (Float.compare(inputValue, t2Float) > 0)
                    if (Float.compare(inputValue, t3Float) < 0)
                        result = true;
            }
            else if (comparisionType.equals(getString(R.string.RangeInclusiveAExlusiveB)))
            {
                if ((Float.compare(inputValue, t2Float) == 0) || (Float.compare(inputValue, t2Float) > 0))
                    if (Float.compare(inputValue, t3Float) < 0)
                        result = true;
            }
            else if (comparisionType.equals(getString(R.string.RangeExclusiveAInclusiveB)))
            {
                if (Float.compare(inputValue, t2Float) > 0)
                    if ((Float.compare(inputValue, t3Float) == 0) || (Float.compare(inputValue, t3Float) < 0))
                        result = true;
            }
        }

        return result;
    }


    //----Rendering UI----
    protected String getVisualNonAutonomousNoOfQuestions()
    {
        // Total sorted questions minus autonomous ones, for example 10 − 3 gives "7"; this is the
        // denominator shown in the question counter.
        return Integer.toString((objDssAlgo.allSortedQuestions.size()) - getSizeOfAutonomousQuestions());
    }


    private int getSizeOfAutonomousQuestions()
    {
        int count = 0;

        for (Question q : objDssAlgo.allSortedQuestions)
        {
            // Matches the literal "Autonomous", whereas other type checks in this file use
            // resource strings.
            if (q.type.equals("Autonomous"))
            {
                count++;
            }
        }

        return count;
    }


    protected String getVisualNonAutonomousQuestionCounter()
    {
        // The algorithm's counter is zero-based, so the first question shows as 1.
        return Integer.toString(objDssAlgo.nonAutonomousQuestionCounter + 1);
    }

    /**
     * Creates the one prompt TextView that renderQuestionUI reuses for every question, so this
     * must run before any question is rendered. getControls must run before it too, since it
     * styles the buttons and count view; the count size is given without a unit and so is treated
     * as sp.
     */
    protected void styleUi()
    {
        //Question Prompt---------------
        questionText = new TextView(this);
        questionText.setTextColor(Color.parseColor(getString(R.string.black)));
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeLarge(this));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 60 pixels separate the prompt from the first answer panel.
        param.bottomMargin = 60;
        questionText.setLayoutParams(param);
        //<-----------------------------

        //Question NavigationButtons----
        nextQBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSize(this));
        previousQBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSize(this));
        questionCountTv.setTextSize(DisplayConstants.getTextSizeXXXSmall(this));
        //<----------------------------
    }


    /**
     * Fixes the scroll area to 64.5% and the button area to 32.5% of the screen height; for
     * example, 1920 px gives 1238 and 624. The Next button is then made as wide as the measured
     * Previous button.
     */
    protected void UpdateUiSize()
    {
        //Scrollview
        //Hard coded size
        LinearLayout.LayoutParams scrollLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(DisplayConstants.heightPixels * 0.645f));

        questionScroll.setLayoutParams(scrollLayoutParam);
        //<-----------------------

        //Control Buttons
        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(DisplayConstants.heightPixels * 0.325f));

        buttonLayoutOuter.setLayoutParams(buttonLayoutParam);

        previousQBtn.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        nextQBtn.setWidth(previousQBtn.getMeasuredWidth());
        //<---------------------------
    }


    /**
     * True when the form plus the scroll view's padding is taller than the scroll viewport; for
     * example, a 1500 px form with 20 px padding on each side in a 1238 px view gives true. Before
     * layout all heights are 0, so it returns false.
     */
    protected boolean isFormScrollable()
    {
        boolean result = false;

        ScrollView sv = questionScroll;
        int actualHeight = formLayout.getHeight() + sv.getPaddingTop() + sv.getPaddingBottom();
        int ScrolledHeight = sv.getHeight();

        if (ScrolledHeight < actualHeight)
        {
            result = true;
        }

        return result;
    }


    /**
     * True only when the bottom of the scroll view's child lines up exactly with the bottom of the
     * visible window, so being one pixel short counts as not scrolled.
     */
    protected boolean isFormScrolled()
    {
        boolean result = false;

        ScrollView sv = questionScroll;
        int actualHeight = formLayout.getHeight();
        int EndY = sv.getChildAt(sv.getChildCount() - 1).getBottom();
        int ScrollBottom = sv.getHeight() + sv.getScrollY();
        if (EndY == ScrollBottom)
        {
            result = true;
        }

        return result;
    }
    //<--Finish Rendering UI----


    protected void getControls()
    {
        // findViewById needs the screen's layout to be set already; these fields are used by
        // nearly every other method.
        nextQBtn = findViewById(R.id.nextQBtn);
        previousQBtn = findViewById(R.id.previousQBtn);
        formLayout = findViewById(R.id.formLayout);
        buttonLayoutOuter = findViewById(R.id.buttonLayoutOuter);
        questionScroll = findViewById(R.id.questionScroll);

        questionCountTv = findViewById(R.id.questionCountTv);
        questionTypeTv = findViewById(R.id.questionTypeTv);
        questionIdTv = findViewById(R.id.questionIdTv);


        // Reads the connection settings and title that were passed in when the screen was opened.
        intent = getIntent();

        DWABaseUrl = intent.getStringExtra("DWABaseUrl");
        ClientId = intent.getStringExtra("ClientId");
        ClientSecret = intent.getStringExtra("ClientSecret");
        ClientScopes = intent.getStringExtra("ClientScopes");
        ClientAllScopes = intent.getStringExtra("ClientAllScopes");
        TokenEndpoint = intent.getStringExtra("TokenEndpoint");

        activityTitle = intent.getStringExtra(getString(R.string.patient_condition_title));
    }


    /**
     * Builds the field's rectangle in screen coordinates, matching the raw touch coordinates used
     * in dispatchTouchEvent.
     */
    private Rect getLocationOnScreen(EditText mEditText)
    {
        Rect mRect = new Rect();
        int[] location = new int[2];

        mEditText.getLocationOnScreen(location);

        mRect.left = location[0];
        mRect.top = location[1];
        mRect.right = location[0] + mEditText.getWidth();
        mRect.bottom = location[1] + mEditText.getHeight();

        return mRect;
    }

    //<------QuestionUI--------------------
    protected void selectPatientCondition()
    {
        // The condition key comes from the launching intent; the factory turns it into the
        // condition object the algorithm works on.
        intent = getIntent();
        patientCondition = intent.getStringExtra(getString(R.string.patient_condition));

        // The step-by-step algorithm is used for every condition, built with the application
        // context.
        objDssAlgo = new OneByOne(PatientConditionFactory.getPatientConditionInstance(patientCondition, getApplicationContext()), getApplicationContext());
    }
    //<--------------------------

    private LinearLayout getLinearLayout()
    {
        // Every answer panel fills the width and has a 50 px gap below it.
        LinearLayout.LayoutParams parentLinearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        parentLinearLayoutParams.bottomMargin = 50;

        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(parentLinearLayoutParams);
        ll.setOrientation(LinearLayout.VERTICAL);

        return ll;
    }


    /**
     * GONE keeps the identifier out of the layout while its text stays readable for the
     * answer-saving lookups.
     */
    private TextView getNodeIdentifierTv(String nodeIdentifier)
    {
        TextView tv = new TextView(this);
        tv.setId(R.id.node_Identifier_tv_id);
        tv.setText(nodeIdentifier);
        tv.setVisibility(View.GONE);

        return tv;
    }


    private TextView getNodeTitleTv(String nodeTitle)
    {
        TextView tv = new TextView(this);
        tv.setId(R.id.node_title_tv_id);
        tv.setTextColor(Color.parseColor(getString(R.string.black)));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeSmall(this));
        tv.setText(nodeTitle);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.bottomMargin = 5;
        tv.setLayoutParams(param);

        return tv;
    }


    private RadioGroup getNodeRadioGroup()
    {
        RadioGroup rg = new RadioGroup(this);
        rg.setId(R.id.node_radio_group);
        rg.setOrientation(LinearLayout.HORIZONTAL);
        return rg;
    }


    /**
     * Adds Yes, No and Not available with ids 0, 1 and 2, which restoreForm relies on when it
     * checks by id. Zero width with weight 1 gives three equal columns, and because the ids repeat
     * in every group, each check is done within its own group.
     */
    private void addRadiosToNodeRadioGroup(RadioGroup nodeRadioGroup)
    {
        for (int i = 0; i < 3; i++)
        {
            RadioButton rb = new RadioButton(this);
            rb.setId(i);

            if (i == 0)
            {
                rb.setText(getString(R.string.yes));
            }
            else if (i == 1)
            {
                rb.setText(getString(R.string.no));
            }
            else
            {
                rb.setText(getString(R.string.not_available));
            }

            RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            rb.setTextSize(DisplayConstants.getTextSizeXXSmall(this));
            rb.setLayoutParams(param);

            nodeRadioGroup.addView(rb);
        }
    }


    private void setNotAvailableRadioAsDefault(RadioGroup nodeRadioGroup)
    {
        // Child 2 is Not available, so a node nobody answers is later dropped as unused.
        final RadioButton thirdRadioBtn = (RadioButton) nodeRadioGroup.getChildAt(2);
        nodeRadioGroup.check(thirdRadioBtn.getId());
    }


    private TextView getReadingTitleTv(String title)
    {
        TextView tv = new TextView(this);
        tv.setId(R.id.reading_title_tv_id);
        tv.setTextColor(Color.parseColor(getString(R.string.black)));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeSmall(this));
        tv.setText(title);

        return tv;
    }


    private TextView getReadingIdentifierTv(String identifier)
    {
        TextView tv = new TextView(this);
        tv.setId(R.id.reading_identifier_tv_id);
        tv.setText(identifier);
        tv.setVisibility(View.GONE);

        return tv;
    }


    /**
     * Row 0 holds the title and hidden identifier across all four columns; row 1 holds the value
     * field, unit spinner, sensor button and cloud button in columns 0 to 3.
     */
    private GridLayout getInputGridLayout()
    {
        GridLayout gl = new GridLayout(this);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gl.setLayoutParams(param);
        gl.setRowCount(2);
        gl.setColumnCount(4);

        return gl;
    }


    private TextView getInputTitleTv(String inputTitle, String readingTitle)
    {
        TextView tv = new TextView(this);
        tv.setId(R.id.input_title_tv_id);
        tv.setTextColor(Color.parseColor(getString(R.string.mediumGrey)));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeXSmall(this));
        tv.setText(inputTitle);

        // The input title is hidden when it repeats the reading title, so single-input readings
        // show their name once.
        if (inputTitle.equals(readingTitle))
        {
            tv.setVisibility(View.GONE);
        }

        return tv;
    }


    private TextView getInputIdentifierTv(String inputIdentifier)
    {
        TextView tv = new TextView(this);
        tv.setId(R.id.input_identifier_tv_id);
        tv.setText(inputIdentifier);
        tv.setVisibility(View.GONE);

        return tv;
    }


    private void addInputTitleTvToInputGridLayout(GridLayout gl, TextView tv)
    {
        // The title spans all four columns of row 0, and its 30 px top margin separates one input
        // from the next.
        GridLayout.LayoutParams param = new GridLayout.LayoutParams(GridLayout.spec(0),
                GridLayout.spec(0, 4));
        param.topMargin = 30;

        gl.addView(tv, param);
    }


    private void addInputIdentifierTvToInputGridLayout(GridLayout gl, TextView tv)
    {
        // Placed in the same row-0 cell as the title; since it is GONE, it takes no space.
        GridLayout.LayoutParams param = new GridLayout.LayoutParams(GridLayout.spec(0),
                GridLayout.spec(0, 4));

        gl.addView(tv, param);
    }


    private void addInputValueEtToInputGridLayout(GridLayout gl, EditText valueEditText)
    {
        GridLayout.LayoutParams param = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(0));
        param.setGravity(Gravity.BOTTOM);
        // A small negative margin pulls the field left.
        param.leftMargin = -9;

        gl.addView(valueEditText, param);
    }


    private EditText getInputValueEditText(final String hint)
    {
        EditText et = new EditText(this);
        et.setId(R.id.input_value_et_id);
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeXSmall(this));
        // The field is 36% of the screen width (0.40 × 0.90); for example, 1080 px gives 389.
        int DesiredWidth = Math.round(DisplayConstants.widthPixels * 0.40f * 0.90f);
        et.setWidth(DesiredWidth);
        // Decimal numbers only, without the signed flag, so the keyboard offers no minus sign.
        et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.setHint("eg: " + hint);
        et.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Records the touched field for dispatchTouchEvent; returning false lets normal
                // focus and cursor handling go ahead.
                focusEditText = (EditText) v;

                return false;
            }
        });

        return et;
    }


    /**
     * Lists units in version order, so spinner positions match version order. A JSON error reports
     * the failure and returns the units read so far.
     */
    private ArrayList<String> getUnitSpinnerArray(JSONArray versions)
    {
        ArrayList<String> spinnerArray = new ArrayList<>();

        try
        {
            for (int v = 0; v < versions.length(); v++)
            {
                spinnerArray.add(versions.getJSONObject(v).getString(getString(R.string.Unit)));
            }
        }
        catch (Exception ex)
        {
            reactToUnhandledException(ex.getMessage());
        }

        return spinnerArray;
    }


    private Spinner getUnitSpinner(ArrayList<String> spinnerArray)
    {
        final Spinner unitSpinner = new Spinner(this);
        unitSpinner.setId(R.id.unit_spinner);
        // Uses the platform dropdown item layout; the override resizes only the closed spinner's
        // text, since the open list is drawn by getDropDownView.
        ArrayAdapter<String> unitSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, spinnerArray)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getView(position, convertView, parent);

                TextView tv = (TextView) v;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayConstants.getTextSizeXSmall(getApplicationContext()));

                return v;
            }
        };

        unitSpinner.setAdapter(unitSpinnerAdapter);

        return unitSpinner;
    }


    private void addUnitSpinnerToInputGridLayout(GridLayout gl, Spinner sp)
    {
        GridLayout.LayoutParams param = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(1));
        param.setGravity(Gravity.TOP);

        // The spinner is 22.5% of the screen width; for example, 1080 px gives 243.
        int DesiredWidth = Math.round(DisplayConstants.widthPixels * 0.25f * 0.90f);
        param.width = DesiredWidth;

        gl.addView(sp, param);
    }


    private FrameLayout getSensorBtnLayout()
    {
        Button sensorBtn = new Button(this);
        sensorBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.sensor_icon_white_final, null));
        // The sensor button only shows a dialog saying that no sensor is available; it reads no
        // value.
        sensorBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                initGenericAlertDialog(getString(R.string.no_sensor_dialog_title), getString(R.string.no_sensor_dialog_message));
            }
        });

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        sensorBtn.setLayoutParams(param);

        FrameLayout fl = new FrameLayout(this);
        fl.setPadding(15, 8, 15, 8);
        fl.setBackgroundColor(Color.parseColor(getString(R.string.lightOrange)));

        fl.addView(sensorBtn);

        return fl;
    }


    private void addSensorBtnFrameLayoutToInputGridLayout(GridLayout gl, FrameLayout fl)
    {
        GridLayout.LayoutParams param = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(2));

        // Each icon cell is 14.4% of the screen width and 60 px tall; for example, 1080 px gives
        // 156.
        int DesiredWidth = Math.round(DisplayConstants.widthPixels * 0.16f * 0.90f);
        param.width = DesiredWidth;
        param.setMargins(20, 0, 0, 0);
        param.height = 60;
        param.setGravity(Gravity.CENTER);

        gl.addView(fl, param);
    }


    private FrameLayout getCloudBtnLayout()
    {
        Button cloudBtn = new Button(this);
        // The cloud button gets no click listener, so tapping it does nothing.
        cloudBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cloud_download_white_24dp, null));

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        cloudBtn.setLayoutParams(param);

        FrameLayout fl = new FrameLayout(this);
        fl.setPadding(15, 0, 15, 0);
        fl.setBackgroundColor(Color.parseColor(getString(R.string.cloudBlue)));

        fl.addView(cloudBtn);

        return fl;
    }


    private void addCloudBtnFrameLayoutToInputGridLayout(GridLayout gl, FrameLayout fl)
    {
        GridLayout.LayoutParams param = new GridLayout.LayoutParams(GridLayout.spec(1),
                GridLayout.spec(3));

        int DesiredWidth = Math.round(DisplayConstants.widthPixels * 0.16f * 0.90f);
        param.width = DesiredWidth;
        param.setMargins(10, 0, 0, 0);
        param.height = 60;
        param.setGravity(Gravity.CENTER);

        gl.addView(fl, param);
    }


    /**
     * Builds the spinner items from the versions, then places the six views by explicit row and
     * column specs, so the add order does not decide their cells. The ids inside repeat in every
     * grid, so lookups go through the grid itself.
     */
    private void addViewsToInputGridLayout(GridLayout gl, final JSONArray versions, String inputTitle, String inputIdentifier,
                                           String readingTitle, final String hint)
    {
        ArrayList<String> spinnerArray = getUnitSpinnerArray(versions);

        addInputTitleTvToInputGridLayout(gl, getInputTitleTv(inputTitle, readingTitle));
        addInputIdentifierTvToInputGridLayout(gl, getInputIdentifierTv(inputIdentifier));
        addInputValueEtToInputGridLayout(gl, getInputValueEditText(hint));
        addUnitSpinnerToInputGridLayout(gl, getUnitSpinner(spinnerArray));
        addSensorBtnFrameLayoutToInputGridLayout(gl, getSensorBtnLayout());
        addCloudBtnFrameLayoutToInputGridLayout(gl, getCloudBtnLayout());
    }
    //Finish Creating UI for Question ---->
}
