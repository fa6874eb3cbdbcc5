/*
 * Joins a base URL and an endpoint path by plain string concatenation.
 */
package com.example.abubakar.diagniamanagers.Managers.ResourceApiScopes;

public class BaseApi {

    public static final String getFullUrl(String baseUrl, String endPoint) {
        return baseUrl + endPoint;
    }
}
