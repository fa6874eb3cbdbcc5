/*
 * Receives a question as JSON text; the bounded variant is used for the first or last question.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.DiagnoseAlgorithms.Abstractions;

public interface IQuestionResult {
    void onQuestionReceived(String questionJsonString);
    void onBoundedQuestionReceived(String questionJsonString);
}
