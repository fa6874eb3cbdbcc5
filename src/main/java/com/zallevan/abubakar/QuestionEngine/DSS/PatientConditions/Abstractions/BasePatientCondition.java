/*
 * Reads diseases and symptoms out of a SMILE Bayesian network file, using node user properties to
 * tell node kinds apart. fetchDiseasesFromNetwork loads the network, updates beliefs and turns
 * every node tagged node_type Disease into a Disease carrying its Present and Absent posteriors.
 * fetchSymptomsForDiseasesFromNetwork walks down from one disease node. Symptom children that
 * carry a q_id are collected, and symptom children without one are expanded into their own
 * children. The predicate and builder helpers serve that walk. Subclasses must set the three path
 * fields, which the plain getters at the end then return.
 */
package com.zallevan.abubakar.QuestionEngine.DSS.PatientConditions.Abstractions;

import android.content.Context;

import com.zallevan.abubakar.QuestionEngine.DSS.Models.Disease;
import com.zallevan.abubakar.QuestionEngine.DSS.Models.Symptom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import smile.Network;
import smile.UserProperty;

public abstract class BasePatientCondition {

    /**
     * Condition type string; concrete subclasses use it to build their file names.
     */
    protected String patientConditionType;


    /**
     * Resolved file paths, set by the subclass constructor and returned as they are by the
     * no-argument getters.
     */
    protected String networkFilePath;
    protected String questionFilePath;
    protected String comparisonFilepath;

    public abstract List<Disease> getDiseaseList();
    public abstract List<Symptom> getSymptomList(String diseaseIdentifier);
    public abstract Network getNetworkInstance();
    protected abstract String getNetworkFilePath(Context context);
    protected abstract String getQuestionsFilePath(Context context);
    protected abstract String getComparisonsFilePath(Context context);

    /**
     * Every call reloads the file and recomputes beliefs, so results reflect only the file's own
     * stored evidence.
     */
    public List<Disease> fetchDiseasesFromNetwork(String networkFilePath){
        List<Disease> diseases = new ArrayList<>();

        Network net = new Network();
        net.readFile(networkFilePath);
        // Beliefs must be updated before getNodeValue is read, or the outcome values are not the
        // computed posteriors.
        net.updateBeliefs();

        String[] handles = net.getAllNodeIds();
        for(String n : handles){


            UserProperty[] uProps  = net.getNodeUserProperties(n);
            for (UserProperty p  :  uProps )
            {
                // A node counts as a disease only when a node_type property, after trimming,
                // equals "Disease" exactly.
                if (p.name.trim().equals("node_type") && p.value.trim().equals("Disease")) {

                    Disease d = new Disease();

                    // Scans every property again for node_id; the last match wins, and Id stays
                    // null if there is none.
                    for (UserProperty up : uProps)
                        if (up.name.trim().equals("node_id"))
                            d.Id = up.value.trim();

                    d.Identifier = n;

                    // Outcome ids and values share indices, so outcomes ["Present","Absent"] with
                    // values [0.12, 0.88] give Present 0.12 and Absent 0.88; any other outcome
                    // names leave both at 0.
                    String[] states = net.getOutcomeIds(n);
                    double[] vals=net.getNodeValue(n);

                    for(int j = 0; j < states.length ;j++)
                    {
                        if("Present".equals(states[j]))
                            d.Present = (float) vals[j];

                        else if("Absent".equals(states[j]))
                            d.Absent = (float) vals[j];
                    }


                    diseases.add(d);
                }
            }
        }
        return diseases;
    }

