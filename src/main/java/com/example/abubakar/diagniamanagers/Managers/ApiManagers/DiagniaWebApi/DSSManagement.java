/*
 * Sends decision-support requests for a patient to the web API. Each method joins an /api/DSS path
 * onto the given base URL and packs its string arguments into a form-field map. It then hands that
 * map to the inherited createApiCall as a POST, passing null as the sixth argument. Results reach
 * the caller only through the response handler, and the class keeps nothing between calls.
 */
package com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi;

import android.content.Context;

import com.android.volley.Request;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.BaseApiManagement;
import com.example.abubakar.diagniamanagers.Managers.ResourceApiScopes.DiagniaWebApi;
import com.example.abubakar.diagniaresponses.IResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class DSSManagement extends BaseApiManagement {

    /**
     * The message is shown while the request runs, and the access token goes with it as a bearer
     * token.
     */
    public static void getAutonomousDataSet(Context context, String baseURL, String patient_condition, String patient_id, final String access_token,final String message, IResponseHandler<String, String, String, String> _responseHandler){
        // The endpoint path is joined to whatever base URL the caller passes, so pointing at
        // another server only means passing a different baseURL.
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/DSS/GetAutonomousDataSet");
        Map<String, String> params = new HashMap<String, String>();
        // Field names such as PatientCondition are the server's parameter names and must keep
        // their exact spelling and case.
        params.put("PatientCondition", patient_condition);
        params.put("PatientId", patient_id);
        int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, message,  params, null, access_token, _responseHandler);
    }

    /**
     * Posts a finished session. The evidence, results and reading-based inputs go out as the
     * caller's strings unchanged, so any structure in them has to be encoded before this call.
     */
    public static void saveDiagnosisSession(Context context, String baseURL, String diagnosis_session_id, String patient_id, String patient_condition, String time,String evidences, String results, String reading_based_inputs, final String access_token, final String message, IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/DSS/SaveDiagnosisSession");
        Map<String, String> params = new HashMap<String, String>();
        params.put("DiagnosisSessionId", diagnosis_session_id);
        params.put("PatientId", patient_id);
        params.put("PatientCondition", patient_condition);
        params.put("Time", time);
        params.put("Evidences", evidences);
        params.put("Results", results);
        params.put("ReadingBasedInputs", reading_based_inputs);
        int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, message,  params, null, access_token, _responseHandler);
    }

    /**
     * Looks up one session's details by its session id alone, without a patient id.
     */
    public static void getDiagnosisResultDetails(Context context, String baseURL, String diagnosis_session_id, final String access_token, final String message, IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/DSS/GetDiagnosisResultDetails");
        Map<String, String> params = new HashMap<String, String>();
        params.put("DiagnosisSessionId", diagnosis_session_id);
        int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, message,  params, null, access_token, _responseHandler);
    }

    /**
     * Takes the patient id before the patient condition, the reverse of getAutonomousDataSet, so
     * callers must mind the argument order.
     */
    public static void getDiagnosisResults(Context context, String baseURL, String patient_id, String patient_condition, final String access_token, final String message, IResponseHandler<String, String, String, String> _responseHandler){
        final String url = DiagniaWebApi.getFullUrl(baseURL, "/api/DSS/GetDiagnosisResults");
        Map<String, String> params = new HashMap<String, String>();
        params.put("PatientId", patient_id);
        params.put("PatientCondition", patient_condition);
        int reqType = Request.Method.POST;
        createApiCall(context, reqType, url, message,  params, null, access_token, _responseHandler);
    }
}
