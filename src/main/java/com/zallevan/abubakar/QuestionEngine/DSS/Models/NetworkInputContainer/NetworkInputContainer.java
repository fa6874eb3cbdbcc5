/*
 * Plain holder pairing a network node identifier with an evidence string.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.Models.NetworkInputContainer;

public class NetworkInputContainer {

    public String nodeIdentifier;
    public String evidence;

}
