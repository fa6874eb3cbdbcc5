/*
 * Runs the diagnosis questions in disease order. initDss sorts the patient condition's diseases
 * and reads the questions and comparisons files as UTF-8 text. It then builds one deduplicated
 * question list by walking each disease's symptoms and splits that list by question type. initDss
 * must run first, since every prompt method reads the lists and JSON text it fills. Non-autonomous
 * questions are shown one at a time by nonAutonomousQuestionCounter, and next and previous move it
 * within bounds and prompt again. Autonomous questions are returned all at once as JSON objects.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.DiagnoseAlgorithms;

import android.content.Context;

import com.zallevan.abubakar.QuestionEngine.DSS.DiagnoseAlgorithms.Abstractions.BaseDssAlgo;
import com.zallevan.abubakar.QuestionEngine.DSS.DiagnoseAlgorithms.Abstractions.IDssAlgo;
import com.zallevan.abubakar.QuestionEngine.DSS.DiagnoseAlgorithms.Abstractions.IQuestionResult;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.Disease;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.Question;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.Symptom;
import com.zallevan.abubakar.QuestionEngine.DSS.PatientConditions.Abstractions.BasePatientCondition;
import com.zallevan.abubakar.QuestionEngine.R;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class OneByOne extends BaseDssAlgo implements IDssAlgo {

    /**
     * Stores the inputs only; nothing is read or built until initDss.
     */
    public OneByOne(BasePatientCondition pc, Context context) {
        _patientCondition = pc;
        _context = context;
    }

    /**
     * this will create session by performing following :
     * 1. fetch disease sequence list
     * 2. fetch question sequence list
     * 3. classify questions (auto / non-autonomous)
     *
     * @throws Exception
     */
    @Override
    public void initDss() throws Exception {

        try {
            allSortedDiseases = _patientCondition.getDiseaseList();
            // Sorts in place using Disease's natural order, so if getDiseaseList hands back its
            // own list, that list is reordered too.
            Collections.sort(allSortedDiseases);

            File file = new File(_patientCondition.getQuestionsFilePath());
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            fis.close();
            // Decoded as UTF-8; every later question lookup by id searches this text.
            allNonAutonomousQuestionsJsonString = new String(buffer, "UTF-8");

            file = new File(_patientCondition.getComparisonsFilePath());
            fis = new FileInputStream(file);
            buffer = new byte[(int) file.length()];
            fis.read(buffer);
            fis.close();
            comparisonFileJsonString = new String(buffer, "UTF-8");
        } catch (Exception ex) {
            // Rethrows unchanged, so a read failure stops initDss before any question list is
            // built.
            throw ex;
        }

        // initialize
        prepareQuestionsList();
        // Must follow prepareQuestionsList, which fills allSortedQuestions that this step splits.
        classifyQuestionTypes();
    }

    @Override
    public void promptNonAutonomousQuestion(IQuestionResult questionResult) throws Exception {
        try {
            // Throws IndexOutOfBoundsException when there are no non-autonomous questions.
            Question question = allSortedNonAutonomousQuestions.get(nonAutonomousQuestionCounter);
            // Finds the full question object by id in the questions array, with the array and id
            // key names taken from string resources.
            JSONObject questionJsonObject = new JSONObject(JsonManagement.getJsonObjectFromJsonArray(allNonAutonomousQuestionsJsonString, _context.getString(R.string.QuestionArrayName), _context.getString(R.string.QId), question.id));

            // check to show bounded back & next buttons logic
            if ((nonAutonomousQuestionCounter + 1) == allSortedNonAutonomousQuestions.size() || nonAutonomousQuestionCounter == 0) {
                // The first and last positions go to the bounded callback; with 5 questions,
                // indexes 0 and 4 are bounded and 1 to 3 are not, and with one question index 0 is
                // both.
                questionResult.onBoundedQuestionReceived(questionJsonObject.toString());
            } else {
                questionResult.onQuestionReceived(questionJsonObject.toString());
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public void toNextNonAutonomousQuestion(IQuestionResult questionResult) throws Exception {
        try {
            // Moves forward only while another question exists; at the last index nothing changes
            // and no callback is called.
            if (nonAutonomousQuestionCounter + 1 < allSortedNonAutonomousQuestions.size()) {
                nonAutonomousQuestionCounter = nonAutonomousQuestionCounter + 1;

                // The anonymous callback only forwards each outcome to the caller's callback.
                promptNonAutonomousQuestion(new IQuestionResult() {
                    @Override
                    public void onQuestionReceived(String question) {
                        questionResult.onQuestionReceived(question);
                    }

                    @Override
                    public void onBoundedQuestionReceived(String question) {
                        questionResult.onBoundedQuestionReceived(question);
                    }
                });
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public void toPreviousNonAutonomousQuestion(IQuestionResult questionResult) throws Exception {
        try {
            // At index 0 the counter stays put and no callback is called.
            if (nonAutonomousQuestionCounter - 1 >= 0) {
                nonAutonomousQuestionCounter = nonAutonomousQuestionCounter - 1;

                promptNonAutonomousQuestion(new IQuestionResult() {
                    @Override
                    public void onQuestionReceived(String question) {
                        questionResult.onQuestionReceived(question);
                    }

                    @Override
                    public void onBoundedQuestionReceived(String question) {
                        questionResult.onBoundedQuestionReceived(question);
                    }
                });
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public List<JSONObject> promptAutonomousQuestions() throws Exception {
        // An empty list comes back when there are no autonomous questions.
        List<JSONObject> questionsJsonObjectList = new ArrayList<>();
        try {
            for (int i = 0; i < allSortedAutonomousQuestions.size(); i++) {
                Question question = allSortedAutonomousQuestions.get(i);
                // Each autonomous question is looked up by id in the same questions text as the
                // others, keeping its sorted order.
                JSONObject questionJsonObject = new JSONObject(JsonManagement.getJsonObjectFromJsonArray(allNonAutonomousQuestionsJsonString, _context.getString(R.string.QuestionArrayName), _context.getString(R.string.QId), question.id));
                questionsJsonObjectList.add(questionJsonObject);
            }
        } catch (Exception ex) {
            throw ex;
        }
        return questionsJsonObjectList;
    }

    public void prepareQuestionsList() throws Exception {
        try {
            // Throws when the disease list is empty; a disease with no symptoms adds no question.
            Disease disease = allSortedDiseases.get(0);
            // i indexes the current disease's symptoms and j indexes the disease.
            List<Symptom> allSymptomsList = _patientCondition.getSymptomList(disease.Identifier);
            // walk the symptoms of every disease in order; the loop ends once the last disease is done
            for (int i = 0, j = 0; ; ) {
                // The guard skips a disease with no symptoms, where i is 0 but the list is empty.
                if (i < allSymptomsList.size()) {
                    Symptom symptom = allSymptomsList.get(i);
                    // Each symptom names its question by Qid, which is resolved to the full
                    // question object in the questions text.
                    JSONObject questionJsonObject = new JSONObject(JsonManagement.getJsonObjectFromJsonArray(allNonAutonomousQuestionsJsonString, _context.getString(R.string.QuestionArrayName), _context.getString(R.string.QId), symptom.Qid));
                    Question question = new Question();
                    // The id and type are read back from the question JSON itself, using the
                    // resource strings as key names.
                    question.id = questionJsonObject.getString(_context.getString(R.string.QId));
                    question.type = questionJsonObject.getString(_context.getString(R.string.QType));
                    // Only the first occurrence is kept, so a question shared by several diseases
                    // stays at its earliest disease's position.
                    if (!isQuestionExistInSortedList(allSortedQuestions, question.id))
                        allSortedQuestions.add(question);
                }
                i++;
                // After the last symptom, moves to the next disease. With diseases of 2, 0 and 1
                // symptoms, it visits (j=0,i=0) and (0,1), passes j=1 without work, visits (2,0),
                // then breaks when j reaches 3.
                if (i >= allSymptomsList.size()) {
                    i = 0;
                    j = j + 1;
                    if (j >= allSortedDiseases.size())
                        break;
                    disease = allSortedDiseases.get(j);
                    allSymptomsList = _patientCondition.getSymptomList(disease.Identifier);
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    public void classifyQuestionTypes() {
        for (Question question : allSortedQuestions) {
            // Boolean and reading-based questions go to the non-autonomous list and autonomous
            // ones to the other; any other type lands in neither list, and sorted order is kept in
            // both.
            if (question.type.equals(_context.getString(R.string.QBoolean)) || question.type.equals(_context.getString(R.string.QReadingBased)))
                allSortedNonAutonomousQuestions.add(question);
            else if (question.type.equals(_context.getString(R.string.QAutonomous)))
                allSortedAutonomousQuestions.add(question);
        }
    }

    /**
     * Linear scan by id that stops at the first match; an empty list gives false.
     */
    public boolean isQuestionExistInSortedList(List<Question> allSortedQuestions, String qId) {
        boolean isExist = false;
        for (Question question : allSortedQuestions) {
            if (question.id.equals(qId)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }
}
