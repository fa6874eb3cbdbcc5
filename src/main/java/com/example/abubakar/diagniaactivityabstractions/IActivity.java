/*
 * Contract for handling a successful token response; BaseActivity implements it.
 */
package com.example.abubakar.diagniaactivityabstractions;

public interface IActivity {

    void doPostResponseTasks(String statusCode,String errorTitle,String errorMessage,
                             String responseMessage,String callMethod);
}
