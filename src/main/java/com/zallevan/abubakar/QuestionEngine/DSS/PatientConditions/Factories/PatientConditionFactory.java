/*
 * Builds the patient condition object for a condition type. Every type yields a PatientCondition,
 * which resolves its three file paths from the given Context while being constructed.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.PatientConditions.Factories;

import android.content.Context;

import com.zallevan.abubakar.QuestionEngine.DSS.PatientConditions.Abstractions.BasePatientCondition;
import com.zallevan.abubakar.QuestionEngine.DSS.PatientConditions.PatientCondition;

public class PatientConditionFactory {

    public static BasePatientCondition getPatientConditionInstance(String patientCodition, Context context){
        return new PatientCondition(patientCodition, context);
    }

}
