/*
 * Tests sign-in from the login screen. The seed account and accounts from registerAccount sign in
 * with email and password, the form checks its fields first, and a wrong password shows a dialog.
 * Remember-me and Facebook sign-ins persist, so after freshProcess a new login screen goes on to
 * the hub by itself. The register and forgot-password buttons open browser intents, whose pages
 * are fetched and checked for a post form.
 */
package com.zallevan.abubakar.diagnia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.TokenManagement;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.example.abubakar.diagniamanagers.Managers.RememberMeManagement;
import com.zallevan.abubakar.diagnia.Main.LoginActivity;
import com.zallevan.abubakar.diagnia.Main.UserHubActivity;

import org.junit.Test;

import java.net.URL;

public class SignInTest extends AppTest {

    @Test
    public void signsInWithEmailAndPasswordAndOpensTheHub() throws Exception {
        // A successful sign-in stores the user object and leaves both tokens valid.
        UserHubActivity hub = signIn(SEED_EMAIL, SEED_PASSWORD);
        assertEquals("Hauwa", JsonManagement.getAttrFromJson(UserManagement.getUserObject(hub), "FirstName"));
        assertTrue(TokenManagement.isAccessTokenValid(hub));
        assertTrue(TokenManagement.isRefreshTokenValid(hub));
    }

    @Test
    public void checksTheFieldsBeforeSigningIn() {
        LoginActivity login = start(LoginActivity.class, null);
        EditText email = login.findViewById(R.id.email), password = login.findViewById(R.id.password);
        // Each click stops at the first failing field, in this order: empty email, malformed
        // email, then a short password with a valid email. No activity starts.
        click(login, R.id.login_button);
        assertEquals(string(R.string.error_field_required), email.getError().toString());
        email.setText("not-an-email");
        click(login, R.id.login_button);
        assertEquals(string(R.string.error_invalid_email), email.getError().toString());
        email.setText(SEED_EMAIL);
        password.setText("short");
        click(login, R.id.login_button);
        assertEquals(string(R.string.error_invalid_password), password.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsTheIncorrectCredentialsDialog() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.email, SEED_EMAIL);
        type(login, R.id.password, "wrong-password");
        click(login, R.id.login_button);
        assertEquals(string(R.string.incorrect_credentials_message), message(dialog(string(R.string.incorrect_credentials_title))));
    }

    @Test
    public void aRememberedUserIsSignedInAutomatically() throws Exception {
        String email = registerAccount("Remember#123", "1990-01-01");
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.email, email);
        type(login, R.id.password, "Remember#123");
        ((CheckBox) login.findViewById(R.id.rememberMeCheck)).setChecked(true);
        click(login, R.id.login_button);
        next(login, UserHubActivity.class);
        assertTrue(RememberMeManagement.getPersistence(app()));

        // freshProcess drops in-memory state, so the automatic sign-in below can rest only on what
        // remember-me persisted; the email field comes back prefilled from it.
        freshProcess();
        LoginActivity again = start(LoginActivity.class, null);
        assertEquals(email, text(again, R.id.email));
        next(again, UserHubActivity.class);
        assertEquals(email, JsonManagement.getAttrFromJson(UserManagement.getUserObject(app()), "Email"));
    }

    @Test
    public void signsInWithFacebookAndAgainAutomatically() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // Idling lets layout run so views have real heights; the Facebook button must match the
        // login button's height.
        shadowOf(Looper.getMainLooper()).idle();
        int height = login.findViewById(R.id.login_button).getHeight();
        assertTrue(height > 0);
        assertEquals(height, login.findViewById(R.id.fb_login_button).getHeight());
        click(login, R.id.fb_login_button);
        next(login, UserHubActivity.class);
        // The email comes from the provider's profile, and the provider is recorded by name.
        assertEquals("amina.bello@facebook.example", JsonManagement.getAttrFromJson(UserManagement.getUserObject(app()), "Email"));
        assertTrue(RememberMeManagement.isExternalProvider(app()));
        assertEquals("facebook", RememberMeManagement.getExternalProviderName(app()));

        // The persisted provider sign-in repeats without any click.
        freshProcess();
        LoginActivity returning = start(LoginActivity.class, null);
        next(returning, UserHubActivity.class);
    }

    @Test
    public void registerAndForgotPasswordOpenTheServersPagesInTheBrowser() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.register_button);
        // Intents are recorded rather than launched, so both can be taken in turn from the same
        // screen.
        Intent register = shadowOf(login).getNextStartedActivity();
        click(login, R.id.forgot_password_txt);
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertEquals("https://service.example/app/Account/Register", register.getDataString());
        assertEquals("https://service.example/app/Account/ForgotPassword", forgot.getDataString());
        for (Intent page : new Intent[]{register, forgot}) {
            // Fetches each page over the network and requires a post form; the page's HTML serves
            // as the failure message.
            String html = new String(new URL(page.getDataString()).openStream().readAllBytes(), "UTF-8");
            assertTrue(html, html.contains("<form method=\"post\">"));
        }
    }
}
