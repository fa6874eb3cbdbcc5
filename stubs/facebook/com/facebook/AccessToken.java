/*
 * Plain stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the token of the
 * stand-in account, current from a tap on LoginButton until LoginManager.logOut, and kept on the
 * device across starts of the app as the SDK does.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
