/*
 * Starts the login screen in Robolectric, makes it visible and prints its view tree to standard
 * output. Each visible view that has a resource name or text gets one line.
 */
package com.zallevan.abubakar.diagnia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevan.abubakar.diagnia.Main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start of the app: LoginActivity under Robolectric, printing what its screen holds. */
@RunWith(RobolectricTestRunner.class)
public class LaunchLogin {
    @Test
    public void launch() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        print(login.getWindow().getDecorView(), "");
    }

    /**
     * Walks the tree depth-first and adds two spaces of indent per level. A view that is not
     * VISIBLE cuts off its whole subtree. A view with neither name nor text prints nothing, but
     * its children still print.
     */
    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Ids not above zero, such as View.NO_ID (-1), have no resource entry, so those views get
        // an empty name.
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!name.isEmpty() || !text.isEmpty()) System.out.println(indent + v.getClass().getSimpleName() + " " + name + text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
