// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * An actual value and the text displayed for it, by default the actual's text.
 */
public class Value implements Serializable {

    private Object actual;
    private String display;

    public Value(Object actual) {
        this.actual = actual;
    }

    public Value(Object actual, String display) {
        this.actual = actual;
        this.display = display;
    }

    public Object getActual() {
        return actual;
    }

    public String getActualAsString() {
        return actual != null ? actual.toString() : null;
    }

    public String getDisplay() {
        return display != null ? display : getActualAsString();
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Value && Objects.equals(actual, ((Value) o).actual) && Objects.equals(display, ((Value) o).display);
    }

    @Override
    public int hashCode() {
        return Objects.hash(actual, display);
    }
}
