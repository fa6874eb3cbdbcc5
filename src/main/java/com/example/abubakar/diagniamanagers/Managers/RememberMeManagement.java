/*
 * Stores and reads remembered sign-in details in the private RememberMeStorage preferences file
 * used by every method here. setPersistence writes each field together with is_persistent set to
 * true, and rmRememberMeStorage wipes the file. The getters return false or an empty string when
 * nothing was saved.
 */
package com.example.abubakar.diagniamanagers.Managers;

import android.content.Context;
import android.content.SharedPreferences;

public class RememberMeManagement {

    public static void rmRememberMeStorage( Context context) {
        SharedPreferences rememberMePrefs = context.getSharedPreferences("RememberMeStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = rememberMePrefs.edit();
        // Clearing removes every key, so getPersistence reports false afterwards.
        editor.clear().apply();
    }
    public static void setPersistence(Context context, String email, String password, boolean isExternalProvider, String externalProviderName) {
        SharedPreferences rememberMePrefs = context.getSharedPreferences("RememberMeStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = rememberMePrefs.edit();
        editor.putBoolean("is_persistent", true);
        editor.putString("email", email);
        editor.putString("password", password);
        editor.putBoolean("isExternalProvider", isExternalProvider);
        editor.putString("externalProviderName", externalProviderName);
        // apply writes to disk in the background, but the getters see the new values immediately.
        editor.apply();
    }

    public static boolean getPersistence(Context context) {
        SharedPreferences rememberMePrefs = context.getSharedPreferences("RememberMeStorage", Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install or a cleared store counts as not remembered.
        return rememberMePrefs.getBoolean("is_persistent", false);
    }

    public static boolean isExternalProvider(Context context) {
        SharedPreferences rememberMePrefs = context.getSharedPreferences("RememberMeStorage", Context.MODE_PRIVATE);
        return rememberMePrefs.getBoolean("isExternalProvider", false);
    }

    public static String getExternalProviderName(Context context) {
        SharedPreferences rememberMePrefs = context.getSharedPreferences("RememberMeStorage", Context.MODE_PRIVATE);
        // Returns an empty string when no provider name was saved.
        return rememberMePrefs.getString("externalProviderName", "");
    }

    public static String getEmail(Context context) {
        SharedPreferences rememberMePrefs = context.getSharedPreferences("RememberMeStorage", Context.MODE_PRIVATE);
        return rememberMePrefs.getString("email", "");
    }

    public static String getPassword(Context context) {
        SharedPreferences rememberMePrefs = context.getSharedPreferences("RememberMeStorage", Context.MODE_PRIVATE);
        return rememberMePrefs.getString("password", "");
    }


}
