/*
 * Question input naming a network node and giving one string value for it, plus the inherited
 * question id and type.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.Models.QuestionInputContainer;

import com.zallevan.abubakar.QuestionEngine.DSS.Models.QuestionInputContainer.Abstractions.QuestionInput;

public class BooleanQuestionInput extends QuestionInput {

    public String nodeIdentifier;
    public String value;
}
