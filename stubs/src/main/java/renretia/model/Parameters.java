// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Parameters by name, each held as text and parsed on reading. A parameter given several values
 * through addParameterValue has the last as its value, and keeps them all.
 */
public class Parameters extends LinkedHashMap<String, String> {

    private final Map<String, List<String>> added = new LinkedHashMap<>();

    /**
     * False for a parameter declared without a value.
     */
    public boolean hasParameter(String name) {
        return get(name) != null;
    }

    public String getParameterStringValue(String name) {
        return get(name);
    }

    /**
     * Each value added to the parameter, once and in order, while its value is the last added;
     * else its value alone.
     */
    public List<String> getParameterStringValues(String name) {
        List<String> values = added.get(name);
        if (values != null && Objects.equals(values.get(values.size() - 1), get(name))) {
            return values.stream().distinct().collect(Collectors.toList());
        }
        return get(name) == null ? new ArrayList<>() : List.of(get(name));
    }

    public boolean getParameterBooleanValue(String name) {
        return Boolean.parseBoolean(get(name));
    }

    public int getParameterIntegerValue(String name) {
        return Integer.parseInt(get(name));
    }

    public long getParameterLongValue(String name) {
        return Long.parseLong(get(name));
    }

    public void addParameter(Parameter parameter) {
        put(parameter.getName(), parameter.getValue());
    }

    public void addParameterValue(String name, String value) {
        put(name, value);
        added.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
    }

    @Override
    public void clear() {
        super.clear();
        added.clear();
    }
}
