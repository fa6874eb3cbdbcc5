/*
 * One entry of a reading: an identifier, a boxed and so nullable Float amount, and its unit.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.Models.QuestionInputContainer;

public class Input {
    public String inputIdentifier;
    public Float amount;
    public String unit;
}
