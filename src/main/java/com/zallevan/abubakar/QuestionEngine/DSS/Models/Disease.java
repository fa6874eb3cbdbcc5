/*
 * Holds one disease node's identifiers with its Present and Absent probabilities, and sorts by
 * Present.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.Models;

public class Disease implements Comparable<Disease> {
    public String Id;

    public String Identifier;

    public float Present;

    public float Absent;

    @Override
    public int compareTo(Disease o) {
        // The arguments are reversed so sorting is descending: a disease with Present 0.8 comes
        // before one with 0.3.
        return  Float.compare(o.Present, this.Present);
    }
}
