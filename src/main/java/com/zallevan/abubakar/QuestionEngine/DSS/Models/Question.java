/*
 * Plain holder pairing a question's id with its type string.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.Models;

public class Question {
    public String id;
    public String type;
}
