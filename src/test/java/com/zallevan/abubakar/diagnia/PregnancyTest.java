/*
 * Drives the pregnancy screens end to end through the AppTest helpers: each test signs in a new
 * account, opens the manage screen, adds a pregnancy through the add form and its dialogs, and
 * reads the details back. The helpers chain, each returning the activity the next step works on:
 * manage waits for one of the screen's two layouts, fillAndSave leaves the confirmed form, and
 * addPregnancy follows it back to the details. Other tests cover editing, ending, history, the
 * form's checks, overlap, and screens handed unreadable responses through doPostResponseTasks. An
 * overdue pregnancy comes from addThroughTheApi rather than the form.
 */
package com.zallevan.abubakar.diagnia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;

import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.PregnancyManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.zallevan.abubakar.diagnia.Pregnancy.AddPregnancyActivity;
import com.zallevan.abubakar.diagnia.Pregnancy.EditPregnancyActivity;
import com.zallevan.abubakar.diagnia.Pregnancy.ManagePregnancyActivity;
import com.zallevan.abubakar.diagnia.Pregnancy.PregnancyHistoryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class PregnancyTest extends AppTest {

    /**
     * Neither layout is visible until the current pregnancy has loaded, so the wait ends on
     * whichever of the two appears first.
     */
    static ManagePregnancyActivity manage() throws Exception {
        ManagePregnancyActivity manage = start(ManagePregnancyActivity.class, null);
        waitUntil("the current pregnancy", () -> visible(manage, R.id.no_pregnancy_found_layout) || visible(manage, R.id.pregnancy_details_layout));
        return manage;
    }

    /**
     * Counts back whole days from now and keeps the current time of day; 0 gives today.
     */
    static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return c;
    }

    /** Fills the add form and saves it; returns the form, whatever the outcome. */
    static AddPregnancyActivity fillAndSave(ManagePregnancyActivity manage, String gravida, String parity, int lmpDaysAgo) throws Exception {
        click(manage, R.id.add_pregnancy_btn);
        AddPregnancyActivity add = next(manage, AddPregnancyActivity.class);
        // Runs the form's pending work before the fields are typed.
        settle();
        type(add, R.id.gravidaEt, gravida);
        type(add, R.id.parityEt, parity);
        Calendar lmp = daysAgo(lmpDaysAgo);
        ((DatePicker) add.findViewById(R.id.lmpDatePicker)).updateDate(lmp.get(Calendar.YEAR), lmp.get(Calendar.MONTH), lmp.get(Calendar.DAY_OF_MONTH));
        click(add, R.id.savePregnancyBtn);
        // The positive button on the confirmation dialog is what actually submits the form.
        press(dialog(string(R.string.pregnancy_add_confirm_title)), AlertDialog.BUTTON_POSITIVE);
        return add;
    }

    /**
     * The neutral button closes the success notice, which leads to a new manage screen; that
     * screen is awaited until its details layout shows.
     */
    static ManagePregnancyActivity addPregnancy(String gravida, String parity, int lmpDaysAgo) throws Exception {
        AddPregnancyActivity add = fillAndSave(manage(), gravida, parity, lmpDaysAgo);
        press(dialog("Pregnancy added"), AlertDialog.BUTTON_NEUTRAL);
        ManagePregnancyActivity manage = next(add, ManagePregnancyActivity.class);
        waitUntil("the details", () -> visible(manage, R.id.pregnancy_details_layout));
        return manage;
    }

    /**
     * Ending takes three dialogs in this order: the positive button accepts the end-mode and
     * confirmation dialogs, and the neutral button closes the closing notice.
     */
    static void end(ManagePregnancyActivity manage) throws Exception {
        click(manage, R.id.endPregnancyBtn);
        press(dialog(string(R.string.pregnancy_end_mode_title)), AlertDialog.BUTTON_POSITIVE);
        press(dialog(string(R.string.pregnancy_end_title)), AlertDialog.BUTTON_POSITIVE);
        press(dialog("Pregnancy ended"), AlertDialog.BUTTON_NEUTRAL);
    }

    @Test
    public void managesTheCurrentPregnancyUntilItEnds() throws Exception {
        signIn(registerAccount("Pregnant#1", "1992-02-02"), "Pregnant#1");
        ManagePregnancyActivity none = manage();
        assertTrue(visible(none, R.id.add_pregnancy_btn));
        assertFalse(visible(none, R.id.pregnancy_details_layout));

        // An LMP 200 days back gives 28 weeks 4 days (28 × 7 = 196, plus 4), and the due date is
        // the LMP plus 280 days.
        ManagePregnancyActivity manage = addPregnancy("3", "1", 200);
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(daysAgo(200).getTime()), text(manage, R.id.lmpDateTvValue));
        Calendar edd = daysAgo(200);
        edd.add(Calendar.DAY_OF_YEAR, 280);
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(edd.getTime()), text(manage, R.id.eddDateTvValue));
        assertEquals("28 wks 4 days", text(manage, R.id.gestationalWeekTvValue));
        assertEquals("G3", text(manage, R.id.gravidaTvValue));
        // In every pregnancy check here, the number after the plus is gravida minus parity: 3 − 1
        // = 2 here, and 4 − 2 = 2 and 2 − 1 = 1 below.
        assertEquals("P1 + 2", text(manage, R.id.parityTvValue));

        click(manage, R.id.editPregnancyBtn);
        // The edit intent is only read, not launched, so the test can check that gravida travels
        // as a string extra.
        Intent edit = shadowOf(manage).getNextStartedActivity();
        assertEquals(EditPregnancyActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("3", edit.getStringExtra("gravida"));

        end(manage);
        // A new manage screen after the end must show the empty layout again.
        assertTrue(visible(manage(), R.id.no_pregnancy_found_layout));
    }

    @Test
    public void addsAndEditsAPregnancyOnTheServer() throws Exception {
        signIn(registerAccount("Pregnant#2", "1993-03-03"), "Pregnant#2");
        ManagePregnancyActivity manage = addPregnancy("2", "0", 120);
        click(manage, R.id.editPregnancyBtn);
        EditPregnancyActivity edit = next(manage, EditPregnancyActivity.class);
        assertEquals("2", text(edit, R.id.gravidaEt));
        // The edit form already holds the saved gravida; it is settled before those values are
        // overwritten.
        settle();
        type(edit, R.id.gravidaEt, "4");
        type(edit, R.id.parityEt, "2");
        click(edit, R.id.savePregnancyBtn);
        press(dialog("Pregnancy updated"), AlertDialog.BUTTON_NEUTRAL);
        ManagePregnancyActivity updated = next(edit, ManagePregnancyActivity.class);
        waitUntil("the details", () -> visible(updated, R.id.pregnancy_details_layout));
        assertEquals("G4", text(updated, R.id.gravidaTvValue));
        assertEquals("P2 + 2", text(updated, R.id.parityTvValue));
        // Changing gravida and parity must leave the LMP date as it was.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(daysAgo(120).getTime()), text(updated, R.id.lmpDateTvValue));
    }

    @Test
    public void theHistoryListsEndedPregnanciesOrSaysThereAreNone() throws Exception {
        signIn(registerAccount("Pregnant#3", "1994-04-04"), "Pregnant#3");
        PregnancyHistoryActivity empty = start(PregnancyHistoryActivity.class, null);
        waitUntil("the heading", () -> visible(empty, R.id.headingPregnancyHistoryTv));
        // With no ended pregnancy, the heading carries the not-found text and the table header
        // layout stays hidden.
        assertEquals(string(R.string.not_found_ended_pregnancies), text(empty, R.id.headingPregnancyHistoryTv));
        assertFalse(visible(empty, R.id.headingLayout));

        end(addPregnancy("2", "1", 250));
        PregnancyHistoryActivity history = start(PregnancyHistoryActivity.class, null);
        waitUntil("the table", () -> visible(history, R.id.headingLayout));
        ListView list = history.findViewById(R.id.pregnancyListView);
        // One ended pregnancy gives exactly one row, numbered from 1. Its duration starts with the
        // LMP date followed by "\nto\n" and the end date.
        assertEquals(1, list.getAdapter().getCount());
        @SuppressWarnings("unchecked")
        HashMap<String, String> row = (HashMap<String, String>) list.getAdapter().getItem(0);
        assertEquals("1", row.get("NoColumn"));
        assertEquals("1 + 1", row.get("ParityColumn"));
        assertEquals("2", row.get("GravidaColumn"));
        assertTrue(row.get("DurationColumn").startsWith(new SimpleDateFormat("dd MMM yyyy").format(daysAgo(250).getTime()) + "\nto\n"));
    }

    @Test
    public void parityMustNotExceedGravidaAndANewPregnancyMustNotOverlapTheLast() throws Exception {
        signIn(registerAccount("Pregnant#4", "1995-05-05"), "Pregnant#4");
        // Parity 2 above gravida 1 puts the required-field error on parity, and no activity
        // starts.
        AddPregnancyActivity add = fillAndSave(manage(), "1", "2", 100);
        assertEquals(string(R.string.error_field_required), ((android.widget.EditText) add.findViewById(R.id.parityEt)).getError().toString());
        assertNull(shadowOf(add).getNextStartedActivity());

        end(addPregnancy("1", "0", 150));
        // The ended pregnancy ran from 150 days ago until now, so an LMP 100 days back falls
        // inside it. The overlap dialog appears and the manage screen stays empty.
        fillAndSave(manage(), "2", "1", 100);
        assertEquals(string(R.string.pregnancy_overlapping_message), message(dialog(string(R.string.pregnancy_overlapping_title))));
        assertTrue(visible(manage(), R.id.no_pregnancy_found_layout));

        ManagePregnancyActivity none = manage();
        click(none, R.id.add_pregnancy_btn);
        AddPregnancyActivity unreadable = next(none, AddPregnancyActivity.class);
        settle();
        // Hands the form a 200 response for the last ended pregnancy with an empty data string.
        // Saving after that must show the unhandled-exception dialog and start nothing.
        unreadable.doPostResponseTasks("200", "Last ended pregnancy", "", "", "getLastEndedPregnancy");
        type(unreadable, R.id.gravidaEt, "2");
        type(unreadable, R.id.parityEt, "1");
        click(unreadable, R.id.savePregnancyBtn);
        press(dialog(string(R.string.pregnancy_add_confirm_title)), AlertDialog.BUTTON_POSITIVE);
        assertTrue(shownTitles().contains(string(R.string.unhandled_exception_title)));
        assertNull(shadowOf(unreadable).getNextStartedActivity());
    }

    /**
     * Collects the titles of every dialog ShadowDialog has recorded as shown.
     */
    static List<String> shownTitles() {
        List<String> titles = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) titles.add(title(d));
        return titles;
    }

    @Test
    public void anEarlyPregnancyCannotBeEndedAndOnePastItsDueDateCannotBeEdited() throws Exception {
        signIn(registerAccount("Pregnant#5", "1996-06-06"), "Pregnant#5");
        // An LMP 300 days back is past the 280-day due date. Pressing edit must show the
        // un-editable dialog and start no activity.
        addThroughTheApi(300);
        ManagePregnancyActivity overdue = manage();
        click(overdue, R.id.editPregnancyBtn);
        assertEquals(string(R.string.un_editable_pregnancy_message), message(dialog(string(R.string.un_editable_pregnancy_title))));
        assertNull(shadowOf(overdue).getNextStartedActivity());
        end(overdue);

        ManagePregnancyActivity unreadable = manage();
        while (shadowOf(unreadable).getNextStartedActivity() != null) ;
        unreadable.doPostResponseTasks("200", "Current pregnancy", "", "{\"Id\":\"1\",\"Edd\":\"31/12/2099\"}", "getPregnancyDetails");
        // Earlier error dialogs, possibly from feeding these details, are counted first; the click
        // must add exactly one more.
        int reported = Collections.frequency(shownTitles(), string(R.string.unhandled_exception_title));
        click(unreadable, R.id.editPregnancyBtn);
        assertEquals(reported + 1, Collections.frequency(shownTitles(), string(R.string.unhandled_exception_title)));
        assertNull(shadowOf(unreadable).getNextStartedActivity());

        // The last check needs another account, signed in after freshProcess.
        freshProcess();
        signIn(registerAccount("Pregnant#6", "1997-07-07"), "Pregnant#6");
        ManagePregnancyActivity early = addPregnancy("1", "0", 30);
        // With an LMP only 30 days back, the end button stays hidden.
        assertFalse(visible(early, R.id.endPregnancyBtn));
    }

    /** A pregnancy whose LMP is older than the form allows, sent through the app's own manager. */
    static void addThroughTheApi(int lmpDaysAgo) throws Exception {
        // LmpDate is sent as a UTC timestamp with milliseconds.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject pregnancy = new JSONObject().put("Id", UUID.randomUUID()).put("LmpDate", utc.format(daysAgo(lmpDaysAgo).getTime()))
                .put("Gravida", "1").put("Parity", "0").put("Abortus", 1).put("IsEnded", false)
                .put("PatientId", JsonManagement.getAttrFromJson(UserManagement.getUserObject(app()), "Id"));
        // A one-element array lets the callback lambda record the response code, which the wait
        // below polls for 200.
        String[] status = new String[1];
        // Sends the pregnancy through the app's own manager, using a manage screen as context and
        // the signed-in user's access token.
        PregnancyManagement.addPregnancy(start(ManagePregnancyActivity.class, null), "https://api.example/app", pregnancy,
                TokenManagement.getAccessToken(app()), "", (code, title, message, data) -> status[0] = code);
        waitUntil("the pregnancy saved", () -> "200".equals(status[0]));
    }
}
