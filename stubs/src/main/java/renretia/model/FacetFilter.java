// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model;

/**
 * One value of a facet with the number of matches that hold it.
 */
public class FacetFilter {

    private Value value;
    private final Long count;
    private Facts facts;

    public FacetFilter(Value value, Long count) {
        this.value = value;
        this.count = count;
    }

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    public Long getCount() {
        return count;
    }

    public Facts getFacts() {
        return facts;
    }

    public void setFacts(Facts facts) {
        this.facts = facts;
    }
}
