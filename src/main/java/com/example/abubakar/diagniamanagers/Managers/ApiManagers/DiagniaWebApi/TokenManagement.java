/*
 * Keeps OAuth tokens and their expiry times in one private SharedPreferences file and builds the
 * token requests sent to the auth server. Each setter writes a token with an expiry of now plus a
 * fixed period, stamped to the minute. The validity checks parse that stamp back and compare it
 * with the clock, so a token counts as valid only after its setter has run. The three request
 * methods post form fields for the password, refresh_token and client_credentials grants and never
 * attach a stored token.
 */
package com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.BaseApiManagement;
import com.example.abubakar.diagniaresponses.IResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class TokenManagement extends BaseApiManagement {

    /**
     * One SharedPreferences file holds every token and expiry, so clearing it removes all token
     * kinds at once.
     */
    private static String tokenStorageName = "token_storage";

    /**
     * Token keys are public while expiry keys are private, read and written only through setToken
     * and isTokenValid.
     */
    public static String ccAccessTokenName = "cc_access_token";
    private static String ccAccessTokenExpiryName = "cc_access_token_expiry";

    public static String rofAccessTokenName = "rof_access_token";
    private static String rofAccessTokenExpiryName = "rof_access_token_expiry";
    public static String rofRefreshTokenName = "rof_refresh_token";
    private static String rofRefreshTokenExpiryName = "rof_refresh_token_expiry";

    public static void rmTokenStorage(Context context){
        SharedPreferences tokenStorage = context.getSharedPreferences(tokenStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenStorage.edit();
        editor.clear();
        editor.apply();
    }

    public static void setCCAccessToken(Context context, String cc_access_token){
        // Both kinds of access token get 55 minutes; the refresh token below gets 25 days.
        setToken(context, Calendar.MINUTE, 55, ccAccessTokenName, ccAccessTokenExpiryName,cc_access_token);
    }

    public static void setROFAccessToken(Context context, String rof_access_token){
        setToken(context, Calendar.MINUTE, 55, rofAccessTokenName, rofAccessTokenExpiryName,rof_access_token);
    }

    public static void setROFRefreshToken(Context context, String rof_refresh_token){
        setToken(context, Calendar.DATE, 25, rofRefreshTokenName, rofRefreshTokenExpiryName,rof_refresh_token);
    }

    /**
     * Expiry is the current time plus period_duration units of the Calendar field period,
     * formatted yyyy:MM:dd:HH:mm, so seconds are dropped. Set at 10:00:40 with 55 minutes, it
     * stores 10:55, a little before the exact expiry. The token and its expiry go in one apply, so
     * they are written together.
     */
    private static void setToken(Context context, int period, int period_duration, String tokenName, String tokenExpiryName,String token){
        SharedPreferences tokenStorage = context.getSharedPreferences(tokenStorageName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = tokenStorage.edit();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.add(period, period_duration);
        editor.putString(tokenExpiryName, simpleDateFormat.format(calendar.getTime()));
        editor.putString(tokenName, token);
        editor.apply();
    }

    public static String getCCAccessToken(Context context){
        return getToken(context, ccAccessTokenName);
    }

    public static String getAccessToken(Context context){
        return getToken(context, rofAccessTokenName);
    }

    public static String getRefreshToken(Context context){
        return getToken(context, rofRefreshTokenName);
    }

    /**
     * Returns null when the key was never stored or has been cleared, and the stored string
     * otherwise.
     */
    private static String getToken(Context context, String token_name){
        SharedPreferences tokenStorage = context.getSharedPreferences(tokenStorageName, Context.MODE_PRIVATE);
        if (tokenStorage.contains(token_name)){
            return tokenStorage.getString(token_name, "");
        }
        return null;
    }

    public static boolean isCCAccessTokenValid(Context context) throws Exception{
        return isTokenValid(context, ccAccessTokenExpiryName, 60000);
    }

    public static boolean isAccessTokenValid(Context context) throws Exception{
        return isTokenValid(context, rofAccessTokenExpiryName, 60000);
    }

    public static boolean isRefreshTokenValid(Context context) throws Exception{
        // 3600 * 24 * 1000 is 86,400,000 milliseconds, one day, which still fits in an int.
        return isTokenValid(context, rofRefreshTokenExpiryName, (3600 * 24 *1000));
    }

    /**
     * Integer division by timeMultiplier means a token counts as valid only while at least one
     * whole unit remains. With 60000, an expiry of 10:55 checked at 10:54:30 gives 30000 / 60000 =
     * 0 and is already invalid. Likewise, a refresh token is rejected once less than a full day is
     * left. A missing expiry gives false, and an unparseable stamp throws ParseException.
     */
    public static boolean isTokenValid(Context context, String token_expiry_name, int timeMultiplier) throws Exception{
        try {

            SharedPreferences tokenStorage = context.getSharedPreferences(tokenStorageName, Context.MODE_PRIVATE);
            boolean token_is_valid = false;
            if (tokenStorage.contains(token_expiry_name)) {
                String token_expiry_time_string = tokenStorage.getString(token_expiry_name, "");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
                Calendar token_expiry_time = Calendar.getInstance();
                try {
                    token_expiry_time.setTime(simpleDateFormat.parse(token_expiry_time_string));
                } catch (Exception ex) {
                    throw ex;
                }
                Calendar todays_time = Calendar.getInstance();
                long diff = token_expiry_time.getTimeInMillis() - todays_time.getTimeInMillis();
                long diff_in_min = diff / timeMultiplier;
                if (diff_in_min > 0) {
                    token_is_valid = true;
                }
            }
            return token_is_valid;
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Password-grant token request. The message is shown while it runs, and no access token is
     * sent with it.
     */
    public static void accessTheToken(Context context, String client_id, String client_secret, String scope, String url, String _userEmail, String _userPassword, String message, IResponseHandler<String, String, String, String> _responseHandler){
        // Fields use the standard OAuth 2 names, and the user's password and the client secret
        // travel in the form body.
        final String reqUrl = url;
        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "password");
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);
        params.put("username", _userEmail);
        params.put("password", _userPassword);
        params.put("scope", scope);
        int reqType = Request.Method.POST;
        createApiCall(context, reqType, reqUrl, message,  params, null, null, _responseHandler);
    }

    /**
     * Trades a refresh token for new tokens. It only sends the request; nothing here stores the
     * tokens that come back.
     */
    public static void refreshTheToken(Context context, String client_id, String client_secret, String url, String token, String scope, String message, IResponseHandler<String, String, String, String> _responseHandler){
        final String reqUrl = url;
        Map<String, String> params = new HashMap<String, String>();
        params.put("refresh_token", token);
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);
        params.put("grant_type", "refresh_token");
        params.put("scope", scope);
        int reqType = Request.Method.POST;
        createApiCall(context, reqType, reqUrl, message,  params, null, null, _responseHandler);
    }

    /**
     * Overloads the stored-token reader of the same name: this form asks the server for a
     * client-credentials token and stores nothing.
     */
    public static void getCCAccessToken(Context context, String client_id, String client_secret, String scope, String url, String message, IResponseHandler<String, String, String, String> _responseHandler){
        final String reqUrl = url;
        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "client_credentials");
        params.put("client_id", client_id);
        params.put("client_secret", client_secret);
        params.put("scope", scope);
        int reqType = Request.Method.POST;
        createApiCall(context, reqType, reqUrl, message,  params, null, null, _responseHandler);
    }
}
