// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.processor;

import renretia.model.Parameter;
import renretia.model.Parameters;

/**
 * A configured step a platform runs on each search. The host sets its parameters, then calls
 * init(), then change() per search.
 */
public abstract class Processor<T> {

    private final Parameters parameters = new Parameters();

    public void setParameter(Parameter parameter) {
        parameters.addParameter(parameter);
    }

    public boolean hasParameter(String name) {
        return parameters.hasParameter(name);
    }

    public String getParameterStringValue(String name) {
        return parameters.getParameterStringValue(name);
    }

    public boolean getParameterBooleanValue(String name) {
        return parameters.getParameterBooleanValue(name);
    }

    public int getParameterIntegerValue(String name) {
        return parameters.getParameterIntegerValue(name);
    }

    public void init() {
    }

    public T change(T payload) {
        return payload;
    }
}
