/*
 * Tests the question engine on tuberculosis network, question and comparison files read from
 * stubs/server/data/files and stored with NetworkManagement.saveFile. PatientConditionFactory then
 * loads them under the "tuberculosis" name. OneByOne must be initialised with initDss before its
 * sorted questions or navigation calls are used. The patient condition itself is queried for
 * symptoms, diseases and array overlap.
 */
package com.zallevan.abubakar.diagnia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.NetworkManagement;
import com.zallevan.abubakar.QuestionEngine.DSS.DiagnoseAlgorithms.Abstractions.IQuestionResult;
import com.zallevan.abubakar.QuestionEngine.DSS.DiagnoseAlgorithms.OneByOne;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.Disease;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.Question;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.Symptom;
import com.zallevan.abubakar.QuestionEngine.DSS.PatientConditions.Abstractions.BasePatientCondition;
import com.zallevan.abubakar.QuestionEngine.DSS.PatientConditions.Factories.PatientConditionFactory;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The tuberculosis files that the server serves, saved as the hub saves them. */
public class QuestionEngineTest extends AppTest {
    /**
     * Rebuilt in saveTheFiles before each test from the freshly saved files.
     */
    BasePatientCondition tuberculosis;

    @Before
    public void saveTheFiles() throws Exception {
        for (String name : new String[]{"tuberculosis_network_1.xdsl", "tuberculosis_questions_1.json", "tuberculosis_comparisons_1.json"})
            NetworkManagement.saveFile(app(), name, new String(Files.readAllBytes(new File("stubs/server/data/files", name).toPath()), "UTF-8"));
        tuberculosis = PatientConditionFactory.getPatientConditionInstance("tuberculosis", app());
    }

    @Test
    public void questionsFollowTheDiseasesByLikelihoodAndTheEndsAreBounded() throws Exception {
        OneByOne algo = new OneByOne(tuberculosis, app());
        algo.initDss();
        List<String> order = new ArrayList<>();
        for (Question q : algo.allSortedQuestions) order.add(q.id);
        assertEquals(List.of("4", "5", "2", "3", "1"), order);

        List<String> seen = new ArrayList<>();
        IQuestionResult record = new IQuestionResult() {
            public void onQuestionReceived(String q) {
                // Keeps only the digits of each question's QId field, so the sequence compares as
                // plain ids; the bounded callback marks a question at either end of the run.
                seen.add(q.replaceAll(".*\"QId\":\"(\\d+)\".*", "$1"));
            }

            public void onBoundedQuestionReceived(String q) {
                seen.add("bounded " + q.replaceAll(".*\"QId\":\"(\\d+)\".*", "$1"));
            }
        };
        algo.promptNonAutonomousQuestion(record);
        for (int i = 0; i < 4; i++) algo.toNextNonAutonomousQuestion(record);
        for (int i = 0; i < 4; i++) algo.toPreviousNonAutonomousQuestion(record);
        // Trace: the prompt gives question 4, the first, as bounded. Three nexts give 2, 3 and the
        // last question, 1, as bounded, and the fourth next adds nothing. Going back gives 3, 2
        // and then 4 as bounded, and the fourth back adds nothing. Question 5 is sorted but never
        // delivered by these calls.
        assertEquals(List.of("bounded 4", "2", "3", "bounded 1", "3", "2", "bounded 4"), seen);
    }

    @Test
    public void aDiseaseWithoutSymptomsAddsNoQuestion() throws Exception {
        String network = new String(Files.readAllBytes(new File("stubs/server/data/files/tuberculosis_network_1.xdsl").toPath()), "UTF-8");
        // Inserts a disease node that has no child nodes at the start of the network and saves it
        // under the silent prefix, together with copies of the question and comparison files. The
        // question order must then match the plain network's.
        NetworkManagement.saveFile(app(), "silent_network_1.xdsl", network.replace("<nodes>", "<nodes>\n  <cpt id=\"Silent_Disease\">"
                + "<state id=\"Present\" /><state id=\"Absent\" /><probabilities>0.5 0.5</probabilities>"
                + "<property id=\"node_type\">Disease</property><property id=\"node_id\">3</property></cpt>"));
        for (String name : new String[]{"questions", "comparisons"})
            NetworkManagement.saveFile(app(), "silent_" + name + "_1.json", new String(Files.readAllBytes(
                    new File("stubs/server/data/files", "tuberculosis_" + name + "_1.json").toPath()), "UTF-8"));
        OneByOne algo = new OneByOne(PatientConditionFactory.getPatientConditionInstance("silent", app()), app());
        algo.initDss();
        List<String> order = new ArrayList<>();
        for (Question q : algo.allSortedQuestions) order.add(q.id);
        assertEquals(List.of("4", "5", "2", "3", "1"), order);
    }

    @Test
    public void symptomsAreFoundThroughIntermediateNodesOnce() {
        List<String> symptoms = new ArrayList<>();
        // Symptoms reached through intermediate nodes appear once each, paired with the Qid that
        // asks about them.
        for (Symptom s : tuberculosis.getSymptomList("Pulmonary_Tuberculosis")) symptoms.add(s.Identifier + ":" + s.Qid);
        assertEquals(List.of("Night_Sweats:2", "Weight_Loss:2", "Fever:3", "Positive_Skin_Test:4",
                "Persistent_Cough:1", "Coughing_Blood:1"), symptoms);
        // removeOverlapping drops every entry of the second array that appears in the first,
        // duplicates included, and keeps the rest in order: {B} against {B, C, B} leaves {C}.
        assertArrayEquals(new String[]{"C"}, tuberculosis.removeOverlapping(new String[]{"B"}, new String[]{"B", "C", "B"}));
        assertArrayEquals(new String[]{"C", "D"}, tuberculosis.removeOverlapping(new String[]{"A", "B"}, new String[]{"C", "A", "D", "B"}));
    }

    @Test
    public void diseasesCarryTheirPriorsBeforeAnyEvidence() {
        List<Disease> diseases = tuberculosis.getDiseaseList();
        // Priors are read before any evidence is set.
        assertEquals(2, diseases.size());
        assertEquals("Pulmonary_Tuberculosis", diseases.get(0).Identifier);
        assertEquals("1", diseases.get(0).Id);
        assertEquals(0.04f, diseases.get(0).Present, 1e-6);
        assertEquals(0.9f, diseases.get(1).Absent, 1e-6);
    }
}
