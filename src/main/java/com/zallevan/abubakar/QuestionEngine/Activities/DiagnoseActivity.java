/*
 * Runs a question-by-question diagnosis screen on top of BaseDiagnoseActivity. onCreate sets up
 * the layout, credentials and the DSS algorithm in objDssAlgo, requests an autonomous data set
 * behind a token check, starts the diagnosis and wires the next and previous buttons. Those
 * buttons step through non-autonomous questions through objDssAlgo callbacks. The next button's
 * label doubles as state: once it reads the finish label, the next tap ends the diagnosis instead
 * of asking for another question. The back key asks for confirmation before leaving.
 */
package com.zallevan.abubakar.QuestionEngine.Activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.zallevan.abubakar.QuestionEngine.Activities.Abstractions.BaseDiagnoseActivity;
import com.zallevan.abubakar.QuestionEngine.DSS.DiagnoseAlgorithms.Abstractions.IQuestionResult;
import com.zallevan.abubakar.QuestionEngine.R;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.DSSManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.example.abubakar.diagniaresponses.IResponseHandler;
import com.example.abubakar.diagniaresponses.IResult;

import org.json.JSONObject;

public class DiagnoseActivity extends BaseDiagnoseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnose);
        getControls();
        // Appends activityTitle, after a space, to the title already shown in the action bar.
        getSupportActionBar().setTitle(getSupportActionBar().getTitle() + " " + activityTitle);
        setClientCredentials(ClientId, ClientSecret, TokenEndpoint, ClientScopes, ClientAllScopes);
        styleUi();
        UpdateUiSize();
        selectPatientCondition();
        // A failure initialising the DSS is reported and does not stop onCreate, so the data set
        // request, startDiagnose and the button wiring still run.
        try {
            objDssAlgo.initDss();
        } catch (Exception ex) {
            reactToUnhandledException(ex.getMessage());
        }

        //Attempt To Get Autonomous DataSet
        attemptGetAutonomousDataSet();
        //Start Diagnostic Process Here!
        startDiagnose();
        nextQBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // When the form can scroll but has not been scrolled yet, the tap only scrolls
                    // to the bottom, so every field is in view before input is taken and the
                    // question changes.
                    if (isFormScrollable() && !isFormScrolled()) {
                        questionScroll.fullScroll(View.FOCUS_DOWN);
                    } else {
                        // Answers are taken before the branch, so they are recorded whether the
                        // tap finishes or advances.
                        takeFormInput();
                        // The label is the only signal that the last question was reached. It
                        // becomes the finish label in onBoundedQuestionReceived below and is reset
                        // to the next label by the previous button.
                        if (nextQBtn.getText().equals(getString(R.string.finishBtn))) {
                            endDiagnose();
                        } else {
                            objDssAlgo.toNextNonAutonomousQuestion(new IQuestionResult() {
                                @Override
                                public void onQuestionReceived(String next) {
                                    try {
                                        // An ordinary next question is rendered with the visible
                                        // counter and total, and the previous button is shown
                                        // because there is now a question to go back to.
                                        renderQuestionUI(new JSONObject(next), getVisualNonAutonomousQuestionCounter(), getVisualNonAutonomousNoOfQuestions());
                                        previousQBtn.setVisibility(View.VISIBLE);
                                    } catch (Exception ex) {
                                        reactToUnhandledException(ex.getMessage());
                                    }
                                }

                                @Override
                                public void onBoundedQuestionReceived(String next) {
                                    try {
                                        // A bounded question on the way forward is the last one.
                                        // After rendering, the next button turns into a green
                                        // finish button with a check icon. The restyling sits
                                        // outside the try, so it runs even if rendering threw.
                                        renderQuestionUI(new JSONObject(next), getVisualNonAutonomousQuestionCounter(), getVisualNonAutonomousNoOfQuestions());
                                    } catch (Exception ex) {
                                        reactToUnhandledException(ex.getMessage());
                                    }
                                    nextQBtn.setText(getString(R.string.finishBtn));
                                    nextQBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_white_24dp, 0);
                                    nextQBtn.setBackgroundColor(Color.parseColor(getString(R.string.greenButton)));
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    // Errors from taking input, scrolling or the algorithm call are reported here
                    // instead of leaving the click handler.
                    reactToUnhandledException(ex.getMessage());
                }
            }
        });
        previousQBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // This follows the same scroll-first rule as the next button.
                    if (isFormScrollable() && !isFormScrolled()) {
                        questionScroll.fullScroll(View.FOCUS_DOWN);
                    } else {
                        takeFormInput();
                        // Going back always restores the next button's blue next look, so a finish
                        // label set at the last question is cleared and the following tap advances
                        // again.
                        objDssAlgo.toPreviousNonAutonomousQuestion(new IQuestionResult() {
                            @Override
                            public void onQuestionReceived(String previous) {
                                try {
                                    renderQuestionUI(new JSONObject(previous), getVisualNonAutonomousQuestionCounter(), getVisualNonAutonomousNoOfQuestions());
                                } catch (Exception ex) {
                                    reactToUnhandledException(ex.getMessage());
                                }
                                nextQBtn.setText(getString(R.string.nextBtn));
                                nextQBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right_white_24dp, 0);
                                nextQBtn.setBackgroundColor(Color.parseColor(getString(R.string.lightBlue)));
                            }

                            @Override
                            public void onBoundedQuestionReceived(String previous) {
                                try {
                                    // A bounded question on the way back is the first one, so the
                                    // previous button is hidden as well as the next button being
                                    // restored.
                                    renderQuestionUI(new JSONObject(previous), getVisualNonAutonomousQuestionCounter(), getVisualNonAutonomousNoOfQuestions());
                                } catch (Exception ex) {
                                    reactToUnhandledException(ex.getMessage());
                                }
                                previousQBtn.setVisibility(View.INVISIBLE);
                                nextQBtn.setText(getString(R.string.nextBtn));
                                nextQBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right_white_24dp, 0);
                                nextQBtn.setBackgroundColor(Color.parseColor(getString(R.string.lightBlue)));
                            }
                        });
                    }
                } catch (Exception ex) {
                    reactToUnhandledException(ex.getMessage());
                }
            }
        });
    }

    /**
     * The data set is fetched only from inside the keepTheTokenValid callback, with the wait text
     * shown, so the request that reads the access token is sent after the token check reports
     * back.
     */
    private void attemptGetAutonomousDataSet(){
        keepTheTokenValid(getString(R.string.wait), new IResult<String>() {
            @Override
            public void getResult(String result) {
                getAutonomousDataSet();
            }
        });
    }

    /**
     * Requests the autonomous data set for patientCondition and the current user, with the user id
     * read from the stored user object under the attribute named by R.string.Id, using the stored
     * access token. A successful status goes to doPostResponseTasks, tagged with methodName, and
     * any other status goes to promptError.
     */
    private void getAutonomousDataSet(){
        // The first frame of a new Throwable is this method, so its name is read from there.
        final String methodName = new Throwable().getStackTrace()[0].getMethodName();
        try {
            DSSManagement.getAutonomousDataSet(this,
                    DWABaseUrl,
                    patientCondition,
                    JsonManagement.getAttrFromJson(UserManagement.getUserObject(getApplicationContext()), getResources().getString(R.string.Id)),
                    TokenManagement.getAccessToken(getApplicationContext()),
                    getString(R.string.wait),
                    new IResponseHandler<String, String, String, String>() {
                        @Override
                        public void getResponse(String status, String title, String message, String dataSet) {
                            // methodName must equal the literal checked in doPostResponseTasks.
                            // Renaming this method changes the name read from the stack trace, and
                            // the returned data set would then no longer be stored.
                            if (isSuccess(status))
                                doPostResponseTasks(status, title, message, dataSet, methodName);
                            else
                                promptError(status, title, message);
                        }
                    });
        } catch (Exception ex) {
            // Errors while building the request, such as reading the user id from the stored JSON,
            // are reported instead of thrown.
            reactToUnhandledException(ex.getMessage());
        }
    }

    @Override
    public void doPostResponseTasks(String status, String title, String message, String dataSet, String methodName) {
        super.doPostResponseTasks(status, title, message, dataSet, methodName);
        if (methodName.equals("getAutonomousDataSet")) {
            autonomousDataSet = dataSet;
            takeAutonomousInput();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: a yes/no discard dialog is shown, and only yes runs the
        // default back handling.
        initBooleanAlertDialog(getString(R.string.diagnosis_discard_title), getString(R.string.diagnosis_discard_message));
        // Cancelling with back or a touch outside only closes the dialog, and the diagnosis stays
        // open.
        ad.setCancelable(true);
        ad.setCanceledOnTouchOutside(true);

        ad.setButton(ad.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DiagnoseActivity.super reaches the superclass back handling from inside the
                // anonymous listener. Calling onBackPressed here would show this dialog again.
                DiagnoseActivity.super.onBackPressed();
            }
        });
        ad.setButton(ad.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ad.dismiss();
            }
        });

        ad.show();
    }
}
