/*
 * Plain holder for a symptom node's id, network identifier and question id.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.Models;

public class Symptom {

    public String Id;

    public String Identifier;

    public String Qid;
}
