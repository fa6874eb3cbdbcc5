/*
 * Wraps the pregnancy endpoints of the web API. Each method builds the /api/Pregnancy URL from the
 * base URL, puts its arguments into a string map and passes it to the inherited createApiCall as a
 * POST with the caller's access token, message and handler. Whole pregnancy records travel as one
 * serialized JSON field, while lookups send only a patient or pregnancy id.
 */
package com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi;

import android.content.Context;

import com.android.volley.Request;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.BaseApiManagement;
import com.example.abubakar.diagniamanagers.Managers.ResourceApiScopes.DiagniaWebApi;
import com.example.abubakar.diagniaresponses.IResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PregnancyManagement extends BaseApiManagement {

    /**
     * The whole record goes as the JSON text of pregnancyObj in the single PregnancyObjString
     * field, so the server sees whatever keys the caller put in the object. A null object throws
     * before any request is made.
     */
    public static void addPregnancy(Context context, final String baseURL, JSONObject pregnancyObj, final String access_token, final String message, IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/Pregnancy/AddPregnancy");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("PregnancyObjString", pregnancyObj.toString());
        final int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, message,  params, null, access_token, _responseHandler);
    }

    /**
     * Sends the same single-field shape as addPregnancy and differs only in the endpoint.
     */
    public static void updatePregnancy(Context context, final String baseURL, JSONObject pregnancyObj, final String access_token, final String message, IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/Pregnancy/UpdatePregnancy");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("PregnancyObjString", pregnancyObj.toString());
        final int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, message,  params, null, access_token, _responseHandler);
    }

    public static void getPregnancyDetails(Context context, final String baseURL, String patient_id, final String access_token, final String message, IResponseHandler<String, String, String, String> _responseHandler){
        // The endpoint returns the patient's current pregnancy, so the patient id is the only key
        // sent.
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/Pregnancy/GetPatientsCurrentPregnancy");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("PatientId", patient_id);
        final int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, message,  params, null, access_token, _responseHandler);
    }

    public static void endPregnancy(Context context, final String baseURL, String pregnancy_id, boolean isSuccessFullDelivery, final String access_token, final String message, IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/Pregnancy/EndPregnancy");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("PregnancyId", pregnancy_id);
        // String.valueOf turns the flag into the text "true" or "false" for the form field.
        params.put("IsSuccessfulDelivery", String.valueOf(isSuccessFullDelivery));
        final int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, message,  params, null, access_token, _responseHandler);
    }

    /**
     * The user_id argument is sent as PatientId, and the endpoint path names the last ended
     * pregnancy's end date rather than the whole record.
     */
    public static void getLastEndedPregnancy(Context context, final String baseURL,String user_id,final String access_token,final String message,IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/Pregnancy/GetLastEndedPregnancyEndDate");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("PatientId", user_id);
        final int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, message, params,null,access_token,_responseHandler);
    }

    /**
     * Uses the same request shape as getLastEndedPregnancy, aimed at the endpoint for all ended
     * pregnancies.
     */
    public static void getEndedPregnancies(Context context, final String baseURL,String user_id,final String access_token,final String message,IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/Pregnancy/GetEndedPregnancies");
        final Map<String, String> params = new HashMap<String, String>();
        params.put("PatientId", user_id);
        final int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, message, params,null,access_token,_responseHandler);
    }
}
