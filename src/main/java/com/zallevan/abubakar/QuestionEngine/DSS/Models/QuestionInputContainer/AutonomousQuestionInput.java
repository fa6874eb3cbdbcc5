/*
 * Question input carrying a reading identifier and one string value, on top of the inherited
 * question id and type.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.Models.QuestionInputContainer;

import com.zallevan.abubakar.QuestionEngine.DSS.Models.QuestionInputContainer.Abstractions.QuestionInput;

public class AutonomousQuestionInput extends QuestionInput {

    public String readingIdentifier;
    public String value;
}
