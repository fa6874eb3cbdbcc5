/*
 * Gathers the server addresses, client credentials and scopes the app uses to reach its auth
 * server and its web API. The auth endpoints are built by appending paths to one base address, so
 * changing that base moves all of them together.
 */
package com.example.abubakar.diagniauriconstants;

public class UriConstants {

    /*SERVER NAMES*/
    public static final String DWAName = "DiagniaWebApi";

    public static final String BaseAuthServerAddress = "https://medservice.example/auth_serv";
    /**
     * Derived from BaseAuthServerAddress, as are the other connect endpoints below.
     */
    public static final String TokenEndpoint = BaseAuthServerAddress + "/connect/token";
    /**
     * Base for the DiagniaWebApi paths; it has no trailing slash because every endpoint path
     * begins with one.
     */
    public static final String DWABaseUrl = "https://medservice.example/app";
    public static final String UserInfoEndpoint = BaseAuthServerAddress + "/connect/userinfo";

    public static final String IntrospectionEndpoint = BaseAuthServerAddress + "/connect/introspect";
    public static final String TokenRevocationEndpoint = BaseAuthServerAddress + "/connect/revocation";
    public static final String AuthorizeEndpoint = BaseAuthServerAddress + "/connect/authorize";
    public static final String IdentityTokenValidationEndpoint = BaseAuthServerAddress + "/connect/identitytokenvalidation";
    public static final String LogoutEndpoint = BaseAuthServerAddress + "/connect/endsession";

    public static final String HIMSResourceName = "mad-resource";
    public static final String ClientIdForHIMS = "YOUR_HIMS_CLIENT_ID";
    public static final String ClientSecretForHIMS = "YOUR_HIMS_CLIENT_SECRET";
    /**
     * For this client the full scope string is just the resource name.
     */
    public static final String ClientAllScopesForHIMS = HIMSResourceName;

    /*ACTUAL CONSTANT VALUES*/
    public static final String ClientId = "YOUR_CLIENT_ID";
    public static final String ClientSecret = "YOUR_CLIENT_SECRET";
    public static final String ClientScopes = "DiagniaWebApi";
    /**
     * The space joins two scopes, so this yields the API scope followed by offline_access.
     */
    public static final String ClientAllScopes = ClientScopes + " offline_access";

    /**
     * These hold field identifiers as text, for example TokenEndpointName is the literal word
     * TokenEndpoint.
     */
    public static final String TokenEndpointName = "TokenEndpoint";
    public static final String DWABaseUrlName = "DWABaseUrl";
    public static final String ClientIdName = "ClientId";
    public static final String ClientSecretName = "ClientSecret";
    public static final String ClientScopesName = "ClientScopes";
    public static final String ClientAllScopesName = "ClientAllScopes";
}
