/*
 * Callback receiving four values of caller-chosen types in one call.
 */
package com.example.abubakar.diagniaresponses;

public interface IResponseHandler<T1, T2, T3, T4> {
    void getResponse(T1 first, T2 second, T3 third, T4 fourth);
}
