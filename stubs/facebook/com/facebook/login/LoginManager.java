/*
 * Plain stand-in for the Facebook SDK (a sign-in service, not rebuilt here): signs the stand-in
 * account in and out.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
