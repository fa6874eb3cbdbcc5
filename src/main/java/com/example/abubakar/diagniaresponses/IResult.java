/*
 * Callback handing a single result of any reference type to its caller.
 */
package com.example.abubakar.diagniaresponses;

public interface IResult<T extends Object> {
    void getResult(T response);
}
