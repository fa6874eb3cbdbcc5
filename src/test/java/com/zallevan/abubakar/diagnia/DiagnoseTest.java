/*
 * Drives the cardiovascular diagnosis questionnaire from the hub button, through three questions,
 * to the result details screen, and checks what reaches the network. Helpers find answer widgets
 * by walking the generated form. panel picks the question panel that holds a text view with a
 * given identifier, find descends nested groups, and input reaches the edit text inside a
 * reading's grid. Several tests read BaseDiagnoseActivity's private evidence list and threshold
 * comparison by reflection to check the logic behind the screens.
 */
package com.zallevan.abubakar.diagnia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallevan.abubakar.QuestionEngine.Activities.Abstractions.BaseDiagnoseActivity;
import com.zallevan.abubakar.QuestionEngine.Activities.DiagnoseActivity;
import com.zallevan.abubakar.QuestionEngine.Activities.ResultDetailsActivity;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.NetworkInputContainer.NetworkInputContainer;
import com.zallevan.abubakar.diagnia.Cardiovascular.CardiovascularHubActivity;
import com.zallevan.abubakar.diagnia.Main.UserHubActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiagnoseTest extends AppTest {

    /** Opens the cardiovascular diagnosis from its hub, as a signed-in person does. */
    static CardiovascularHubActivity cardiovascular(UserHubActivity hub) throws Exception {
        click(hub, R.id.cardiovascularBtn);
        return next(hub, CardiovascularHubActivity.class);
    }

    static DiagnoseActivity openDiagnosis(UserHubActivity hub) throws Exception {
        CardiovascularHubActivity cardio = cardiovascular(hub);
        click(cardio, R.id.diagnoseBtn);
        DiagnoseActivity diagnose = next(cardio, DiagnoseActivity.class);
        // Questions arrive asynchronously, so the diagnosis counts as open only once question 1 is
        // on screen.
        waitUntil("the first question", () -> text(diagnose, R.id.questionIdTv).equals("1"));
        return diagnose;
    }

    /** Scrolls a long form to its end, as a person does before the button moves on, and presses it. */
    static void press(DiagnoseActivity d, int button) {
        ScrollView scroll = d.findViewById(R.id.questionScroll);
        // The scroll target is the form height minus the viewport height, floored at zero. A 1200
        // px form in a 500 px view scrolls to 700, while a form shorter than the view stays at 0.
        scroll.scrollTo(0, Math.max(0, d.findViewById(R.id.formLayout).getHeight() - scroll.getHeight()));
        click(d, button);
        // Idling applies the question change posted by the click before the caller reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ViewGroup panel(DiagnoseActivity d, int idOfIdentifier, String identifier) {
        ViewGroup form = d.findViewById(R.id.formLayout);
        // The search starts at child 1, so the form's first child is never taken as a panel.
        for (int i = 1; i < form.getChildCount(); i++) {
            ViewGroup panel = (ViewGroup) form.getChildAt(i);
            if (find(panel, idOfIdentifier, identifier) != null) return panel;
        }
        throw new AssertionError("no panel for " + identifier);
    }

    static View find(ViewGroup group, int id, String identifier) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // A direct match returns the enclosing group rather than the text view, and a deeper
            // match returns the child of this group that contains it. Any view carrying the id is
            // assumed to be a TextView.
            if (v.getId() == id && ((TextView) v).getText().toString().equals(identifier)) return group;
            if (v instanceof ViewGroup && find((ViewGroup) v, id, identifier) != null) return v;
        }
        return null;
    }

    /** Answers a boolean node: 0 yes, 1 no, 2 not available. */
    static void answer(DiagnoseActivity d, String node, int choice) {
        ((RadioGroup) panel(d, R.id.node_Identifier_tv_id, node).findViewById(R.id.node_radio_group)).check(choice);
    }

    static EditText input(DiagnoseActivity d, String readingIdentifier, String inputIdentifier) {
        // The reading's panel is found by its identifier. Then find returns the container of the
        // input identifier, which is cast as the grid that also holds the value field.
        GridLayout grid = (GridLayout) find(panel(d, R.id.reading_identifier_tv_id, readingIdentifier), R.id.input_identifier_tv_id, inputIdentifier);
        return grid.findViewById(R.id.input_value_et_id);
    }

    /** Answers every question with chest pain as given, finishes and reads the percentages shown. */
    static Map<String, Float> diagnoseWithChestPain(UserHubActivity hub, int chestPain) throws Exception {
        // Each call opens a new diagnosis from the same hub, so two calls in a row produce
        // independent results.
        DiagnoseActivity d = openDiagnosis(hub);
        answer(d, "Chest_Pain", chestPain);
        press(d, R.id.nextQBtn);
        // Question 2 is passed unanswered. The third question holds the blood pressure reading,
        // and its button reads Finish.
        assertEquals("2", text(d, R.id.questionIdTv));
        press(d, R.id.nextQBtn);
        assertEquals("3", text(d, R.id.questionIdTv));
        assertEquals(string(R.string.finishBtn), text(d, R.id.nextQBtn));
        input(d, "bp", "systolic").setText("120");
        input(d, "bp", "diastolic").setText("80");
        press(d, R.id.nextQBtn);
        ResultDetailsActivity details = next(d, ResultDetailsActivity.class);
        ListView list = details.findViewById(R.id.diseaseResultDetailListView);
        // The adapter appears once the results load. Each row is a map whose percentage has its
        // percent sign stripped before parsing, so "37.5%" becomes 37.5f.
        waitUntil("the result details", () -> list.getAdapter() != null);
        Map<String, Float> percentages = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> row = (HashMap<String, String>) list.getAdapter().getItem(i);
            // Rows with the same title overwrite each other in the map.
            percentages.put(row.get("DiseaseTitleColumn"), Float.parseFloat(row.get("DiseasePercentageColumn").replace("%", "")));
        }
        return percentages;
    }

    @Test
    public void aDiagnosisIsComputedSavedAndShownAndFollowsTheAnswers() throws Exception {
        UserHubActivity hub = signIn(SEED_EMAIL, SEED_PASSWORD);
        // Chest pain answered yes or no must move Coronary Artery Disease across the 10 percent
        // mark, which shows the result follows the answers. Exactly two diseases must be listed.
        Map<String, Float> yes = diagnoseWithChestPain(hub, 0);
        Map<String, Float> no = diagnoseWithChestPain(hub, 1);
        assertEquals(2, yes.size());
        assertTrue(yes.toString(), yes.get("Coronary Artery Disease") > 10f);
        assertTrue(no.toString(), no.get("Coronary Artery Disease") < 10f);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // The field is looked up on BaseDiagnoseActivity itself, because getDeclaredField on the
        // subclass would not see it.
        Field f = BaseDiagnoseActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    @Test
    public void onlyAnswersThatCarryEvidenceReachTheNetwork() throws Exception {
        DiagnoseActivity d = openDiagnosis(signIn(SEED_EMAIL, SEED_PASSWORD));
        // Question 1 is skipped unanswered, Headache is answered yes on question 2, and only the
        // systolic input is set on question 3.
        press(d, R.id.nextQBtn);
        answer(d, "Headache", 0);
        press(d, R.id.nextQBtn);
        input(d, "bp", "systolic").setText("150");
        press(d, R.id.nextQBtn);
        next(d, ResultDetailsActivity.class);
        Map<String, String> expected = new HashMap<>();
        expected.put("Headache", "Present");
        expected.put("Older_Age", "Absent");
        // The map must equal exactly these two entries. Neither the unanswered question nor the
        // systolic-only reading may add an entry.
        assertEquals(expected, evidence(d));
    }

    static Map<String, String> evidence(DiagnoseActivity d) throws Exception {
        Map<String, String> evidence = new HashMap<>();
        // Builds a map from node identifier to evidence using the activity's private input list. A
        // node listed twice keeps its last evidence.
        for (NetworkInputContainer n :
                DiagnoseTest.<List<NetworkInputContainer>>field(d, "objNetworkInputContainer"))
            evidence.put(n.nodeIdentifier, n.evidence);
        return evidence;
    }

    @Test
    public void everyInputOfAReadingCountsAndFinishingAgainUsesTheNewAnswers() throws Exception {
        DiagnoseActivity d = openDiagnosis(signIn(SEED_EMAIL, SEED_PASSWORD));
        press(d, R.id.nextQBtn);
        press(d, R.id.nextQBtn);
        input(d, "bp", "systolic").setText("120");
        // Systolic 120 with diastolic 95 gives High_Blood_Pressure Present. After the diastolic is
        // lowered to 80 on the same screen and the user finishes again, it gives Absent, so the
        // second finish must read the current inputs.
        input(d, "bp", "diastolic").setText("95");
        press(d, R.id.nextQBtn);
        next(d, ResultDetailsActivity.class);
        assertEquals("Present", evidence(d).get("High_Blood_Pressure"));

        input(d, "bp", "diastolic").setText("80");
        press(d, R.id.nextQBtn);
        next(d, ResultDetailsActivity.class);
        assertEquals("Absent", evidence(d).get("High_Blood_Pressure"));
    }

    @Test
    public void answersComeBackWhenNavigatingAndTheScreenGuardsItsButtons() throws Exception {
        DiagnoseActivity d = openDiagnosis(signIn(SEED_EMAIL, SEED_PASSWORD));
        // On question 1 the previous button is INVISIBLE rather than GONE, and the counter shows
        // the position and the total.
        assertEquals("Question 1 of 3:", text(d, R.id.questionCountTv));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.previousQBtn).getVisibility());
        answer(d, "Chest_Pain", 0);
        press(d, R.id.nextQBtn);
        press(d, R.id.nextQBtn);
        // Systolic is typed, then the user goes back. When the question is shown again, the value
        // reappears reformatted as a float, "131.0".
        input(d, "bp", "systolic").setText("131");
        press(d, R.id.previousQBtn);
        // Leaving the last question restores the Next label in place of Finish.
        assertEquals(string(R.string.nextBtn), text(d, R.id.nextQBtn));
        press(d, R.id.previousQBtn);
        // Returning to question 1 must show the chest pain answer as still checked.
        assertEquals(0, ((RadioGroup) panel(d, R.id.node_Identifier_tv_id, "Chest_Pain").findViewById(R.id.node_radio_group)).getCheckedRadioButtonId());
        press(d, R.id.nextQBtn);
        press(d, R.id.nextQBtn);
        assertEquals("131.0", input(d, "bp", "systolic").getText().toString());

        // Searches the reading's grid for the first FrameLayout whose first child has a click
        // listener. Clicking it must bring up the no-sensor dialog.
        GridLayout grid = (GridLayout) input(d, "bp", "systolic").getParent();
        for (int i = 0; i < grid.getChildCount(); i++)
            if (grid.getChildAt(i) instanceof FrameLayout && ((FrameLayout) grid.getChildAt(i)).getChildAt(0).hasOnClickListeners()) {
                ((FrameLayout) grid.getChildAt(i)).getChildAt(0).performClick();
                break;
            }
        assertEquals(string(R.string.no_sensor_dialog_message), message(dialog(string(R.string.no_sensor_dialog_title))));

        // Back asks before discarding. The negative button keeps the activity open, and the
        // positive one finishes it.
        d.onBackPressed();
        AlertDialog discard = dialog(string(R.string.diagnosis_discard_title));
        press(discard, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(d.isFinishing());
        d.onBackPressed();
        press(dialog(string(R.string.diagnosis_discard_title)), AlertDialog.BUTTON_POSITIVE);
        assertTrue(d.isFinishing());
    }

    @Test
    public void finishingWithoutAnyAnswerAsksForMoreInput() throws Exception {
        // The account is registered without a date of birth, and all three questions are passed
        // unanswered. Finishing must therefore show the minimum-inputs dialog and start no
        // activity.
        String email = registerAccount("NoBirth#123", "");
        DiagnoseActivity d = openDiagnosis(signIn(email, "NoBirth#123"));
        press(d, R.id.nextQBtn);
        press(d, R.id.nextQBtn);
        press(d, R.id.nextQBtn);
        assertEquals(string(R.string.minimum_inputs_message), message(dialog(string(R.string.minimum_inputs_title))));
        assertEquals(null, shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void readingsAreComparedWithEachKindOfThreshold() throws Exception {
        DiagnoseActivity d = openDiagnosis(signIn(SEED_EMAIL, SEED_PASSWORD));
        // Reflection reaches the private comparison. It takes the operator name, the reading, a
        // single threshold, then the lower and upper range bounds.
        Method compare = BaseDiagnoseActivity.class
                .getDeclaredMethod("compareInputValues", String.class, float.class, String.class, String.class, String.class);
        compare.setAccessible(true);
        // Each row is operator, value, threshold, lower, upper and expected result, with pairs set
        // just on either side of a boundary. For example, LessThan with 5 passes 4.9 and fails 5,
        // and RangeInclusiveAExclusiveB over 10 to 20 accepts 10 but rejects 20.
        Object[][] cases = {
                {"LessThan", 4.9f, "5", "", "", true}, {"LessThan", 5f, "5", "", "", false},
                {"LessThanEqualTo", 5f, "5", "", "", true}, {"LessThanEqualTo", 5.1f, "5", "", "", false},
                {"EqualTo", 5f, "5", "", "", true}, {"EqualTo", 5.1f, "5", "", "", false},
                {"GreaterThanEqualTo", 5f, "5", "", "", true}, {"GreaterThanEqualTo", 4.9f, "5", "", "", false},
                {"GreaterThan", 5.1f, "5", "", "", true}, {"GreaterThan", 5f, "5", "", "", false},
                {"RangeInclusive", 10f, "", "10", "20", true}, {"RangeInclusive", 20f, "", "10", "20", true},
                {"RangeInclusive", 20.1f, "", "10", "20", false},
                {"RangeExclusive", 10f, "", "10", "20", false}, {"RangeExclusive", 15f, "", "10", "20", true},
                {"RangeInclusiveAExclusiveB", 10f, "", "10", "20", true}, {"RangeInclusiveAExclusiveB", 20f, "", "10", "20", false},
                {"RangeExclusiveAInclusiveB", 10f, "", "10", "20", false}, {"RangeExclusiveAInclusiveB", 20f, "", "10", "20", true},
        };
        // The row itself is the failure message. invoke boxes the boolean result, so it compares
        // equal to the expected Boolean.
        for (Object[] c : cases)
            assertEquals(Arrays.toString(c), c[5], compare.invoke(d, c[0], c[1], c[2], c[3], c[4]));
    }
}
