// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A content item: an id and its fields, in order.
 */
public class Content {

    private String id;
    private final Map<String, Field> fields = new LinkedHashMap<>();

    public Content() {
    }

    public Content(String id) {
        this.id = id;
    }

    public Content(Content other) {
        this(other.getId());
        fields.putAll(other.getFields());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, Field> getFields() {
        return fields;
    }

    /**
     * Replaces any field of the same name.
     */
    public void addField(Field field) {
        fields.put(field.getName(), field);
    }
}
