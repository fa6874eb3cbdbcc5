/*
 * Holds the relative endpoint paths of one web API, each meant to be appended to a base URL
 * through the inherited getFullUrl. Every path starts with a slash, so a base URL that ends in a
 * slash would produce a double slash in the joined address.
 */
package com.example.abubakar.diagniamanagers.Managers.ResourceApiScopes;

import com.example.abubakar.diagniauriconstants.UriConstants;

/**
 * Extending BaseApi makes getFullUrl reachable through this class, and the name constant is taken
 * from UriConstants so both classes share one value.
 */
public class DiagniaWebApi  extends BaseApi{
    /*NAME*/
    public static final String DWAName = UriConstants.DWAName;

    /*Endpoints*/
    public static final String DWAUserRegistrationEndpoint = "/Account/Register";
    /**
     * The registration and forgot-password paths lack the /api prefix that most paths below carry.
     */
    public static final String DWAForgotPasswordEndPoint = "/Account/ForgotPassword";
    /**
     * Login comes in two forms, with and without a password, and registration also has this /api
     * variant besides the path above.
     */
    public static final String DWAUserLoginEndPoint = "/api/Account/Login";
    public static final String DWAUserLoginWithoutPassword = "/api/Account/LoginWithoutPassword";
    public static final String DWAUserRegisterWithWebAPi = "/api/Account/RegisterWithWebApi";
    public static final String DWAUserChangePasswordEndPoint = "/api/Manage/ChangePassword";

    public static final String DWAGetUserHospitalsEndPoint = "/api/Hospital/GetPatientHospitals";
    public static final String DWALastEndedPregnancyEndPoint = "/api/Pregnancy/GetLastEndedPregnancyEndDate";
    public static final String DWAEndedPregnanciesEndPoint = "/api/Pregnancy/GetEndedPregnancies";
    /**
     * Despite its constant name, this path asks for the patient's current pregnancy.
     */
    public static final String DWAGetPregnancyDetailsEndPoint = "/api/Pregnancy/GetPatientsCurrentPregnancy";
    public static final String DWAAddPregnancyEndPoint = "/api/Pregnancy/AddPregnancy";
    public static final String DWAUpdatePregnancyEndPoint = "/api/Pregnancy/UpdatePregnancy";

    public static final String DWAEndPregnancyEndPoint = "/api/Pregnancy/EndPregnancy";

    /**
     * The diagnosis group covers fetching a data set, saving a session, and reading results as a
     * list and in detail.
     */
    public static final String DWAGetAutonomousDataSetEndPoint = "/api/DSS/GetAutonomousDataSet";
    public static final String DWASaveDiagnosisSessionEndPoint = "/api/DSS/SaveDiagnosisSession";
    public static final String DWAGetDiagnosisResults = "/api/DSS/GetDiagnosisResults";
    public static final String DWAGetDiagnosisResultDetails = "/api/DSS/GetDiagnosisResultDetails";

    public static final String DWAGetDownloadNetworkFilesList = "/api/NetworkMeta/GetDownloadFileList";
    public static final String DWADownloadNetworkFileEndPoint = "/api/NetworkMeta/GetDownloadFile";
    public static final String DWAUploadProfileImageEndPoint = "/api/Manage/UploadProfileImage";
    /**
     * Like the registration paths, this one has no /api prefix.
     */
    public static final String DWADownloadProfileImageEndPoint = "/user_profile_images";

    public static final String DWAUpdateProfileEndPoint = "/api/Manage/UpdateProfile";
}
