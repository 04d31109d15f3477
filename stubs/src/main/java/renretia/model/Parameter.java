// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model;

/**
 * A named parameter; one declared without a value is not yet given.
 */
public class Parameter {

    private final String name;
    private final String value;

    public Parameter(String name) {
        this(name, null);
    }

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
