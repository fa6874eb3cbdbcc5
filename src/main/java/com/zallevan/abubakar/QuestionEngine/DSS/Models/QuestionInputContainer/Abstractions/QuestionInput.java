/*
 * Base for all question inputs, holding the numeric question id and the type string.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.Models.QuestionInputContainer.Abstractions;

public abstract class QuestionInput {

    public int QId;

    public String QType;
}
