/*
 * A distinct type with the same four-value shape as IResponseHandler.
 */
package com.example.abubakar.diagniaresponses;

public interface IWebApiResponse<T1, T2, T3, T4> {
    void getResponse(T1 first, T2 second, T3 third, T4 fourth);
}
