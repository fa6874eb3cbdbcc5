/*
 * Implements the external login utility with the Facebook SDK. getUserObject asks the Graph API
 * for the current user's profile with the held access token, stores the returned JSON through
 * UserManagement and then hands the same string to the listener. The name and picture getters read
 * that stored JSON back, so they depend on a profile having been stored first. A failure while
 * reading it surfaces as a RuntimeException that carries only the original message.
 */
package com.zallevan.abubakar.LoginUtilities;

import android.content.Context;
import android.os.Bundle;

import com.example.abubakar.diagniaactivityabstractions.ExternalLoginUtility.IExternalLoginUtility;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.UserManagement;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.example.abubakar.diagniaresponses.IResult;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class FacebookUtility implements IExternalLoginUtility {
    private AccessToken _accessToken;

    public FacebookUtility(AccessToken accessToken) {
        _accessToken = accessToken;
    }

    @Override
    public void getUserObject(final Context context, final IResult<String> _listener) {
        GraphRequest request = GraphRequest.newMeRequest(
                _accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // The profile is stored before the listener is called, so the listener can
                        // already use the getters.
                        UserManagement.setExternalUserObject(context, object.toString());
                        _listener.getResult(object.toString());
                    }
                });
        Bundle parameters = new Bundle();
        // picture.type(large) asks for the large picture, which comes back nested as picture, data
        // and url, the path getPictureUri walks.
        parameters.putString("fields", "id, name, first_name, last_name, email, gender, birthday, picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public String getPictureUri(Context context) {
        try {
            // Each step parses the JSON string returned by the step before it, descending from
            // picture to data to url.
            String picture = JsonManagement.getAttrFromJson(UserManagement.getExternalUserObject(context), "picture");
            String data = JsonManagement.getAttrFromJson(picture, "data");
            return JsonManagement.getAttrFromJson(data, "url");
        } catch (Exception exception) {
            // Rethrown unchecked with the message only, so the original exception is not kept as
            // the cause.
            throw new RuntimeException(exception.getMessage());
        }
    }

    @Override
    public String getFirstName(Context context) {
        try {
            return JsonManagement.getAttrFromJson(UserManagement.getExternalUserObject(context), "first_name");
        } catch (Exception exception) {
            throw new RuntimeException(exception.getMessage());
        }
    }

    @Override
    public String getLastName(Context context) {
        try {
            return JsonManagement.getAttrFromJson(UserManagement.getExternalUserObject(context), "last_name");
        } catch (Exception exception) {
            throw new RuntimeException(exception.getMessage());
        }
    }

    @Override
    public String getProviderName() {
        return "facebook";
    }
}
