/*
 * Plain holder for a web API reply, with every field, status code included, kept as a string.
 */
package com.example.abubakar.diagniaresponses;

public class WebApiResponse {
    public String statusCode;
    public String dataObject;
    public String message;
    public String title;
}
