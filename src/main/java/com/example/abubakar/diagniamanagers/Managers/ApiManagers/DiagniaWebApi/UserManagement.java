/*
 * Handles the signed-in user on the device and the account calls to the web API. Two JSON strings,
 * the user object and the external user object, live in one SharedPreferences file that
 * rmUserObject clears as a whole. Login, registration, password, profile and hospital calls build
 * an /api path from the base URL and pass a string map to the inherited createApiCall as a POST.
 * downloadProfileImage instead builds its own Volley ImageRequest and queues it on the shared
 * request queue.
 */
package com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.BaseApiManagement;
import com.example.abubakar.diagniamanagers.Managers.ResourceApiScopes.DiagniaWebApi;
import com.example.abubakar.diagniamanagers.R;
import com.example.abubakar.diagniaresponses.IResponseHandler;
import com.example.abubakar.diagniaresponses.IResult;
import com.example.abubakar.diagniavolleyconfiguration.VolleyConfiguration;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class UserManagement extends BaseApiManagement {
    public static String email = null;
    public static String password = null;

    /**
     * Clears both the user object and the external user object, since they share the
     * UserObjectStorage file.
     */
    public static void rmUserObject(Context context){
        SharedPreferences userObjectStorage = context.getSharedPreferences("UserObjectStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userObjectStorage.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Each setter replaces only its own key, so the user object and the external one can be saved
     * and replaced independently.
     */
    public static void setUserObject(Context context, String _userObj){
        SharedPreferences userObjectStorage = context.getSharedPreferences("UserObjectStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userObjectStorage.edit();
        editor.putString("user_object", _userObj);
        editor.apply();
    }

    public static void setExternalUserObject(Context context, String _externalUserObj){
        SharedPreferences userObjectStorage = context.getSharedPreferences("UserObjectStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userObjectStorage.edit();
        editor.putString("external_user_object", _externalUserObj);
        editor.apply();
    }

    public static String getUserObject(Context context){
        SharedPreferences userObjectStorage = context.getSharedPreferences("UserObjectStorage", Context.MODE_PRIVATE);
        // Returns an empty string when nothing is stored, unlike the token and network-list
        // getters, which return null.
        return userObjectStorage.getString("user_object", "");
    }

    public static String getExternalUserObject(Context context){
        SharedPreferences userObjectStorage = context.getSharedPreferences("UserObjectStorage", Context.MODE_PRIVATE);
        return userObjectStorage.getString("external_user_object", "");
    }

    /**
     * Sends the email and password as form fields, separate from the access token passed alongside
     * them.
     */
    public static void loginUser(Context context, String baseURL, String _email, String _password, final String _access_token, final String _message, IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/Account/Login");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("Email", _email);
        params.put("Password", _password);
        final int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, _message,  params, null, _access_token, _responseHandler);
    }

    /**
     * Works like loginUser but sends only the Email field.
     */
    public static void loginUserWithoutPassword(Context context, final String baseURL, final String _email, final String _access_token, final String _message, IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/Account/LoginWithoutPassword");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("Email", _email);
        final int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, _message,  params, null, _access_token, _responseHandler);
    }

    /**
     * The date goes out as DateOfBirth in whatever text format the caller gives, and the gender
     * likewise as plain text.
     */
    public static void registerWithApi(Context context, final String baseURL, final String _email, final String _selectedGender, final String _selectedDate, final String _access_token, final String _message, IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/Account/RegisterWithWebApi");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("Email", _email);
        params.put("SelectedGender", _selectedGender);
        params.put("DateOfBirth", _selectedDate);
        final int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, _message,  params, null, _access_token, _responseHandler);
    }

    /**
     * The old and new passwords are sent together with the user id in one request.
     */
    public static void changePassword(Context context, final String baseURL,final String _userId, final String _oldPassword, final String _newPassword, final String _access_token, final String _message,IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/Manage/ChangePassword");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", _userId);
        params.put("OldPassword", _oldPassword);
        params.put("NewPassword", _newPassword);
        final int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, _message, params,null, _access_token, _responseHandler);
    }

    /**
     * Compresses the bitmap to JPEG at quality 85 and Base64-encodes it with Base64.DEFAULT, which
     * breaks the text into lines, before posting it as ImageString. A large bitmap therefore
     * becomes a long form field held wholly in memory.
     */
    public static void uploadProfileImage(Context context, final String baseURL,final Bitmap profile_image_bitmap, final String user_id, final String _access_token, final String _message, IResponseHandler<String, String, String, String> _responseHandler){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        profile_image_bitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        String imageString = Base64.encodeToString(b, Base64.DEFAULT);
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/Manage/UploadProfileImage");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", user_id);
        params.put("ImageString", imageString);
        final int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, _message, params,null, _access_token, _responseHandler);
    }

    public static void updateProfile(Context context, final String baseURL,final String _userId, final String _firstName, final String _lastName, final String _access_token, final String _message,IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/Manage/UpdateProfile");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", _userId);
        params.put("FirstName", _firstName);
        params.put("LastName", _lastName);
        final int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, _message, params,null, _access_token, _responseHandler);
    }

    public static void downloadProfileImage(final Context context, final String baseURL,final String _userId,final String access_token, final IResult<Bitmap> _listener){
        // The image address is the static image folder plus the user id and .jpg; for id 42 it is
        // /user_profile_images/42.jpg joined to the base URL.
        String profile_image_url = DiagniaWebApi.getFullUrl(baseURL, "/user_profile_images") + "/" + _userId + ".jpg";
        // A maximum width and height of 0 leave the image at its full decoded size.
        ImageRequest imageRequest = new ImageRequest(profile_image_url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // The listener gets one bitmap per request: the server's image here, or the
                // default image on error.
                _listener.getResult(response);
            }
        }, 0, 0, null, null,
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every error, with or without a status code, hands back the bundled
                        // default image. The cast needs that drawable to be a bitmap.
                        Drawable defaultPic = ContextCompat.getDrawable(context, R.drawable.default_user_image);
                        _listener.getResult(((BitmapDrawable) defaultPic).getBitmap());
                    }
                }
        )
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // These headers replace Volley's defaults for the image request and carry the
                // access token as a bearer token.
                Map<String, String> headers = new HashMap();
                // The form-encoding Content-Type is sent even though an image request is a GET
                // without a body.
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                headers.put("Authorization", "Bearer " + access_token);
                return headers;
            }
        };

        // The socket timeout comes from the shared VolleyConfiguration, while retry count and
        // backoff stay at Volley's defaults.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(VolleyConfiguration.socketTimeOut, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding the request to the shared queue starts it, and the result arrives later through
        // _listener.
        VolleyConfiguration.getInstance().requestQueue.add(imageRequest);
    }

    /**
     * Takes the message before the access token, the reverse of most methods here, and sends the
     * email under a lower-case email key.
     */
    public static void getUserHospitals(Context context, String baseURL,String _email,final String _message, final String _access_token,IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/Hospital/GetPatientHospitals");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("email", _email);
        final int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, _message, params, null, _access_token, _responseHandler);
    }
}
