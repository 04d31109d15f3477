// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model;

import java.util.LinkedHashMap;

/**
 * Parameters by name, each held as text and parsed on reading.
 */
public class Parameters extends LinkedHashMap<String, String> {

    /**
     * False for a parameter declared without a value.
     */
    public boolean hasParameter(String name) {
        return get(name) != null;
    }

    public String getParameterStringValue(String name) {
        return get(name);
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
    }
}
