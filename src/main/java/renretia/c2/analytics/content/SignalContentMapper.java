/*
 * Turns a Signal's key/value entries into a Content record. The "id" entry becomes the content id,
 * a Collection value becomes a multi-valued field, and any other value becomes a single-valued
 * field. Fields whose value is empty are dropped. If no "id" entry was present, the content id
 * falls back to signal.getId().
 */
package renretia.c2.analytics.content;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.activity.signals.Signal;
import renretia.content.resource.ContentMapper;
import renretia.model.Content;
import renretia.model.Field;
import renretia.model.Value;

public class SignalContentMapper implements ContentMapper<Signal> {

    protected static Logger logger = LoggerFactory.getLogger(SignalContentMapper.class);

    @Override
    @SuppressWarnings("unchecked")
    public Content map(Signal signal) {

        // The keywords are logged at trace level only when they are present and non-empty; this
        // check has no effect on the mapping.
        if(signal.getAsString("keywords") != null) {
            if(!signal.getAsString("keywords").isEmpty()) {
                logger.trace("signal keywords: {}", signal.getAsString("keywords"));
            }
        }

        Content content = new Content();
        if (signal != null) {
            for (Map.Entry<String, Object> entry : signal.entrySet()) {
                Field field = new Field(entry.getKey());
                // The "id" entry is never stored as a field. Its value's toString() becomes the
                // content id instead.
                if(field.getName().equals("id")) {
                    //ensure ID is set
                    content.setId(entry.getValue().toString());
                } else {
                    // Each element of a collection becomes its own Value on the same field, for
                    // example keywords=[a, b] yields one field with two values.
                    if (entry.getValue() instanceof Collection) {
                        for (Object val : (Collection<Object>) entry.getValue()) {
                            field.addValue(new Value(val));
                        }
                    } else {
                        field.addValue(new Value(entry.getValue()));
                    }
                    // A field is kept only if getValue() and its actual value are non-null and its
                    // string form is not empty. For example, an entry "referrer" with value "" is
                    // dropped.
                    if (field.getValue() != null
                            && field.getValue().getActual() != null
                            && field.getValue().getActualAsString().length() > 0) {
                        content.addField(field);
                    }
                }
            }
        }

        if(content.getFields().get("keywords") != null) {
            logger.trace("content keywords: {}", content.getFields().get("keywords"));
        }

        // This fallback applies only when the signal map had no "id" key.
        if(content.getId() == null) {
            content.setId(signal.getId());
        }

        return content;
    }
}
