/*
 * Stand-in for the jSMILE engine's UserProperty (the engine is served by no registry here): one
 * name/value pair that a network file attaches to a node.
 */
package smile;

public class UserProperty {
    public String name;
    public String value;

    public UserProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
