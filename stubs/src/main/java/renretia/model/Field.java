// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named field of a content item, holding one or more values.
 */
public class Field implements Serializable {

    private final String name;
    private final List<Value> values = new ArrayList<>();

    public Field(String name, Serializable... values) {
        this.name = name;
        for (Serializable value : values) {
            addValue(value instanceof Value ? (Value) value : new Value(value));
        }
    }

    public String getName() {
        return name;
    }

    public List<Value> getValues() {
        return values;
    }

    public Value getValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    public void addValue(Value value) {
        values.add(value);
    }
}