    /**
     * Collects the symptoms reachable from one disease node. Symptom children with a q_id are
     * kept. Symptom children without one act as intermediates whose children are appended to the
     * array being walked. Non-symptom children are skipped, and their descendants are never
     * explored.
     */
    public List<Symptom> fetchSymptomsForDiseasesFromNetwork(String networkFilePath, String diseaseIdentifier){
        String[] childrenHandles;
        List<Symptom> symptoms = new ArrayList<>();

        Network net = new Network();
        net.readFile(networkFilePath);
        net.updateBeliefs();

        // Throws from SMILE if diseaseIdentifier is not a node id in the file.
        childrenHandles = net.getChildIds(diseaseIdentifier);
        // The loop re-reads childrenHandles.length each pass, so entries appended during the walk
        // are visited too. For example, disease D has children [A, B], and A is a Symptom without
        // q_id whose children are [B, C]. B is dropped as already present, the array becomes [A,
        // B, C], and C is checked at i = 2.
        for(int i = 0; i<childrenHandles.length; i++){
            String n = childrenHandles[i];

            UserProperty[] uProps = net.getNodeUserProperties(n);
            // check if this child node is a direct chiled of this disease or
            // it is the chiled of child of this disease
            // if it is the direct chiled then add it into symptom list
            // else add its chiled to the child list and check if it is symptom

            if(isDirectChiled(uProps) && isSymptom(uProps)){
                symptoms.add(createSymptomInstance(uProps, n));
            }
            else if(isSymptom(uProps)){
                // Children already in the walk are removed first, so no node is queued twice.
                String[] secondaryChiled = net.getChildIds(n);
                secondaryChiled = removeOverlapping(childrenHandles, secondaryChiled);
                List<String> mergedChildrenList = new ArrayList<String>(Arrays.asList(childrenHandles));
                mergedChildrenList.addAll(Arrays.asList(secondaryChiled));
                // The merged list replaces the array, which keeps existing indices stable so the
                // loop position i stays valid.
                childrenHandles = mergedChildrenList.toArray(new String[mergedChildrenList.size()]);
            }
        }
        return symptoms;
    }

    /**
     * True as soon as any property is named q_id, whatever its value.
     */
    public boolean isDirectChiled(UserProperty[] uProps){
        boolean isDirectChild = false;
        for (UserProperty p : uProps)
        {
            if (p.name.trim().equals("q_id")){
                isDirectChild = true;
                break;
            }
        }
        return isDirectChild;
    }
    /**
     * True only for a property named node_type whose trimmed value is exactly "Symptom".
     */
    public boolean isSymptom(UserProperty[] uProps){
        boolean isSymp = false;
        for (UserProperty p : uProps)
        {
            if (p.name.trim().equals("node_type") && p.value.trim().equals("Symptom")){
                isSymp = true;
                break;
            }
        }
        return isSymp;
    }
    /**
     * Copies trimmed node_id into Id and q_id into Qid; either stays null if the property is
     * absent.
     */
    public Symptom createSymptomInstance(UserProperty[] uProps, String symptomNodeIdentifier){
        Symptom s = new Symptom();
        for (UserProperty up : uProps)
        {
            if (up.name.trim().equals("node_id"))
                s.Id = up.value.trim();

            if (up.name.trim().equals("q_id"))
                s.Qid=up.value.trim();
        }
        s.Identifier = symptomNodeIdentifier;
        return s;
    }
    /**
     * Returns secondaryChildren without any entry found in children, keeping the remaining order.
     * For example, secondary [B, C, B] with children [B] becomes [C]. The first B is removed and j
     * steps back to recheck C, which is kept, and then the last B is removed. The passed-in arrays
     * themselves are not changed, since each removal works on a copied list.
     */
    public String[] removeOverlapping(String[] children, String[] secondaryChildren){
        for (int j = 0; j < secondaryChildren.length; j++) {
            for (int k = 0; k < children.length; k++) {
                if(secondaryChildren[j].equals(children[k])){
                    List<String> list = new ArrayList<String>(Arrays.asList(secondaryChildren));
                    list.remove(j);
                    secondaryChildren = list.toArray(new String[list.size()]);
                    // the next element moved into index j, check it again
                    j--;
                    break;
                }
            }
        }
        return secondaryChildren;
    }

    /**
     * These return the paths fixed at construction; the abstract Context versions compute them.
     */
    public String getNetworkFilePath() {
        return networkFilePath;
    }

    public String getQuestionsFilePath() {
        return questionFilePath;
    }

    public String getComparisonsFilePath() {
        return comparisonFilepath;
    }
}
