/*
 * Concrete patient condition that finds its network, questions and comparisons files from the
 * condition type and reads diseases and symptoms from the network file. The constructor stores the
 * type and then resolves the three paths through NetworkManagement.getFilePath. Each file name is
 * the type, an underscore and a file-type string resource. Disease and symptom lookups hand off to
 * the base class helpers, which reload the network file on every call. getNetworkInstance likewise
 * returns a newly loaded Network on each call.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.PatientConditions;

import android.content.Context;

import com.zallevan.abubakar.QuestionEngine.DSS.Models.Disease;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.Symptom;
import com.zallevan.abubakar.QuestionEngine.DSS.PatientConditions.Abstractions.BasePatientCondition;
import com.example.abubakar.diagniamanagers.Managers.ApiManagers.DiagniaWebApi.NetworkManagement;
import com.example.abubakar.diagniamanagers.R;

import java.util.List;

import smile.Network;

public class PatientCondition extends BasePatientCondition {

    public PatientCondition(String patientCondition, Context context) {
        // The type must be stored first, because the three path getters below build file names
        // from patientConditionType.
        this.patientConditionType = patientCondition;
        this.networkFilePath = getNetworkFilePath(context);
        this.questionFilePath = getQuestionsFilePath(context);
        this.comparisonFilepath =  getComparisonsFilePath(context);
    }

    @Override
    public List<Disease> getDiseaseList() {
        return fetchDiseasesFromNetwork(networkFilePath);
    }

    @Override
    public List<Symptom> getSymptomList(String diseaseIdentifier) {
        return fetchSymptomsForDiseasesFromNetwork(networkFilePath, diseaseIdentifier);
    }

    @Override
    public Network getNetworkInstance() {
        // A new Network is built and read from disk on every call, so callers never share network
        // state or beliefs.
        Network net = new Network();
        net.readFile(networkFilePath);
        return net;
    }

    @Override
    protected String getNetworkFilePath(Context context) {
        // The name is the condition type, an underscore, then the network file-type resource; a
        // type "X" gives "X_" followed by that resource's text.
        return NetworkManagement.getFilePath(context, patientConditionType + "_" + context.getString(R.string.network_file_type));
    }

    @Override
    protected String getQuestionsFilePath(Context context) {
        // Same naming scheme as the network file, using the questions file-type resource.
        return NetworkManagement.getFilePath(context, patientConditionType + "_" + context.getString(R.string.questions_file_type));
    }

    @Override
    protected String getComparisonsFilePath(Context context) {
        // Same naming scheme again, using the comparisons file-type resource.
        return NetworkManagement.getFilePath(context, patientConditionType + "_" + context.getString(R.string.comparisions_file_type));
    }
}
