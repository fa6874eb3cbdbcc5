package com.example.abubakar.diagniamanagers.Managers;

import android.content.Context;
import android.content.SharedPreferences;

public class RememberMeManagement {

    public static void rmRememberMeStorage( Context context) {
        SharedPreferences rememberMePrefs = context.getSharedPreferences("RememberMeStorage", 0);
        SharedPreferences.Editor rememberMepedit = rememberMePrefs.edit();
        rememberMepedit.clear().apply();
    }
    public static void setPersistence(Context context, String email, String password, boolean isExternalProvider, String externalProviderName) {
        SharedPreferences rememberMePrefs = context.getSharedPreferences("RememberMeStorage", 0);
        SharedPreferences.Editor rememberMepedit = rememberMePrefs.edit();
        rememberMepedit.putBoolean("is_persistent", true);
        rememberMepedit.putString("email", email);
        rememberMepedit.putString("password", password);
        rememberMepedit.putBoolean("isExternalProvider", isExternalProvider);
        rememberMepedit.putString("externalProviderName", externalProviderName);
        rememberMepedit.apply();
    }

    public static boolean getPersistence(Context context) {
        SharedPreferences rememberMePrefs = context.getSharedPreferences("RememberMeStorage", 0);
        return rememberMePrefs.getBoolean("is_persistent", false);
    }

    public static boolean isExternalProvider(Context context) {
        SharedPreferences rememberMePrefs = context.getSharedPreferences("RememberMeStorage", 0);
        return rememberMePrefs.getBoolean("isExternalProvider", false);
    }

    public static String getExternalProviderName(Context context) {
        SharedPreferences rememberMePrefs = context.getSharedPreferences("RememberMeStorage", 0);
        return rememberMePrefs.getString("externalProviderName", "");
    }

    public static String getEmail(Context context) {
        SharedPreferences rememberMePrefs = context.getSharedPreferences("RememberMeStorage", 0);
        return rememberMePrefs.getString("email", "");
    }

    public static String getPassword(Context context) {
        SharedPreferences rememberMePrefs = context.getSharedPreferences("RememberMeStorage", 0);
        return rememberMePrefs.getString("password", "");
    }


}
