/*
 * Question input holding a reading identifier and a list of Input entries, each with its own
 * amount and unit, plus the inherited question id and type.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.Models.QuestionInputContainer;

import com.zallevan.abubakar.QuestionEngine.DSS.Models.QuestionInputContainer.Abstractions.QuestionInput;

import java.util.List;

public class ReadingBasedQuestionInput extends QuestionInput {
    public String readingIdentifier;
    public List<Input> inputs;
}
