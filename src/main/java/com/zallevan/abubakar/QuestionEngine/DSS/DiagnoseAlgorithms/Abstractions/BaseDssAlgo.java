/*
 * Shared state for a question-driven diagnosis algorithm, with every IDssAlgo method left
 * abstract. It holds the patient condition and context, the sorted diseases, and the raw question
 * and comparison JSON text. It also holds the sorted question lists, split into autonomous and
 * non-autonomous ones. The three question lists start empty, and the counters start at 0, so a
 * fresh instance points at the first non-autonomous question.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.DiagnoseAlgorithms.Abstractions;

import android.content.Context;

import com.zallevan.abubakar.QuestionEngine.DSS.Models.Disease;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.Question;
import com.zallevan.abubakar.QuestionEngine.DSS.PatientConditions.Abstractions.BasePatientCondition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseDssAlgo implements IDssAlgo {

    public BasePatientCondition _patientCondition;
    protected Context _context;
    protected List<Disease> allSortedDiseases;
    /**
     * Raw text of the questions file; in OneByOne, autonomous questions are looked up in this same
     * text.
     */
    public String allNonAutonomousQuestionsJsonString;

    protected List<Question> allSortedAutonomousQuestions = new ArrayList<>();
    protected List<Question> allSortedNonAutonomousQuestions = new ArrayList<>();
    /**
     * Every question in sorted order before the split by type; the two protected lists are drawn
     * from it.
     */
    public List<Question> allSortedQuestions = new ArrayList<>();
    /**
     * Raw text of the comparisons file, read alongside the questions.
     */
    public String comparisonFileJsonString;

    /**
     * index of the current non-autonomous question, used to
     * 1. handle next question
     * 2. handle previous question
     * 3. check if it is the first or the last element
     */
    public int nonAutonomousQuestionCounter = 0;
    public int autonomousQuestionCounter = 0;

    @Override
    public abstract void initDss() throws Exception;

    @Override
    public abstract void promptNonAutonomousQuestion(IQuestionResult questionResult) throws Exception;

    @Override
    public abstract void toNextNonAutonomousQuestion(IQuestionResult questionResult) throws Exception;

    @Override
    public abstract void toPreviousNonAutonomousQuestion(IQuestionResult questionResult) throws Exception;

    @Override
    public abstract List<JSONObject> promptAutonomousQuestions() throws Exception;
}
