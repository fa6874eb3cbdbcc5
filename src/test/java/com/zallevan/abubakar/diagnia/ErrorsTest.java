/*
 * Checks the app's error and token handling. This covers server-failure dialogs that lead back to
 * sign-in, the text BaseActivity's private promptError picks for each status, and passing uncaught
 * exceptions on to the handler set before the app. It also covers how TokenManagement stores,
 * expires and renews tokens. Expiry stamps are written straight into the token_storage preferences
 * in the yyyy:MM:dd:HH:mm format, so a token can be made stale without waiting. Private parsers
 * are reached by reflection and fed raw response bodies.
 */
package com.zallevan.abubakar.diagnia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import com.example.abubakar.diagniaactivityabstractions.BaseActivity;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.BaseApiManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniaresponses.WebApiResponse;
import com.zallevan.abubakar.QuestionEngine.Activities.ResultDetailsActivity;
import com.zallevan.abubakar.diagnia.Main.LoginActivity;
import com.zallevan.abubakar.diagnia.Pregnancy.PregnancyHistoryActivity;
import com.zallevan.abubakar.diagnia.Pregnancy.PregnancyHubActivity;

import org.junit.Test;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ErrorsTest extends AppTest {

    static void expectLoginAfterOk(BaseActivity from, AlertDialog shown) throws Exception {
        // Dismissing with the neutral button must start the login screen from the activity that
        // showed the error.
        press(shown, AlertDialog.BUTTON_NEUTRAL);
        next(from, LoginActivity.class);
    }

    @Test
    public void aServerFailureShowsItsDialogAndLeadsBackToSignIn() throws Exception {
        signIn(SEED_EMAIL, SEED_PASSWORD);
        // The extras hand the screen its API base, client credentials, scopes and token endpoint
        // directly, along with a session id the server does not know.
        Intent intent = new Intent().putExtra(string(R.string.diagnosis_session_id), "no-such-session")
                .putExtra("DWABaseUrl", "https://api.example/app").putExtra("ClientId", "YOUR_CLIENT_ID")
                .putExtra("ClientSecret", "YOUR_CLIENT_SECRET").putExtra("ClientScopes", "DiagniaWebApi")
                .putExtra("ClientAllScopes", "DiagniaWebApi offline_access")
                .putExtra("TokenEndpoint", "https://api.example/auth_serv/connect/token");
        // The access token is marked as expired one minute ago before the screen starts, so the
        // lookup begins with a stale token.
        expire("rof_access_token_expiry", Calendar.MINUTE, -1);
        ResultDetailsActivity details = start(ResultDetailsActivity.class, intent);
        AlertDialog shown = dialog("Result not found");
        assertEquals("No diagnosis has this id.", message(shown));
        expectLoginAfterOk(details, shown);
    }

    @Test
    public void promptErrorPicksItsTextFromTheStatusAndTheNetwork() throws Exception {
        Method prompt = BaseActivity.class.getDeclaredMethod("promptError", String.class, String.class, String.class);
        prompt.setAccessible(true);
        // Each row is status, title, message, then the expected dialog title. A given title wins,
        // while a null or empty one falls back to the string for that status, with 0 standing for
        // an unreachable server.
        String[][] cases = {
                {"404", "Gone", "It went away", "Gone"},
                {"404", null, "It went away", string(R.string.not_found_title)},
                {"503", "", "", string(R.string.service_unavailable_error_title)},
                {"500", "Broken", "It broke", "Broken"},
                {"0", null, null, string(R.string.server_unreachable_error_title)},
        };
        for (String[] c : cases) {
            // A new screen is started for each case, because every dialog's OK sends its screen to
            // login.
            PregnancyHubActivity screen = start(PregnancyHubActivity.class, null);
            prompt.invoke(screen, c[0], c[1], c[2]);
            expectLoginAfterOk(screen, dialog(c[3]));
        }
        // With no active network, status 0 is reported as no network instead of an unreachable
        // server.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PregnancyHubActivity offline = start(PregnancyHubActivity.class, null);
        prompt.invoke(offline, "0", null, null);
        assertEquals(string(R.string.no_network_error_message), message(dialog(string(R.string.no_network_error_title))));
    }

    @Test
    public void anUncaughtExceptionIsHandedOnToThePlatformsHandler() {
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handed = new Throwable[1];
        // The recorder is installed before the screens start. After two starts, the current
        // default handler must still pass the exception through to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed[0] = e);
        try {
            start(PregnancyHubActivity.class, null);
            start(PregnancyHubActivity.class, null);
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handed[0]);
        } finally {
            // Restoring the handler keeps later tests from inheriting the recorder.
            Thread.setDefaultUncaughtExceptionHandler(platform);
        }
    }

    static void expire(String name, int field, int amount) {
        Calendar c = Calendar.getInstance();
        // Shifts the current time by the amount. Calendar.MINUTE with -1, for example, gives a
        // stamp one minute in the past.
        c.add(field, amount);
        app().getSharedPreferences("token_storage", Context.MODE_PRIVATE).edit()
                .putString(name, new SimpleDateFormat("yyyy:MM:dd:HH:mm").format(c.getTime())).commit();
    }

    static void showHistory() throws Exception {
        PregnancyHistoryActivity history = start(PregnancyHistoryActivity.class, null);
        // Waits until the history heading is visible, which is taken here as the authenticated
        // request having completed.
        waitUntil("the history", () -> visible(history, R.id.headingPregnancyHistoryTv));
    }

    @Test
    public void keepTheTokenValidUsesTheCheapestWayToAToken() throws Exception {
        signIn(SEED_EMAIL, SEED_PASSWORD);
        String access = TokenManagement.getAccessToken(app()), refresh = TokenManagement.getRefreshToken(app());
        showHistory();
        // A still-valid access token is reused unchanged.
        assertEquals(access, TokenManagement.getAccessToken(app()));

        // With a stale access token and a wrong cached password, new tokens can only come from the
        // refresh token. Both tokens must change.
        expire("rof_access_token_expiry", Calendar.MINUTE, -1);
        UserManagement.password = "not-the-password";
        showHistory();
        assertNotEquals(access, TokenManagement.getAccessToken(app()));
        assertNotEquals(refresh, TokenManagement.getRefreshToken(app()));

        access = TokenManagement.getAccessToken(app());
        // A refresh token stamped to expire in 12 hours counts as invalid, as
        // storedTokensExpireByTheirStamp also shows. With the access token stale, renewal must
        // then use the restored password, and the junk refresh token must be replaced too.
        TokenManagement.setROFRefreshToken(app(), "not-a-refresh-token");
        expire("rof_access_token_expiry", Calendar.MINUTE, -1);
        expire("rof_refresh_token_expiry", Calendar.HOUR, 12);
        UserManagement.password = SEED_PASSWORD;
        showHistory();
        assertNotEquals(access, TokenManagement.getAccessToken(app()));
        assertNotEquals("not-a-refresh-token", TokenManagement.getRefreshToken(app()));
    }

    @Test
    public void storedTokensExpireByTheirStamp() throws Exception {
        // Nothing has been stored yet, so the access token reads as invalid.
        assertFalse(TokenManagement.isAccessTokenValid(app()));
        // Setting a token stamps a fresh expiry, so all three read as valid right away.
        TokenManagement.setROFAccessToken(app(), "a");
        TokenManagement.setCCAccessToken(app(), "c");
        TokenManagement.setROFRefreshToken(app(), "r");
        assertTrue(TokenManagement.isAccessTokenValid(app()));
        assertTrue(TokenManagement.isCCAccessTokenValid(app()));
        assertTrue(TokenManagement.isRefreshTokenValid(app()));
        expire("rof_access_token_expiry", Calendar.MINUTE, 5);
        assertTrue(TokenManagement.isAccessTokenValid(app()));
        // Two minutes in the past is stale. Twelve hours ahead is still too close for a refresh
        // token to count as valid.
        expire("rof_access_token_expiry", Calendar.MINUTE, -2);
        assertFalse(TokenManagement.isAccessTokenValid(app()));
        expire("rof_refresh_token_expiry", Calendar.HOUR, 12);
        assertFalse(TokenManagement.isRefreshTokenValid(app()));
        // Clearing storage drops the tokens along with their stamps.
        TokenManagement.rmTokenStorage(app());
        assertNull(TokenManagement.getCCAccessToken(app()));
        assertFalse(TokenManagement.isCCAccessTokenValid(app()));
    }

    @Test
    public void responsesAreReadAsApiAnswersTokensOrErrors() throws Exception {
        Method create = BaseApiManagement.class.getDeclaredMethod("createResponse", Context.class, String.class, String.class);
        create.setAccessible(true);
        // A body in the API's own shape takes its status code from the body rather than from HTTP,
        // so 201 wins over 200. Its dataObject comes back as JSON text.
        WebApiResponse api = (WebApiResponse) create.invoke(null, app(), "200",
                "{\"statusCode\":\"201\",\"title\":\"T\",\"message\":\"M\",\"dataObject\":{\"Id\":\"7\"}}");
        assertEquals("201", api.statusCode);
        assertEquals("T", api.title);
        assertEquals("M", api.message);
        assertEquals("{\"Id\":\"7\"}", api.dataObject);
        WebApiResponse empty = (WebApiResponse) create.invoke(null, app(), "200", "{\"statusCode\":\"200\",\"title\":null}");
        assertNull(empty.title);
        assertNull(empty.dataObject);
        // A bare token body keeps the HTTP status and returns the whole body as dataObject.
        WebApiResponse token = (WebApiResponse) create.invoke(null, app(), "200", "{\"access_token\":\"abc\"}");
        assertEquals("200", token.statusCode);
        assertEquals("{\"access_token\":\"abc\"}", token.dataObject);
        // An error body maps error to title and error_description to message, keeping the HTTP
        // status.
        WebApiResponse error = (WebApiResponse) create.invoke(null, app(), "400", "{\"error\":\"invalid_grant\",\"error_description\":\"D\"}");
        assertEquals("400", error.statusCode);
        assertEquals("invalid_grant", error.title);
        assertEquals("D", error.message);
        // Any other JSON or non-JSON body yields status "0" with no message.
        for (String other : new String[]{"{\"other\":1}", "<html>"}) {
            WebApiResponse none = (WebApiResponse) create.invoke(null, app(), "502", other);
            assertEquals("0", none.statusCode);
            assertNull(none.message);
        }
    }
}
