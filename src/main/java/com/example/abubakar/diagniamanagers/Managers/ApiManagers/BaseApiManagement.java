/*
 * Sends form-style HTTP requests through a shared Volley queue while a blocking progress dialog is
 * shown, and turns each reply into four strings for an IResponseHandler. createApiCall builds the
 * request, and both its success and error paths pass the body to createResponse. createResponse
 * normalises the different server JSON shapes into a WebApiResponse. The listener then receives
 * status code, title, message and data object, any of which may be null.
 */
package com.example.abubakar.diagniamanagers.Managers.ApiManagers;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.abubakar.diagniamanagers.Managers.JsonManagement;
import com.example.abubakar.diagniamanagers.R;
import com.example.abubakar.diagniaresponses.IResponseHandler;
import com.example.abubakar.diagniaresponses.WebApiResponse;
import com.example.abubakar.diagniavolleyconfiguration.VolleyConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseApiManagement {

    /**
     * The context also hosts the ProgressDialog, so it must be able to show a dialog; bodyParams
     * become form fields and headerParams replace the default bearer headers.
     */
    protected static void createApiCall(final Context context, int method, String Url, final String message, final Map bodyParams, final Map headerParams, final String access_token, final IResponseHandler<String, String, String, String> _listener) {
        final ProgressDialog pd = new ProgressDialog(context);
        // The user cannot dismiss the dialog, so it stays up until one of the two callbacks
        // dismisses it.
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        StringRequest stringRequest = new StringRequest(method,
                Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                // The ok_response code is used only when the body has no statusCode of its own,
                // because createResponse keeps an envelope's code.
                WebApiResponse _response = BaseApiManagement.createResponse(context, context.getString(R.string.ok_response), response);
                _listener.getResponse(_response.statusCode, _response.title, _response.message, _response.dataObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                NetworkResponse response = error.networkResponse;
                WebApiResponse _response;

                // A null network response means no HTTP reply arrived, such as on a timeout or
                // lost connection, so the listener gets the no_response code and three nulls.
                if (response == null) {
                    _listener.getResponse(context.getString(R.string.no_response), null, null, null);

                } else {
                    // HTTP error bodies go through the same parsing, with the HTTP status as the
                    // fallback code.
                    _response = BaseApiManagement.createResponse(context, String.valueOf(response.statusCode), new String(response.data));
                    _listener.getResponse(_response.statusCode, _response.title, _response.message, _response.dataObject);
                }
            }
        }) {
            // Each key and value is turned into text with toString, so neither may be null.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (bodyParams != null) {
                    for (Object o : bodyParams.entrySet()) {
                        Map.Entry pair = (Map.Entry) o;
                        params.put(pair.getKey().toString(), pair.getValue().toString());
                    }
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (headerParams != null) {
                    for (Object o : headerParams.entrySet()) {
                        Map.Entry pair = (Map.Entry) o;
                        params.put(pair.getKey().toString(), pair.getValue().toString());
                    }
                } else {
                    // Without explicit headers, fall back to bearer authentication
                    if (access_token != null) {
                        // These headers are set only when no explicit headers are passed and a
                        // token is given; with neither, the request carries no custom headers.
                        params.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        params.put("Authorization", "Bearer "  + access_token);
                    }
                }
                return params;
            }
        };
        // Uses the shared socket timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(VolleyConfiguration.socketTimeOut,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyConfiguration.getInstance().requestQueue.add(stringRequest);
        pd.setMessage(message);
        pd.show();
    }

    /**
     * Checks the parsed body in a fixed order: an envelope with statusCode, then a token reply,
     * then an error pair. A body holding both statusCode and access_token is therefore treated as
     * an envelope.
     */
    protected static WebApiResponse createResponse(Context context, String responseStatusCode, String response) {
        WebApiResponse webResponse = new WebApiResponse();
        try {
            JSONObject json = new JSONObject(response);
            if (json.isNull(context.getString(R.string.statusCode)) == false) {
                // Each field is read by reparsing the raw string, and a JSON null field becomes a
                // Java null.
                webResponse.statusCode = JsonManagement.getAttrFromJson(response, context.getString(R.string.statusCode));
                webResponse.title = json.isNull(context.getString(R.string.title)) == true ? null : JsonManagement.getAttrFromJson(response, context.getString(R.string.title));
                webResponse.message = json.isNull(context.getString(R.string.message)) == true ? null : JsonManagement.getAttrFromJson(response, context.getString(R.string.message));
                webResponse.dataObject = json.isNull(context.getString(R.string.dataObject)) == true ? null : JsonManagement.getAttrFromJson(response, context.getString(R.string.dataObject));
            } else if (json.isNull(context.getString(R.string.access_token)) == false) {
                // A token reply is passed through whole as dataObject, with the caller's status
                // code.
                webResponse.statusCode = responseStatusCode;
                webResponse.title = null;
                webResponse.message = null;
                webResponse.dataObject = response;
            } else if (json.isNull(context.getString(R.string.error)) == false) {
                webResponse.statusCode = responseStatusCode;
                // For example, {"error":"invalid_grant","error_description":"..."} yields title
                // invalid_grant and that description as message; a missing error_description
                // throws and ends in the catch below.
                webResponse.title = JsonManagement.getAttrFromJson(response, context.getString(R.string.error));
                webResponse.message = JsonManagement.getAttrFromJson(response, context.getString(R.string.error_description));
                webResponse.dataObject = null;
            } else {
                webResponse.statusCode = context.getString(R.string.no_response);
                webResponse.title = null;
                webResponse.message = null;
                webResponse.dataObject = null;
            }
        } catch (Exception ex) {
            webResponse.statusCode = context.getString(R.string.no_response);
            webResponse.title = null;
            webResponse.message = null;
            webResponse.dataObject = null;
        }
        return webResponse;
    }
}
