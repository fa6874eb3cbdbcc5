/*
 * Plain stand-in for the Facebook SDK (a sign-in service, not rebuilt here): signs the stand-in
 * account in and out.
 */
package com.facebook.login;

import android.content.SharedPreferences;

import com.facebook.AccessToken;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    /** The app's cache of the signed-in token, known once a LoginButton is created. */
    public SharedPreferences tokenCache;

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        if (tokenCache != null) {
            tokenCache.edit().clear().commit();
        }
    }
}
