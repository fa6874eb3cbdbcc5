/*
 * Plain stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the response that
 * comes with a graph request's JSON object.
 */
package com.facebook;

public class GraphResponse {
}
