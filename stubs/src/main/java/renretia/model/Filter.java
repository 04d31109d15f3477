// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Restricts a search to a value of a field; exclude inverts it, hidden keeps it from display.
 */
public class Filter implements Serializable {

    private final String field;
    private final Value value;
    private boolean exclude;
    private boolean hidden;

    public Filter(String field, String value) {
        this(field, new Value(value));
    }

    public Filter(String field, Value value) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public Value getValue() {
        return value;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Filter)) {
            return false;
        }
        Filter filter = (Filter) o;
        return exclude == filter.exclude && hidden == filter.hidden && Objects.equals(field, filter.field)
                && Objects.equals(value, filter.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(field, value, exclude, hidden);
    }
}
