/*
 * Working replacement for the jSMILE engine's Network class (the engine is served by no registry
 * here), with only the members the app calls. It reads an XDSL-style file of cpt nodes (state ids,
 * optional parents, probabilities with the parents' states varying slowest and the node's own
 * states fastest, and user properties) and computes exact posteriors by enumerating every joint
 * state of the network, which suits the small networks the app downloads.
 */
package smile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * readFile adds each cpt element to an insertion-ordered map keyed by id, and setEvidence records
 * one outcome index per node, which later calls can overwrite. updateBeliefs steps an odometer of
 * states over all nodes in map order. It takes each joint probability as the product of the nodes'
 * table entries, which is zero where evidence disagrees, and adds it to every node's belief for
 * its current state. It then divides by the total. getNodeValue throws until updateBeliefs has
 * run, and returns a copy.
 */
public class Network {

    private static class CptNode {
        String id;
        List<String> outcomes = new ArrayList<>();
        List<String> parents = new ArrayList<>();
        double[] probabilities;
        List<UserProperty> properties = new ArrayList<>();
        double[] beliefs;
    }

    private final Map<String, CptNode> nodes = new LinkedHashMap<>();
    private final Map<String, Integer> evidence = new LinkedHashMap<>();

    public void readFile(String path) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
            NodeList cpts = doc.getElementsByTagName("cpt");
            for (int i = 0; i < cpts.getLength(); i++) {
                Element e = (Element) cpts.item(i);
                CptNode n = new CptNode();
                n.id = e.getAttribute("id");
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (!(c instanceof Element)) continue;
                    Element child = (Element) c;
                    String text = child.getTextContent().trim();
                    switch (child.getTagName()) {
                        case "state":
                            n.outcomes.add(child.getAttribute("id"));
                            break;
                        case "parents":
                            for (String p : text.split("\\s+")) if (!p.isEmpty()) n.parents.add(p);
                            break;
                        case "probabilities":
                            String[] values = text.split("\\s+");
                            n.probabilities = new double[values.length];
                            for (int v = 0; v < values.length; v++) n.probabilities[v] = Double.parseDouble(values[v]);
                            break;
                        case "property":
                            n.properties.add(new UserProperty(child.getAttribute("id"), text));
                            break;
                    }
                }
                nodes.put(n.id, n);
            }
        } catch (Exception ex) {
            throw new RuntimeException("Cannot read network file " + path + ": " + ex.getMessage(), ex);
        }
    }

    public String[] getAllNodeIds() {
        return nodes.keySet().toArray(new String[0]);
    }

    public String[] getChildIds(String nodeId) {
        node(nodeId);
        List<String> children = new ArrayList<>();
        for (CptNode n : nodes.values()) if (n.parents.contains(nodeId)) children.add(n.id);
        return children.toArray(new String[0]);
    }

    public String[] getOutcomeIds(String nodeId) {
        return node(nodeId).outcomes.toArray(new String[0]);
    }

    public UserProperty[] getNodeUserProperties(String nodeId) {
        return node(nodeId).properties.toArray(new UserProperty[0]);
    }

    public void setEvidence(String nodeId, String outcomeId) {
        int index = node(nodeId).outcomes.indexOf(outcomeId);
        if (index < 0) throw new RuntimeException("Outcome " + outcomeId + " not found in node " + nodeId);
        evidence.put(nodeId, index);
    }

    public void updateBeliefs() {
        List<CptNode> all = new ArrayList<>(nodes.values());
        for (CptNode n : all) n.beliefs = new double[n.outcomes.size()];
        int[] states = new int[all.size()];
        double total = 0;
        while (true) {
            double p = jointProbability(all, states);
            total += p;
            for (int i = 0; i < all.size(); i++) all.get(i).beliefs[states[i]] += p;
            int i = 0;
            while (i < states.length && ++states[i] == all.get(i).outcomes.size()) states[i++] = 0;
            if (i == states.length) break;
        }
        if (total == 0) throw new RuntimeException("The evidence is impossible in this network");
        for (CptNode n : all) for (int s = 0; s < n.beliefs.length; s++) n.beliefs[s] /= total;
    }

    public double[] getNodeValue(String nodeId) {
        CptNode n = node(nodeId);
        if (n.beliefs == null) throw new RuntimeException("Beliefs of node " + nodeId + " are not updated");
        return n.beliefs.clone();
    }

    private double jointProbability(List<CptNode> all, int[] states) {
        Map<String, Integer> stateOf = new LinkedHashMap<>();
        for (int i = 0; i < all.size(); i++) {
            Integer observed = evidence.get(all.get(i).id);
            if (observed != null && observed != states[i]) return 0;
            stateOf.put(all.get(i).id, states[i]);
        }
        double p = 1;
        for (CptNode n : all) {
            int index = 0;
            for (String parent : n.parents) index = index * node(parent).outcomes.size() + stateOf.get(parent);
            p *= n.probabilities[index * n.outcomes.size() + stateOf.get(n.id)];
        }
        return p;
    }

    private CptNode node(String nodeId) {
        CptNode n = nodes.get(nodeId);
        if (n == null) throw new RuntimeException("Node " + nodeId + " not found");
        return n;
    }
}
