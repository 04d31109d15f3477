// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.activity.signals;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import renretia.model.DataObject;

/**
 * An activity signal: typed entries. Its own generated id is apart from any "id" entry.
 */
public class Signal extends DataObject {

    private final String id = UUID.randomUUID().toString();

    public Signal(String type) {
        put("type", type);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return getAsString("type");
    }

    public String getAsString(String key) {
        Object value = get(key);
        return value != null ? value.toString() : null;
    }

    /**
     * A date entry, or ISO-8601 text.
     */
    public Date getAsDate(String key) {
        Object value = get(key);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        return Date.from(Instant.parse(value.toString()));
    }

    public Long getAsLong(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value != null ? Long.valueOf(value.toString()) : null;
    }

    public List<?> getAsList(String key) {
        Object value = get(key);
        return value == null || value instanceof List ? (List<?>) value : Collections.singletonList(value);
    }

    /**
     * Appends a value to the list entry of that name.
     */
    public void add(String key, Object value) {
        List<Object> values = getAsList(key) != null ? new ArrayList<>(getAsList(key)) : new ArrayList<>();
        values.add(value);
        put(key, values);
    }
}
