// Stand-in of the host framework (renretia): not part of the plug-in.
package renretia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one field among a search's matches, as text, with their counts.
 */
public class Facet {

    private final String name;
    private List<FacetFilter> filters = new ArrayList<>();

    public Facet(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<FacetFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<FacetFilter> filters) {
        this.filters = filters;
    }

    /**
     * The filter whose value has the actual's text, or null.
     */
    public FacetFilter getFilter(Object actual) {
        return filters.stream().filter(f -> String.valueOf(actual).equals(f.getValue().getActualAsString()))
                .findFirst().orElse(null);
    }

    public long getSumOfCounts() {
        return filters.stream().mapToLong(FacetFilter::getCount).sum();
    }
}
