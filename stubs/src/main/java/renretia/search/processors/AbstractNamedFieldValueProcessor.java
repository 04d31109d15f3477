// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.search.processors;

import java.util.List;

import renretia.model.Field;
import renretia.model.Response;
import renretia.model.Value;
import renretia.processor.ResponseProcessor;

/**
 * Replaces each value of the fields named in the comma-separated "fields" parameter, in every
 * result, with processValue(value).
 */
public abstract class AbstractNamedFieldValueProcessor extends ResponseProcessor {

    public static final String FIELDS_PARAM = "fields";

    @Override
    public Response change(Response response) {
        if (hasParameter(FIELDS_PARAM)) {
            for (String name : getParameterStringValue(FIELDS_PARAM).split(",")) {
                response.getResults().forEach(result -> {
                    Field field = result.getFields().get(name.trim());
                    if (field != null) {
                        List<Value> values = field.getValues();
                        values.replaceAll(this::processValue);
                    }
                });
            }
        }
        return response;
    }

    public abstract Value processValue(Value value);
}
