/*
 * Tests the cardiovascular results screens. openResults reaches the results list through the
 * condition hub, and a diagnosis made with DiagnoseTest beforehand gives it a row. Tapping a row
 * opens the details screen with the session id and date. The details screen shows a bar chart
 * first, and its switch swaps that for a list. The last test drives the list adapters directly,
 * with empty lists and recycled rows.
 */
package com.zallevan.abubakar.diagnia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.zallevan.abubakar.BindingModels.PregnancyList.PregnancyLVA;
import com.zallevan.abubakar.QuestionEngine.Activities.ResultDetailsActivity;
import com.zallevan.abubakar.QuestionEngine.Activities.ViewResultsActivity;
import com.zallevan.abubakar.QuestionEngine.BindingModels.ResultDetailList.ResultDetailLVA;
import com.zallevan.abubakar.QuestionEngine.BindingModels.ResultList.ResultListLVA;
import com.zallevan.abubakar.diagnia.Cardiovascular.CardiovascularHubActivity;
import com.zallevan.abubakar.diagnia.Main.LoginActivity;
import com.zallevan.abubakar.diagnia.Main.UserHubActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ResultsTest extends AppTest {

    static ViewResultsActivity openResults(UserHubActivity hub) throws Exception {
        CardiovascularHubActivity cardio = DiagnoseTest.cardiovascular(hub);
        click(cardio, R.id.resultsBtn);
        ViewResultsActivity results = next(cardio, ViewResultsActivity.class);
        ListView list = results.findViewById(R.id.dssResultListView);
        // The wait ends on either outcome: an adapter when results exist, or a hidden heading
        // layout when there are none. Checking only one would never succeed for the other case.
        waitUntil("the results", () -> list.getAdapter() != null || !visible(results, R.id.dssResultHeadingLayout));
        return results;
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, String> row(ListView list, int position) {
        return (HashMap<String, String>) list.getAdapter().getItem(position);
    }

    @Test
    public void listsPastResultsOfOneConditionAndOpensATappedOne() throws Exception {
        UserHubActivity hub = signIn(registerAccount("Results#1", "1980-08-08"), "Results#1");
        ViewResultsActivity none = openResults(hub);
        assertEquals(string(R.string.not_found_previous_results), text(none, R.id.headingDiagnosisTv));
        assertEquals("Cardiovascular Results", none.getSupportActionBar().getTitle().toString());

        DiagnoseTest.diagnoseWithChestPain(hub, 0);
        ViewResultsActivity results = openResults(hub);
        ListView list = results.findViewById(R.id.dssResultListView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cardiovascular", row(list, 0).get("DSSCondColumn"));
        assertEquals("1", row(list, 0).get("DSSNoColumn"));
        // Clicking with the view built for row 0 runs the list's item handler as a tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent details = shadowOf(results).getNextStartedActivity();
        assertEquals(ResultDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(row(list, 0).get("DSSSessionIdColumn"), details.getStringExtra(string(R.string.diagnosis_session_id)));
        // The row's date holds line breaks for display; the extra carries the same text without
        // them.
        assertEquals(row(list, 0).get("DSSDateColumn").replace("\n", ""), details.getStringExtra(string(R.string.diagnosis_datetime)));
    }

    @Test
    public void detailsShowAChartAndAListThatTheSwitchSwaps() throws Exception {
        UserHubActivity hub = signIn(SEED_EMAIL, SEED_PASSWORD);
        DiagnoseTest.diagnoseWithChestPain(hub, 0);
        ViewResultsActivity results = openResults(hub);
        ListView sessions = results.findViewById(R.id.dssResultListView);
        sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
        ResultDetailsActivity details = next(results, ResultDetailsActivity.class);
        ListView list = details.findViewById(R.id.diseaseResultDetailListView);
        waitUntil("the details", () -> list.getAdapter() != null);
        // A tentative-results dialog covers the details and is closed with its neutral button
        // before the chart is checked.
        press(dialog(string(R.string.tentative_results_title)), android.support.v7.app.AlertDialog.BUTTON_NEUTRAL);
        assertTrue(visible(details, R.id.barChartLayout));
        assertFalse(visible(details, R.id.diseaseResultDetailListView));

        BarChart chart = details.findViewById(R.id.diseaseBarChart);
        long now = SystemClock.uptimeMillis();
        // A down then up at a quarter of the width and half the height is a tap inside the chart.
        // The detail dialog then shows "title:percent", which must match the first list row,
        // within 0.001 once the percent signs are removed.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.getWidth() / 4f, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, chart.getWidth() / 4f, chart.getHeight() / 2f, 0));
        String shown = message(dialog(string(R.string.disease_detail_title)));
        Map<String, String> first = row(list, 0);
        assertEquals(first.get("DiseaseTitleColumn"), shown.substring(0, shown.indexOf(':')));
        assertEquals(Float.parseFloat(first.get("DiseasePercentageColumn").replace("%", "")),
                Float.parseFloat(shown.substring(shown.indexOf(':') + 1).replace("%", "")), 0.001f);

        ((Switch) details.findViewById(R.id.layoutSwitch)).setChecked(true);
        // Idles the main looper for two simulated seconds, so work the switch posted, including
        // delayed work, runs before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, details.findViewById(R.id.barChartLayout).getVisibility());
        assertTrue(visible(details, R.id.diseaseResultDetailListView));
        assertTrue(visible(details, R.id.diseaseResultDetailHeadingLayout));
    }

    /**
     * Builds rows numbered 1 up to rows in one column; zero gives an empty list.
     */
    static ArrayList<HashMap<String, String>> numbered(String column, int rows) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 1; i <= rows; i++) {
            HashMap<String, String> row = new HashMap<>();
            row.put(column, String.valueOf(i));
            list.add(row);
        }
        return list;
    }

    @Test
    public void theTablesTakeAnEmptyListAndARecycledRowShowsItsOwnRow() {
        LoginActivity screen = start(LoginActivity.class, null);
        ListView table = new ListView(screen);
        // Setting each adapter with no rows on a ListView must not throw.
        table.setAdapter(new PregnancyLVA(screen, numbered("NoColumn", 0)));
        table.setAdapter(new ResultListLVA(screen, numbered("DSSNoColumn", 0)));
        table.setAdapter(new ResultDetailLVA(screen, numbered("NoColumn", 0)));

        Object[][] tables = {{new PregnancyLVA(screen, numbered("NoColumn", 2)), R.id.noTv},
                {new ResultListLVA(screen, numbered("DSSNoColumn", 2)), R.id.dssNoColumnTv}};
        for (Object[] t : tables) {
            BaseAdapter adapter = (BaseAdapter) t[0];
            View first = adapter.getView(0, null, table), second = adapter.getView(1, null, table);
            // Rebinds row 0 into its own recycled view. Row 1's separately built view must still
            // show 2, so a reused view shows only the row it was given.
            adapter.getView(0, first, table);
            assertEquals("1", ((TextView) first.findViewById((int) t[1])).getText().toString());
            assertEquals("2", ((TextView) second.findViewById((int) t[1])).getText().toString());
        }
    }
}
