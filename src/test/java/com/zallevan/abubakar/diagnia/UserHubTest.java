/*
 * Tests the user hub. Signing in downloads network, question and comparison files into per-type
 * folders under the app's files directory. A saved file list with versions decides what a later
 * visit downloads again. Other tests call NetworkManagement.saveFile and getFilePath directly, use
 * the options menu for email and Facebook users, and check the extras each condition hub sends to
 * the diagnose and results screens. Started activities are read with getNextStartedActivity rather
 * than launched.
 */
package com.zallevan.abubakar.diagnia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.NetworkManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniamanagers.Managers.RememberMeManagement;
import com.example.abubakar.diagniavolleyconfiguration.VolleyConfiguration;
import com.facebook.AccessToken;
import com.zallevan.abubakar.QuestionEngine.Activities.DiagnoseActivity;
import com.zallevan.abubakar.QuestionEngine.Activities.ViewResultsActivity;
import com.zallevan.abubakar.diagnia.Cardiovascular.CardiovascularHubActivity;
import com.zallevan.abubakar.diagnia.Diabetes.DiabetesHubActivity;
import com.zallevan.abubakar.diagnia.HCV.HcvHubActivity;
import com.zallevan.abubakar.diagnia.Main.ChangePasswordActivity;
import com.zallevan.abubakar.diagnia.Main.EditProfileActivity;
import com.zallevan.abubakar.diagnia.Main.LoginActivity;
import com.zallevan.abubakar.diagnia.Main.UserHubActivity;
import com.zallevan.abubakar.diagnia.Pneumonia.PneumoniaHubActivity;
import com.zallevan.abubakar.diagnia.Pregnancy.PregnancyHubActivity;
import com.zallevan.abubakar.diagnia.Tuberculosis.TuberculosisHubActivity;

