/*
 * Plain stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the "me" request,
 * answered with the stand-in account's profile (profile.json beside this file) on the main
 * thread, with its picture URL resolved against that file's own location.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        final JSONObject profile = readProfile();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(profile, new GraphResponse());
            }
        });
    }

    static JSONObject readProfile() {
        try {
            URL profileUrl = GraphRequest.class.getResource("profile.json");
            InputStream in = profileUrl.openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            in.close();
            JSONObject profile = new JSONObject(out.toString("UTF-8"));
            JSONObject data = profile.getJSONObject("picture").getJSONObject("data");
            data.put("url", new URL(profileUrl, data.getString("url")).toString());
            return profile;
        } catch (Exception ex) {
            throw new FacebookException("Cannot read the stand-in profile: " + ex.getMessage());
        }
    }
}
