// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Named facts, each with one or more values.
 */
public class Facts extends LinkedHashMap<String, List<Object>> {

    public void addValue(String name, Object value) {
        computeIfAbsent(name, n -> new ArrayList<>()).add(value);
    }

    public Object getFirst(String name) {
        List<Object> values = get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
