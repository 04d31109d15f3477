// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model.values;

import java.io.Serializable;
import java.util.Objects;

/**
 * A range of values from one end to the other; the to end may be excluded.
 */
public class Range implements Serializable {

    private final Object from;
    private final Object to;
    private boolean toExcluded;

    public Range(Object from, Object to) {
        this.from = from;
        this.to = to;
    }

    public Object getFrom() {
        return from;
    }

    public Object getTo() {
        return to;
    }

    public boolean isToExcluded() {
        return toExcluded;
    }

    public void setToExcluded(boolean toExcluded) {
        this.toExcluded = toExcluded;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Range && Objects.equals(from, ((Range) o).from) && Objects.equals(to, ((Range) o).to)
                && toExcluded == ((Range) o).toExcluded;
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, to, toExcluded);
    }
}
