/*
 * Runs account flows end to end through the real screens: a newly registered user signs in and
 * changes the password after tripping each field check in turn. A second flow edits the profile,
 * which includes picking, cropping and uploading an image. Each test builds on the AppTest
 * helpers, which register over HTTP, sign in up to the hub and idle the main looper until server
 * answers arrive. The outcome is then checked on screen, on the server, or in the UserManagement
 * statics.
 */
package com.zallevan.abubakar.diagnia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.zallevan.abubakar.diagnia.Main.ChangePasswordActivity;
import com.zallevan.abubakar.diagnia.Main.EditProfileActivity;
import com.zallevan.abubakar.diagnia.Main.UserHubActivity;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

public class AccountTest extends AppTest {

    @Test
    public void changesThePasswordAfterCheckingTheFields() throws Exception {
        // The account is new on every run, so the seeded patient's password is neither relied on
        // nor changed.
        String email = registerAccount("Original#1", "1985-03-03");
        UserHubActivity hub = signIn(email, "Original#1");
        shadowOf(hub).clickMenuItem(R.id.action_password);
        ChangePasswordActivity change = next(hub, ChangePasswordActivity.class);
        EditText old = change.findViewById(R.id.oldPasswordEt), fresh = change.findViewById(R.id.newPasswordEt),
                repeat = change.findViewById(R.id.newPasswordReEt);

        // The field checks are tripped one at a time, old first, then new, then the repeat. Each
        // step fixes the field that failed before it, so the next error becomes the one shown.
        old.setText("short");
        click(change, R.id.change_password_button);
        assertEquals(string(R.string.error_invalid_password), old.getError().toString());
        old.setText("Original#1");
        fresh.setText("short");
        click(change, R.id.change_password_button);
        assertEquals(string(R.string.error_invalid_password), fresh.getError().toString());
        fresh.setText("Changed#22");
        repeat.setText("Changed#23");
        click(change, R.id.change_password_button);
        assertEquals(string(R.string.error_password_mismatched), repeat.getError().toString());

        // The change reaches the server only after all three checks pass. The neutral button
        // closes the confirmation, and the activity then finishes.
        repeat.setText("Changed#22");
        click(change, R.id.change_password_button);
        press(dialog("Password changed"), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Changed#22", UserManagement.password);
        assertTrue(change.isFinishing());

        // Clearing the static state mimics a restart, so the sign-in below must succeed on the
        // server with the new password rather than with cached credentials.
        freshProcess();
        signIn(email, "Changed#22");
    }

    @Test
    public void editsTheProfileNamesAndUploadsAPickedImage() throws Exception {
        String email = registerAccount("Profile#11", "1979-11-30");
        UserHubActivity hub = signIn(email, "Profile#11");
        shadowOf(hub).clickMenuItem(R.id.action_profile);
        EditProfileActivity profile = next(hub, EditProfileActivity.class);
        // The names come from the registration form built by registerAccount, which always sends
        // Test and Patient.
        assertEquals("Test", text(profile, R.id.first_name));
        assertEquals("Patient", text(profile, R.id.last_name));
        ImageView image = profile.findViewById(R.id.UserImageView);
        waitUntil("the default image", () -> image.getDrawable() != null);
        // A width of 96 identifies the default image, loaded before any pick.
        assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        Object defaultImage = image.getDrawable();
        click(profile, R.id.BrowseImageBtn);
        // Browsing starts an ACTION_PICK for a result. The picked content URI is backed by a
        // bundled PNG through the shadow content resolver, so the activity can read real image
        // bytes.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile.getContentResolver()).registerInputStream(picture, getClass().getResourceAsStream("/com/facebook/picture.png"));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertNotSame(defaultImage, image.getDrawable());
        // A second browse starts another activity for a result, treated here as the crop step. Its
        // result carries a 200 by 200 bitmap in the "data" extra, which must replace the shown
        // image.
        click(profile, R.id.BrowseImageBtn);
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().setData(picture).putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // No content URI may be deleted along the way.
        assertTrue(shadowOf(profile.getContentResolver()).getDeletedUris().isEmpty());
        click(profile, R.id.SaveImageBtn);
        dialog("Image uploaded");
        // The upload is confirmed on the server by fetching the image stored under the user's Id.
        String userId = JsonManagement.getAttrFromJson(UserManagement.getUserObject(app()), "Id");
        HttpURLConnection stored = (HttpURLConnection) new URL("https://api.example/app/user_profile_images/" + userId + ".jpg").openConnection();
        assertEquals(200, stored.getResponseCode());
        assertTrue(stored.getInputStream().readAllBytes().length > 0);

        type(profile, R.id.first_name, "Zainab");
        type(profile, R.id.last_name, "Sani");
        click(profile, R.id.update_profile_btn);
        dialog("Profile updated");
        // The update must show both in the cached user object and in the field on screen.
        assertEquals("Zainab", JsonManagement.getAttrFromJson(UserManagement.getUserObject(app()), "FirstName"));
        assertEquals("Sani", text(profile, R.id.last_name));
    }
}
