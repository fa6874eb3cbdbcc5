package com.zallevan.abubakar.Constants;

/**
 * Threshold read as a duration when deciding whether a pregnancy counts as premature.
 */
public class MedicalConstants {
    /**
     * this is the point in which a pregnancy will be seen as premature.*/
    public static int prematurePregnancyDuration = 100;
}
