/*
 * Contract for a diagnosis algorithm. It has an init step and non-autonomous questions delivered
 * one at a time through an IQuestionResult callback and stepped forward or back. Autonomous
 * questions are returned together as JSON objects.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.DiagnoseAlgorithms.Abstractions;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public interface IDssAlgo extends Serializable {

    void initDss() throws Exception;

    void promptNonAutonomousQuestion(IQuestionResult questionResult) throws Exception;

    void toNextNonAutonomousQuestion(IQuestionResult questionResult) throws Exception;

    void toPreviousNonAutonomousQuestion(IQuestionResult questionResult) throws Exception;

    List<JSONObject> promptAutonomousQuestions() throws Exception;
}