import org.json.JSONArray;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class UserHubTest extends AppTest {

    @Test
    public void downloadsTheFilesAndItsSixButtonsOpenTheSixHubs() throws Exception {
        UserHubActivity hub = signIn(SEED_EMAIL, SEED_PASSWORD);
        // Each file lands in the networks, questions or comparisons folder according to its type.
        assertTrue(new File(hub.getFilesDir(), "networks/pregnancy_network_1.xdsl").exists());
        assertTrue(new File(hub.getFilesDir(), "questions/diabetes_questions_1.json").exists());
        assertTrue(new File(hub.getFilesDir(), "comparisons/tuberculosis_comparisons_1.json").exists());
        // Buttons and hub classes are paired by index.
        int[] buttons = {R.id.pregnancyBtn, R.id.cardiovascularBtn, R.id.diabetesBtn, R.id.hcvBtn, R.id.pneumoniaBtn, R.id.tuberculosisBtn};
        Class<?>[] hubs = {PregnancyHubActivity.class, CardiovascularHubActivity.class, DiabetesHubActivity.class,
                HcvHubActivity.class, PneumoniaHubActivity.class, TuberculosisHubActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(hub, buttons[i]);
            assertEquals(hubs[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aSecondVisitDownloadsOnlyTheFilesWhoseVersionChanged() throws Exception {
        UserHubActivity hub = signIn(SEED_EMAIL, SEED_PASSWORD);
        File network = new File(hub.getFilesDir(), "networks/pneumonia_network_1.xdsl");
        File questions = new File(hub.getFilesDir(), "questions/pneumonia_questions_1.json");
        JSONArray saved = new JSONArray(NetworkManagement.getNetworkFilesList(hub));
        for (int i = 0; i < saved.length(); i++)
            if (saved.getJSONObject(i).getString("FileName").equals(network.getName()))
                saved.getJSONObject(i).put("FileVersion", "0");
        NetworkManagement.saveNetworkFilesList(hub, saved.toString());
        assertTrue(network.delete() && questions.delete());

        RequestQueue queue = VolleyConfiguration.getInstance().requestQueue;
        boolean[] listAnswered = {false};
        // Cancels every file download as soon as it is queued and flags when the file-list request
        // finishes, so this visit receives the list but saves no file.
        RequestQueue.RequestEventListener downloadsNeverAnswer = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("/GetDownloadFile")) request.cancel();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().endsWith("/GetDownloadFileList")) listAnswered[0] = true;
        };
        queue.addRequestEventListener(downloadsNeverAnswer);
        start(UserHubActivity.class, null);
        waitUntil("the file list", () -> listAnswered[0]);
        // Removed before the second visit so its downloads go through.
        queue.removeRequestEventListener(downloadsNeverAnswer);
        // With downloads blocked, the saved version stays 0 and the file stays missing, so a
        // version is recorded only along with a downloaded file.
        assertEquals("0", versionOf(hub, network.getName()));
        assertFalse(network.exists());

        start(UserHubActivity.class, null);
        waitUntil("the changed network file", network::exists);
        // Lets any other pending download finish. The question file, whose version did not change,
        // must then still be absent even though it was deleted.
        settle();
        assertFalse(questions.exists());
        assertEquals("1", versionOf(hub, network.getName()));
    }

    /**
     * Finds a file by name in the saved list and returns its version text, or null when the name
     * is absent.
     */
    static String versionOf(Activity a, String fileName) throws Exception {
        JSONArray saved = new JSONArray(NetworkManagement.getNetworkFilesList(a));
        for (int i = 0; i < saved.length(); i++)
            if (saved.getJSONObject(i).getString("FileName").equals(fileName))
                return saved.getJSONObject(i).getString("FileVersion");
        return null;
    }

    @Test
    public void networkFilesGoToTheirTypeFolderAndAreNeverOverwritten() throws Exception {
        assertTrue(NetworkManagement.saveFile(app(), "abc_network_3.xdsl", "first"));
        assertTrue(NetworkManagement.saveFile(app(), "abc_questions_3.json", "q"));
        assertTrue(NetworkManagement.saveFile(app(), "abc_comparisons_3.json", "c"));
        // Saving an existing name again returns false and keeps the first content. An unknown type
        // such as pictures, and empty content, also return false.
        assertFalse(NetworkManagement.saveFile(app(), "abc_network_3.xdsl", "second"));
        assertFalse(NetworkManagement.saveFile(app(), "abc_pictures_3.png", "p"));
        assertFalse(NetworkManagement.saveFile(app(), "abc_network_4.xdsl", ""));
        File saved = new File(app().getFilesDir(), "networks/abc_network_3.xdsl");
        assertEquals("first", new String(Files.readAllBytes(saved.toPath())));
        assertTrue(new File(app().getFilesDir(), "questions/abc_questions_3.json").exists());
        assertTrue(new File(app().getFilesDir(), "comparisons/abc_comparisons_3.json").exists());

        // Looking up the name before the version number returns the saved file's full path. Names
        // that match no saved file give an empty string.
        assertEquals(saved.getPath(), NetworkManagement.getFilePath(app(), "abc_network"));
        assertEquals("", NetworkManagement.getFilePath(app(), "ab_network"));
        assertEquals("", NetworkManagement.getFilePath(app(), "xyz_network"));
    }

    @Test
    public void theOptionsMenuOpensProfileAndPasswordAndLogsOut() throws Exception {
        UserHubActivity hub = signIn(SEED_EMAIL, SEED_PASSWORD);
        assertTrue(shadowOf(hub).getOptionsMenu().findItem(R.id.action_password).isVisible());
        shadowOf(hub).clickMenuItem(R.id.action_profile);
        assertEquals(EditProfileActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        shadowOf(hub).clickMenuItem(R.id.action_password);
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // Turns remember-me on so the logout below can be seen to clear it.
        RememberMeManagement.setPersistence(hub, SEED_EMAIL, SEED_PASSWORD, false, "");

        // Logout starts the login screen, finishes the hub, and clears the user object, the access
        // token and remember-me.
        shadowOf(hub).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
        assertEquals("", UserManagement.getUserObject(hub));
        assertNull(TokenManagement.getAccessToken(hub));
        assertFalse(RememberMeManagement.getPersistence(hub));
    }

    @Test
    public void afterAFacebookSignInThePasswordItemIsHiddenAndLogOutSignsOutOfFacebook() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.fb_login_button);
        UserHubActivity hub = next(login, UserHubActivity.class);
        // A Facebook user gets no password item. The profile takes the first name from the
        // provider, locks the last name and loads the provider's picture.
        assertFalse(shadowOf(hub).getOptionsMenu().findItem(R.id.action_password).isVisible());
        shadowOf(hub).clickMenuItem(R.id.action_profile);
        EditProfileActivity profile = next(hub, EditProfileActivity.class);
        assertEquals("Amina", text(profile, R.id.first_name));
        assertFalse(profile.findViewById(R.id.last_name).isEnabled());
        waitUntil("the provider's picture", () -> ((android.widget.ImageView) profile.findViewById(R.id.UserImageView)).getDrawable() != null);
        shadowOf(hub).clickMenuItem(R.id.action_logout);
        // Logout also clears the Facebook access token and the stored provider flag.
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(RememberMeManagement.isExternalProvider(hub));
    }

    @Test
    public void eachConditionHubOpensDiagnoseAndResultsWithItsCondition() throws Exception {
        Class<?>[] hubs = {PregnancyHubActivity.class, CardiovascularHubActivity.class, DiabetesHubActivity.class,
                HcvHubActivity.class, PneumoniaHubActivity.class, TuberculosisHubActivity.class};
        // Condition keys are paired by index with the hubs above.
        String[] conditions = {"pregnancy", "cardiovascular", "diabetes", "hepatitisc", "pneumonia", "tuberculosis"};
        for (int i = 0; i < hubs.length; i++) {
            @SuppressWarnings("unchecked")
            Activity hub = start((Class<Activity>) hubs[i], null);
            // Both buttons are clicked before either intent is checked; getNextStartedActivity
            // takes them back in that order.
            click(hub, R.id.diagnoseBtn);
            Intent diagnose = shadowOf(hub).getNextStartedActivity();
            click(hub, R.id.resultsBtn);
            Intent results = shadowOf(hub).getNextStartedActivity();
            assertEquals(DiagnoseActivity.class.getName(), diagnose.getComponent().getClassName());
            assertEquals(ViewResultsActivity.class.getName(), results.getComponent().getClassName());
            for (Intent intent : new Intent[]{diagnose, results}) {
                assertEquals(conditions[i], intent.getStringExtra(string(R.string.patient_condition)));
                // Each intent must carry the condition key, a base URL ending in /app and the
                // token endpoint path.
                assertTrue(intent.getStringExtra("DWABaseUrl").endsWith("/app"));
                assertTrue(intent.getStringExtra("TokenEndpoint").endsWith("/auth_serv/connect/token"));
            }
        }
    }
}
