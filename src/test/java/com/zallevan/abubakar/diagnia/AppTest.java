/*
 * Shared base for the Robolectric tests, which drive the app against a server listening on local
 * port 443. Once per class it waits for that port. Before each test it resets the app's static
 * state as a fresh process would start. The helpers act as a person would: registerAccount makes
 * an account over HTTP, signIn goes through the login screen to the hub, next follows a started
 * activity, and waitUntil idles the main looper in a bounded loop so that network answers
 * delivered there arrive before assertions run.
 */
package com.zallevan.abubakar.diagnia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.example.abubakar.diagniaactivityabstractions.BaseActivity;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniavolleyconfiguration.VolleyConfiguration;
import com.facebook.AccessToken;
import com.zallevan.abubakar.diagnia.Main.LoginActivity;
import com.zallevan.abubakar.diagnia.Main.UserHubActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a person would, against the server replacement of stubs/server that the
 * Maven build starts: fresh accounts come from the server's own Register page.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String SEED_EMAIL = "patient@diagnia.example";
    public static final String SEED_PASSWORD = "Patient#2024";

    @BeforeClass
    public static void waitForServer() throws Exception {
        // Tries a TCP connect every 250 ms for up to two minutes. Once that deadline passes, the
        // last connection failure is rethrown.
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(250);
            }
        }
    }

    /** Each test is a fresh start of the app's process: its static state begins empty. */
    @Before
    public void freshProcess() throws Exception {
        // Static fields outlive a test inside one JVM, so each is reset, partly through
        // reflection. This covers the Volley singleton, the external-login flag and utility, the
        // fatal-error flag, the cached credentials and the current access token. Tests also call
        // this method mid-test to simulate a restart.
        setStatic(VolleyConfiguration.class, "instance", null);
        setStatic(BaseActivity.class, "isUserLoggedInUsingExternalProvider", false);
        setStatic(BaseActivity.class, "externalLoginUtility", null);
        setStatic(BaseActivity.class, "isComingBackFromFatalError", false);
        UserManagement.email = null;
        UserManagement.password = null;
        AccessToken.setCurrentAccessToken(null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on c itself, and a wrong name throws
        // NoSuchFieldException.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper, where Volley answers, until the condition holds (bounded). */
    protected static void waitUntil(String what, BooleanSupplier condition) throws Exception {
        // Each round idles the queued main-looper work, checks the condition, then sleeps 20 ms so
        // background threads can post more. After 20 seconds it fails with an AssertionError
        // naming what was awaited.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Lets answers already on their way arrive. */
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        // Reuses waitUntil with a clock condition, so the looper keeps being idled for about one
        // second.
        waitUntil("a second", () -> System.currentTimeMillis() > end);
    }

    /** Waits for the activity to start one of the expected type, and starts that one from its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // A one-element array lets the lambda record the match, because locals captured by a
        // lambda must be effectively final.
        Intent[] started = new Intent[1];
        waitUntil(expected.getSimpleName() + " to start", () -> {
            // Drains every started intent and discards the ones that do not match. If several
            // match, the last one wins.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(expected.getName())) started[0] = i;
            return started[0] != null;
        });
        // Robolectric does not launch started activities by itself. The matching intent is
        // therefore replayed into a new activity that goes through create, start and resume.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        // performClick returns false when no click listener is attached, so a view left without
        // one fails the test here.
        assertTrue(a.findViewById(id).performClick());
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The newest dialog, once one whose title is given is showing. */
    protected static AlertDialog dialog(String title) throws Exception {
        // Only the latest dialog is examined, and it must be a showing AlertDialog whose title
        // view reads the given title.
        waitUntil("dialog " + title, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && title.equals(title(ShadowDialog.getLatestDialog())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String title(Dialog d) {
        // Returns null when the dialog has no title view, which makes the comparison in dialog
        // fail instead of throwing.
        TextView t = d.findViewById(R.id.alertTitle);
        return t == null ? null : t.getText().toString();
    }

    protected static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void press(AlertDialog d, int which) {
        Button b = d.getButton(which);
        // A missing button fails the assertion instead of raising a NullPointerException. The idle
        // afterwards runs whatever the click posted.
        assertNotNull(b);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String string(int id) {
        return app().getString(id);
    }

    /** Opens the login screen, types the credentials and signs in, up to the user hub. */
    protected static UserHubActivity signIn(String email, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, R.id.login_button);
        UserHubActivity hub = next(login, UserHubActivity.class);
        // Sign-in counts as complete only once eighteen files sit across the networks, questions
        // and comparisons folders in app storage.
        waitUntil("the eighteen files", () -> filesIn(hub) == 18);
        return hub;
    }

    protected static int filesIn(Context c) {
        int n = 0;
        for (String dir : new String[]{"networks", "questions", "comparisons"}) {
            String[] files = new java.io.File(c.getFilesDir(), dir).list();
            // list returns null for a missing folder, which counts as zero.
            n += files == null ? 0 : files.length;
        }
        return n;
    }

    /** A new account made through the server's Register page, as a person would. */
    protected static String registerAccount(String password, String dateOfBirth) throws Exception {
        // Eight characters of a random UUID make each address unique for practical purposes, so
        // accounts from different runs do not clash.
        String email = "p" + UUID.randomUUID().toString().substring(0, 8) + "@diagnia.example";
        // The email and password are URL-encoded because values such as '#' are not form-safe. The
        // date goes in as given, including when it is empty.
        String form = "FirstName=Test&LastName=Patient&Gender=female&Email=" + URLEncoder.encode(email, "UTF-8")
                + "&DateOfBirth=" + dateOfBirth + "&Password=" + URLEncoder.encode(password, "UTF-8")
                + "&ConfirmPassword=" + URLEncoder.encode(password, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("https://service.example/app/Account/Register").openConnection();
        // setDoOutput turns the request into a POST with the form as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        String page = new String(c.getInputStream().readAllBytes(), "UTF-8");
        // The page text serves as the assertion message, so a failed registration shows what the
        // server answered.
        assertTrue(page, page.contains("Account created"));
        return email;
    }

    protected static boolean visible(Activity a, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
